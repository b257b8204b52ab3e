/*
 * Tests the profile screens, UserProfile and EditProfile, against the server. Each test first
 * stores a login with logIn, and the pairing decides the screen: opening uid ada as ada shows the
 * edit icon and hides the follow box, while opening it as tunde shows the follow box. Following
 * and unfollowing are checked twice, on the open screen and on a freshly loaded one. A follow on
 * an unknown uid must give the failure toast, and a saved status must appear when the profile is
 * loaded again.
 */
package com.cyranor.pngates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

public class ProfileTest extends AppTest {

    /**
     * The wait for the progress dialog to close means the fields asserted afterwards hold the
     * loaded profile.
     */
    static UserProfile open(String uid) {
        UserProfile profile = start(UserProfile.class, new Intent().putExtra("uid", uid));
        waitFor(() -> !profile.prgDialog.isShowing());
        return profile;
    }

    static String text(UserProfile profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    static int icon(UserProfile profile) {
        // Robolectric's shadow reports the resource id that the drawable was created from, because
        // an ImageView gives no id for its drawable.
        return shadowOf(((ImageView) profile.findViewById(R.id.followIco)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void ownProfileShowsCountsAndOpensEditor() {
        logIn("ada");
        UserProfile profile = open("ada");
        assertEquals("ada", text(profile, R.id.textView5));
        assertEquals("Football and phones", text(profile, R.id.pubTV));
        assertEquals("1", text(profile, R.id.followingTV));
        assertEquals(View.GONE, profile.findViewById(R.id.follow_box).getVisibility());
        profile.findViewById(R.id.editIco).performClick();
        Intent edit = opened(EditProfile.class);
        assertEquals("ada", edit.getStringExtra("uid"));
        assertEquals("Football and phones", edit.getStringExtra("status"));

        // Tapping the topic count opens search with keyword u::ada, the same form that TopicsTest
        // uses to list one user's topics.
        profile.findViewById(R.id.topicTV).performClick();
        assertEquals("u::ada", opened(SearchForm.class).getStringExtra("s_keyword"));
    }

    @Test
    public void otherProfileFollowsAndUnfollows() {
        logIn("tunde");
        UserProfile profile = open("ada");
        View followBox = profile.findViewById(R.id.follow_box);
        assertTrue(followBox.isShown());
        assertEquals(View.GONE, profile.findViewById(R.id.editIco).getVisibility());
        assertEquals("follow", text(profile, R.id.follow));
        // The follower count is read before the tap as a baseline. After following it must reach
        // followers+1, so 4 would become 5, and after unfollowing it must be back at 4.
        int followers = Integer.parseInt(text(profile, R.id.followersTV));

        followBox.performClick();
        // The label and icon are asserted right after the tap with no wait, so they change before
        // the server answers; only the count is waited for.
        assertEquals("unfollow", text(profile, R.id.follow));
        assertEquals(R.drawable.ic_social_person_add_b, icon(profile));
        waitFor(() -> text(profile, R.id.followersTV).equals("" + (followers + 1)));
        // The reopened screen reads the follow state from the server, so this checks that the
        // follow was stored and not just drawn.
        UserProfile reopened = open("ada");
        assertEquals("unfollow", text(reopened, R.id.follow));

        reopened.findViewById(R.id.follow_box).performClick();
        waitFor(() -> text(reopened, R.id.follow).equals("follow"));
        assertEquals(R.drawable.ic_social_person_add, icon(reopened));
        assertEquals("" + followers, text(reopened, R.id.followersTV));
    }

    @Test
    public void followingUnknownUserIsRefused() {
        logIn("tunde");
        // The screen is started without open, so no wait for its load, and editFollowU is called
        // directly with null for its view argument.
        UserProfile profile = start(UserProfile.class, new Intent().putExtra("uid", "nobody"));
        profile.editFollowU(null);
        waitForToast("unable to submit request");
    }

    @Test
    public void editedStatusShowsOnProfile() {
        logIn("tunde");
        EditProfile edit = start(EditProfile.class, new Intent().putExtra("uid", "tunde").putExtra("status", "Buying and selling"));
        EditText status = (EditText) edit.findViewById(R.id.statusET);
        assertEquals("Buying and selling", status.getText().toString());
        status.setText("Selling yams now");
        // The Save button is found by its label.
        findText(edit.getWindow().getDecorView(), "Save").performClick();
        waitForToast("Saved");
        // A save shows Saved and finishes the editor. The new status is then checked on a profile
        // loaded afresh.
        assertTrue(edit.isFinishing());
        assertEquals("Selling yams now", text(open("tunde"), R.id.pubTV));
    }
}
