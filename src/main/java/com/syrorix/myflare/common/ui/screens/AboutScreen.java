/*
 * Shows the about screen, choosing its content from the app name reported by ApplicationData. For
 * three names it shows an about text and hides the web view; for the alert name it hides the text
 * and loads a bundled help page into a JavaScript-enabled WebView. Its one button returns to the
 * main menu through ScreenUtils.
 */
package com.syrorix.myflare.common.ui.screens;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.syrorix.myflare.application.data.ApplicationData;
import com.syrorix.myflare.common.utils.ScreenUtils;
import com.syrorix.myflarealert.R;

public class AboutScreen extends Activity implements View.OnClickListener {
    /**
     * Assigned only in setupOnScreenStrings and null before that.
     */
    Button btnReturnToMainMenu;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_screen);

        // Must run before the listener is set below, because it is what assigns
        // btnReturnToMainMenu; swapping the two lines would throw a NullPointerException.
        setupOnScreenStrings();

        btnReturnToMainMenu.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The return button is the only id handled; clicks from other views do nothing.
        switch (id) {
            case R.id.btnAboutReturnMainMenuButton:
                ScreenUtils.unloadMeAndLoadScreen(this, MainMenu.class);
                break;

        }
    }


    public void setupOnScreenStrings() {
        TextView lblAbout = (TextView) findViewById(R.id.lblAboutScreenBody);
        WebView wvHelp = (WebView) findViewById(R.id.lblHelpScreenBody);

        btnReturnToMainMenu = (Button) findViewById(R.id.btnAboutReturnMainMenuButton);
        btnReturnToMainMenu.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.returnmainmenubuttonlabel));

        // Names are compared ignoring case; a name matching none of the four leaves both views
        // visible with their layout defaults.
        if (ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("world")
                || ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("lite")
                || ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("charity")
                ) {
            lblAbout.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.aboutapp_body));
            wvHelp.setVisibility(View.GONE);
        }
        else if (ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("alert")) {
            lblAbout.setVisibility(View.GONE);

            WebSettings webSettings = wvHelp.getSettings();
            webSettings.setJavaScriptEnabled(true);
            wvHelp.loadUrl("file:///android_res/raw/help.html");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is not consumed here; every other key is.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return true;
    }
}
