/*
 * Robolectric tests of the login flow and the screens around it, built on AppTest's helpers for
 * starting screens, waiting on the main looper and checking the next opened screen. They cover key
 * login, login after a rotation, a refused key, skipping login for a stored user, web login
 * through the page's JavaScript call, the help item on four menus and the error notice's Fix
 * button. Success is judged by toast texts, the user name DBController stores and the activity
 * opened next.
 */
package com.cyranor.pngates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTest {

    /** The app's start: the launcher activity with the key field and both login buttons. */
    @Test
    public void launcherShowsLoginScreen() throws Exception {
        // Takes the launcher activity from the manifest instead of naming it, so the test follows
        // whichever class is declared.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.cyranor.pngates");
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = start(type, launch);
        EditText key = (EditText) screen.findViewById(R.id.editText);
        // Buttons are looked up by their visible text; a changed label makes findText return null
        // and the test fail.
        Button login = (Button) findText(screen.getWindow().getDecorView(), "Login");
        Button web = (Button) findText(screen.getWindow().getDecorView(), "Web login");
        assertTrue(key.isShown() && login.isShown() && web.isShown());
        System.out.println(type.getSimpleName() + " is up: [" + key.getHint() + "] [" + login.getText() + "] [" + web.getText() + "]");
    }

    @Test
    public void keyLoginStoresUserAndOpensTabs() {
        MainActivity main = start(MainActivity.class);
        ((EditText) main.findViewById(R.id.editText)).setText(DEMO_KEY);
        findText(main.getWindow().getDecorView(), "Login").performClick();
        waitForToast("Login Successful!");
        // The name stored from the key's answer must be demo_user.
        assertEquals("demo_user", new DBController(main).isLoggedName());
        opened(TabHome.class);
    }

    @Test
    public void loginGoesOnOnlyOnTheTurnedScreen() {
        // The controller is kept so the same screen can be recreated as on rotation.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity old = screen.get();
        ((EditText) old.findViewById(R.id.editText)).setText(DEMO_KEY);
        findText(old.getWindow().getDecorView(), "Login").performClick();
        // The device turns while it registers; the registrations finish in turn
        screen.recreate();
        findText(screen.get().getWindow().getDecorView(), "Login").performClick();
        waitForToast("Login Successful!");
        // The dialog of the replaced screen must not remain shown once the login has finished.
        assertFalse(ShadowDialog.getShownDialogs().contains(old.prgDialog));
        opened(TabHome.class);
    }

    @Test
    public void wrongKeyIsRefusedAndStoresNothing() {
        MainActivity main = start(MainActivity.class);
        ((EditText) main.findViewById(R.id.editText)).setText("not-a-key");
        // Calls startPN directly with a null View instead of clicking a button.
        main.startPN(null);
        waitForToast("Failed... please verify your input");
        assertNull(new DBController(main).isLoggedName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void storedLoginSkipsToTabsUnlessBad() {
        // Stores a user row directly, as a finished login would.
        logIn("ada");
        start(MainActivity.class);
        opened(TabHome.class);
        // With status bad the screen stays, even though a user is stored.
        start(MainActivity.class, new Intent().putExtra("status", "bad"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void webLoginPageHandsItsKeyToTheApp() throws Exception {
        ActivityController<AppLogin> screen = Robolectric.buildActivity(AppLogin.class).setup();
        AppLogin login = screen.get();
        WebView web = (WebView) login.findViewById(R.id.web_login);
        // The WebView must load the web login page as soon as the screen is set up.
        assertEquals("https://www.forum.example/m/app_auth.php", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        assertTrue(login.prgDialog.isShowing());
        // A redirect starts the page again before it finished
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // One finish hides the dialog even after two starts.
        assertFalse(login.prgDialog.isShowing());
        // Copied now so the dialogs can be checked once the screen is destroyed.
        List<Dialog> pageDialogs = new ArrayList<>(ShadowDialog.getShownDialogs());

        // The user signs in on the page; its script calls the app's JavaScript interface
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        page.setDoOutput(true);
        page.getOutputStream().write("user=demo_user&password=demo-pass".getBytes(StandardCharsets.UTF_8));
        // Finds the page's call Android.loginStart with a word as first argument and any
        // quote-free text as second.
        Matcher call = Pattern.compile("Android\\.loginStart\\(\"(\\w+)\", \"([^\"]+)\"\\)")
                .matcher(new Scanner(page.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        assertTrue(call.find());
        Object android = shadowOf(web).getJavascriptInterface("Android");
        // Invoked by reflection because the interface's class is only known at run time.
        android.getClass().getMethod("loginStart", String.class, String.class).invoke(android, call.group(1), call.group(2));

        // The interface reopens the login screen, which is then started with that intent to finish
        // the login.
        Intent reopened = opened(MainActivity.class);
        start(MainActivity.class, reopened);
        waitForToast("Login Successful!");
        assertEquals("demo_user", new DBController(login).isLoggedName());
        opened(TabHome.class);

        // A link to another host opens outside the app
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/page"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.forum.example/m/x"));

        // Closing the screen leaves none of its dialog windows behind
        screen.pause().stop().destroy();
        for (Dialog dialog : pageDialogs) {
            // Each dialog's window must be detached once the activity is gone.
            assertFalse(dialog.getWindow().getDecorView().isAttachedToWindow());
        }
    }

    @Test
    public void helpOpensFromEachMenu() {
        logIn("ada");
        // MainActivity gets status bad so it stays instead of skipping to the tabs for the stored
        // user; UserProfile is given a uid.
        Activity[] screens = {start(MainActivity.class, new Intent().putExtra("status", "bad")), start(AppLogin.class),
                start(TabHome.class), start(UserProfile.class, new Intent().putExtra("uid", "ada"))};
        for (Activity screen : screens) {
            // Clears earlier starts so opened sees only the screen this menu click starts.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            assertTrue(shadowOf(screen).clickMenuItem(R.id.action_settings));
            opened(HelpScreen.class);
        }
        HelpScreen help = start(HelpScreen.class);
        assertEquals(help.getString(R.string.help_text), ((TextView) help.findViewById(R.id.helpTV)).getText().toString());
    }

    @Test
    public void errorNoticeFixOpensLoginEvenForStoredUser() {
        logIn("ada");
        ErrorNotice notice = start(ErrorNotice.class);
        TextView text = (TextView) notice.findViewById(R.id.errorTV);
        // The notice's text must carry a link, read from its URLSpans.
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals("http://www.forum.example/topic/download-the-app/682", links[0].getURL());
        findText(notice.getWindow().getDecorView(), "Fix").performClick();
        Intent fix = opened(MainActivity.class);
        assertEquals("bad", fix.getStringExtra("status"));
        MainActivity main = start(MainActivity.class, fix);
        // Even with a stored user the login screen stays and shows its key field.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(main.findViewById(R.id.editText).isShown());
    }
}
