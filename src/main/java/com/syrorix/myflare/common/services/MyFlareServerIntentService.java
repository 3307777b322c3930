/*
 * Fetches security zones from the server and registers one enter/exit geofence for each security
 * circle. Transitions are delivered to GeofenceIntentService through a PendingIntent.
 * startActionSetupGeofences only queues the work, which then runs on the IntentService worker
 * thread. That work clears the stored current circle, removes geofences registered under the same
 * PendingIntent, and adds the new set. Each geofence's request id is its circle's geofence entry
 * id, which GeofenceIntentService later uses to fetch that circle again.
 */
package com.syrorix.myflare.common.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.syrorix.myflare.common.base.DumpLogger;
import com.syrorix.myflare.common.domain.SecurityCircle;
import com.syrorix.myflare.common.domain.SecurityZone;
import com.syrorix.myflare.common.utils.PortnexusUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class MyFlareServerIntentService extends IntentService {
    /**
     * The only action onHandleIntent recognises; intents carrying any other action, or none, do
     * nothing.
     */
    public static final String ACTION_SETUP_GEOFENCES = "com.syrorix.myflare.common.services.action.SETUPGEOFENCES";

    public static final String EXTRA_PARAM1 = "com.syrorix.myflare.common.services.extra.PARAM1";
    public static final String EXTRA_PARAM2 = "com.syrorix.myflare.common.services.extra.PARAM2";

    /**
     * Built lazily by getGeofencePendingIntent and reused for both the removal and the addition of
     * geofences.
     */
    PendingIntent geofencePendingIntent = null;

    Handler mHandler = new Handler();

    public MyFlareServerIntentService() {
        super("MyFlareServerIntentService");
    }

    public static void startActionSetupGeofences(Context context) {
        Intent intent = new Intent(context, MyFlareServerIntentService.class);
        intent.setAction(ACTION_SETUP_GEOFENCES);
        context.startService(intent);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SETUP_GEOFENCES.equals(action)) {
                handleActionSetupGeofences();
            }
        }
    }

    private void handleActionSetupGeofences() {
        log("handleActionSetupGeofences. Get security zones from server");
        // The stored circle is cleared before the zones are fetched, so it stays empty until a
        // later enter event sets it again.
        PortnexusUtils.removeCurrentSecurityCircle(this);       //clear all
        monitorGeoFences(PortnexusUtils.getSecurityZonesFromServer());
    }

    private void monitorGeoFences(SecurityZone[] securityZones) {
        // Returning here happens before removeGeofences, so geofences registered earlier stay
        // active when the server returns no zones.
        if (securityZones == null || securityZones.length == 0) {
            log("monitorGeoFences. No Zones");
            return;
        }

        GeofencingClient geofencingClient = LocationServices.getGeofencingClient(this);
        // Removing every geofence tied to this PendingIntent makes the new list replace the old
        // set instead of adding to it.
        geofencingClient.removeGeofences(getGeofencePendingIntent());

        List<Geofence> geofenceList = new ArrayList<>();
        // Two zones with 3 and 2 circles yield 5 geofences; a zone with no circles adds nothing.
        for (SecurityZone securityZone : securityZones) {
            // Both transition types are requested so GeofenceIntentService receives enter events
            // to store a circle and exit events to clear it.
            for (SecurityCircle securityCircle : securityZone.securityCircles)
                geofenceList.add(new Geofence.Builder()
                        .setRequestId(securityCircle.getGeofenceEntryId())
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setCircularRegion(securityCircle.latitude, securityCircle.longitude, securityCircle.radius)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                        .build());
        }

        // Reached when every zone had an empty circle list; the old geofences have already been
        // removed by this point.
        if (geofenceList.size() == 0) {
            log("No Geofences");
            return;
        }

        geofencingClient.addGeofences(createGeofencingRequest(geofenceList), getGeofencePendingIntent());

        if (geofenceList != null) {
            log("Number of GeoFences to Monitor: " + geofenceList.size());
            displayToast("Monitoring " + geofenceList.size() + " GeoFences");
        }
    }

    private GeofencingRequest createGeofencingRequest(List<Geofence> geoList) {
        if (geoList == null || geoList.size() <= 0)
            return null;

        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // With INITIAL_TRIGGER_ENTER, an enter event fires at once for any geofence the device is
        // already inside, so the current circle gets set without waiting for movement.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(geoList);
        return builder.build();
    }

    private PendingIntent getGeofencePendingIntent() {
        //Reuse if already created once.
        if (geofencePendingIntent != null)
            return geofencePendingIntent;

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and
        // updates its extras, so add and remove target the same registration.
        geofencePendingIntent = PendingIntent.getService(this, 0,
                new Intent(this, GeofenceIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT);

        return geofencePendingIntent;
    }

    private void displayToast(String toastString) {
        try {
            // Any exception from posting is logged and swallowed, so a failed toast never stops
            // geofence setup.
            mHandler.post(new DisplayToastFromService(this, toastString));
        } catch (Exception e) {
            log("Toast not displayed");
        }
    }

    private void log(String msg) {
        DumpLogger.log("MyFlareServerIntentService: " + msg);
    }

}
