/*
 * Displays the help layout as a plain screen with no behaviour of its own beyond inflating it.
 */
package com.cyranor.pngates;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/*
    Shows the app's help text.
 */

public class HelpScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_screen);
    }
}
