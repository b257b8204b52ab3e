/*
 * Fetches the forum's home topic list and shows it as a list whose rows open the topic. onCreate
 * builds a progress dialog and calls syncMarked, which posts to the server. On success,
 * updateMarked parses the JSON array into Topic rows in arrayOfWebData and calls populateListView
 * to bind FancyAdapter to that list. The refresh menu item reruns the same fetch, another item
 * opens TabHome, and the back key moves the app to the background.
 */
package com.cyranor.pngates;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {
    ProgressDialog prgDialog;
    /**
     * Shared by updateMarked, which replaces its contents on each non-empty answer, and by
     * FancyAdapter, which wraps it and reads rows from it in getView.
     */
    ArrayList<Topic> arrayOfWebData = new ArrayList<>();

    FancyAdapter topicAdapter = null;
    Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);

        setSupportActionBar(toolbar);
        // Built before syncMarked runs, because syncMarked shows it at once and every later
        // refresh shows this same dialog again.
        prgDialog = new ProgressDialog(this);
        prgDialog.setMessage("Loading post...");
        prgDialog.setCancelable(false);
        syncMarked();
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is only hidden; its window goes with the screen
        prgDialog.dismiss();
        super.onDestroy();
    }

    static ArrayList<String> resultRow;

    /**
     * The refresh menu item also calls this, so it may run many times, posting the same request
     * with no parameters each time. Its callbacks touch views directly, which loopj permits
     * because a handler created on the main thread delivers its callbacks there.
     */
    public void syncMarked() {
        // Create AsyncHttpClient object
        AsyncHttpClient client = new AsyncHttpClient();
        // Http Request Params Object
        RequestParams params = new RequestParams();
        // Show ProgressBar
        prgDialog.show();
        String remoteDomain = "forum.example";
        // Fetch the home topic list
        client.post("https://"+remoteDomain+"/gates.php?page=home", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                // Hide ProgressBar
                prgDialog.hide();
                updateMarked(response);
            }

            // When error occured
            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                // Hide ProgressBar
                prgDialog.hide();
                // 404 and 500 get their own messages; any other failing status falls to the
                // generic connection message.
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

    /**
     * Expects a JSON array of objects with the keys tid, title and fid, and each value goes
     * through toString. For example, {"tid":42,"title":"Hi &amp; all","fid":3} becomes a row
     * holding "42", "Hi &amp; all" and "3". An empty array returns and keeps the old rows on
     * screen. A missing key throws JSONException, which stops the loop, skips populateListView and
     * shows the toast.
     */
    public void updateMarked(String response) {
        JSONArray arr;
        try {
            arr = new JSONArray(response);
            System.out.println(arr.length());
            if (arr.length() != 0) {
                // Drop rows from an earlier load so a refresh does not duplicate them
                arrayOfWebData.clear();
                // Loop through each Array element, get JSON object
                for (int i = 0; i < arr.length(); i++) {
                    // Get JSON object
                    JSONObject obj = (JSONObject) arr.get(i);
                    Topic resultRow = new Topic();
                    resultRow.topic_id = obj.get("tid").toString();
                    resultRow.topic_name = obj.get("title").toString();
                    resultRow.fid = obj.get("fid").toString();
                    arrayOfWebData.add(resultRow);
                }
                populateListView();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // An answer that can't be read would leave the list empty without a word
            Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Each call sets a new adapter and click listener on the list, which is how a refresh brings
     * the refilled rows onto the screen.
     */
    public void populateListView() {
        final ListView myListView = (ListView) findViewById(R.id.list);
        topicAdapter = new FancyAdapter();
        myListView.setAdapter(topicAdapter);
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // getting values from selected ListItem
                // Starting new intent
                Topic p = (Topic) myListView.getItemAtPosition(position);
                Log.i("SomeTag", "Persons name: " + p.topic_id);
                // A tap opens viewTopic with the topic id as "tid" and the raw title as "tn", the
                // same extras HomeRecyclerAdapter sends.
                Intent i1 = new Intent(HomeActivity.this, viewTopic.class);
                i1.putExtra("tid", p.topic_id);
                i1.putExtra("tn",p.topic_name);
                startActivity(i1);
            }
        });

    }
    /**
     * One topic row, with each field holding the string form of its JSON value.
     */
    class Topic {
        public String topic_id;
        public String topic_name;
        public String topic_date;
        public String fid;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }
    public void goTab(){
        Intent i = new Intent(this,TabHome.class);
        startActivity(i);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so the two handled items report the click as consumed; only other items go
        // to super and take its answer.
        boolean ret = true;

        switch(item.getItemId()){
            case R.id.refresh:
                syncMarked();
                break;
            case R.id.tester:
                goTab();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }


        return ret;
    }
    class FancyAdapter extends ArrayAdapter<Topic> {
        FancyAdapter() {
            super(HomeActivity.this, android.R.layout.simple_list_item_1,
                    arrayOfWebData);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view stores its holder as the tag, and a recycled view reuses it, so each
            // row view looks up its children only once.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.home_list_item, parent,
                        false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.populateFrom(arrayOfWebData.get(position));
            return (convertView);
        }
    }

    class ViewHolder {


        public TextView name = null;
        public ImageView topicIco;
        ViewHolder(View row) {
            name = (TextView) row.findViewById(R.id.hTitleTV);
            topicIco = (ImageView)row.findViewById(R.id.imageView);
        }

        /**
         * The title goes through Html.fromHtml so entities such as &amp; show as their character.
         * Forum ids "1" to "5" pick the matching numbered icon; any other id, such as "7", gets
         * the generic topic icon.
         */
        void populateFrom(Topic r) {

            name.setText(Html.fromHtml(r.topic_name));

            switch(r.fid){
                case "1":
                    topicIco.setImageDrawable(getResources().getDrawable(R.drawable.one));
                    break;
                case "2":
                    topicIco.setImageDrawable(getResources().getDrawable(R.drawable.two));
                    break;
                case "3":
                    topicIco.setImageDrawable(getResources().getDrawable(R.drawable.three));
                    break;
                case "4":
                    topicIco.setImageDrawable(getResources().getDrawable(R.drawable.four));
                    break;
                case "5":
                    topicIco.setImageDrawable(getResources().getDrawable(R.drawable.five));
                    break;
                default:
                    topicIco.setImageDrawable(getResources().getDrawable(R.drawable.topic_icont));
                    break;
            }

        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret= false;

        // Back moves the whole task to the background; every other key returns false without
        // reaching super.
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                moveTaskToBack(true);
                ret= true;
                break;
        }
        return ret;
    }
}
