package com.cyranor.pngates;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import me.pushy.sdk.Pushy;
import me.pushy.sdk.exceptions.PushyException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
    User authentication and push notification registration.
 */

public class MainActivity extends AppCompatActivity {

    /**
     * Entry activity. The key and the push registration id are kept in fields because registration
     * and login run as separate asynchronous steps.
     */
    Intent ei, li;
    String eiStatus, liKey, liStatus;
    EditText keyText;
    ProgressDialog prgDialog;
    DBController controller = new DBController(this);
    HashMap<String, String> queryValues;
    String mRegistrationID, finalKey;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        View v = findViewById(R.id.main_parent);

        //For changing background image based on devices orientation
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            v.setBackgroundResource(R.drawable.phone_bg_h);
        } else {
            v.setBackgroundResource(R.drawable.phone_bg);
        }

        keyText = (EditText) findViewById(R.id.editText);
        ei = getIntent();
        eiStatus = ei.getStringExtra("status");
        // Skips straight to TabHome when a login name is already stored, unless the launching
        // intent carries status "bad".
        if (controller.isLoggedName() != null && !"bad".equals(eiStatus)) {
            Intent i = new Intent(MainActivity.this, TabHome.class);
            startActivity(i);
        }

        li = getIntent();
        liKey = li.getStringExtra("key");
        liStatus = li.getStringExtra("status");
        // Launched with status "success": runs push registration and server login with the key
        // from the extras instead of the text field.
        if ("success".equals(liStatus)) {
            prgDialog = new ProgressDialog(this);
            // Set progress dialog message
            prgDialog.setMessage("Authenticating...");
            prgDialog.setCancelable(false);
            startPN2(liKey);
        }
    }

    @Override
    protected void onDestroy() {
        // The login dialog is only hidden; its window goes with the screen
        if (prgDialog != null) {
            prgDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Login from the button: the key comes from the text field, then the device is registered and
     * the key is sent. prgDialog can be created after execute() because onPostExecute runs later
     * on this same main thread, so the dialog exists before pushLogin shows it.
     */
    public void startPN(View view) {
        finalKey = keyText.getText().toString();
        Pushy.listen(this);
        new RegisterForPushNotifications().execute();

        // Instantiate Progress Dialog object
        prgDialog = new ProgressDialog(this);
        // Set progress dialog message
        prgDialog.setMessage("Authenticating...");
        prgDialog.setCancelable(false);
    }

    /**
     * Same flow as startPN, but the key is supplied by the caller.
     */
    public void startPN2(String key2) {
        finalKey = key2;
        Pushy.listen(this);
        new RegisterForPushNotifications().execute();

        // Instantiate Progress Dialog object
        prgDialog = new ProgressDialog(this);
        // Set progress dialog message
        prgDialog.setMessage("Authenticating...");
        prgDialog.setCancelable(false);
    }

    /**
     * The constructor shows the "configuring device" dialog on the creating thread, before the
     * background work starts.
     */
    private class RegisterForPushNotifications extends AsyncTask<String, Void, String> {
        ProgressDialog mLoading = new ProgressDialog(MainActivity.this);
        String err = "";

        public RegisterForPushNotifications() {
            mLoading.setMessage("configuring device...");
            mLoading.setCancelable(false);
            mLoading.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String deviceToken;
            try {
                // Pushy.register blocks, so it runs off the main thread.
                deviceToken = Pushy.register(MainActivity.this);
            } catch (PushyException exc) {
                // On failure the return value is the exception message, not a token, so
                // onPostExecute checks err before using it.
                err = "not successful";
                deviceToken = exc.getMessage();
            }
            Log.d("Pushy", "Registration result: " + deviceToken);
            return deviceToken;
        }

        @Override
        protected void onPostExecute(String token) {
            // If the activity is finishing, or was destroyed (as when the device turned), the dialog
            // is left alone and no login is attempted.
            if (!isFinishing() && !isDestroyed()) {
                mLoading.dismiss();
                // Assigned even when registration failed, but pushLogin only runs when err is not
                // set.
                mRegistrationID = token;
                if ("not successful".equals(err)) {
                    // Toast if registration was not successful
                    Toast.makeText(getApplicationContext(), "Unable to Login, try again later", Toast.LENGTH_LONG).show();
                } else {
                    // sending key and mRegistrationID to server
                    pushLogin(finalKey);
                }
            }
        }
    }

    public void startLogin(View view) {
        // starting normal login
        Intent i = new Intent(MainActivity.this, AppLogin.class);
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean returnValue;
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item opens the help screen.
            Intent i = new Intent(MainActivity.this, HelpScreen.class);
            startActivity(i);
            returnValue = true;
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    /**
     * Posts the key as "tok" and the registration id as "nReg"; mRegistrationID must already be
     * set.
     */
    public void pushLogin(final String authKey) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        // Authentication key and reg_id added to request params
        params.put("tok", authKey);
        params.put("nReg", mRegistrationID);

        // Show Progress Dialog
        prgDialog.show();

        String domaine = "app-server.example";
        // Make Http call to authenticate
        client.post("https://" + domaine + "/gates.php?page=authMan", params, new AsyncHttpResponseHandler() {
            String submitResp;
            String usDecoded;

            @Override
            public void onSuccess(String response) {
                // Hide Progress Dialog
                prgDialog.hide();
                try {
                    JSONArray arr = new JSONArray(response);
                    System.out.println(arr.length());
                    // The server replies with a JSON array; only its first object is read, for
                    // "status" and "username".
                    JSONObject obj = (JSONObject) arr.get(0);
                    submitResp = obj.get("status").toString();
                    usDecoded = obj.get("username").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // status delivery = success
                if ("1".equals(submitResp)) {
                    // Only status "1" counts as a login. If parsing failed, submitResp is still
                    // null and the failure toast is shown.
                    Toast.makeText(getApplicationContext(), "Login Successful!",
                            Toast.LENGTH_LONG).show();

                    // The key and username are stored locally before opening TabHome.
                    queryValues = new HashMap<String, String>();
                    queryValues.put("appKey", authKey);
                    queryValues.put("userName", usDecoded);
                    // Inserting app key and user name into Local SQLite Database
                    controller.insertUser(queryValues);

                    // Navigate to Home screen
                    Intent i = new Intent(MainActivity.this, TabHome.class);
                    startActivity(i);
                } else {
                    Toast.makeText(getApplicationContext(), "Failed... please verify your input",
                            Toast.LENGTH_LONG).show();
                }
            }

            // When error occurred
            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                // Hide Progress Dialog
                prgDialog.hide();
                // Only 404 and 500 get their own messages; every other failure shows the
                // connectivity hint.
                if (statusCode == 404) {
                    Toast.makeText(getApplicationContext(),
                            "Requested resource not found", Toast.LENGTH_LONG).show();
                } else if (statusCode == 500) {
                    Toast.makeText(getApplicationContext(),
                            "Something went wrong at server end", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Unexpected Error occcured! [Most common Error: Device might not be connected to Internet]", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
