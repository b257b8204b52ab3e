package com.cyranor.pngates;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

/**
 * defines the methods for the WebView to extract information from the login process for auth
 */
public class WebAppInterface {
    Context mContext;

    /** Instantiate the interface and set the context */
    WebAppInterface(Context c) {
        mContext = c;
    }

    @JavascriptInterface
    public void loginStart(String status,String key) {
        Intent i=new Intent(mContext, MainActivity.class);
        i.putExtra("key",key);
        i.putExtra("status",status);

        mContext.startActivity(i);
    }
}
