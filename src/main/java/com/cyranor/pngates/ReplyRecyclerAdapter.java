/*
 * Turns a list of RFeedItem replies into reply_item rows, showing each reply's poster in bold and
 * its message rendered from HTML, with the time as plain text.
 */
package com.cyranor.pngates;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ReplyRecyclerAdapter extends RecyclerView.Adapter<ReplyListRowHolder> {
    /**
     * The caller's list itself, not a copy; whoever changes it must notify the adapter.
     */
    private List<RFeedItem> replyItemList;
    private Context mContext;

    public ReplyRecyclerAdapter(Context context, List<RFeedItem> replyItemList) {
        this.replyItemList = replyItemList;
        this.mContext = context;
    }

    @Override
    public ReplyListRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.reply_item, null);
        return new ReplyListRowHolder(v);
    }

    @Override
    public void onBindViewHolder(ReplyListRowHolder replyListRowHolder, int i) {
        RFeedItem feedItem = replyItemList.get(i);
        // Wrapping the name in b tags before Html.fromHtml makes it bold; any markup inside the
        // name is rendered too.
        replyListRowHolder.replyOP.setText(Html.fromHtml("<b>" + feedItem.getReplyOP() + "</b>"));
        replyListRowHolder.replyBody.setText(Html.fromHtml(feedItem.getReplyMessage()));
        replyListRowHolder.replyTime.setText(feedItem.getReplyTime());
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows rather than failing.
        return (replyItemList != null ? replyItemList.size() : 0);
    }
}
