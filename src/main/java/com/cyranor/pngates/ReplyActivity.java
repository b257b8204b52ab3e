/*
 * Shows the replies of one forum topic and lets the signed-in user post a reply, or follow or
 * unfollow the topic. onCreate reads the topic from the launching Intent, fills the header and
 * calls getReply. Its HTTP answer goes to updateReply, which parses each JSON row into a Reply in
 * arrayOfReply and attaches rFancyAdapter; that adapter draws each row through rViewHolder. The
 * send icon is one control for two jobs. sendComment chooses between posting and following from
 * eValue and fStatus, which the text watcher, the follow methods and the loaded rows keep current,
 * and pushReply carries each action to the server.
 */
package com.cyranor.pngates;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyActivity extends AppCompatActivity {

    /**
     * Backing list shared with rFancyAdapter. Loaded replies and locally sent ones are both
     * appended here, so any change shows once the adapter is notified.
     */
    ArrayList<Reply> arrayOfReply = new ArrayList<>();
    rFancyAdapter replyAdapter = null;
    DBController controller = new DBController(this);
    ListView myListView;
    EditText replyMsg;
    /**
     * eValue is "valid" while the box holds non-blank text and "0" otherwise. fStatus starts
     * empty, is set from the server's rows, and becomes "follow" or "nofollow" after a tap.
     */
    String tid,eValue,fStatus;
    ProgressDialog prgDialog;
    ImageView sendImage;
    TextView titleLabel;
    ImageView titlePix;
    Intent i;
    String tname,tposter,tpix;
    Toolbar toolbar;
    static ArrayList<String> rresultRow;
    /**
     * Counts taps toward following. It is cleared only on the second tap, so the two taps need not
     * come one right after the other.
     */
    int tapCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        myListView = (ListView) findViewById(R.id.rListView);
        replyMsg = (EditText) findViewById(R.id.editText2);
        sendImage = (ImageView) findViewById(R.id.imageView11);
        titleLabel = (TextView) findViewById(R.id.topic_title);
        titlePix = (ImageView) findViewById(R.id.op_avatar);
        // Start in the no-text, not-following state until the watcher or the loaded rows say
        // otherwise.
        eValue = "0";
        fStatus = "";
        prgDialog = new ProgressDialog(this);
        prgDialog.setMessage("Please wait...");
        prgDialog.setCancelable(false);
        i = getIntent();
        tid = i.getStringExtra("tid");
        tname = i.getStringExtra("tname");
        tposter = i.getStringExtra("tposter");
        tpix = i.getStringExtra("tpix");
        // The poster's name is wrapped in bold tags and the title follows it. Both pass through
        // Html.fromHtml, so any markup in either is rendered.
        titleLabel.setText(Html.fromHtml("<b>" + tposter + "</b> " + tname));
        // getReply shows the progress dialog and returns at once; rows reach the list later
        // through updateReply.
        getReply(tid,controller.isLoggedName());
        Picasso.with(getApplicationContext()).load(tpix).placeholder(R.drawable.img_loading).into(titlePix);
        // The icon works as both send button and follow bell, so it must switch whenever the text
        // changes. Whitespace-only input trims to length 0 and counts as empty.
        replyMsg.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
               if (replyMsg.getText().toString().trim().length() > 0) {
                   eValue = "valid";
                   sendImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_content_send));
               }
                else {
                   eValue = "0";
                   sendImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_social_notifications));
                    // Replaces the grey bell just set when the topic is already followed.
                    if("follow".equals(fStatus)) {
                        sendImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_social_notifications_blue));
                    }
               }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    protected void onDestroy() {
        // The loading dialog is only hidden; its window goes with the screen
        prgDialog.dismiss();
        super.onDestroy();
    }

    public void sendComment(View v){
        // Non-blank text is posted. Empty text while not following counts a follow tap, and empty
        // text while following unfollows. After unFollow, fStatus is "nofollow", so the next empty
        // tap goes back to follow2Count.
        if("valid".equals(eValue)) {
            // The local row shows at once with a placeholder name and an empty date and id,
            // without waiting for the server.
            Reply rresultRow = new Reply();
            rresultRow.reply_op = "You (...)";
            rresultRow.reply_body = replyMsg.getText().toString();
            rresultRow.reply_date = "";
            rresultRow.reply_id = "";
            arrayOfReply.add(rresultRow);
            // The adapter only exists once replies were loaded
            if (replyAdapter == null) {
                // rpopulateListView builds the adapter over arrayOfReply, which already holds the
                // new row.
                rpopulateListView();
            } else {
                replyAdapter.notifyDataSetChanged();
            }
            // The text is read again here, before the box is cleared below; clearing first would
            // send an empty body.
            pushReply(controller.isLoggedName(),tid,replyMsg.getText().toString());
            Toast.makeText(getApplicationContext(),"Sent!",Toast.LENGTH_LONG).show();
            replyMsg.setText("");
            // setText("") also runs the watcher, which resets the icon; this line sets eValue
            // directly as well.
            eValue = "0";
        }
        else if("0".equals(eValue) && !"follow".equals(fStatus))
        {
            follow2Count();
        }
        else if("follow".equals(fStatus))
        {
            unFollow();
        }
    }


    /**
     * The first tap only shows a hint. The second turns the icon blue, marks fStatus "follow",
     * resets the count and sends the follow marker. For example, the count goes 0→1 for the hint,
     * then 1→2 to follow and back to 0.
     */
    public void follow2Count()
    {
        tapCount++;
        if(tapCount == 1) {
            Toast.makeText(getApplicationContext(),"Tap again to follow post!",Toast.LENGTH_LONG).show();
        }
        if(tapCount == 2) {
            Toast.makeText(getApplicationContext(),"Followed!",Toast.LENGTH_LONG).show();
            sendImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_social_notifications_blue));
            tapCount = 0;
            fStatus = "follow";
            pushReply(controller.isLoggedName(),tid,"__follow___post__");
        }
    }
    /**
     * Sends the same marker body as follow2Count, so the request is identical; only the local icon
     * and fStatus differ.
     */
    public void unFollow()
    {
        sendImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_social_notifications));
        fStatus = "nofollow";
        pushReply(controller.isLoggedName(),tid,"__follow___post__");
    }
    //////////////////////////////////////////////////////////////////////// REPLY THREAD
    public void getReply(String tid,String username) {
        // Posts the topic id and user name to the reply page. The dialog shown below is hidden in
        // both callbacks, and rows reach the screen only through updateReply.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id", tid);
        params.put("uid",username);
        prgDialog.show();
        client.post("https://forum.example/gates.php?page=treply", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                prgDialog.hide();
                updateReply(response);
            }

            @Override
            public void onFailure(int statusCode, Throwable error,
                                  String content) {
                prgDialog.hide();
                // 404 and 500 each get their own message; any other failure code gets the
                // connectivity hint.
                if (statusCode == 404) {
                    Toast.makeText(getApplicationContext(),
                            "Requested resource not found", Toast.LENGTH_LONG)
                            .show();
                } else if (statusCode == 500) {
                    Toast.makeText(getApplicationContext(),
                            "Something went wrong at server end",
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(
                            getApplicationContext(),
                            "Unexpected Error occcured! [Most common Error: Device might not be connected to Internet]",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }



    public void updateReply(String response) {
        try {
            // Expects a JSON array of objects, each with triper, message, timer, id and fstatus. A
            // missing key throws JSONException, which leaves the earlier rows in arrayOfReply but
            // attaches no adapter.
            JSONArray arr = new JSONArray(response);
            System.out.println(arr.length());
            // An empty array adds nothing and attaches no adapter, which is why sendComment checks
            // replyAdapter for null.
            if (arr.length() != 0) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = (JSONObject) arr.get(i);
                    Reply rresultRow = new Reply();
                    rresultRow.reply_op = obj.get("triper").toString();
                    rresultRow.reply_body = obj.get("message").toString();
                    rresultRow.reply_date = obj.get("timer").toString();
                    rresultRow.reply_id = obj.get("id").toString();
                    // Each row overwrites fStatus, so the last row's value decides the follow
                    // state.
                    fStatus = obj.get("fstatus").toString();
                    arrayOfReply.add(rresultRow);
                }
                if("follow".equals(fStatus)) {
                    sendImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_social_notifications_blue));
                }
                rpopulateListView();

// Runnable to scroll the list to its bottom position.
                myListView.post(new Runnable() {
                    public void run() {
                        // Select the last row so it will scroll into view...
                        myListView.smoothScrollToPosition(myListView.getCount() - 1);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void rpopulateListView() {
        // Finds the same ListView as myListView by its id and creates a fresh adapter over
        // arrayOfReply on each call.
        ListView rListView = (ListView) findViewById(R.id.rListView);
        replyAdapter = new rFancyAdapter();
        rListView.setAdapter(replyAdapter);

    }



    /**
     * One row's data: poster name, body text, date string and server id. Rows added locally leave
     * the date and id empty.
     */
    class Reply {
        public String reply_op;
        public String reply_body;
        public String reply_date;
        public String reply_id;
    }

    /**
     * Child views are cached in the row's tag, so recycled rows skip the view lookups.
     */
    class rViewHolder {
        public TextView r_poster = null;
        public TextView r_message = null;
        public TextView r_timep = null;
        public TextView rrr = null;
        public LinearLayout like_box = null;

        rViewHolder(View row2) {
            r_poster = (TextView) row2.findViewById(R.id.r_poster);
            r_message = (TextView) row2.findViewById(R.id.r_message);
            like_box = (LinearLayout) row2.findViewById(R.id.like_box);
            r_timep = (TextView) row2.findViewById(R.id.rTimeTV);
        }

        void rpopulateFrom(Reply r) {
            r_poster.setText(Html.fromHtml("<b>" + r.reply_op + "</b>"));
            r_message.setMovementMethod(LinkMovementMethod.getInstance());
            // Carriage returns become <br/> because Html.fromHtml treats raw line breaks as
            // spaces. LinkMovementMethod lets the user tap links in the body.
            r_message.setText(Html.fromHtml(r.reply_body.replaceAll("\\r", "<br/>")));
            r_timep.setText(r.reply_date);
            // Only ever sets the like box visible, and only for names longer than three
            // characters. "You (...)" (9 characters) triggers it; a three-letter name does not.
            if(r.reply_op.length()>3) {
                like_box.setVisibility(View.VISIBLE);
            }
        }
    }



    class rFancyAdapter extends ArrayAdapter<Reply> {

        rFancyAdapter() {
            // simple_list_item_1 is only the base layout, since getView inflates reply_item
            // itself. ArrayAdapter keeps arrayOfReply as its list, so additions show after
            // notifyDataSetChanged.
            super(ReplyActivity.this, android.R.layout.simple_list_item_1,
                    arrayOfReply);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row2 = convertView;
            rViewHolder holder = null;

            // A null convertView means there is no recycled row: a new one is inflated and its
            // holder stored as the tag. Otherwise the stored holder is reused.
            if (row2 == null) {
                LayoutInflater inflater = getLayoutInflater();
                row2 = inflater.inflate(R.layout.reply_item, parent, false);
                holder = new rViewHolder(row2);
                row2.setTag(holder);
            } else {
                holder = (rViewHolder) row2.getTag();
            }
            holder.rpopulateFrom(arrayOfReply.get(position));
            return (row2);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The settings item opens HelpScreen. The toolbar's up arrow, enabled in onCreate, closes
        // this screen; any other item goes to the superclass.
        if (item.getItemId() == R.id.action_settings) {
            Intent i = new Intent(this, HelpScreen.class);
            startActivity(i);

            result = true;
        } else {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    result = true;
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
        }
        return  result;
    }
    //////////////////////////////////////////////////////////////////////// REPLY THREAD

    public void pushReply(String sendOP,String sendTID, String sendBody) {
        // The body decides the page: the follow marker goes to followp and any other text to
        // sendrp. op and tid are sent either way.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("op", sendOP);
        params.put("tid", sendTID);
        params.put("body", sendBody);
        String remoteDomain = "forum.example";
        String pageValue = "sendrp";
        if("__follow___post__".equals(sendBody))
        {
            pageValue = "followp";
        }
        client.post("https://"+remoteDomain+"/gates.php?page="+pageValue, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response){
                // delivery stays null if the answer is not a JSON array with a status object at
                // index 0; an empty array also throws at get(0). A null delivery then leads to the
                // failure message.
                String delivery = null;
                try {
                    JSONArray arr = new JSONArray(response);
                    System.out.println(arr.length());
                    JSONObject obj = (JSONObject) arr.get(0);
                    delivery = obj.get("status").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // "1" shows "Sent", "2" and "3" show nothing, and any other value shows the
                // failure message. A posted reply can therefore produce two "Sent" toasts: one at
                // once from sendComment and one here.
                if("1".equals(delivery)){
                    Toast.makeText(getApplicationContext(), "Sent", Toast.LENGTH_LONG).show();
                }
                else if(!"2".equals(delivery) && !"3".equals(delivery)) {
                    Toast.makeText(getApplicationContext(), "unable to submit request", Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(int statusCode, Throwable error,
                                  String content) {
                prgDialog.hide();
                if ( statusCode == 404) {
                    Toast.makeText(getApplicationContext(),
                            "Requested resource not found", Toast.LENGTH_LONG)
                            .show();
                } else if (statusCode == 500) {
                    Toast.makeText(getApplicationContext(),
                            "Something went wrong at server end",
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(
                            getApplicationContext(),
                            "Unexpected Error occcured! [Most common Error: Device might not be connected to Internet]",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
