package com.syrorix.myflare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.syrorix.accelbeacon.AccelBeaconService;
import com.syrorix.myflare.common.domain.BeaconInfo;
import com.syrorix.myflare.common.domain.SecurityCircle;
import com.syrorix.myflare.common.domain.SecurityZone;
import com.syrorix.myflare.common.receiver.AlarmReceiver;
import com.syrorix.myflare.common.services.GeofenceIntentService;
import com.syrorix.myflare.common.services.MyFlareServerIntentService;
import com.syrorix.myflare.common.ui.screens.ActivationMenuScreen;
import com.syrorix.myflare.common.ui.screens.EnableGPSActivity;
import com.syrorix.myflare.common.ui.screens.InitiateFlaresScreen;
import com.syrorix.myflare.common.ui.screens.ReportIncidentMain;
import com.syrorix.myflare.common.utils.AlertAppCommonFunctions;
import com.syrorix.myflare.common.utils.FileUtils;
import com.syrorix.myflare.common.utils.OptionsRecord;
import com.syrorix.myflare.common.utils.PortnexusUtils;
import com.syrorix.myflarealert.R;
import com.syrorix.stubs.ServletStandIn;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** J10: security zones from the servlet become geofences; entering and leaving one changes the app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SecurityZonesTest.PlayServices.class)
public class SecurityZonesTest {

	/** Google Play services' part: it takes the geofences the app registers, and later raises their events. */
	@Implements(GeofencingClient.class)
	public static class PlayServices {
		/**
		 * The fields are static because the app creates its own client, and the tests can reach
		 * the captured values only through the class; they outlive a single test.
		 */
		static GeofencingRequest request;
		static PendingIntent events;

		@Implementation
		protected Task<Void> addGeofences(GeofencingRequest geofencingRequest, PendingIntent pendingIntent) {
			request = geofencingRequest;
			events = pendingIntent;
			// An already successful task lets any success listener the app adds run at once.
			return Tasks.forResult(null);
		}
	}

	@Rule
	public Mailbox mailbox = new Mailbox();
	private final Application app = (Application) Screens.context();
	private ServletStandIn servlet;

	private static SecurityCircle circle(int key) {
		SecurityCircle circle = new SecurityCircle();
		circle.key = key;
		// Dividing by 100.0 keeps the fraction; integer division by 100 would put all three
		// circles at latitude 40.
		circle.latitude = 40 + key / 100.0;
		circle.longitude = -74;
		circle.radius = 150;
		circle.securityPhone = "55599900" + key;
		circle.contactPhones = new String[] { "55500011" + key };
		circle.contactEmails = new String[] { "guard" + key + "@example.com" };
		circle.incidentPhone = "55577700" + key;
		circle.incidentEmail = "incident" + key + "@example.com";
		return circle;
	}

	@Before
	public void servletWithTwoZones() throws Exception {
		// Clearing the captured request keeps a registration from an earlier test from satisfying
		// this one; events is not reset and is overwritten only when a new registration happens.
		PlayServices.request = null;
		servlet = new ServletStandIn();
		System.setProperty("myflare.servlet.url", servlet.url());
		SecurityZone campus = new SecurityZone();
		// Two circles here and one in depot give three fences in all, which matches the
		// "Monitoring 3 GeoFences" toast.
		campus.securityCircles = new SecurityCircle[] { circle(11), circle(12) };
		SecurityZone depot = new SecurityZone();
		depot.securityCircles = new SecurityCircle[] { circle(21) };
		servlet.addZone(campus);
		servlet.addZone(depot);
		servlet.putCircle("12", circle(12));
	}

	@After
	public void stopServlet() {
		servlet.stop();
		System.clearProperty("myflare.servlet.url");
	}

	/** Runs the intent services the app started, as Android would. */
	private void runStartedServices() throws Exception {
		Intent started;
		// Each call removes one intent from the queue, and services started while the loop runs
		// are appended to it, so chains are run too; started services that are not IntentServices
		// are dropped without running.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			Class<?> service = Class.forName(started.getComponent().getClassName());
			if (IntentService.class.isAssignableFrom(service)) {
				// handleIntent runs the service's work on the test thread, so its effects are in
				// place when the call returns.
				Robolectric.buildIntentService(service.asSubclass(IntentService.class), started).create().handleIntent();
			}
		}
		// The idle lets work the services posted to the main thread run, such as toasts and UI
		// updates.
		Screens.idle(100);
	}

	/** Play services fires the registered intent, with extras as GeofencingEvent.fromIntent reads them. */
	private void deliver(Intent extras) throws Exception {
		// The fill-in extras are merged into the saved intent, which names GeofenceIntentService,
		// so the send lands in the started-service queue that runStartedServices then drains.
		PlayServices.events.send(app, 0, extras);
		runStartedServices();
	}

	private void transition(int transition, int fence) throws Exception {
		// fence is an index into the registered list, in order: 0 is circle 11, 1 is circle 12,
		// and 2 is circle 21.
		Parcel parcel = Parcel.obtain();
		((Parcelable) PlayServices.request.getGeofences().get(fence)).writeToParcel(parcel, 0);
		// The geofence list extra holds each fence as marshalled parcel bytes; the bytes are
		// copied out before the parcel is recycled.
		ArrayList<byte[]> fences = new ArrayList<byte[]>();
		fences.add(parcel.marshall());
		parcel.recycle();
		deliver(new Intent().putExtra("com.google.android.location.intent.extra.transition", transition)
				.putExtra("com.google.android.location.intent.extra.geofence_list", fences));
	}

	@Test
	public void alertScreenSetsUpOneGeofencePerCircle() throws Exception {
		// A circle saved beforehand makes the banner show at first, so the assertions after setup
		// show that setup clears it.
		PortnexusUtils.saveCurrentSecurityCircle(app, circle(99));
		Activity menu = Screens.open(ActivationMenuScreen.class, null);
		View banner = menu.findViewById(R.id.LytGeoFence);
		assertEquals(View.VISIBLE, banner.getVisibility());

		runStartedServices();

		assertFalse(PortnexusUtils.isInSecurityCircle());
		assertEquals(View.GONE, banner.getVisibility());
		// transitions:3 is ENTER (1) plus EXIT (2), and initialTrigger=1 asks for an enter event
		// when a fence is added with the device already inside it.
		assertEquals("GeofencingRequest[geofences=[Geofence[CIRCLE id:11 transitions:3 40.110000, -74.000000 150m, resp=0s, dwell=-1ms, @-1], "
				+ "Geofence[CIRCLE id:12 transitions:3 40.120000, -74.000000 150m, resp=0s, dwell=-1ms, @-1], "
				+ "Geofence[CIRCLE id:21 transitions:3 40.210000, -74.000000 150m, resp=0s, dwell=-1ms, @-1]], initialTrigger=1, tag=]",
				PlayServices.request.toString());
		// The registered PendingIntent targets GeofenceIntentService, which is why deliver ends by
		// running started services.
		assertEquals(GeofenceIntentService.class.getName(), shadowOf(PlayServices.events).getSavedIntent().getComponent().getClassName());
		// ShadowToast.getTextOfLatestToast returns only the most recent toast, so this checks the
		// last message the setup showed.
		assertEquals("Monitoring 3 GeoFences", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void enterSavesTheCircleAndExitRemovesIt() throws Exception {
		// Running the started services afterwards lets the registration finish, so
		// PlayServices.request is set before transition reads it.
		PortnexusUtils.downloadAndSetupGeofences();
		runStartedServices();

		transition(Geofence.GEOFENCE_TRANSITION_ENTER, 1);
		assertEquals("5559990012", PortnexusUtils.getCurrentSecurityCircle(app).securityPhone);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(PortnexusUtils.BROADCAST_ACTION_ENTER_SECURITY_CIRCLE, sent.get(sent.size() - 1).getAction());
		assertEquals(app.getString(R.string.enteredZone), ShadowToast.getTextOfLatestToast());

		// the servlet has no circle for fence 11: its error answer leaves no circle saved
		transition(Geofence.GEOFENCE_TRANSITION_ENTER, 0);
		assertTrue(servlet.requests.contains("ft=10&sck=11"));
		assertNull(PortnexusUtils.getCurrentSecurityCircle(app));

		// Entering again first gives the exit a saved circle to remove.
		transition(Geofence.GEOFENCE_TRANSITION_ENTER, 1);
		transition(Geofence.GEOFENCE_TRANSITION_EXIT, 1);
		assertNull(PortnexusUtils.getCurrentSecurityCircle(app));
		assertEquals(PortnexusUtils.BROADCAST_ACTION_EXIT_SECURITY_CIRCLE, sent.get(sent.size() - 1).getAction());
		assertEquals(app.getString(R.string.exitedZone), ShadowToast.getTextOfLatestToast());

		// An intent carrying only an error code stands for a failed geofence event;
		// GEOFENCE_NOT_AVAILABLE is the code Play services reports when location is off.
		deliver(new Intent().putExtra("gms_error_code", GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE));
		Intent enableGps = shadowOf(app).getNextStartedActivity();
		assertEquals(EnableGPSActivity.class.getName(), enableGps.getComponent().getClassName());
		// FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context that is
		// not an activity, as here from the service.
		assertTrue((enableGps.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void enteringAndLeavingAZoneShowsTheBannerAndChangesWhomAnAlertReaches() throws Exception {
		shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// The fix lies at circle 12's centre, so location and fence 12 agree.
		fix.setLatitude(40.12);
		fix.setLongitude(-74);
		fix.setTime(System.currentTimeMillis());
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
		// Giving the siren resource a media entry lets the shadow MediaPlayer prepare and play it;
		// the entry gives a 1000 ms length.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.siren03),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		FileUtils.writeTextFile(app, "userinfo.txt", "Ann Lee\nann@example.com\n\nFemale\n\n\n\n\n\n\n");
		FileUtils.writeTextFile(app, "phonelist.txt", "5551110000\n");
		FileUtils.writeTextFile(app, "emaillist.txt", "friend@example.com\n");
		// These files hold the user's records one field per line. 5554440000 is the incident
		// number the test expects once the zone is left.
		FileUtils.writeTextFile(app, "preferinfo.txt", "5552220000\ntrue\nfalse\n20\nfalse\n5553330000\n5554440000\noffice@example.com\nfalse\n");
		Activity menu = Screens.open(ActivationMenuScreen.class, null);
		OptionsRecord record = new OptionsRecord();
		record.strIncidentEmail = "office@example.com";
		record.writeToFile(menu);
		View banner = menu.findViewById(R.id.LytGeoFence);
		runStartedServices();

		transition(Geofence.GEOFENCE_TRANSITION_ENTER, 1);
		assertEquals(View.VISIBLE, banner.getVisibility());
		Activity flares = Screens.open(InitiateFlaresScreen.class, new Intent().putExtra("RUN_TYPE", "Security"));
		Intent call = null;
		// The call is not in the queue when the screen opens, so the loop polls up to 300 × 50 ms
		// = 15 s; if it never comes, call stays null and the next line fails.
		for (int i = 0; i < 300 && (call = shadowOf(flares).getNextStartedActivity()) == null; i++) {
			Thread.sleep(50);
		}
		// Inside the zone the PNUM extra carries circle 12's security phone.
		assertEquals("5559990012", call.getStringExtra("PNUM"));
		MimeMessage mail = mailbox.await(1)[0];
		assertTrue(Arrays.toString(mail.getAllRecipients()).contains("guard12@example.com"));
		// The screen lists the user's phone list followed by the circle's contact phone,
		// 5550001112.
		assertTrue(Screens.describe(flares).contains("5551110000\n5550001112"));
		// Inside the zone the incident call dials circle 12's incident phone.
		assertEquals("tel:5557770012", incidentCall());

		transition(Geofence.GEOFENCE_TRANSITION_EXIT, 1);
		assertEquals(View.GONE, banner.getVisibility());
		// After the exit the incident call falls back to the number in the user's records.
		assertEquals("tel:5554440000", incidentCall());
	}

	private String incidentCall() {
		// The report screen is opened fresh for each check; the click must start an activity, or
		// getNextStartedActivity returns null and the caller fails.
		Activity report = Screens.open(ReportIncidentMain.class, null);
		report.findViewById(R.id.lytReportCall).performClick();
		return shadowOf(report).getNextStartedActivity().getDataString();
	}

	@Test
	public void bootAndAlarmStartTheZoneSetupAndTheBeaconLock() throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// A 10 ms idle lets the boot receiver's main-thread work run before the started services
		// are read.
		Screens.idle(10);
		assertEquals(MyFlareServerIntentService.ACTION_SETUP_GEOFENCES, shadowOf(app).getNextStartedService().getAction());
		// With no beacon lock saved, booting starts only the geofence setup.
		assertNull(shadowOf(app).getNextStartedService());

		BeaconInfo lock = new BeaconInfo();
		lock.isUsingBeaconLock = true;
		// The external userinfo directory is created so that saveBeaconInfo has a place to write.
		new File(Environment.getExternalStorageDirectory(), "userinfo").mkdirs();
		AlertAppCommonFunctions.saveBeaconInfo(app, lock);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Screens.idle(10);
		assertEquals(MyFlareServerIntentService.ACTION_SETUP_GEOFENCES, shadowOf(app).getNextStartedService().getAction());
		// With the beacon lock on, boot also starts AccelBeaconService, queued after the geofence
		// setup.
		assertEquals(AccelBeaconService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// With the network provider disabled, the alarm both asks the user to turn on location and
		// still starts the geofence setup.
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		app.sendBroadcast(new Intent(app, AlarmReceiver.class));
		Screens.idle(10);
		assertEquals(EnableGPSActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(MyFlareServerIntentService.ACTION_SETUP_GEOFENCES, shadowOf(app).getNextStartedService().getAction());
	}

	@Test
	public void circleNumbersCountOnlyWhenSet() {
		SecurityCircle circle = new SecurityCircle();
		// A new circle has no numbers set, so all three checks are false.
		assertFalse(circle.hasSecurityPhone() || circle.hasIncidentPhone() || circle.hasIncidentEmail());
		circle.securityPhone = "555999001";
		circle.incidentPhone = "";
		circle.incidentEmail = "";
		// Empty strings do not count. The 9-digit security phone is refused while the 10-digit one
		// below passes, and the 3-digit 911 passes as an incident phone.
		assertFalse(circle.hasSecurityPhone() || circle.hasIncidentPhone() || circle.hasIncidentEmail());
		circle.securityPhone = "5559990012";
		circle.incidentPhone = "911";
		circle.incidentEmail = "a@b";
		assertTrue(circle.hasSecurityPhone() && circle.hasIncidentPhone() && circle.hasIncidentEmail());
	}
}
