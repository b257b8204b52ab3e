/*
 * Loads the replies of a fixed topic for a fixed user and shows them in a RecyclerView through
 * ReplyRecyclerAdapter. Posting and the two-tap follow use the same state rules as the reply
 * activity. onCreate starts getReply, whose success handler attaches the adapter over
 * replyItemList before updateReply fills that list; onCreateView wires up the text box, the send
 * icon and the layout manager. The callbacks use views created in onCreateView, so those views
 * must exist by the time the answer arrives. The chosen layout manager type is saved and restored
 * when the fragment is recreated.
 */
package com.cyranor.pngates;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyFragment extends Fragment {
    private static final String TAG = "RecyclerViewFragment";
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Column count, used only when the grid layout manager is chosen.
     */
    private static final int SPAN_COUNT = 2;
    private static final int DATASET_COUNT = 60;
    EditText replyMsg;
    /**
     * eValue is "valid" while non-blank text is present and "0" otherwise. fStatus is "", "follow"
     * or "nofollow".
     */
    String eValue,fStatus;
    ImageView sendImage;
    ProgressDialog prgDialog;
    /**
     * Linear is the default; grid is used only if a saved state restores it.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    protected LayoutManagerType mCurrentLayoutManagerType;
    private RecyclerView rRecyclerView;
    private ReplyRecyclerAdapter replyAdapter;
    /**
     * The adapter is given this same list, so items added here appear after notifyDataSetChanged.
     */
    private List<RFeedItem> replyItemList = new ArrayList<>();
    protected RecyclerView.LayoutManager mLayoutManager;
    /**
     * Follow tap counter, cleared only on the second tap.
     */
    int tapCount = 0;

    public ReplyFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getReply calls show() on this dialog at once, so it has to be built before the load
        // starts below.
        prgDialog = new ProgressDialog(getActivity());
        prgDialog.setMessage("Loading post...");
        prgDialog.setCancelable(false);
        getReply("1","demo_user");
    }

    @Override
    public void onDestroy() {
        // The loading dialog is only hidden; its window goes with the screen
        prgDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // set layout
        View v = inflater.inflate(R.layout.fragment_reply, container, false);

        replyMsg = (EditText) v.findViewById(R.id.editText2);
        sendImage = (ImageView) v.findViewById(R.id.imageView11);
        // Reset on every view creation, so a recreated view starts empty and unfollowed until the
        // loaded rows say otherwise.
        eValue = "0";
        fStatus = "";
        replyMsg.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only records whether non-blank text is present; unlike the activity, this
                // watcher leaves the icon unchanged.
                eValue = replyMsg.getText().toString().trim().length() > 0 ? "valid" : "0";
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void afterTextChanged(Editable s) {
            }
        });
        // The icon is wired up in code here, so every tap goes through sendComment.
        sendImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                sendComment(view);
            }
        });
        // setup recycler view
        rRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        // A linear manager is the default; a saved type replaces it before
        // setRecyclerViewLayoutManager applies it.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        return v;
    }

    //////////////////////////////////////////////////////////////////////// REPLY THREAD
    public void getReply(String tid,String username) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id", tid);
        params.put("uid",username);
        prgDialog.show();
        client.post("https://forum.example/gates.php?page=treply", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                prgDialog.hide();
                // The fragment may have left its activity before the answer came
                if (getActivity() == null) {
                    return;
                }
                // The adapter is attached before updateReply adds rows, so the list it was given
                // is the one that fills.
                replyAdapter = new ReplyRecyclerAdapter(getActivity(), replyItemList);
                rRecyclerView.setAdapter(replyAdapter);
                updateReply(response);
            }

            @Override
            public void onFailure(int statusCode, Throwable error,
                                  String content) {
                prgDialog.hide();
                if (getActivity() == null) {
                    return;
                }
                if (statusCode == 404) {
                    Toast.makeText(getActivity(),
                            "Requested resource not found", Toast.LENGTH_LONG)
                            .show();
                } else if (statusCode == 500) {
                    Toast.makeText(getActivity(),
                            "Something went wrong at server end",
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(
                            getActivity(),
                            "Unexpected Error occcured! [Most common Error: Device might not be connected to Internet]",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void updateReply(String response) {
        try {
            JSONArray arr = new JSONArray(response);
            System.out.println(arr.length());
            if(replyItemList==null){
                replyItemList = new ArrayList<>();
            }
            // An empty array leaves the list and the follow state unchanged.
            if (arr.length() != 0) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = (JSONObject) arr.get(i);
                    RFeedItem item = new RFeedItem();
                    item.setReplyID(obj.get("id").toString());
                    item.setReplyOP(obj.get("triper").toString());
                    item.setReplyMessage(obj.get("message").toString());
                    item.setReplyTime(obj.get("timer").toString());
                    // Each row overwrites fStatus, so the last row decides.
                    fStatus = obj.get("fstatus").toString();
                    replyItemList.add(item);
                }

                if("follow".equals(fStatus)) {
                    sendImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_social_notifications_blue));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // An answer that can't be read would leave the list empty without a word
            Toast.makeText(getActivity(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
        }
    }

    public void sendComment(View v){
        // Non-blank text is posted. Empty text while not following counts a follow tap, and empty
        // text while following unfollows.
        if("valid".equals(eValue)) {
            RFeedItem item = new RFeedItem();
            item.setReplyOP("You (...)");
            item.setReplyMessage(replyMsg.getText().toString());
            // Unlike in the activity, the local row gets the time "Just now", and it gets no id.
            item.setReplyTime("Just now");
            replyItemList.add(item);
            // replyAdapter is set only by a successful load, so posting needs getReply to have
            // answered first.
            replyAdapter.notifyDataSetChanged();
            // The text is read before the box is cleared below.
            pushReply("demo_user","1",replyMsg.getText().toString());
            Toast.makeText(getActivity(),"Sent!",Toast.LENGTH_LONG).show();
            replyMsg.setText("");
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

    public void pushReply(String sendOP,String sendTID, String sendBody) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("op", sendOP);
        params.put("tid", sendTID);
        params.put("body", sendBody);
        String remoteDomain = "forum.example";
        String pageValue = "sendrp";
        // The follow marker goes to followp and any other body to sendrp.
        if("__follow___post__".equals(sendBody))
        {
            pageValue = "followp";
        }
        client.post("https://"+remoteDomain+"/gates.php?page="+pageValue, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response){
                // The fragment may have left its activity before the answer came
                if (getActivity() == null) {
                    return;
                }
                // Stays null if the answer is not a JSON array with a status object at index 0,
                // which leads to the failure message.
                String delivery = null;
                try {
                    JSONArray arr = new JSONArray(response);
                    System.out.println(arr.length());
                    JSONObject obj = (JSONObject) arr.get(0);
                    delivery = obj.get("status").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // "1" shows "Sent", "2" and "3" show nothing, and any other value, null included,
                // shows the failure message.
                if("1".equals(delivery)){
                    Toast.makeText(getActivity(), "Sent", Toast.LENGTH_LONG).show();
                }
                else if(!"2".equals(delivery) && !"3".equals(delivery)) {
                    Toast.makeText(getActivity(), "unable to submit request", Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(int statusCode, Throwable error,
                                  String content) {
                prgDialog.hide();
                if (getActivity() == null) {
                    return;
                }
                if ( statusCode == 404) {
                    Toast.makeText(getActivity(),
                            "Requested resource not found", Toast.LENGTH_LONG)
                            .show();
                } else if (statusCode == 500) {
                    Toast.makeText(getActivity(),
                            "Something went wrong at server end",
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(
                            getActivity(),
                            "Unexpected Error occcured! [Most common Error: Device might not be connected to Internet]",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The first tap shows a hint. The second turns the icon blue, sets fStatus to "follow", resets
     * the count and sends the marker.
     */
    public void follow2Count()
    {
        tapCount++;
        if(tapCount == 1) {
            Toast.makeText(getActivity(),"Tap again to follow post!",Toast.LENGTH_LONG).show();
        }
        if(tapCount == 2) {
            Toast.makeText(getActivity(),"Followed!",Toast.LENGTH_LONG).show();
            sendImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_social_notifications_blue));
            tapCount = 0;
            fStatus = "follow";
            pushReply("demo_user","1","__follow___post__");
        }
    }
    /**
     * Sends the same request as a follow; only the icon and fStatus differ.
     */
    public void unFollow()
    {
        sendImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_social_notifications));
        fStatus = "nofollow";
        pushReply("demo_user","1","__follow___post__");
    }
    //////////////////////////////////////////////////////////////////////// REPLY THREAD

    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        // Keeps the first fully visible row so that switching managers doesn't jump to the top.
        // The cast works for both kinds because GridLayoutManager extends LinearLayoutManager.
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (rRecyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) rRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        // The new manager must be installed before scrollToPosition, which acts through it.
        rRecyclerView.setLayoutManager(mLayoutManager);
        rRecyclerView.scrollToPosition(scrollPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Enum constants are Serializable, so the type can go into the Bundle and be read back in
        // onCreateView.
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(savedInstanceState);
    }

}
