/*
 * Looks up the icon, title, views, RP and row-layout views of one home_list_item row once, so
 * HomeRecyclerAdapter can bind data without searching the view tree each time. The row layout is
 * the click target, and its tag points back to this holder.
 */
package com.cyranor.pngates;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HomeListRowHolder extends RecyclerView.ViewHolder {
    protected ImageView homeIcon;
    protected TextView homeTitle;
    protected TextView homeViews;
    protected TextView homeRP;
    protected LinearLayout homeRowLinear;
    public HomeListRowHolder(View view){
        super(view);
        this.homeIcon = (ImageView) view.findViewById(R.id.imageView);
        this.homeTitle = (TextView) view.findViewById(R.id.hTitleTV);
        this.homeViews = (TextView) view.findViewById(R.id.viewsTV);
        this.homeRP = (TextView) view.findViewById(R.id.rpTV);
        this.homeRowLinear = (LinearLayout) view.findViewById(R.id.homeEachLL);
    }
}
