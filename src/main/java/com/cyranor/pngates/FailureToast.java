/*
 * Turns a failed request's HTTP status into a long toast: 404 and 500 each get their own wording,
 * and every other code, including 0, gets the general message about a missing connection.
 */
package com.cyranor.pngates;

import android.content.Context;
import android.widget.Toast;

/*
    The message that the screens show when a request to the server fails.
 */

public class FailureToast {

    public static void show(Context context, int statusCode) {
        if (statusCode == 404) {
            Toast.makeText(context, "Requested resource not found", Toast.LENGTH_LONG).show();
        } else if (statusCode == 500) {
            Toast.makeText(context, "Something went wrong at server end", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "Unexpected Error occcured! [Most common Error: Device might not be connected to Internet]", Toast.LENGTH_LONG).show();
        }
    }
}
