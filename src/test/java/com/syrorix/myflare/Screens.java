/*
 * Test helper that drives the app's screens in Robolectric by turning each started intent into a
 * built, set-up activity, so a test moves from screen to screen the way the app hands them on.
 * launch and both open overloads build the activity named in an intent's component. next and
 * follow read the shadow's queue of started intents, and follow idles the main looper between hops
 * so delayed starts fire. describe walks the visible view tree into text for assertions. The only
 * shared state is Robolectric's application and main looper.
 */
package com.syrorix.myflare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

/** Opens screens the way the app hands them on: each started intent becomes the next screen. */
public final class Screens {

	private Screens() {
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** The launcher activity of the manifest, as the home screen would start it. */
	public static Activity launch() {
		// getLaunchIntentForPackage returns null when the manifest has no launcher activity, and
		// open would then fail on the null intent.
		Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		return open(launcher);
	}

	public static Activity open(Intent intent) {
		try {
			// The intent must name a component: an implicit intent fails here with a
			// NullPointerException, and a class that is not an Activity fails in asSubclass.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup() drives the activity through create, start, resume and visible, so the
			// returned screen is laid out and its views can be found and clicked.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			// A missing class becomes a test failure, so callers need not declare the checked
			// exception.
			throw new AssertionError(e);
		}
	}

	public static Activity open(Class<? extends Activity> cls, Intent extras) {
		// A caller's intent is reused and its component is overwritten in place, not copied.
		Intent intent = extras == null ? new Intent() : extras;
		intent.setComponent(new ComponentName(context(), cls));
		return open(intent);
	}

	/** The phone's SMS service, which SDK 35's SmsManager asks for before it splits a message. */
	public static void installSmsService() {
		// The stub is registered under the service name "isms"; ISms.Default gives default results
		// from every call, and asBinder supplies a live Binder so the lookup does not get null.
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
			@Override
			public IBinder asBinder() {
				return new Binder();
			}
		});
	}

	/** Whether the device would lock (Robolectric keeps one keyguard state for all locks). */
	public static boolean keyguardEnabled() {
		KeyguardManager keyguard = (KeyguardManager) context().getSystemService(Context.KEYGUARD_SERVICE);
		return shadowOf(keyguard.newKeyguardLock("test")).isEnabled();
	}

	/** Lets the main looper run for the given time. */
	public static void idle(long millis) {
		// idleFor advances the main looper's clock and runs the tasks that come due in that span,
		// including delayed posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The next activity the screen started, opened; null when it started none. */
	public static Activity next(Activity from) {
		// getNextStartedActivity removes the intent from the queue, so a second call for the same
		// start returns null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// An intent with no component, such as a dial or web intent, counts as no next screen,
		// because open needs a class.
		return intent == null || intent.getComponent() == null ? null : open(intent);
	}

	/** Follows the started activities until a screen starts no other. */
	public static Activity follow(Activity screen, long millisEach) {
		// The loop has no bound of its own: it ends only when a screen starts nothing within one
		// idle period.
		while (true) {
			// Idling first lets timed starts fire before the check; with millisEach 1000, a screen
			// that posts its start after 500 ms is found on the first pass.
			idle(millisEach);
			Activity next = next(screen);
			if (next == null) {
				return screen;
			}
			screen = next;
		}
	}

	/** The activity's class and the texts a person sees on it. */
	public static String describe(Activity screen) {
		StringBuilder out = new StringBuilder(screen.getClass().getName()).append('\n');
		appendTexts(screen.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void appendTexts(View view, StringBuilder out) {
		// isShown is false when the view or any ancestor is hidden, so a hidden branch is skipped
		// along with all its children.
		if (!view.isShown()) {
			return;
		}
		// EditText is a TextView, so typed values are listed too; empty texts add no line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof WebView) {
			// A WebView with no page loaded prints its URL as null.
			out.append("  [web page ").append(((WebView) view).getUrl()).append("]\n");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				appendTexts(group.getChildAt(i), out);
			}
		}
	}
}
