/*
 * Shows one topic: the title comes straight from the intent, and getTopic fetches the poster,
 * avatar URL and opening message for the intent's tid. The poster and avatar URL are kept in
 * fields so openReplies can pass them, with the tid and title, to ReplyActivity.
 */
package com.cyranor.pngates;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
    A topic ( extras tid, tn ): its poster, avatar and opening post; its replies open from here.
 */

public class viewTopic extends AppCompatActivity {
    /**
     * tposter and tpix stay null until the topic answer arrives, so replies opened earlier get
     * null for both.
     */
    String tid, tname, tposter, tpix;
    TextView posterText, bodyText;
    ImageView avatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_topic);
        posterText = (TextView) findViewById(R.id.vPoster);
        bodyText = (TextView) findViewById(R.id.vBody);
        avatar = (ImageView) findViewById(R.id.vAvatar);
        tid = getIntent().getStringExtra("tid");
        tname = getIntent().getStringExtra("tn");
        ((TextView) findViewById(R.id.vTitle)).setText(Html.fromHtml(tname));
        getTopic();
    }

    public void getTopic() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tid", tid);
        client.post("https://forum.example/gates.php?page=topic", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Only the first object of the answer array is read.
                    JSONObject obj = (JSONObject) new JSONArray(response).get(0);
                    tposter = obj.get("poster").toString();
                    tpix = obj.get("avatar").toString();
                    posterText.setText(tposter);
                    // The poster is set before the message is read, so an answer without a message
                    // still shows the poster.
                    bodyText.setText(Html.fromHtml(obj.get("message").toString()));
                    // Picasso shows img_loading until the avatar has loaded into the view.
                    Picasso.with(getApplicationContext()).load(tpix).placeholder(R.drawable.img_loading).into(avatar);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                FailureToast.show(getApplicationContext(), statusCode);
            }
        });
    }

    public void openReplies(View v) {
        Intent i = new Intent(this, ReplyActivity.class);
        i.putExtra("tid", tid);
        i.putExtra("tname", tname);
        i.putExtra("tposter", tposter);
        i.putExtra("tpix", tpix);
        startActivity(i);
    }
}
