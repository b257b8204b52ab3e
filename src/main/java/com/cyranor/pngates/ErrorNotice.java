/*
 * Shows a fixed HTML error message with a feedback link, rendered through Html.fromHtml, and
 * provides fixLogin, which opens MainActivity with a "status" extra of "bad". The back key sends
 * the whole task to the background instead of returning to an earlier screen.
 */
package com.cyranor.pngates;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class ErrorNotice extends AppCompatActivity {

    TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_notice);
        String errorMSG = "Oops! something went wrong. Tap on fix button to Login and recover from this error (we are sorry for any inconviences).<br/> If this condition persist please help us by sending feedback on <a href=http://www.forum.example/topic/download-the-app/682>this thread</a>";
        errorText = (TextView)findViewById(R.id.errorTV);
        // Without this movement method the anchor would render as styled text, but tapping it
        // would do nothing.
        errorText.setMovementMethod(LinkMovementMethod.getInstance());
        errorText.setText(Html.fromHtml(errorMSG));

    }

    /**
     * It is public and takes a single View, which is the signature a layout's android:onClick
     * attribute needs.
     */
    public void fixLogin(View v){
        Intent i = new Intent(ErrorNotice.this,MainActivity.class);
        i.putExtra("status", "bad");
        startActivity(i);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_error_notice, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        boolean ret= false;

        if (id == R.id.action_settings) {
            ret = true;
        }else{
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret= false;

        // Only the back key is handled; every other key returns false without reaching super.
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                moveTaskToBack(true);
                ret= true;
                break;
        }
        return ret;
    }
}
