#!/usr/bin/env bash
# Unpacks the support AARs onto the class paths and makes R and the resource package with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
unpack() { # $1 AAR folder, $2 class folder
  for aar in $t/aar/$1/*.aar; do
    [ -e "$aar" ] || continue
    d=$t/aar/x/$1/$(basename "$aar" .aar)
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
  done
}
unpack main $t/classes
unpack test $t/test-classes
res=() pkgs=()
for d in $t/aar/x/main/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -J $t/generated-sources/r \
  --extra-packages "$extra" -F $t/resources.ap_
