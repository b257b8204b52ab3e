/*
 * Shows one user's profile, named by the "uid" intent extra. It posts that id and the logged-in
 * name to the forum server's profile page and fills the views from the JSON array it returns.
 * updateProfile works out from the loaded data whether the viewer is on their own profile or on
 * someone else's. On their own, the shared edit/follow action opens EditProfile; on another
 * user's, the follow box is shown. Following posts to a second server page through pushFollow, and
 * the status code it returns sets the follower count and the follow icon. Until getProfile's
 * answer arrives, editer and follow_status stay null.
 */
package com.cyranor.pngates;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends AppCompatActivity {

    // Declaring Your View and Variables

    Toolbar toolbar;

    /**
     * Non-cancelable, so the user cannot back out while the profile loads. getProfile shows it and
     * both of its callbacks hide it.
     */
    ProgressDialog prgDialog;
    Intent i;
    LinearLayout followBox;
    TextView p_pubMe;
    TextView p_topic;
    TextView p_reply;
    TextView p_name;
    TextView p_followers;
    TextView p_following;
    TextView followText;
    ImageView p_pic; //image view to display the profile picture
    ImageView editIMG; //edit icon
    ImageView followIMG; //follow icon
    DBController controller = new DBController(this);
    /**
     * Id of the profile being shown, taken from the "uid" extra. It is sent to the server and is
     * also shown as the name.
     */
    String uid;
    /**
     * Null until updateProfile finds the logged-in name equal to uid, then "1". editFollowU
     * branches on it, so a tap before the load finishes takes the follow path.
     */
    String editer;
    /**
     * These public fields hold the values from the last profile object that updateProfile parsed.
     */
    public String profile_pic;
    public String pub_me;
    public String reply;
    public String topics;
    public String followers;
    public String following;
    public String likes;
    /**
     * "1" means the server reports that the viewer already follows this user, which starts the
     * button in its unfollow state.
     */
    public String follow_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        followBox=(LinearLayout)findViewById(R.id.follow_box);
// Creating The Toolbar and setting it as the Toolbar for the activity
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        p_pubMe=(TextView)findViewById(R.id.pubTV);
        p_topic=(TextView)findViewById(R.id.topicTV);
        p_reply=(TextView)findViewById(R.id.replyTV);
        p_name=(TextView)findViewById(R.id.textView5);
        p_followers=(TextView)findViewById(R.id.followersTV);
        p_following=(TextView)findViewById(R.id.followingTV);
        followText=(TextView)findViewById(R.id.follow);
        p_pic=(ImageView)findViewById(R.id.up_avatar);
        editIMG=(ImageView)findViewById(R.id.editIco);
        followIMG=(ImageView)findViewById(R.id.followIco);

      // The Up arrow arrives in onOptionsItemSelected as android.R.id.home, which finishes this
      // screen.
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        prgDialog=new ProgressDialog(this);
        prgDialog.setMessage("Please wait...");
        prgDialog.setCancelable(false);

        i =getIntent();
        uid=i.getStringExtra("uid");

        // Must run after prgDialog is built and uid is read, since it shows the dialog and sends
        // uid.
        getProfile(); //fetch from server

    }

    @Override
    protected void onDestroy() {
        // The loading dialog is only hidden; its window goes with the screen
        prgDialog.dismiss();
        super.onDestroy();
    }

    public void editFollowU(View v){
        // Own profile: opens EditProfile with the current status. Anyone else's profile: sends a
        // follow request.
        if("1".equals(editer)) {
            Intent i = new Intent(this, EditProfile.class);
            i.putExtra("uid", uid);
            i.putExtra("status" ,pub_me);
            i.putExtra("nick", uid);
            i.putExtra("sex", uid);
            i.putExtra("dob", uid);
            i.putExtra("location", uid);
            startActivity(i);
        }else{
            // Switches to the unfollow look at once, before the server answers. pushFollow turns
            // it back to follow if the answer is "3".
            followIMG.setImageDrawable(getResources().getDrawable(R.drawable.ic_social_person_add_b));
            followText.setText("unfollow");

            // Sends the logged-in name as op, the viewed uid and a fixed body string.
            pushFollow(controller.isLoggedName(),uid,"__follow___user__");

        }
    }

    public void getTopics(View v){
        Intent i = new Intent(this, SearchForm.class);
        i.putExtra("s_type", "1");
        // For example, uid "sam" gives the keyword "u::sam", sent with search type "1".
        i.putExtra("s_keyword", "u::"+uid);
        startActivity(i);
    }

    public void getProfile(){

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        String remoteDomain="forum.example";

        // uid names the profile to load and op names the logged-in viewer.
        params.put("uid", uid);
        params.put("op", controller.isLoggedName() );

        prgDialog.show(); //show loding dialog

        // On success the body is handed to updateProfile as text, which expects a JSON array of
        // profile objects.
        client.post("https://"+remoteDomain+"/gates.php?page=profile", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {

                // Hidden before parsing, so a bad answer cannot leave the blocking dialog on
                // screen.
                prgDialog.hide(); // hide loading dialog

                updateProfile(response);


            }

            // When error occured
            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                // Hide ProgressBar
                prgDialog.hide();

                // Only 404 and 500 get their own messages. Every other failure, including no
                // connection, shows the general one.
                if (statusCode == 404) {
                    Toast.makeText(getApplicationContext(), "Requested resource not found", Toast.LENGTH_LONG).show();
                }
                // When Http response code is '500'
                else if (statusCode == 500) {
                    Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
                }
                // When Http response code other than 404, 500
                else {
                    Toast.makeText(getApplicationContext(), "Unexpected Error occcured! [Most common Error: Device might not be connected to Internet]", Toast.LENGTH_LONG).show();
                }
            }
        });


    }

    public void updateProfile(String response){

        try {
            // JSON Object
            JSONArray arr = new JSONArray(response);

            System.out.println(arr.length());

            // An empty array skips everything: the views keep their layout defaults and no message
            // is shown.
            if(arr.length()!=0){

            // Every object writes the same fields, so when there are several the last one wins.
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = (JSONObject) arr.get(i);

                profile_pic = obj.get("avatar").toString();
                pub_me = obj.get("status").toString();
                reply = obj.get("reply").toString();
                topics = obj.get("topic").toString();
                followers = obj.get("followers").toString();
                following = obj.get("following").toString();
                follow_status = obj.get("fstatus").toString(); // get the status of following or not following from server

            }

            p_pubMe.setText(pub_me);
            p_topic.setText(topics);
            p_reply.setText(reply);
            p_following.setText(following);
            p_followers.setText(followers);
            // The name line shows the uid itself; no separate name is read from the answer.
            p_name.setText(uid);

            //Retrive and setting of user profile pic

            Picasso.with( getApplicationContext() ).load(profile_pic).placeholder(R.drawable.img_loading).into(p_pic);

            //show the follow box on other users' profiles
            if(!(controller.isLoggedName()).equals(uid)){
                followBox.setVisibility(View.VISIBLE);
            }else{
                //own profile: the edit action opens EditProfile
                editer = "1";
                editIMG.setVisibility(View.VISIBLE);
            }

            // Only "1" switches to unfollow; any other value keeps the follow look from the
            // layout.
            if("1".equals(follow_status)){
                followIMG.setImageDrawable(getResources().getDrawable(R.drawable.ic_social_person_add_b));
                followText.setText("unfollow");
            }

        }

        } catch (JSONException e) {
            e.printStackTrace();
            // An answer that can't be read would leave the profile empty without a word
            Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_user_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Settings opens HelpScreen and is handled before the switch below.
            Intent i = new Intent(this,HelpScreen.class);
            startActivity(i);
            return true;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                // Closes the profile and returns to the screen below it; the break leads to return
                // true.
                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    //function that runs when follow button is pushed
    public void pushFollow(String sendOP, String userID, String sendBody){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("op", sendOP);
        params.put("uid", userID);
        params.put("body", sendBody);

        String remoteDomain="forum.example";

        client.post("https://"+remoteDomain+"/gates.php?page=likeu", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {

                // Both stay null when parsing fails, which leads to the final else and its error
                // message.
                String delivery = null;
                String cFollowers = null;

                try {
                    // JSON Object
                    JSONArray arr = new JSONArray(response);

                    System.out.println(arr.length());
                    // Only the first object is read, and an empty array throws JSONException here.
                    JSONObject obj = (JSONObject) arr.get(0); //reply what the server returns

                    delivery = obj.get("status").toString();
                    cFollowers = obj.get("cfollow").toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

			    // Status codes: "1" shows "Sent", "2" updates the follower count, "3" resets to
			    // follow with the new count, and anything else, null included, shows the failure
			    // message.
			    if("1".equals(delivery)){
				   Toast.makeText(getApplicationContext(), "Sent", Toast.LENGTH_LONG).show();
			   }else if("2".equals(delivery)){
				   // Only the count changes here, so the unfollow look set in editFollowU stays.
				   p_followers.setText(cFollowers);

            }else if ("3".equals(delivery)){

                // Restores the plain follow icon and text, undoing the early switch made in
                // editFollowU.
                followIMG.setImageDrawable(getResources().getDrawable(R.drawable.ic_social_person_add));
                p_followers.setText(cFollowers);
                followText.setText("follow");

            }else{
				   Toast.makeText(getApplicationContext(), "unable to submit request", Toast.LENGTH_LONG).show();
			   }


            }

            // When error occured
            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                // Hide ProgressBar
                prgDialog.hide();

                // Same status mapping as in getProfile: 404, 500, then everything else.
                if (statusCode == 404) {
                    Toast.makeText(getApplicationContext(), "Requested resource not found", Toast.LENGTH_LONG).show();
                }
                // When Http response code is '500'
                else if (statusCode == 500) {
                    Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
                }
                // When Http response code other than 404, 500
                else {
                    Toast.makeText(getApplicationContext(), "Unexpected Error occcured! [Most common Error: Device might not be connected to Internet]", Toast.LENGTH_LONG).show();
                }
            }
        });


    }
}
