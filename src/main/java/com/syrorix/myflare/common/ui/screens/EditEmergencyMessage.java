/*
 * Lets the user edit the emergency message and passes it on to the confirmation screen. onCreate
 * reads the IS_CONFIGURE_APP extra, fills the text field with a default from ApplicationData,
 * wires the buttons, and then replaces the text with the saved message if there is one. That order
 * matters because setTextFieldValues uses txtEditEmgMsg, which setupOnScreenStrings assigns.
 * Button layout and labels depend on the app name from ApplicationData and on whether
 * config_status.txt exists. The next button writes the message to the file only when
 * config_status.txt is absent, then forwards the text and the configure flag.
 */
package com.syrorix.myflare.common.ui.screens;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrorix.myflare.application.data.ApplicationData;
import com.syrorix.myflare.common.utils.FileUtils;
import com.syrorix.myflare.common.utils.ScreenUtils;
import com.syrorix.myflarealert.R;

import java.util.List;

public class EditEmergencyMessage extends Activity implements View.OnClickListener, View.OnTouchListener {
    EditText txtEditEmgMsg;
    String isConfigureApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_emgmsg_screen);
        // getExtras() returns null when the intent has no extras, so launching this screen without
        // any throws a NullPointerException here.
        isConfigureApp = getIntent().getExtras().getString("IS_CONFIGURE_APP");

        setupOnScreenStrings();

        setListenersForButtons();

        setTextFieldValues();
    }


    public void setTextFieldValues() {
        List<String> strings = FileUtils.readFileLines(this, getResources().getString(R.string.emergencyMessageFile));
        // Only the first line of the file is used; a null or empty list leaves the default text
        // from setupOnScreenStrings in place.
        if (null != strings && strings.size() > 0) {
            txtEditEmgMsg.setText(strings.get(0));
        }
    }

    public void setupOnScreenStrings() {
        txtEditEmgMsg = (EditText) findViewById(R.id.txtEditEmgMsgText);
        txtEditEmgMsg.setText(ApplicationData.getXmlArrayValueByTag(
                this, R.array.emergencymessagepage_emergencymessagetext));
        // The touch listener lets the text field scroll inside a scrolling parent; see onTouch.
        txtEditEmgMsg.setOnTouchListener(this);
        TextView emergencyBodyTextView = (TextView) findViewById(R.id.lblEditEmgMsgBody);
        emergencyBodyTextView.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.emergencymessagepage_emergencybodytext));
        if (ApplicationData.getAppName(this).equalsIgnoreCase(
                "lite")) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            // These margins are raw pixels, not density-independent units.
            layoutParams.setMargins(0, 10, 0, 60);
            emergencyBodyTextView.setLayoutParams(layoutParams);
        }
    }

    private void setListenersForButtons() {
        Button backBtn = (Button) findViewById(R.id.btnEditEmgBack);
        backBtn.setOnClickListener(this);
        Button nextButton = (Button) findViewById(R.id.btnEditEmgMsgNxtButton);
        nextButton.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.nextbuttonlabel));
        if (ApplicationData.getAppName(this).equalsIgnoreCase(
                "lite")) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(100, 50);
            layoutParams.setMargins(0, 30, 0, 10);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            nextButton.setLayoutParams(layoutParams);
        }
        nextButton.setOnClickListener(this);
        Button returnToMainMenu = (Button) findViewById(R.id.btnEditEmgMsgReturnToMainMenu);
        // The world, lite and charity apps show the return-to-main-menu button; any other app
        // hides it and, once config_status.txt exists, shows the back button and relabels the pair
        // as save and cancel.
        if (ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("world") || ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("lite") || ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("charity")) {
            returnToMainMenu.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.returnmainmenubuttonlabel));
            returnToMainMenu.setOnClickListener(this);
        } else {
            returnToMainMenu.setVisibility(View.GONE);
            if (FileUtils.isFileAvailable(getApplicationContext(), "config_status.txt")) {
                backBtn.setVisibility(View.VISIBLE);
                nextButton.setText(ApplicationData.getXmlArrayValueByTag(getApplicationContext(), R.array.savebuttonlabel));
                backBtn.setText(ApplicationData.getXmlArrayValueByTag(getApplicationContext(), R.array.cancelbuttonlabel));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnEditEmgMsgReturnToMainMenu) {
            ScreenUtils.unloadMeAndLoadScreen(this, MainMenu.class);
        } else if (v.getId() == R.id.btnEditEmgMsgNxtButton) {
            nextButtonAction();
        } else if (v.getId() == R.id.btnEditEmgBack) {
            // Back and return-to-main-menu both go to MainMenu.
            ScreenUtils.unloadMeAndLoadScreen(this, MainMenu.class);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.txtEditEmgMsgText) {
            // While a finger is down on the field, the parent may not intercept touches, so the
            // field can scroll its own text; ACTION_UP hands interception back.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        // Returning false leaves the EditText's own touch handling, such as cursor placement,
        // intact.
        return false;
    }

    private void nextButtonAction() {
        String emgMsg = txtEditEmgMsg.getText().toString();
        if (emgMsg.length() == 0) {
            emgMsg = "";
        }
        // check if file is there in storage
        if (!FileUtils.isFileAvailable(this, "config_status.txt")) {
            FileUtils.writeTextFile(this,  getResources().getString(R.string.emergencyMessageFile),emgMsg);
        }
        ScreenUtils.proceedToConfirmationScreen(this,
                ConfirmationScreen.class, this.isConfigureApp, emgMsg,
                "emergency message");

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns false so the system handles it as usual; every other key is reported as
        // handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return true;
    }

}
