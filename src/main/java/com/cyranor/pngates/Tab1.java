/*
 * Fragment for the home tab that fetches the latest topics when its view is created and shows them
 * through HomeRecyclerAdapter. getHome posts to the home page with no parameters, and its success
 * handler empties the shared list, fills it through addTopics and notifies the adapter. addTopics
 * is static and package-visible so the search screen parses its answers the same way.
 */
package com.cyranor.pngates;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
    Home tab: the latest topics.
 */

public class Tab1 extends Fragment {
    private RecyclerView hRecyclerView;
    private HomeRecyclerAdapter homeAdapter;
    /**
     * Handed to the adapter as is, so every update is made in place and followed by a
     * notification.
     */
    private List<FeedItem> homeItemList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tab, container, false);
        // setup recycler view
        hRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        hRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        homeAdapter = new HomeRecyclerAdapter(getActivity(), homeItemList);
        hRecyclerView.setAdapter(homeAdapter);
        // Runs each time the view is created, so returning to a recreated tab fetches the topics
        // again.
        getHome();
        return v;
    }

    public void getHome() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        client.post("https://forum.example/gates.php?page=home", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                homeItemList.clear();
                addTopics(response, homeItemList);
                homeAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                FailureToast.show(getActivity(), statusCode);
            }
        });
    }

    /**
     * Adds the topics of a server answer ( tid, title, fid, views, replies ) to the list.
     */
    static void addTopics(String response, List<FeedItem> topics) {
        // The answer must be a JSON array of objects with all five keys; a missing key throws and
        // stops the loop, keeping only the items added before it, e.g. three topics with the
        // second lacking views leave one.
        try {
            JSONArray arr = new JSONArray(response);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = (JSONObject) arr.get(i);
                FeedItem item = new FeedItem();
                item.setHomeID(obj.get("tid").toString());
                item.setHomeTitle(obj.get("title").toString());
                item.setHomeFID(obj.get("fid").toString());
                // A views value of 42 is stored as the text 42 views.
                item.setHomeViews(obj.get("views").toString() + " views");
                item.setHomeRP(obj.get("replies").toString() + " replies");
                topics.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
