package com.cyranor.pngates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;

/** What the tests share: starting screens as the app does, and waiting for the forum stand-in's answers. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.loopj.android.http", shadows = AppTest.KeptResponseHandler.class)
public abstract class AppTest {
    static final String DEMO_KEY = "demo-key-1234";

    /**
     * loopj 1.4.4 reaches a request's callback only through a WeakReference from its main-thread
     * Handler, so a garbage collection while the answer waits in the paused main looper drops the
     * callback. The tests hold every callback until the next test starts, and count the answers
     * that reached their callbacks.
     */
    @Implements(AsyncHttpResponseHandler.class)
    public static class KeptResponseHandler {
        static final List<KeptResponseHandler> kept = new ArrayList<>();
        static int answered;
        @RealObject AsyncHttpResponseHandler callback;

        public KeptResponseHandler() {
            synchronized (kept) {
                kept.add(this);
            }
        }

        @Implementation
        public void onFinish() {
            answered++;
        }
    }

    @Before
    public void forgetCallbacks() {
        synchronized (KeptResponseHandler.kept) {
            KeptResponseHandler.kept.clear();
        }
    }

    /** Loops the main looper until the condition holds, as the app's requests answer through it. */
    static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    /** The next screen the app opened; fails when it opened another. */
    static Intent opened(Class<?> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing opened", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    static void logIn(String name) {
        HashMap<String, String> user = new HashMap<>();
        user.put("appKey", "key of " + name);
        user.put("userName", name);
        new DBController(RuntimeEnvironment.getApplication()).insertUser(user);
    }

    /** The row of a list that shows this text, once it is shown. */
    static View row(ViewGroup list, String text) {
        waitFor(() -> findText(list, text) != null);
        View row = findText(list, text);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Finds a text view showing exactly this text, or null. */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
