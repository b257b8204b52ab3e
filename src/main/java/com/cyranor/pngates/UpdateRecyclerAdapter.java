/*
 * Binds a list of UFeedItem objects into update_item rows for a RecyclerView. Each row gets an
 * icon picked by update type and the HTML-rendered title and unread count. One shared click
 * listener recovers the row from the view tag and opens a topic or a user profile. The list is
 * held by reference, not copied.
 */
package com.cyranor.pngates;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class UpdateRecyclerAdapter extends RecyclerView.Adapter<UpdateListRowHolder> {

	private List<UFeedItem> updateItemList;

	private Context mContext;

	public UpdateRecyclerAdapter(Context context, List<UFeedItem> updateItemList) {
		this.updateItemList = updateItemList;
		this.mContext = context;
	}

	@Override
	public UpdateListRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		// Each call inflates a new update_item row and wraps it in a holder, so the views are
		// found once per row.
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.update_item, null);
		return new UpdateListRowHolder(v);
	}

	@Override
	public void onBindViewHolder(UpdateListRowHolder updateListRowHolder, int i) {
		UFeedItem feedItem = updateItemList.get(i);

        // Switching on a String throws NullPointerException when the type is null, so every item
        // needs a type. For example, "nrp" gives drawable two, and "nff" falls to topic_icont.
        switch(feedItem.getUpdateType()){
            case "np":
                updateListRowHolder.updateIcon.setImageResource(R.drawable.one);
            break;
            case "nrp":
                updateListRowHolder.updateIcon.setImageResource(R.drawable.two);
            break;

            default:
                updateListRowHolder.updateIcon.setImageResource(R.drawable.topic_icont);
        }

		// Html.fromHtml renders any markup in the title and count, so text such as "&amp;" shows
		// as "&".
		updateListRowHolder.updateTitle.setText(Html.fromHtml(feedItem.getUpdateTitle()));
        updateListRowHolder.updateUnread.setText(Html.fromHtml(feedItem.getUpdateUnreadC()));

		updateListRowHolder.updateRowLinear.setOnClickListener(clicklistener);
		// The tag lets the single shared listener find which holder, and so which position, was
		// tapped.
		updateListRowHolder.updateRowLinear.setTag(updateListRowHolder);

	}




	@Override
	public int getItemCount() {
		// Returns 0 when the list is null, so the RecyclerView shows no rows.
		return (null != updateItemList ? updateItemList.size() : 0);
	}

	// Opens the topic or user profile that the clicked update refers to
	View.OnClickListener clicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			UpdateListRowHolder feedListRowHolder = (UpdateListRowHolder) v.getTag();
			// The position comes from the holder at click time, not at bind time, so it follows
			// rows that have been rebound or moved.
			int position = feedListRowHolder.getPosition();

			UFeedItem feedItem = updateItemList.get(position);
			// Both topic types open viewTopic with the topic id and the title. Type "nff" opens
			// UserProfile with the PID as uid. Any other type does nothing.
			if(feedItem.getUpdateType().equals("np")){
				Intent i=new Intent(mContext, viewTopic.class);

                i.putExtra("tid",feedItem.getUpdatePID());
                i.putExtra("tn",feedItem.getUpdateTitle());

				mContext.startActivity(i);

			}else if(feedItem.getUpdateType().equals("nrp")){
				Intent i=new Intent(mContext, viewTopic.class);

                i.putExtra("tid",feedItem.getUpdatePID());
                i.putExtra("tn",feedItem.getUpdateTitle());

				mContext.startActivity(i);
			}else if(feedItem.getUpdateType().equals("nff")){
				Intent i=new Intent(mContext, UserProfile.class);

			   i.putExtra("uid",feedItem.getUpdatePID());

				mContext.startActivity(i);
			}

		}
	};

}
