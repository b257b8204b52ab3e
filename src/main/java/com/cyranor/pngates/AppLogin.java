/*
 * Shows the site's login page inside an in-app web view and keeps the user waiting while pages
 * load. onCreate wires the toolbar, limits in-app browsing to one host, registers this activity as
 * the web view's listener and loads the page. The listener callbacks then drive a single shared
 * progress dialog: it is shown on each page start and hidden on finish or error. Links to other
 * hosts are sent outside the app, and the options menu opens the help screen.
 */
package com.cyranor.pngates;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import im.delight.android.webview.AdvancedWebView;

public class AppLogin extends AppCompatActivity implements AdvancedWebView.Listener {
    ProgressDialog prgDialog;
    Toolbar toolbar;
    private AdvancedWebView loginWebView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_login);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loginWebView = (AdvancedWebView) findViewById(R.id.web_login);
        // Only this host loads inside the view; navigation to any other host goes to
        // onExternalPageRequest instead.
        loginWebView.addPermittedHostname("www.forum.example");
        loginWebView.setListener(this, this);
        loginWebView.loadUrl("https://www.forum.example/m/app_auth.php");
        // Exposes a WebAppInterface object to the page's JavaScript under the global name
        // "Android".
        loginWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon){
        // One dialog serves every page load and redirect
        if (prgDialog == null) {
            prgDialog = new ProgressDialog(this);
            prgDialog.setMessage("Please wait...");
            prgDialog.setCancelable(false);
        }
        prgDialog.show();
    }

    @Override
    public void onPageFinished(String url) {
        prgDialog.hide();
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {

        prgDialog.hide();
    }

    /**
     * Download requests are ignored, so a download link on the page does nothing.
     */
    @Override
    public void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

    }

    @Override
    public void onExternalPageRequest(String url) {
        // Hands the outside URL to whichever app handles a VIEW intent for it, leaving this screen
        // in place underneath.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    protected void onDestroy() {
        // The dialog is only hidden between pages; its window goes with the screen
        if (prgDialog != null) {
            prgDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_app_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        boolean ret = false;

        if(id == R.id.action_settings){
            Intent i =  new Intent(this,HelpScreen.class);
            startActivity(i);
            ret=true;
        }else{
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }
}
