/*
 * Asks the user to turn on location: one button opens the system location settings, the other just
 * closes, and both finish this activity.
 */
package com.syrorix.myflare.common.ui.screens;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.syrorix.myflarealert.R;

public class EnableGPSActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enable_gps);
        // When the activity is shown as a dialog-style window, a touch outside it does not close
        // it, so only the two buttons end it.
        setFinishOnTouchOutside(false);
        Button buttonEnableGPS = (Button) findViewById(R.id.buttonEnableGPS);
        buttonEnableGPS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                // Finishing after launching settings means returning from settings does not land
                // back on this prompt.
                finish();
            }
        });
        Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
