/*
 * Fetches the forum's category list from the server and shows it as a tappable list. onCreate
 * builds a progress dialog and calls syncMarked, which posts the request and, on success, passes
 * the body to updateMarked. updateMarked parses a JSON array into Forum rows, appends them to
 * arrayOfWebData and then calls populateListView. FancyAdapter reads the same arrayOfWebData list,
 * and tapping a row opens SearchForm for that category. Failures show a toast chosen by the HTTP
 * status.
 */
package com.cyranor.pngates;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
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

public class CatList extends AppCompatActivity {
    ProgressDialog prgDialog;
    /**
     * Backing list shared by updateMarked, which fills it, and FancyAdapter, which wraps it and
     * reads rows from it by position in getView.
     */
    ArrayList<Forum> arrayOfWebData = new ArrayList<>();
    FancyAdapter forumAdapter = null;
    Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cat_list);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prgDialog = new ProgressDialog(this);
        // Set Progress Dialog Text
        prgDialog.setMessage("Please wait...");
        // Set Cancelable as False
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
     * Posts with no parameters, and the answer arrives in the handler below. Its callbacks touch
     * views directly, which loopj permits because a handler created on the main thread delivers
     * its callbacks there.
     */
    public void syncMarked() {
        // Create AsyncHttpClient object
        AsyncHttpClient client = new AsyncHttpClient();
        // Http Request Params Object
        RequestParams params = new RequestParams();
        // Show ProgressBar
        prgDialog.show();
        String remoteDomain = "forum.example";
        // Fetch the forum categories
        client.post("https://"+remoteDomain+"/gates.php?page=cat", params, new AsyncHttpResponseHandler() {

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
                // generic message that suggests a lost connection.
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
     * Expects a JSON array of objects with the keys fid, title, sub and desc, and each value goes
     * through toString, so a numeric fid 3 becomes "3" and still matches the icon switch. An empty
     * array changes nothing. A missing key throws JSONException, which stops the loop, skips
     * populateListView and shows the toast, but rows read before it stay in the list. Rows are
     * appended to whatever the list already holds.
     */
    public void updateMarked(String response) {
        JSONArray arr;
        try {
            arr = new JSONArray(response);
            System.out.println(arr.length());
            if (arr.length() != 0) {
                // Loop through each Array element, get JSON object
                for (int i = 0; i < arr.length(); i++) {
                    // Get JSON object
                    JSONObject obj = (JSONObject) arr.get(i);
                    Forum resultRow = new Forum();
                    resultRow.forum_id = obj.get("fid").toString();
                    resultRow.forum_name = obj.get("title").toString();
                    resultRow.forum_sub  = obj.get("sub").toString();
                    resultRow.forum_desc  = obj.get("desc").toString();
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
     * Each call puts a new adapter and click listener on the list, both over the same
     * arrayOfWebData.
     */
    public void populateListView() {
        ListView myListView = (ListView) findViewById(R.id.listView2);
        forumAdapter = new FancyAdapter();
        myListView.setAdapter(forumAdapter);
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // getting values from selected ListItem
                // Starting new intent
                Forum p = (Forum) myListView.getItemAtPosition(position);
                Log.i("SomeTag", "Persons name: " + p.forum_id);
                // Opens the search screen for this category: a row with fid "2" and title "News"
                // sends s_type "2" and s_keyword "f::News".
                Intent i1 = new Intent(CatList.this, SearchForm.class);
                i1.putExtra("s_type", p.forum_id);
                String sKey = "f::"+p.forum_name;
                i1.putExtra("s_keyword",sKey);
                startActivity(i1);
            }
        });

    }

    /**
     * One category row, with each field holding the string form of its JSON value.
     */
    class Forum {
        public String forum_id;
        public String forum_name;
        public String forum_sub;
        public String forum_desc;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cat_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        boolean ret = false;
        // The settings item is consumed without doing anything; other items go to the default
        // handling.
        if (id == R.id.action_settings) {
            ret = true;
        }else{
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }
    /**
     * getView inflates cat_list_item itself rather than the layout passed to super.
     */
    class FancyAdapter extends ArrayAdapter<Forum> {
        FancyAdapter() {
            super(CatList.this, android.R.layout.simple_list_item_1,
                    arrayOfWebData);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view stores its holder as the tag, and a recycled view reuses that holder,
            // so findViewById runs once per row view rather than on every bind.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.cat_list_item, parent,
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
        public TextView subText = null;
        public TextView descText = null;
        public ImageView topicIco;
        ViewHolder(View row) {
            name = (TextView) row.findViewById(R.id.cat_name);
            subText = (TextView) row.findViewById(R.id.sub_name);
            descText = (TextView) row.findViewById(R.id.cat_desc);
            topicIco = (ImageView)row.findViewById(R.id.cat_ico);
        }

        /**
         * Name and sub-text go through Html.fromHtml so markup and entities render, while the
         * description is shown as raw text. Ids "1" to "5" pick the matching numbered icon; any
         * other id, such as "12", gets the generic topic icon.
         */
        void populateFrom(Forum r) {

            name.setText(Html.fromHtml(r.forum_name));
            subText.setText(Html.fromHtml(r.forum_sub));
            descText.setText(r.forum_desc);
            switch(r.forum_id){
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
}
