package com.cyranor.pngates;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

/**
This activity will define the Tabs to show
General topics And Updates
 */

public class TabHome extends ActionBarActivity {

    // Declaring Your View and Variables

    Toolbar toolbar;
    ViewPager pager;
    ViewPagerAdapter adapter;
    SlidingTabLayout tabs;
    CharSequence Titles[]={"Home","Updates"};
    int Numboftabs =2;
    Intent n;
    String fType;
    String username;
    DBController controller = new DBController(this);

    /**
     * Client for the App Indexing API.
     */
    private GoogleApiClient client2;

    @Override
    public void onStart() {
        super.onStart();

        client2.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "TabHome Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.cyranor.pngates/http/host/path")
        );
        AppIndex.AppIndexApi.start(client2, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "TabHome Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.cyranor.pngates/http/host/path")
        );
        AppIndex.AppIndexApi.end(client2, viewAction);
        client2.disconnect();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_home);

        username= controller.isLoggedName();
        Fragment tab2 = new Tab2();
        Bundle bundle=new Bundle();
        bundle.putString("username", username);
        tab2.setArguments(bundle);

        // Creating The Toolbar and setting it as the Toolbar for the activity

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        // Creating The ViewPagerAdapter and Passing Fragment Manager, Titles fot the Tabs and Number Of Tabs.
        adapter =  new ViewPagerAdapter(getSupportFragmentManager(),Titles,Numboftabs);
        adapter.tab2 = tab2;

        // Assigning ViewPager View and setting the adapter
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);

        n=getIntent();
        fType=n.getStringExtra("ntype");

        if(("update").equals(fType)){
/*switch to update Tab */
            pager.setCurrentItem(1);
        }

        // Assiging the Sliding Tab Layout View
        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true); // To make the Tabs Fixed set this true, This makes the tabs Space Evenly in Available width

        // Setting Custom Color for the Scroll bar indicator of the Tab View
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.tabsScrollColor);
            }
        });

        // Setting the ViewPager For the SlidingTabsLayout
        tabs.setViewPager(pager);

        client2 = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    public void goStartTopic(View V){
        Intent i= new Intent(this, NewTopic.class);
        i.putExtra("uid", username);
        startActivity(i);
    }

    public void goCat(View v){
        Intent i= new Intent(this, CatList.class);
        startActivity(i);
    }

    public void goSearch(View v){
        Intent i= new Intent(this, SearchForm.class);
        i.putExtra("s_type", "0");
        i.putExtra("s_keyword","");
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tab_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean status = false;
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            Intent i = new Intent(this,HelpScreen.class);
            startActivity(i);
            status = true;
        }else if(id==R.id.profile){
            Intent i = new Intent(this, UserProfile.class);
            i.putExtra("uid", username);
            startActivity(i);
            status = true;
        }
        else if(id==R.id.search){
            Intent i= new Intent(this, SearchForm.class);
            i.putExtra("s_type", "0");
            i.putExtra("s_keyword","");
            startActivity(i);
            status = true;
        }else{
            if(id==R.id.action_cat){
                Toast.makeText(getApplicationContext(),"This feature is coming soon",Toast.LENGTH_LONG).show();
            }
            status = super.onOptionsItemSelected(item);
        }

        return  status;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                moveTaskToBack(true);
                return true;
            default:
                return false;
        }
    }

}
