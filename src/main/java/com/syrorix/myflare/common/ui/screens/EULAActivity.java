package com.syrorix.myflare.common.ui.screens;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.syrorix.myflare.common.domain.DomainObject;
import com.syrorix.myflare.common.domain.EulaUser;
import com.syrorix.myflare.common.domain.EulaUserList;
import com.syrorix.myflare.common.eulaserver.CheckEulaAsyncTask;
import com.syrorix.myflare.common.utils.FileUtils;
import com.syrorix.myflare.common.utils.ScreenUtils;
import com.syrorix.myflarealert.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Screen that shows the EULA web page and, once the server answers, records acceptance and the
 * dispatch address before moving on.
 */
public class EULAActivity extends AppCompatActivity {
    private static final String EULA_WEB_PAGE = "https://www.vendor.example/EULAForm/smartphone/eula.aspx";
    private static final String EULA_SERVER = "https://www.vendor.example/eula/EulaServlet";
    /**
     * Fallback number used whenever the device number cannot be read; it is returned as is,
     * without the "1" prefix added to real numbers.
     */
    public static final String NO_SIM_PHONE_NUMBER = "5551234567";
    public static final String EULA_MARKER_FILENAME = "eulaOK.txt";

    public static final int MYFLARE_APP_ID = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eula);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                donePressed();
            }
        });

        // Read once here and sent as the "ph" query value, together with the app id, so the page
        // knows which user and app it is serving.
        String phoneNumber = getMyPhoneNumber();

        WebView webView = (WebView) findViewById(R.id.webView);

        // to enable JavaScript for the web page
        webView.getSettings().setJavaScriptEnabled(true);

        // definition of custom action for WebView when err occurs
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error only shows a short toast with the description; the page is not
                // retried.
                Toast.makeText(EULAActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
            }
        });

        // load the EULA web page with URL containing phone number and myFlare app id
        webView.loadUrl(EULA_WEB_PAGE + "?ph=" + phoneNumber + "&appID=" + MYFLARE_APP_ID);

    }

    /**
     * Normalises the line number to start with "1" and no plus sign, for example "+15551230000"
     * and "5551230000" both become "15551230000". Any exception, such as a missing telephony
     * permission, gives the fallback number.
     */
    public String getMyPhoneNumber() {
        String dev = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            dev = telephonyManager.getLine1Number();

            // Some devices report no number or an empty one; these return the fallback at once,
            // skipping the prefix steps below.
            if (dev == null || dev.length() == 0)
                return NO_SIM_PHONE_NUMBER;

            if (dev != null && dev.startsWith("+"))
                dev = dev.substring(1); // remove leading plus
            if (!dev.startsWith("1")) dev = "1" + dev;

        } catch (Exception e) {
            dev = NO_SIM_PHONE_NUMBER; // default
        }
        return dev;
    }


    // always reports the EULA as accepted
    public static boolean isEulaAccepted() {
        boolean mockAccepted = true;

        return mockAccepted;
    }



    /**
     * Sends a one-entry user list for this phone and app id; acceptance is written only after the
     * task reports back.
     */
    public void donePressed() {
        EulaUser eulaUser = new EulaUser();
        eulaUser.mobilePhoneNumber = getMyPhoneNumber();
        eulaUser.appID = MYFLARE_APP_ID;


        ArrayList<EulaUser> eulaUserArrayList = new ArrayList<EulaUser>();
        eulaUserArrayList.add(eulaUser);

        EulaUserList eulaUserList = new EulaUserList();
        eulaUserList.users = eulaUserArrayList;

        // send the data to the EULA servlet for validation
        (new CheckEulaAsyncTask(this, EULA_SERVER, eulaUser.mobilePhoneNumber, MYFLARE_APP_ID) {
            @Override
            public void onPostExecute(DomainObject result) {
                super.onPostExecute(result);
                // Null means the server gave no usable answer; nothing is written, so the user can
                // press the button again. Any non-null result counts as accepted.
                if (result == null) {
                    Toast.makeText(getApplicationContext(), "No Response from Server", Toast.LENGTH_LONG).show();
                } else {
                    // mark eula as accepted
                    writeFiles();
                }
            }
        }).execute(eulaUserList);
    }

    // picks the dispatch sender address according to the current hour of the day
    public String getFromAddress() {
        String dispatchAddressPrefix = "dispatch";
        String dispatchAddressSuffix = "@relay.example";
        String dispatchAddress;
        String currentHour;
        int currentHourInt;

        // use the simple date format class to obtain the needed representation of hours from midnight, 0 to 23 (i.e., HH)
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        Date createdDate = new Date();
        currentHour = sdf.format(createdDate);
        currentHourInt = Integer.parseInt(currentHour);

        // the digit between the word "dispatch" and the domain depends on the hour
        dispatchAddress = "";
        if (currentHourInt >= 0 && currentHourInt <= 9) dispatchAddress = dispatchAddressPrefix + "0" + dispatchAddressSuffix;
        if (currentHourInt >= 10 && currentHourInt <= 12) dispatchAddress = dispatchAddressPrefix + "1" + dispatchAddressSuffix;
        if (currentHourInt >= 13 && currentHourInt <= 14) dispatchAddress = dispatchAddressPrefix + "2" + dispatchAddressSuffix;
        if (currentHourInt >= 15 && currentHourInt <= 16) dispatchAddress = dispatchAddressPrefix + "3" + dispatchAddressSuffix;
        if (currentHourInt >= 17 && currentHourInt <= 18) dispatchAddress = dispatchAddressPrefix + "4" + dispatchAddressSuffix;
        if (currentHourInt >= 19 && currentHourInt <= 20) dispatchAddress = dispatchAddressPrefix + "5" + dispatchAddressSuffix;
        if (currentHourInt >= 21 && currentHourInt <= 22) dispatchAddress = dispatchAddressPrefix + "6" + dispatchAddressSuffix;
        if (currentHourInt >= 23 && currentHourInt <= 24) dispatchAddress = dispatchAddressPrefix + "7" + dispatchAddressSuffix;

        // ensure that the hour was a valid value (but should always be true)
        if (dispatchAddress.length() == 0) dispatchAddress = "dispatch0@relay.example";

        return dispatchAddress;
    }

    private void writeFiles() {
        String fromAddress;

        // Computed before any file is written, so both records are saved in the same pass.
        fromAddress = getFromAddress();


        // record that the licence was accepted
        FileUtils.writeTextFile(this, getResources().getString(R.string.licenseFile), "Licence Accepted");

        // write the From Email Address (only one record) to the dispatch address file
        FileUtils.writeTextFile(this,  getResources().getString(R.string.dispatchAddressFile), fromAddress);

        // Navigation comes last, after both files are on disk, so the next screen can read them.
        ScreenUtils.proceedToConfigurationScreen(this, ScreenUtils.getScreenAfterSplashScreen(this), "false");
    }

}
