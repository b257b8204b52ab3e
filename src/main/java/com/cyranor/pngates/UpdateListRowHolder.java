/*
 * Caches the views of one update row, found once per inflated row, so that binding does not look
 * them up again.
 */
package com.cyranor.pngates;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UpdateListRowHolder extends RecyclerView.ViewHolder{

	protected ImageView updateIcon;
	protected TextView updateTitle;
	protected TextView updateUnread;
	protected LinearLayout updateRowLinear;

	public UpdateListRowHolder(View view) {
		super(view);

//get the update picture
		this.updateIcon= (ImageView) view.findViewById(R.id.up_avatar);
//get the update title & summaries
		this.updateTitle= (TextView) view.findViewById(R.id.summary);
        // Shows the unread count from UFeedItem.getUpdateUnreadC.
        this.updateUnread= (TextView) view.findViewById(R.id.textView18);
        // The whole row; the adapter attaches its click listener here and tags the row with this
        // holder.
        this.updateRowLinear= (LinearLayout) view.findViewById(R.id.updateEachLL);
	}

}
