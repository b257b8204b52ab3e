/*
 * Caches the views of one reply row for a RecyclerView: the message, poster and time texts and the
 * row's LinearLayout are looked up once in the constructor, so rebinding a recycled row needs no
 * findViewById.
 */
package com.cyranor.pngates;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ReplyListRowHolder extends RecyclerView.ViewHolder {

    protected TextView replyTime;
    protected TextView replyBody;
    protected TextView replyOP;
    protected LinearLayout replyRowLinear;

    public ReplyListRowHolder(View view) {
        super(view);
        this.replyBody = (TextView) view.findViewById(R.id.r_message);
        this.replyOP = (TextView) view.findViewById(R.id.r_poster);
        this.replyTime = (TextView) view.findViewById(R.id.rTimeTV);
        this.replyRowLinear = (LinearLayout) view.findViewById(R.id.replyRowLL);
    }

}
