/*
 * Binds a list of FeedItem objects to RecyclerView rows built from home_list_item and opens the
 * topic when a row is tapped. onCreateViewHolder inflates a row and wraps it in a
 * HomeListRowHolder. onBindViewHolder fills the row from the item at that position, hooks the one
 * shared click listener to the row layout, and tags that layout with its holder. On a tap, the
 * listener reads the holder back from the tag and finds the item by the holder's current position.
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

public class HomeRecyclerAdapter extends RecyclerView.Adapter<HomeListRowHolder> {
    private List<FeedItem> homeItemList;
    private Context mContext;
    public HomeRecyclerAdapter(Context context, List<FeedItem> homeItemList){
        this.homeItemList = homeItemList;
        this.mContext = context;
    }
    @Override
    public HomeListRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_list_item,null);
        return new HomeListRowHolder(v);
    }

    @Override
    public void onBindViewHolder(HomeListRowHolder homeListRowHolder, int i) {
        FeedItem feedItem = homeItemList.get(i);
        // Forum ids "1" to "5" pick the matching numbered icon; any other value, such as "9", gets
        // the generic topic icon.
        switch(feedItem.getHomeFID()){
            case "1":
                homeListRowHolder.homeIcon.setImageResource(R.drawable.one);
                break;
            case "2":
                homeListRowHolder.homeIcon.setImageResource(R.drawable.two);
                break;
            case "3":
                homeListRowHolder.homeIcon.setImageResource(R.drawable.three);
                break;
            case "4":
                homeListRowHolder.homeIcon.setImageResource(R.drawable.four);
                break;
            case "5":
                homeListRowHolder.homeIcon.setImageResource(R.drawable.five);
                break;
            default:
                homeListRowHolder.homeIcon.setImageResource(R.drawable.topic_icont);
                break;
        }

        homeListRowHolder.homeTitle.setText(Html.fromHtml(feedItem.getHomeTitle()));
        homeListRowHolder.homeRP.setText(Html.fromHtml(feedItem.getHomeRP()));
        homeListRowHolder.homeViews.setText(Html.fromHtml(feedItem.getHomeViews()));
        homeListRowHolder.homeRowLinear.setOnClickListener(clicklistener);
        homeListRowHolder.homeRowLinear.setTag(homeListRowHolder);
    }
    @Override
    public int getItemCount(){
        // A null list counts as empty, so the view shows no rows instead of failing.
        return (homeItemList != null ? homeItemList.size() : 0 );
    }
    View.OnClickListener clicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            HomeListRowHolder holder=(HomeListRowHolder) v.getTag();
            // The position is read when the tap happens rather than captured at bind time, so a
            // recycled row opens the item it currently shows.
            int position = holder.getPosition();
            FeedItem feedItem = homeItemList.get(position);

            Intent i1 = new Intent(mContext, viewTopic.class);
            i1.putExtra("tid", feedItem.getHomeID());
            i1.putExtra("tn",feedItem.getHomeTitle());
            mContext.startActivity(i1);


        }

    };
}
