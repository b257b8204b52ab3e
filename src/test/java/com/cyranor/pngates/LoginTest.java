package com.cyranor.pngates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTest {

    /** The app's start: the launcher activity with the key field and both login buttons. */
    @Test
    public void launcherShowsLoginScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.cyranor.pngates");
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = start(type, launch);
        EditText key = (EditText) screen.findViewById(R.id.editText);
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
        assertEquals("demo_user", new DBController(main).isLoggedName());
        opened(TabHome.class);
    }
}
