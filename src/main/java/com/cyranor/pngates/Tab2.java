/*
 * Fragment for the updates tab: when its view is created it posts the user name from its arguments
 * to the updates page and lists the answer through UpdateRecyclerAdapter. The success handler
 * turns each object's id, title, type, pid and unread values into a UFeedItem, replaces the
 * contents of the list the adapter holds, and notifies the adapter once at the end.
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
    Updates tab: new topics, replies and followers of the user named in the "username" argument.
 */

public class Tab2 extends Fragment {
    private RecyclerView uRecyclerView;
    private UpdateRecyclerAdapter updateAdapter;
    /**
     * Shared with updateAdapter; it is cleared and refilled, never replaced.
     */
    private List<UFeedItem> updateItemList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tab, container, false);
        // setup recycler view
        uRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        uRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        updateAdapter = new UpdateRecyclerAdapter(getActivity(), updateItemList);
        uRecyclerView.setAdapter(updateAdapter);
        // Without arguments the request is still sent, with a null user.
        getUpdates(getArguments() != null ? getArguments().getString("username") : null);
        return v;
    }

    public void getUpdates(String username) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The user name is sent under the uid key.
        params.put("uid", username);
        client.post("https://forum.example/gates.php?page=updates", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                updateItemList.clear();
                // A missing key or bad JSON stops parsing, leaving only the items added before the
                // error.
                try {
                    JSONArray arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = (JSONObject) arr.get(i);
                        UFeedItem item = new UFeedItem();
                        item.setUpdateID(obj.get("id").toString());
                        item.setUpdateTitle(obj.get("title").toString());
                        item.setUpdateType(obj.get("type").toString());
                        item.setUpdatePID(obj.get("pid").toString());
                        // All values are kept as text, the unread count included.
                        item.setUpdateUnreadC(obj.get("unread").toString());
                        updateItemList.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Outside the try, so the cleared or partly filled list is shown even when parsing
                // failed.
                updateAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                FailureToast.show(getActivity(), statusCode);
            }
        });
    }
}
