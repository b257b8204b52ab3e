/*
 * Stand-in for the push SDK, which is not served under this package and whose push server can't
 * be had here. It hands each device a token of its own, kept in the device's preferences, so the
 * same device always registers with the same token. Pushes are delivered as the SDK does, by a
 * broadcast with the action "pushy.me".
 */
package me.pushy.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import me.pushy.sdk.exceptions.PushyException;

public class Pushy {
    private static final String PREFERENCES = "pushy", TOKEN = "token";

    /** The real SDK starts its socket service here; with no push server there is nothing to start. */
    public static void listen(Context context) {
    }

    public static String register(Context context) throws PushyException {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString(TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            if (!preferences.edit().putString(TOKEN, token).commit()) {
                throw new PushyException("could not store the device token");
            }
        }
        return token;
    }
}
