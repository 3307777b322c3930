/*
 * Handles geofence transition events from the location API. An error with the not-available code
 * opens the GPS-enable screen. An enter event shows a toast, looks up the security circle matching
 * the first triggering geofence's request id and stores it as the current circle. An exit event
 * clears the stored circle. Toasts are posted through a Handler so they are not shown from the
 * worker thread that runs onHandleIntent.
 */
package com.syrorix.myflare.common.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.syrorix.myflare.app.MyFlareApplication;
import com.syrorix.myflare.common.base.DumpLogger;
import com.syrorix.myflare.common.domain.SecurityCircle;
import com.syrorix.myflare.common.ui.screens.EnableGPSActivity;
import com.syrorix.myflare.common.utils.PortnexusUtils;
import com.syrorix.myflarealert.R;

import java.util.List;

public class GeofenceIntentService extends IntentService {

    /**
     * Built when the service object is constructed, which happens on the main thread, so it binds
     * to the main looper.
     */
    Handler mHandler = new Handler();

    public GeofenceIntentService() {
        super("GeofenceIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        log("onHandleIntent");
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            int errorCode = geofencingEvent.getErrorCode();
            log("GeoFence Error Code: " + errorCode);
            // Only the not-available code opens the GPS screen; any other error code is logged and
            // the event is dropped.
            if (errorCode == GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE) {
                Intent enableMylocationIntent = new Intent(MyFlareApplication.getAppContext(), EnableGPSActivity.class);
                // Starting an activity from a non-activity context requires
                // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
                enableMylocationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyFlareApplication.getAppContext().startActivity(enableMylocationIntent);
            }

            return;
        }

        int geofenceTransition = geofencingEvent.getGeofenceTransition();
        List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();

        if ( geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            log("Enter Event");
            displayToast(getResources().getString(R.string.enteredZone));

            // Only the first triggering geofence is used; if several circles are entered at once,
            // the others are ignored. Its request id is the circle's geofence entry id set by
            // MyFlareServerIntentService.
            if (triggeringGeofences.size() > 0) {
                downloadAndSaveCurrentSecurityCircle(triggeringGeofences.get(0).getRequestId());
            }
        } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            log("Exit Event");
            displayToast(getResources().getString(R.string.exitedZone));
            // The stored circle is cleared no matter which geofence was left.
            PortnexusUtils.removeCurrentSecurityCircle(this);
        }
    }

    private void displayToast(String toastString) {
        try {
            mHandler.post(new DisplayToastFromService(this, toastString));
        } catch (Exception e) {
            log("Toast not displayed");
        }
    }

    /**
     * Afterwards the stored circle is either the one found for this id or none, because a null
     * lookup removes whatever was stored.
     */
    private void downloadAndSaveCurrentSecurityCircle(String geofenceEntryID) {

        //download from myflare server
        SecurityCircle securityCircle = PortnexusUtils.getSecurityCircle(geofenceEntryID);
        if (securityCircle != null) {
            //save onto current devices
            PortnexusUtils.saveCurrentSecurityCircle(this, securityCircle);
        } else {
            PortnexusUtils.removeCurrentSecurityCircle(this);
        }
    }

    private void log(String msg) {
        DumpLogger.log("GeofenceIntentService: " + msg);
    }
}
