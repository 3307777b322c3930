package com.syrorix.myflare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.syrorix.myflare.common.domain.MyFlareAdminUser;
import com.syrorix.myflare.common.domain.WebRTCSessionMessage;
import com.syrorix.myflare.common.gps.GPSSpeedDetector;
import com.syrorix.myflare.common.services.FlareService;
import com.syrorix.myflare.common.utils.FileUtils;
import com.syrorix.myflare.common.utils.PortnexusUtils;
import com.syrorix.myflare.common.utils.ScreenUtils;
import com.syrorix.stubs.RelayStandIn;
import com.syrorix.stubs.ServletStandIn;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** J9: FlareService streams GPS to the relay, looks up the admin user and opens the WebRTC room. */
@RunWith(RobolectricTestRunner.class)
public class LiveGpsTest {

	/**
	 * The line number is set with a leading "+", but every message and request carries these
	 * digits without it.
	 */
	private static final String PHONE = "15551234567";
	private final Application app = (Application) Screens.context();
	private ServletStandIn servlet;
	private RelayStandIn relay;
	/**
	 * Set to null by a test that destroys the service itself, so teardown does not destroy it
	 * twice.
	 */
	private ServiceController<FlareService> service;

	/**
	 * Polls up to 400 times, idling the main looper for 10 ms and sleeping 25 ms each round (over
	 * 10 s in all). It then asserts the condition, so a timeout fails here.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Screens.idle(10);
			Thread.sleep(25);
		}
		assertTrue(done.getAsBoolean());
	}

	@Before
	public void startServersAndService() throws Exception {
		servlet = new ServletStandIn();
		relay = new RelayStandIn();
		System.setProperty("myflare.servlet.url", servlet.url());
		System.setProperty("myflare.relay.url", relay.url());
		MyFlareAdminUser admin = new MyFlareAdminUser();
		// Key 77 and the SECURITY type come back in the location message as myfkey 77 and myfrole
		// 2.
		admin.myFlareAdminUserKey = 77;
		admin.adminType = MyFlareAdminUser.SECURITY;
		servlet.putAdminUser(PHONE, admin);
		shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.READ_PHONE_NUMBERS",
				"android.permission.ACCESS_FINE_LOCATION");
		shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+" + PHONE);
		// Name, email, birth date, gender, feet, inches, weight, allergies, condition and
		// medicine, one per line. The message turns 5 and 6 into "5 ft. 6 in." and escapes "&" as
		// "&amp;".
		FileUtils.writeTextFile(app, "userinfo.txt", "Ann Lee\nann@example.com\n01/02/1990\nFemale\n5\n6\n130\nnuts & eggs\nasthma\ninhaler\n");

		// as an alert run starts it: the service, then the start broadcast
		ScreenUtils.startSendingGPSThruIQC(app, null);
		// The start call only queues a service intent, so the service is built from that intent,
		// created and given one start command.
		service = Robolectric.buildService(FlareService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		ScreenUtils.sendStartGPSIntentToFlareService(app);
		Screens.idle(10);
		// Setup is complete only once the relay has the phone registered; later tests rely on the
		// open connection.
		await(() -> relay.isRegistered(PHONE));
	}

	@After
	public void stop() throws Exception {
		// as a run ends: the flares stop before the service, so no reconnect outlives the test
		app.sendBroadcast(new Intent(FlareService.BROADCAST_ACTION_STOP_LOCATION_FLARES));
		Screens.idle(10);
		if (service != null) {
			service.destroy();
		}
		relay.shutdown();
		servlet.stop();
		System.clearProperty("myflare.relay.url");
		System.clearProperty("myflare.servlet.url");
		// Static state survives between tests in the same run, so the caller name set by a room
		// join is reset.
		PortnexusUtils.webRTCCallerName = null;
	}

	@Test
	public void fixesReachTheRelayUntilStopped() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.5);
		fix.setLongitude(-74.0);
		String expected = "<sc op='MYFL'><phone>" + PHONE + "</phone><lat>40.5</lat><lon>-74.0</lon><nm>Ann Lee</nm>"
				+ "<email>ann@example.com</email><dob>01/02/1990</dob><height>5 ft. 6 in.</height><weight>130</weight>"
				+ "<allergy>nuts &amp; eggs</allergy><medc>asthma</medc><meds>inhaler</meds><myfkey>77</myfkey><myfrole>2</myfrole></sc>";
		// The fix is simulated again on every round, because the detector may not yet be listening
		// when the first one is sent.
		await(() -> {
			shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
			return relay.received("MYFL").contains(expected);
		});
		// The registration message carries the phone prefixed with "MyFlare".
		assertTrue(relay.received("R").contains("<sc op='R'><phone>MyFlare" + PHONE + "</phone><d>A</d></sc>"));
		// The first servlet request is the admin user lookup for this phone.
		assertEquals("ft=5&ph=" + PHONE, servlet.requests.get(0));

		// the relay drops the socket: the service connects and registers again
		relay.drop(PHONE);
		// (services left running by other test classes may register their own phones here too)
		await(() -> relay.received("R").stream().filter(r -> r.contains(PHONE)).count() == 2 && relay.isRegistered(PHONE));

		app.sendBroadcast(new Intent(FlareService.BROADCAST_ACTION_STOP_LOCATION_FLARES));
		await(() -> !relay.isRegistered(PHONE));
	}

	@Test
	public void restartBroadcastRestartsGpsAndStoppingTheServiceEndsTheStream() throws Exception {
		// the restarted detector reports the last known fix
		Location last = new Location(LocationManager.GPS_PROVIDER);
		last.setLatitude(41.25);
		last.setLongitude(-73.5);
		// Sets the last known fix first, because the restarted detector reports it without a new
		// simulated fix.
		shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
		app.sendBroadcast(new Intent(FlareService.BROADCAST_ACTION_RESTART_GPS));
		await(() -> relay.received("MYFL").stream().anyMatch(m -> m.contains("<lat>41.25</lat>")));

		// stopped with flares running (as the beacon lock does): the socket closes
		service.destroy();
		// Cleared so teardown does not destroy the service a second time.
		service = null;
		await(() -> !relay.isRegistered(PHONE));
	}

	@Test
	public void aDeviceWithoutALineNumberHasNoPhoneNumber() {
		shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("");
		// Built and created without a start command; an empty line number gives an empty string
		// rather than null.
		assertEquals("", Robolectric.buildService(FlareService.class).create().get().getMyPhoneNumber());
	}

	@Test
	public void roomOpensOnlyAfterACallAndExitGivesTheCameraBack() throws Exception {
		// A join before any call is not shown: the service answers the console with an 'S' message
		// saying the user is on a call.
		relay.joinRoom(PHONE, "Officer Kay", "console7", "https://room.videoconsole.example/r?a=1&b=2");
		await(() -> relay.received("S").size() == 1);
		assertEquals("<sc op='S'><to>console7</to><from>MyFlare User</from><msg>The MyFlare user is on a call.</msg></sc>",
				relay.received("S").get(0));

		// After this broadcast, rooms may open.
		app.sendBroadcast(new Intent(FlareService.BROADCAST_ACTION_PHONE_CALL_MADE));
		Screens.idle(10);
		// The window manager shadow lists the views the service added, which is where a room's
		// WebView appears.
		ShadowWindowManagerImpl windows = Shadow.extract(service.get().getSystemService(WindowManager.class));
		// rooms on other hosts are refused
		for (String url : new String[] { "https://evilvideoconsole.example/r", "https://videoconsole.example.attacker.test/r" }) {
			service.get().joinWebRTCVideoChatRoom(parse("<msg><n>X</n><f>c</f><m>JoinRoom URL=" + url + "</m></msg>"));
			Screens.idle(10);
		}
		assertTrue(windows.getViews().isEmpty());

		relay.joinRoom(PHONE, "Officer Kay", "console7", "https://room.videoconsole.example/r?a=1&b=2");
		await(() -> shownRooms(windows).equals("[https://room.videoconsole.example/r?a=1&b=2]"));
		// Opening a room takes the camera and broadcasts a do-not-use-camera intent carrying the
		// caller's name.
		assertFalse(PortnexusUtils.isOKToUseCamera);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent noCamera = sent.get(sent.size() - 1);
		assertEquals(FlareService.BROADCAST_ACTION_DO_NOT_USE_CAMERA, noCamera.getAction());
		assertEquals("Officer Kay", noCamera.getStringExtra(FlareService.EXTRA_CALLER_NAME));

		// a new room replaces the old view
		relay.joinRoom(PHONE, "Officer Kay", "console7", "https://videoconsole.example/r2");
		// The list holds only the new URL, so the old view was removed before the new one was
		// added.
		await(() -> shownRooms(windows).equals("[https://videoconsole.example/r2]"));

		relay.exitRoom(PHONE, "Officer Kay", "console7");
		// Exiting the room removes the view and gives the camera back.
		await(() -> windows.getViews().isEmpty() && PortnexusUtils.isOKToUseCamera);
	}

	/**
	 * Every window view is cast to WebView, so any other view the service added would throw here.
	 */
	private static String shownRooms(ShadowWindowManagerImpl windows) {
		List<String> urls = new java.util.ArrayList<String>();
		for (View view : windows.getViews()) {
			urls.add(shadowOf((WebView) view).getLastLoadedUrl());
		}
		return urls.toString();
	}

	/**
	 * A service that was never created is used only for its parser.
	 */
	private static WebRTCSessionMessage parse(String xml) {
		return new FlareService().createWebRTCSessionMessage(xml);
	}

	@Test
	public void sessionMessagesAreParsed() {
		// The name is trimmed, and "&amp;" in the URL is decoded back to "&".
		WebRTCSessionMessage join = parse("<msg><n> Officer Kay </n><f>console7</f><m>JoinRoom URL=https://a.videoconsole.example/r?a=1&amp;b=2&amp;c=3</m></msg>");
		assertEquals("Officer Kay", join.callerName);
		assertEquals("console7", join.callerIQCName);
		assertEquals("https://a.videoconsole.example/r?a=1&b=2&c=3", join.webRTCURL);
		assertFalse(join.isExitRoom);

		// All five XML entities are decoded, and ExitRoom with an empty URL counts as having no
		// URL.
		WebRTCSessionMessage exit = parse("<msg><n>Desk &lt;2&gt; &quot;O&apos;Neil&quot;</n><f>console7</f><m>ExitRoom URL=</m></msg>");
		assertEquals("Desk <2> \"O'Neil\"", exit.callerName);
		assertTrue(exit.isExitRoom);
		assertFalse(exit.hasWebRTCURL());

		// A message without the sender's <f> element gives null.
		assertNull(parse("<msg><n>Officer Kay</n><m>hello</m></msg>"));
	}

	@Test
	public void detectorCleanupEndsItsChecker() throws Exception {
		// The detector is built on the running service, so it reports to that service.
		GPSSpeedDetector detector = new GPSSpeedDetector(app, service.get(), 10);
		detector.start();
		await(() -> detector.gpsCheckerThread.isAlive());
		// Cleanup must end the checker thread, which is given up to 5 s to do so.
		detector.cleanup();
		detector.gpsCheckerThread.join(5000);
		assertFalse(detector.gpsCheckerThread.isAlive());
	}
}
