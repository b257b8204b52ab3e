/*
 * Runs topic searches and lists the results with the home tab's adapter. The search type comes
 * once from the launching intent and applies to every search; the keyword comes either from the
 * intent, which triggers an immediate search, or from the text field when the search button is
 * used. Each answer replaces the whole result list in place, parsed by Tab1.addTopics.
 */
package com.cyranor.pngates;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/*
    Topic search: by keyword, or the topics of a forum ( f::name ) or of a user ( u::uid ).
 */

public class SearchForm extends AppCompatActivity {
    EditText searchText;
    /**
     * Null when the intent has no s_type extra; it is still sent with every request.
     */
    String sType;
    private HomeRecyclerAdapter searchAdapter;
    /**
     * Shared with searchAdapter, so it is cleared and refilled in place rather than replaced.
     */
    private List<FeedItem> searchItemList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_form);
        searchText = (EditText) findViewById(R.id.searchText);
        RecyclerView sRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        sRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchAdapter = new HomeRecyclerAdapter(this, searchItemList);
        sRecyclerView.setAdapter(searchAdapter);

        Intent i = getIntent();
        sType = i.getStringExtra("s_type");
        String sKeyword = i.getStringExtra("s_keyword");
        searchText.setText(sKeyword);
        // Opened with a keyword ( a forum's or a user's topics ), it searches at once
        if (sKeyword != null && sKeyword.length() > 0) {
            search(sKeyword);
        }
    }

    public void doSearch(View v) {
        search(searchText.getText().toString());
    }

    public void search(String keyword) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("s_type", sType);
        params.put("s_keyword", keyword);
        client.post("https://forum.example/gates.php?page=search", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // Clearing first stops repeated searches from piling up results; an answer that
                // fails to parse leaves the list empty or holding only the topics parsed before
                // the error.
                searchItemList.clear();
                Tab1.addTopics(response, searchItemList);
                searchAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                FailureToast.show(getApplicationContext(), statusCode);
            }
        });
    }
}
