package com.cyranor.pngates;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

// Extend the Adapter class

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    // Declare the number of ViewPager pages
    int NumbOfTabs;
    CharSequence Titles [];
    // The Updates tab that TabHome prepared, holding the user name in its arguments
    Fragment tab2;

    public ViewPagerAdapter(FragmentManager fm , CharSequence mTitles[], int mNumbOfTabs) {
        super(fm);
        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;

    }

    @Override
    public Fragment getItem(int position) {
        //Tab Switch on position
        Fragment f;
        if(position==0) {
            f = new Tab1();
        }else{
            Tab2 t2 = new Tab2();
            t2.setArguments(tab2.getArguments());
            f = t2;

        }
        return f;
    }

    // This method return the titles for the Tabs in the Tab Strip

    @Override
    public CharSequence getPageTitle(int position) {
        return Titles[position];
    }

    // This method return the Number of tabs for the tabs Strip

    @Override
    public int getCount() {
        return NumbOfTabs;
    }


}
