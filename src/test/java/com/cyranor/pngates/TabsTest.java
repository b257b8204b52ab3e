/*
 * Tests TabHome's pager, its two tab fragments and push notifications against the server. list
 * finds a tab's fragment among those the fragment manager holds and waits until its RecyclerView
 * has laid out a row; row from AppTest then waits for a given text. The ntype extra picks the
 * opening page: update opens page 1, and no extra opens page 0. A broadcast with action pushy.me
 * builds a notification whose tap reopens TabHome with the broadcast's ntype, or with home when
 * none is given.
 */
package com.cyranor.pngates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class TabsTest extends AppTest {

    /** The tab's list once the server's rows are laid out. */
    static RecyclerView list(TabHome home, Class<? extends Fragment> tab) {
        // Only fragments the manager already holds are searched; a tab not among them fails with
        // "is not shown".
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                RecyclerView list = (RecyclerView) f.getView().findViewById(R.id.recycler_view);
                // The child count counts laid-out row views, so this waits both for the server's
                // rows and for a layout pass.
                waitFor(() -> list.getChildCount() > 0);
                return list;
            }
        }
        throw new AssertionError(tab.getSimpleName() + " is not shown");
    }

    @Test
    public void tabsSwitchAndButtonsAndMenuOpenScreens() {
        logIn("demo_user");
        TabHome home = start(TabHome.class);
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        View tabs = home.findViewById(R.id.tabs);
        assertNotNull(findText(tabs, "Home"));
        findText(tabs, "Updates").performClick();
        // Updates is pager index 1 and Home is index 0.
        assertEquals(1, pager.getCurrentItem());
        findText(tabs, "Home").performClick();
        assertEquals(0, pager.getCurrentItem());
        // A second TabHome started with ntype update opens directly on index 1.
        assertEquals(1, ((ViewPager) start(TabHome.class, new Intent().putExtra("ntype", "update"))
                .findViewById(R.id.pager)).getCurrentItem());

        findText(home.getWindow().getDecorView(), "New topic").performClick();
        assertEquals("demo_user", opened(NewTopic.class).getStringExtra("uid"));
        findText(home.getWindow().getDecorView(), "Categories").performClick();
        opened(CatList.class);
        findText(home.getWindow().getDecorView(), "Search").performClick();
        // Search from the home screen opens the form with s_type 0, the keyword search that
        // TopicsTest drives.
        assertEquals("0", opened(SearchForm.class).getStringExtra("s_type"));

        shadowOf(home).clickMenuItem(R.id.profile);
        assertEquals("demo_user", opened(UserProfile.class).getStringExtra("uid"));
        shadowOf(home).clickMenuItem(R.id.search);
        opened(SearchForm.class);
        shadowOf(home).clickMenuItem(R.id.action_cat);
        // For the categories menu item, only this toast is checked.
        assertEquals("This feature is coming soon", ShadowToast.getTextOfLatestToast());
        // Back returns true and the activity keeps running, so back does not leave the home
        // screen.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertFalse(home.isFinishing());
    }

    @Test
    public void homeTabListsTopicsAndOpensOne() {
        logIn("demo_user");
        RecyclerView list = list(start(TabHome.class), Tab1.class);
        View phones = row(list, "Best phones this year");
        View market = row(list, "Market prices this week");
        // Icons differ by topic: tid 3 shows drawable four and tid 4 shows topic_icont.
        assertEquals(R.drawable.four, shadowOf(((ImageView) phones.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.topic_icont, shadowOf(((ImageView) market.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
        // Only the " replies" suffix is fixed; the number before it is not asserted.
        assertTrue(((TextView) phones.findViewById(R.id.rpTV)).getText().toString().endsWith(" replies"));
        // Newest first: the market topic (tid 4) is above the phones one (tid 3)
        assertTrue(list.indexOfChild(market) < list.indexOfChild(phones));
        phones.performClick();
        Intent topic = opened(viewTopic.class);
        assertEquals("3", topic.getStringExtra("tid"));
        assertEquals("Best phones this year", topic.getStringExtra("tn"));
    }

    @Test
    public void updatesTabListsWhatFollowsProducedAndOpensIt() {
        logIn("demo_user");
        RecyclerView list = list(start(TabHome.class, new Intent().putExtra("ntype", "update")), Tab2.class);
        // Updates holds two kinds of rows. A topic row opens viewTopic with its tid, and a
        // "followed you" row opens the follower's profile.
        row(list, "Best phones this year").performClick();
        assertEquals("3", opened(viewTopic.class).getStringExtra("tid"));
        row(list, "Who will win the league?").performClick();
        assertEquals("2", opened(viewTopic.class).getStringExtra("tid"));
        row(list, "ada followed you").performClick();
        assertEquals("ada", opened(UserProfile.class).getStringExtra("uid"));
    }

    @Test
    public void updatesTabOfUserWithNoUpdatesIsEmpty() {
        logIn("newcomer");
        TabHome home = start(TabHome.class, new Intent().putExtra("ntype", "update"));
        // Tab1's list is waited on because an empty Tab2 gives no child to wait for. Tab2's
        // adapter is then expected to hold 0 items.
        list(home, Tab1.class);
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // The assertion runs only for a Tab2 that the manager holds.
            if (f instanceof Tab2) {
                assertEquals(0, ((RecyclerView) f.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
            }
        }
    }

    @Test
    public void pushShowsNotificationThatOpensItsTab() {
        Context app = RuntimeEnvironment.getApplication();
        // The second broadcast carries no extras. The receiver fills in the text "PN notification"
        // and the ntype home for it.
        app.sendBroadcast(new Intent("pushy.me").putExtra("message", "ada replied").putExtra("ntype", "update"));
        app.sendBroadcast(new Intent("pushy.me"));
        // Idling the main looper delivers both broadcasts to the receiver before the notifications
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Two notifications are shown, so the second push did not replace the first under the same
        // id.
        assertEquals(2, shown.size());
        assertEquals("ProjectNaija", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("ada replied", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("PN notification", shown.get(1).extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent returns the intent inside the PendingIntent, which is what tapping the
        // notification opens.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(TabHome.class.getName(), tap.getComponent().getClassName());
        assertEquals("update", tap.getStringExtra("ntype"));
        assertEquals("home", shadowOf(shown.get(1).contentIntent).getSavedIntent().getStringExtra("ntype"));
    }
}
