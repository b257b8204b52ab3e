/*
 * Tests the forum's browsing and posting screens against the server: categories, search, a topic,
 * its replies as an activity and as a fragment, new topics, and the older HomeActivity list.
 * Posted text gets a System.nanoTime suffix, so a run finds its own reply or topic among those
 * left by earlier runs. Every check waits with waitFor, because answers reach their callbacks only
 * while the main looper runs. The follow tests share server state for their topics, and each one
 * ends with an unfollow.
 */
package com.cyranor.pngates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class TopicsTest extends AppTest {

    /**
     * A ListView row's own performClick is not an item click. The row's position and id are
     * therefore passed to performItemClick, which calls the list's OnItemClickListener.
     */
    static void click(ListView list, String text) {
        View row = row(list, text);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    static RecyclerView results(SearchForm search) {
        // Waiting for a first laid-out row shows that the search answer has arrived.
        RecyclerView list = (RecyclerView) search.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    @Test
    public void categoriesListForumsAndOpenTheirTopics() {
        CatList cats = start(CatList.class);
        ListView list = (ListView) cats.findViewById(R.id.listView2);
        // Sports shows drawable three. This is checked while the first rows are on screen.
        assertEquals(R.drawable.three, shadowOf(((ImageView) row(list, "Sports").findViewById(R.id.cat_ico)).getDrawable()).getCreatedFromResId());
        click(list, "Sports");
        Intent forum = opened(SearchForm.class);
        // the last forum, below the others
        list.setSelection(list.getAdapter().getCount() - 1);
        View market = row(list, "Market");
        assertEquals("Buy, Sell", ((TextView) market.findViewById(R.id.sub_name)).getText().toString());
        assertEquals("Things for sale", ((TextView) market.findViewById(R.id.cat_desc)).getText().toString());
        assertEquals(R.drawable.topic_icont, shadowOf(((ImageView) market.findViewById(R.id.cat_ico)).getDrawable()).getCreatedFromResId());
        // Choosing a forum opens search with s_type 3 and the keyword f:: followed by the forum
        // name. Starting SearchForm with that same intent lists the forum's single topic.
        assertEquals("3", forum.getStringExtra("s_type"));
        assertEquals("f::Sports", forum.getStringExtra("s_keyword"));
        RecyclerView topics = results(start(SearchForm.class, forum));
        assertEquals(1, topics.getAdapter().getItemCount());
        assertTrue(findText(topics, "Who will win the league?").isShown());
    }

    @Test
    public void searchFindsByKeywordAndByUserAndOpensTopic() {
        // The form starts with an empty keyword, and the typed upper-case PHONES still matches the
        // lower-case phones title.
        SearchForm search = start(SearchForm.class, new Intent().putExtra("s_type", "0").putExtra("s_keyword", ""));
        ((EditText) search.findViewById(R.id.searchText)).setText("PHONES");
        findText(search.getWindow().getDecorView(), "Search").performClick();
        RecyclerView found = results(search);
        assertEquals(1, found.getAdapter().getItemCount());
        row(found, "Best phones this year").performClick();
        assertEquals("3", opened(viewTopic.class).getStringExtra("tid"));

        // Searching with s_type 1 and u::ada lists ada's topics and excludes tunde's phones topic.
        RecyclerView byAda = results(start(SearchForm.class, new Intent().putExtra("s_type", "1").putExtra("s_keyword", "u::ada")));
        assertTrue(findText(byAda, "Market prices this week") != null && findText(byAda, "Who will win the league?") != null);
        assertNull(findText(byAda, "Best phones this year"));
    }

    @Test
    public void topicShowsPosterAvatarAndTextAndOpensReplies() {
        viewTopic topic = start(viewTopic.class, new Intent().putExtra("tid", "3").putExtra("tn", "Best phones this year"));
        ImageView avatar = (ImageView) topic.findViewById(R.id.vAvatar);
        // The stand-in's avatars are 32 pixels wide, the loading placeholder 48
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 32);
        assertEquals("Best phones this year", ((TextView) topic.findViewById(R.id.vTitle)).getText().toString());
        assertEquals("tunde", ((TextView) topic.findViewById(R.id.vPoster)).getText().toString());
        assertEquals("Which phone would you buy today?", ((TextView) topic.findViewById(R.id.vBody)).getText().toString());
        // The replies screen receives the topic's id, name, poster and avatar URL as extras.
        findText(topic.getWindow().getDecorView(), "Replies").performClick();
        Intent replies = opened(ReplyActivity.class);
        assertEquals("3", replies.getStringExtra("tid"));
        assertEquals("Best phones this year", replies.getStringExtra("tname"));
        assertEquals("tunde", replies.getStringExtra("tposter"));
        assertEquals("http://forum.example/avatar/tunde.png", replies.getStringExtra("tpix"));
    }

    /**
     * openThread starts ReplyActivity for topic 4 and waits for its progress dialog to close, so
     * fStatus and the reply list hold the server's state. Each call reads that state afresh.
     */
    static ReplyActivity openThread() {
        ReplyActivity thread = start(ReplyActivity.class, new Intent().putExtra("tid", "4").putExtra("tname", "Market prices this week")
                .putExtra("tposter", "ada").putExtra("tpix", "http://forum.example/avatar/ada.png"));
        waitFor(() -> !thread.prgDialog.isShowing());
        return thread;
    }

    @Test
    public void replyThreadSendsRepliesAndFollowsOnSecondTap() {
        logIn("tunde");
        ReplyActivity thread = openThread();
        String text = "Rice is cheaper in Kano " + System.nanoTime();
        ((EditText) thread.findViewById(R.id.editText2)).setText(text);
        ImageView send = (ImageView) thread.findViewById(R.id.imageView11);
        assertEquals(R.drawable.ic_action_content_send, shadowOf(send.getDrawable()).getCreatedFromResId());
        send.performClick();
        waitForToast("Sent");
        // The new reply is looked for in a second, freshly loaded thread, so it must have been
        // stored on the server.
        ListView replies = (ListView) openThread().findViewById(R.id.rListView);
        waitFor(() -> findText(replies, text) != null);

        // After the reply is sent, the same button follows the post. The first tap only asks for a
        // second tap, and the second sends the follow and turns the icon blue.
        send.performClick();
        assertEquals("Tap again to follow post!", ShadowToast.getTextOfLatestToast());
        send.performClick();
        waitForToast("Followed!");
        assertEquals(R.drawable.ic_action_social_notifications_blue, shadowOf(send.getDrawable()).getCreatedFromResId());
        // A reloaded thread must read follow, which shows the follow reached the server.
        waitFor(() -> "follow".equals(openThread().fStatus));
        // A further tap unfollows in a single tap and restores the plain icon at once, before any
        // answer arrives.
        send.performClick();
        assertEquals(R.drawable.ic_action_social_notifications, shadowOf(send.getDrawable()).getCreatedFromResId());
        waitFor(() -> "nofollow".equals(openThread().fStatus));

        // The up button, android.R.id.home, finishes the activity.
        shadowOf(thread).clickMenuItem(android.R.id.home);
        assertTrue(thread.isFinishing());
    }

    @Test
    public void replyFragmentListsTopicOneAndSendsAndFollows() {
        // ReplyFragment is hosted in a bare FragmentActivity and given no arguments; its list is
        // expected to show "Hello all!".
        ReplyFragment fragment = openFragment(Robolectric.buildActivity(FragmentActivity.class));
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
        waitFor(() -> findText(list, "Hello all!") != null);
        String text = "Hello from the fragment " + System.nanoTime();
        ((EditText) fragment.getView().findViewById(R.id.editText2)).setText(text);
        View send = fragment.getView().findViewById(R.id.imageView11);
        send.performClick();
        waitForToast("Sent");
        waitFor(() -> findText(list, text) != null);

        // Two taps follow the topic: the first gives the prompt and the second sets fStatus to
        // follow. That value is read at once, without a wait, so fStatus changes on the tap; a
        // third tap sets nofollow.
        send.performClick();
        send.performClick();
        assertEquals("follow", fragment.fStatus);
        send.performClick();
        assertEquals("nofollow", fragment.fStatus);
        assertEquals(R.drawable.ic_action_social_notifications, shadowOf(((ImageView) send).getDrawable()).getCreatedFromResId());
    }

    static ReplyFragment openFragment(ActivityController<FragmentActivity> host) {
        ReplyFragment fragment = new ReplyFragment();
        // commitNow adds the fragment synchronously, so getView is ready when this method returns.
        host.setup().get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void replyFragmentClosedBeforeItsAnswersDropsThem() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class);
        View send = openFragment(host).getView().findViewById(R.id.imageView11);
        RecyclerView list = (RecyclerView) host.get().findViewById(R.id.recycler_view);
        waitFor(() -> findText(list, "Hello all!") != null);
        ((EditText) host.get().findViewById(R.id.editText2)).setText("Leaving now");
        send.performClick();
        send.performClick();
        send.performClick();
        // answered counts onFinish calls over the whole run, so it is read first and only its rise
        // is compared. The reply and the follow are two requests, which gives answered+2.
        int answered = KeptResponseHandler.answered;
        // The host is paused, stopped and destroyed while both requests are pending; their answers
        // must still reach onFinish.
        host.pause().stop().destroy();
        waitFor(() -> KeptResponseHandler.answered == answered + 2);

        // Opened and closed at once: the list, which says the topic is followed, comes after
        ActivityController<FragmentActivity> closed = Robolectric.buildActivity(FragmentActivity.class);
        // This fragment's own list load is one more request, which gives answered+3.
        openFragment(closed);
        closed.pause().stop().destroy();
        waitFor(() -> KeptResponseHandler.answered == answered + 3);

        ActivityController<FragmentActivity> again = Robolectric.buildActivity(FragmentActivity.class);
        ReplyFragment shown = openFragment(again);
        // The follow sent before leaving took; unfollow again
        waitFor(() -> "follow".equals(shown.fStatus));
        shown.getView().findViewById(R.id.imageView11).performClick();
        // The last fragment's load and its unfollow add two more: 3 + 2 = 5.
        waitFor(() -> KeptResponseHandler.answered == answered + 5);
    }

    @Test
    public void newTopicIsListedOnHomeAndEmptyOneRefused() {
        // A send with empty text is refused first; the titled topic is then sent.
        NewTopic form = start(NewTopic.class, new Intent().putExtra("uid", "ada"));
        EditText text = (EditText) form.findViewById(R.id.topicText);
        View send = findText(form.getWindow().getDecorView(), "Send");
        send.performClick();
        waitForToast("unable to submit request");
        String title = "Tractor prices " + System.nanoTime();
        text.setText(title);
        send.performClick();
        waitForToast("Sent");
        // A login is stored only now, before TabHome opens. NewTopic ran with just the uid extra.
        logIn("ada");
        RecyclerView home = TabsTest.list(start(TabHome.class), Tab1.class);
        waitFor(() -> findText(home, title) != null);
    }

    @Test
    public void oldHomeListOpensTopicsAndRefreshesWithoutDuplicates() {
        HomeActivity home = start(HomeActivity.class);
        ListView list = (ListView) home.findViewById(R.id.list);
        waitFor(() -> findText(list, "Best phones this year") != null);
        // The count is taken after the first load. Refreshing must leave it unchanged, so reloaded
        // rows replace the old ones instead of adding to them.
        int count = list.getAdapter().getCount();
        shadowOf(home).clickMenuItem(R.id.refresh);
        waitFor(() -> !home.prgDialog.isShowing());
        assertEquals(count, list.getAdapter().getCount());
        click(list, "Best phones this year");
        assertEquals("3", opened(viewTopic.class).getStringExtra("tid"));
        // The tester menu item opens TabHome.
        shadowOf(home).clickMenuItem(R.id.tester);
        opened(TabHome.class);
    }
}
