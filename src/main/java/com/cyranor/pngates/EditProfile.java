/*
 * Lets the user change a profile that arrives pre-filled in the launching intent's extras, and
 * posts the edited fields back to the server. onCreate copies the extras into five text fields and
 * keeps the uid; saveProfile sends that uid with the fields' current text, and the answer's status
 * decides between closing the screen and showing an error. Network failures go to FailureToast,
 * which picks the message by HTTP status.
 */
package com.cyranor.pngates;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
    Edits the profile of the user in the "uid" extra: status, nick, sex, dob and location.
 */

public class EditProfile extends AppCompatActivity {
    String uid;
    EditText statusET, nickET, sexET, dobET, locationET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        statusET = (EditText) findViewById(R.id.statusET);
        nickET = (EditText) findViewById(R.id.nickET);
        sexET = (EditText) findViewById(R.id.sexET);
        dobET = (EditText) findViewById(R.id.dobET);
        locationET = (EditText) findViewById(R.id.locationET);
        Intent i = getIntent();
        // The uid is only carried through to the save request; it is never shown or edited here.
        uid = i.getStringExtra("uid");
        // A missing extra gives null, which TextView.setText shows as an empty field.
        statusET.setText(i.getStringExtra("status"));
        nickET.setText(i.getStringExtra("nick"));
        sexET.setText(i.getStringExtra("sex"));
        dobET.setText(i.getStringExtra("dob"));
        locationET.setText(i.getStringExtra("location"));
    }

    public void saveProfile(View v) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("status", statusET.getText().toString());
        params.put("nick", nickET.getText().toString());
        params.put("sex", sexET.getText().toString());
        params.put("dob", dobET.getText().toString());
        params.put("location", locationET.getText().toString());
        client.post("https://forum.example/gates.php?page=editp", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // Stays null when the reply is not a JSON array whose first object has a status,
                // so any malformed reply ends in the error toast.
                String delivery = null;
                try {
                    JSONObject obj = (JSONObject) new JSONArray(response).get(0);
                    delivery = obj.get("status").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only the exact string 1 counts as success: a reply of [{"status":"1"}] shows
                // Saved and closes the screen, while [{"status":"0"}] keeps it open with the
                // error, so the user's edits are not lost.
                if ("1".equals(delivery)) {
                    Toast.makeText(getApplicationContext(), "Saved", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "unable to submit request", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                FailureToast.show(getApplicationContext(), statusCode);
            }
        });
    }
}
