/*
 * Tests the beacon lock. GeoIDActivity saves a BeaconInfo and starts AccelBeaconService. The
 * service reads a JSON calibration file and gets advertisements through the shadow Bluetooth
 * adapter's LE scan callback. When the parsed g-forces leave the calibrated rest position it
 * starts FlareService, sends an SMS and mails to the incident contacts, and stops FlareService
 * once the beacon is back. completedSetup writes the files setup leaves and grants the
 * permissions; advert builds the scan records the tests feed to the callback.
 */
package com.syrorix.myflare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.syrorix.accelbeacon.AccelBeacon;
import com.syrorix.accelbeacon.AccelBeaconService;
import com.syrorix.accelbeacon.AccelBeaconService.AdRecord;
import com.syrorix.accelbeacon.AccelerometerValues;
import com.syrorix.myflare.common.domain.BeaconInfo;
import com.syrorix.myflare.common.domain.SecurityCircle;
import com.syrorix.myflare.common.services.FlareService;
import com.syrorix.myflare.common.ui.screens.ConfirmationScreen;
import com.syrorix.myflare.common.ui.screens.GeoIDActivity;
import com.syrorix.myflare.common.ui.screens.MainMenu;
import com.syrorix.myflare.common.utils.AlertAppCommonFunctions;
import com.syrorix.myflare.common.utils.FileUtils;
import com.syrorix.myflare.common.utils.OptionsRecord;
import com.syrorix.myflare.common.utils.PortnexusUtils;
import com.syrorix.myflarealert.R;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** J12: the beacon lock set on GeoIDActivity, and the alarm AccelBeaconService raises when the beacon moves. */
@RunWith(RobolectricTestRunner.class)
public class BeaconLockTest {

	@Rule
	public Mailbox mailbox = new Mailbox();

	private final Context ctx = Screens.context();
	/**
	 * The application's shadow, which records the services started and stopped and holds the
	 * granted permissions.
	 */
	private final ShadowApplication app = shadowOf((Application) Screens.context());

	/** The files the EULA and the setup wizard leave behind. */
	@Before
	public void completedSetup() {
		// Location, SMS and Bluetooth scan/connect permissions are granted up front.
		app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.SEND_SMS, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
		// The adapter is switched on so the service has a scan to start.
		shadowOf(adapter()).setEnabled(true);
		// Cleared so an SMS sent before this test cannot satisfy its destination checks.
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
		Screens.installSmsService();
		FileUtils.writeTextFile(ctx, ctx.getString(R.string.licenseFile), "Licence Accepted");
		FileUtils.writeTextFile(ctx, ctx.getString(R.string.dispatchAddressFile), "dispatch1@relay.example");
		FileUtils.writeTextFile(ctx, ctx.getString(R.string.phoneListFile), "Ann 5551230001\n");
		FileUtils.writeTextFile(ctx, ctx.getString(R.string.emailListFile), "ann@family.example\n");
		FileUtils.writeTextFile(ctx, ctx.getString(R.string.userprofileFile),
				"Jo Doe\njo@home.example\n01/01/1990\nFemale\n5\n6\n130\nnone\nnone\nnone\n\n");
		FileUtils.writeTextFile(ctx, ctx.getString(R.string.preferencesFile),
				"5551239110\ntrue\nfalse\n3\nfalse\n5551230000\n5551239999\nreports@campus.example\nfalse\n");
		FileUtils.writeTextFile(ctx, "config_status.txt", "Congiguration Complete");
		OptionsRecord record = new OptionsRecord();
		// The credential and date fields are set to empty strings.
		record.strUserName = record.strPassword = record.strUserID = record.strStartDate = record.strEndDate = "";
		record.strSecurityNo = "5551239110";
		record.strIncidentNo = "5551239999";
		record.strIncidentEmail = "reports@campus.example";
		// A created Activity serves as the context for writing the record.
		record.writeToFile(Robolectric.buildActivity(Activity.class).create().get());
	}

	private static void calibrate(String json) throws Exception {
		// The service reads the rest position from this file; "accelZ":1.0 means rest is 1 g on z
		// only.
		try (FileWriter out = new FileWriter(AccelBeaconService.getCalibrationFilename(Screens.context()))) {
			out.write(json);
		}
	}

	/** An advertisement: a flags record, then the beacon's 24-byte record with raw 12-bit g-forces and battery byte. */
	static byte[] advert(int x, int y, int z, int battery) {
		// A 40-byte record; bytes after the two records stay zero.
		byte[] scan = new byte[40];
		scan[0] = 2;
		scan[1] = 0x01;
		scan[2] = 0x06;
		// The second record's length 24 counts its type byte plus the 23 data bytes copied in
		// below.
		scan[3] = 24;
		scan[4] = (byte) 0xFF;
		byte[] rec = new byte[23];
		rec[2] = 66;
		// The battery byte as given; advertisementIsParsed expects 210 to read as 50 percent.
		rec[8] = (byte) battery;
		// Each axis is a 12-bit value whose top eight bits go in their own byte, so 0xF83 puts
		// 0xF8 in rec[18].
		rec[18] = (byte) (x >> 4);
		rec[19] = (byte) (y >> 4);
		rec[20] = (byte) (z >> 4);
		// The low nibbles of x and y share one byte: x 0xF83 and y 0x456 give 0x36.
		rec[21] = (byte) (((x & 0xf) << 4) | (y & 0xf));
		// The low nibble of z fills the upper half of the last byte: 0x789 gives 0x90.
		rec[22] = (byte) ((z & 0xf) << 4);
		// The data starts at offset 5, right after the type byte.
		System.arraycopy(rec, 0, scan, 5, rec.length);
		return scan;
	}

	private static BluetoothAdapter adapter() {
		return ((BluetoothManager) Screens.context().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	private static BluetoothAdapter.LeScanCallback scanner() {
		// The callback the service registered, which tests call to deliver advertisements.
		return shadowOf(adapter()).getSingleLeScanCallback();
	}

	@Test
	public void movingTheCalibratedBeaconRaisesTheAlarmAndPuttingItBackStopsIt() throws Exception {
		calibrate("{\"accelX\":0.0,\"accelY\":0.0,\"accelZ\":1.0}");
		SecurityCircle circle = new SecurityCircle();
		circle.contactEmails = new String[] { "guard@campus.example" };
		// The circle's contact e-mail is later expected as a second mail recipient after the
		// incident e-mail.
		PortnexusUtils.saveCurrentSecurityCircle(ctx, circle);

		Activity menu = Screens.open(MainMenu.class, null);
		menu.findViewById(R.id.btnMainMenuGeoID).performClick();
		Activity geoId = Screens.next(menu);
		assertTrue(geoId instanceof GeoIDActivity);
		((ToggleButton) geoId.findViewById(R.id.tbtnOptionsEnableAccelBeacon)).setChecked(true);
		// Turning the toggle on shows the no-calibration toast here.
		assertEquals(ctx.getString(R.string.no_motion_calibration), ShadowToast.getTextOfLatestToast());
		((EditText) geoId.findViewById(R.id.editViewBeaconDescription)).setText("Bedroom door");
		geoId.findViewById(R.id.btnGeoidSave).performClick();

		BeaconInfo info = AlertAppCommonFunctions.readBeaconInfo(ctx);
		assertTrue(info.isUsingBeaconLock);
		assertEquals("Bedroom door", info.locationDescription);
		// Save must start AccelBeaconService and then return to MainMenu.
		Intent started = app.getNextStartedService();
		assertEquals(AccelBeaconService.class.getName(), started.getComponent().getClassName());
		assertTrue(Screens.next(geoId) instanceof MainMenu);

		// The service is started with the intent GeoIDActivity sent.
		Robolectric.buildService(AccelBeaconService.class, started).create().startCommand(0, 1);
		BluetoothAdapter.LeScanCallback scan = scanner();
		// z = 256 reads as 256/256 = 1.0 g, matching the calibrated rest, so no alarm.
		scan.onLeScan(null, -60, advert(0, 0, 256, 210));
		Screens.idle(100);
		assertNull(app.getNextStartedService());

		// x = 128 reads as 0.5 g, well past the rest position, so FlareService starts.
		scan.onLeScan(null, -60, advert(128, 0, 256, 210));
		Screens.idle(100);
		assertEquals(FlareService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		assertEquals("5551239999", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
		MimeMessage[] mails = mailbox.await(2);
		assertEquals(2, mails.length);
		assertEquals(ctx.getString(R.string.night_lock_email_subject), mails[0].getSubject());
		// The To header lists the incident e-mail first, then the circle's contact.
		assertEquals("reports@campus.example, guard@campus.example", mails[0].getHeader("To", ", "));

		// Back at rest stops FlareService.
		scan.onLeScan(null, -60, advert(0, 0, 256, 210));
		assertEquals(FlareService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void saveNeedsADescriptionWhenOnAndClearsTheInfoWhenOff() {
		Activity geoId = Screens.open(GeoIDActivity.class, null);
		ToggleButton toggle = (ToggleButton) geoId.findViewById(R.id.tbtnOptionsEnableAccelBeacon);
		toggle.setChecked(true);
		geoId.findViewById(R.id.btnGeoidSave).performClick();
		// With the lock on and no description, Save shows an error, stores nothing and stays on
		// the screen.
		assertEquals(ctx.getString(R.string.beacon_location_error), ShadowToast.getTextOfLatestToast());
		assertNull(AlertAppCommonFunctions.readBeaconInfo(ctx));
		assertNull(Screens.next(geoId));

		toggle.setChecked(false);
		geoId.findViewById(R.id.btnGeoidSave).performClick();
		BeaconInfo info = AlertAppCommonFunctions.readBeaconInfo(ctx);
		// With the lock off, Save stores a BeaconInfo with the lock off and no description, and
		// starts no service.
		assertFalse(info.isUsingBeaconLock);
		assertNull(info.locationDescription);
		assertNull(app.getNextStartedService());
		assertTrue(Screens.next(geoId) instanceof MainMenu);
	}

	@Test
	public void withoutCalibrationTheServiceSaysSoAndRaisesNoAlarm() {
		Robolectric.buildService(AccelBeaconService.class).create().startCommand(0, 1);
		Screens.idle(100);
		// With no calibration file the service shows the no-calibration toast.
		assertEquals(ctx.getString(R.string.no_motion_calibration), ShadowToast.getTextOfLatestToast());

		// Even a clearly moved beacon then starts nothing.
		scanner().onLeScan(null, -60, advert(128, 0, 256, 210));
		Screens.idle(100);
		assertNull(app.getNextStartedService());
	}

	@Test
	public void stoppingTheServiceEndsTheScan() {
		ServiceController<AccelBeaconService> beacon = Robolectric.buildService(AccelBeaconService.class).create().startCommand(0, 1);
		// A running service holds exactly one LE scan callback; destroy removes it.
		assertEquals(1, shadowOf(adapter()).getLeScanCallbacks().size());
		beacon.destroy();
		assertTrue(shadowOf(adapter()).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void withoutTheUserInfoRecordTheAlarmGoesToThePreferencesIncidentContacts() throws Exception {
		calibrate("{\"accelX\":0.0,\"accelY\":0.0,\"accelZ\":1.0}");
		// Deleting the user-info record must leave the alarm going to the preferences' incident
		// number and e-mail.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "userinfo/" + ctx.getString(R.string.userInfoFile)).delete());
		Robolectric.buildService(AccelBeaconService.class).create().startCommand(0, 1);

		// y = -64 reads as -0.25 g, the same boundary that beaconHasMoved shows counting as moved
		// at tolerance 0.25.
		scanner().onLeScan(null, -60, advert(0, -64, 256, 210));
		Screens.idle(100);
		assertEquals("5551239999", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
		assertEquals("reports@campus.example", mailbox.await(1)[0].getHeader("To", ", "));
	}

	@Test
	public void confirmingAnEditKeepsTheBeaconLockRunning() {
		BeaconInfo on = new BeaconInfo();
		on.isUsingBeaconLock = true;
		on.locationDescription = "Bedroom door";
		AlertAppCommonFunctions.saveBeaconInfo(ctx, on);
		Intent edit = new Intent();
		// The edited list and the non-configure flag reach the confirmation screen as string
		// extras.
		edit.putExtra("SCREEN_BODY", "Ann 5551230001\nBob 5551230002");
		edit.putExtra("IS_CONFIGURE_APP", "false");
		edit.putExtra("SCREEN_TYPE", "text");
		Activity confirm = Screens.open(ConfirmationScreen.class, edit);
		confirm.findViewById(R.id.btnConfirmationScrnYes).performClick();
		assertTrue(Screens.next(confirm) instanceof MainMenu);
		// Confirming leaves the service unstopped and starts AccelBeaconService again.
		assertNull(app.getNextStoppedService());
		assertEquals(AccelBeaconService.class.getName(), app.getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void advertisementIsParsedIntoGForcesAndBattery() {
		List<AdRecord> records = AdRecord.parseScanRecord(advert(0xF83, 0x456, 0x789, 210));
		assertEquals(2, records.size());
		// The flags record is rejected; only the beacon's record parses.
		assertFalse(AccelBeacon.parseAdRecord(records.get(0).data, records.get(0).length));
		assertTrue(AccelBeacon.parseAdRecord(records.get(1).data, records.get(1).length));
		// x 0xF83 is read as a signed 12-bit value: 3971 - 4096 = -125, so -125/256 g.
		assertEquals(-125 / 256.0, AccelBeacon.xGForce, 0);
		assertEquals(0x456 / 256.0, AccelBeacon.yGForce, 0);
		assertEquals(0x789 / 256.0, AccelBeacon.zGForce, 0);
		// Battery byte 210 is expected to read as 50 percent.
		assertEquals(50f, AccelBeacon.batteryPercent, 0.001f);
	}

	@Test
	public void beaconHasMovedOnceAnAxisLeavesRestByTheTolerance() {
		AccelerometerValues rest = new AccelerometerValues();
		rest.accelZ = 1.0;
		AccelBeacon.xGForce = 0;
		AccelBeacon.zGForce = 1.0;
		// -0.24609375 is -63/256, one step inside the 0.25 tolerance, so the beacon has not moved.
		AccelBeacon.yGForce = -0.24609375;
		assertFalse(AccelBeacon.hasBeaconMovedFromRestingPosition(rest, 0.25));
		// -0.25 is -64/256, exactly the tolerance, and it already counts as moved.
		AccelBeacon.yGForce = -0.25;
		assertTrue(AccelBeacon.hasBeaconMovedFromRestingPosition(rest, 0.25));
	}
}
