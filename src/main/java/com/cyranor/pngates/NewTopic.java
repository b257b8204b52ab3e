/*
 * Posts a new topic to the server. sendTopic reads the topic text and the launching intent's "uid"
 * extra, then passes them to pushTopic with an empty topic id. pushTopic posts op, tid and body to
 * the server, choosing the "followp" page only for the follow marker body and "sendrp" otherwise.
 * It then reads "status" from the first object of the JSON array reply. Status "1" shows "Sent",
 * "2" and "3" show nothing, and any other value shows an error toast; HTTP failures hide the
 * dialog built in onCreate and show a toast chosen by status code.
 */
package com.cyranor.pngates;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewTopic extends AppCompatActivity {

    Toolbar toolbar;
    ProgressDialog prgDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_topic);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Built once here so that the failure handler in pushTopic has a dialog to hide.
        prgDialog = new ProgressDialog(this);
        prgDialog.setMessage("Please wait...");
        prgDialog.setCancelable(false);

    }

    // Menu icons are inflated just as they were with actionbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_topic, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean returnValue;
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without opening any screen.
            returnValue = true;
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    public void sendTopic(View view) {
        // No topic id: the server starts a new topic from the text
        EditText topicText = (EditText) findViewById(R.id.topicText);
        // If the launching intent has no "uid" extra, getStringExtra returns null and that null is
        // passed on as op.
        pushTopic(getIntent().getStringExtra("uid"), "", topicText.getText().toString());
    }

    public void pushTopic(String sendOP, String sendTID, String sendBody) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        // Poster, topic id and body added to request params
        params.put("op", sendOP);
        params.put("tid", sendTID);
        params.put("body", sendBody);

        String domaine = "app-server.example";
        String pageValue = "sendrp";
        // Only an exact match of the marker body switches the page; any other body, including an
        // empty one, goes to "sendrp".
        if ("__follow___post__".equals(sendBody)) {
            pageValue = "followp";
        }
        client.post("https://" + domaine + "/gates.php?page=" + pageValue, params, new AsyncHttpResponseHandler() {
            String submitResp;

            @Override
            public void onSuccess(String response) {
                // The reply is expected to look like [{"status":"1"}], which gives "Sent". An
                // empty array makes arr.get(0) throw JSONException, and so does malformed text,
                // leaving submitResp null so that the error toast shows.
                try {
                    JSONArray arr = new JSONArray(response);
                    System.out.println(arr.length());
                    JSONObject obj = (JSONObject) arr.get(0);
                    submitResp = obj.get("status").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // status delivery = success
                if ("1".equals(submitResp)) {
                    Toast.makeText(getApplicationContext(), "Sent", Toast.LENGTH_LONG).show();
                } else if ("2".equals(submitResp) || "3".equals(submitResp)) {
                    // statuses 2 and 3 show no message
                } else {

                    Toast.makeText(getApplicationContext(), "unable to submit request", Toast.LENGTH_LONG).show();

                }
            }

            // When error occurred
            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                // Hide Progress Dialog
                prgDialog.hide();
                // Only 404 and 500 get their own messages; any other code falls through to the
                // generic connectivity message.
                if (statusCode == 404) {
                    Toast.makeText(getApplicationContext(), "Requested resource not found", Toast.LENGTH_LONG).show();
                } else if (statusCode == 500) {
                    Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Unexpected Error occcured! [Most common Error: Device might not be connected to Internet]", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

}
