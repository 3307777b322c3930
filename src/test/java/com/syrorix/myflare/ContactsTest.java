package com.syrorix.myflare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrorix.myflare.common.ui.screens.AssignEmailRecipients;
import com.syrorix.myflare.common.ui.screens.AssignTextRecipients;
import com.syrorix.myflare.common.ui.screens.PickOneFromMany;
import com.syrorix.myflarealert.R;
import com.syrorix.stubs.ContactsStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** J4: the pickers list the contacts app's people and hand the chosen value to the field that asked. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/**
	 * Start extra handed to both recipient screens, with IS_CONFIGURE_APP set to the string
	 * "false".
	 */
	private final Intent setup = new Intent().putExtra("IS_CONFIGURE_APP", "false");
	/**
	 * Rows of every picker list, in the order `answer` met them; only the final assertion reads
	 * it.
	 */
	private final List<List<String>> listsSeen = new ArrayList<List<String>>();

	@Before
	public void twoContacts() {
		ContactsStandIn contacts = Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts");
		// Bob is added before Ann, yet the expected lists read "Ann", "Bob", so the picker orders
		// rows by name rather than insertion order.
		contacts.add("Bob", new String[] { "5550002", "5550003" }, new String[] { "bob@home.example", "bob@work.example" });
		contacts.add("Ann", new String[] { "5550001" }, new String[] { "ann@home.example" });
	}

	/** The texts of each row of the list, as the user reads them. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A row layout without a second line gives null here, and the row text is then just
			// the first line.
			TextView second = row.findViewById(android.R.id.text2);
			rows.add(((TextView) row.findViewById(android.R.id.text1)).getText() + (second == null ? "" : " " + second.getText()));
		}
		return rows;
	}

	private void pick(Activity caller, int button, String filter, String... choices) throws Exception {
		caller.findViewById(button).performClick();
		answer(caller, filter, choices);
	}

	/**
	 * Opens the picker the caller started, types the filter (if any), clicks the row holding each
	 * choice in turn (the second in the picker the first opens), and hands the result back.
	 */
	private void answer(Activity caller, String filter, String... choices) throws Exception {
		// The Select click only queued a start-for-result on the caller, so the picker is built
		// here from that same intent.
		IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
		Activity picker = Screens.open(asked.intent);
		// The one-of-many picker keeps its list under a different id from the people picker.
		ListView list = picker.findViewById(picker instanceof PickOneFromMany ? R.id.lstPickOneNumberOrEmail : R.id.list1);
		if (filter != null) {
			int all = list.getAdapter().getCount();
			((EditText) picker.findViewById(R.id.txtSearchName)).setText(filter);
			// The filter applies asynchronously, so this waits up to 200 rounds of 50 ms (about 10
			// s) for the row count to change. A filter that matches every row waits the full time
			// and then goes on.
			for (int i = 0; i < 200 && list.getAdapter().getCount() == all; i++) {
				Thread.sleep(50);
				Screens.idle(0);
			}
		}
		listsSeen.add(rows(list));
		// Clicks the first row whose text contains the choice, such as "Ann" or "5550003".
		shadowOf(list).performItemClick(shadowOf(list).findIndexOfItemContainingText(choices[0]));
		// A picker that does not finish has started another one for a person with several values,
		// so the remaining choices go to that picker. The inner call hands its result back to this
		// picker before this picker's own result is read.
		if (!picker.isFinishing()) {
			answer(picker, null, Arrays.copyOfRange(choices, 1, choices.length));
		}
		// Sends the picker's result code and intent to the caller under the original request, as
		// if the picker had returned.
		shadowOf(caller).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void pickedNumbersAndAddressesLandInTheFieldsThatAsked() throws Exception {
		Activity text = Screens.open(AssignTextRecipients.class, setup);
		pick(text, R.id.btnAssgnTxtRcptsPhone2Select, null, "Ann");
		// Filter "B" leaves only Bob, and his two numbers open a second picker where "5550003" is
		// chosen.
		pick(text, R.id.btnAssgnTxtRcptsPhone4Select, "B", "Bob", "5550003");
		assertEquals(Arrays.asList("", "5550001", "", "5550003"), Arrays.asList(text(text, R.id.txtAssgnTxtRcptsPhone1),
				text(text, R.id.txtAssgnTxtRcptsPhone2), text(text, R.id.txtAssgnTxtRcptsPhone3), text(text, R.id.txtAssgnTxtRcptsPhone4)));

		Activity email = Screens.open(AssignEmailRecipients.class, setup);
		pick(email, R.id.btnAssgnEmailRcptsEmail1Select, "A", "Ann");
		pick(email, R.id.btnAssgnEmailRcptsEmail3Select, null, "Bob", "bob@work.example");
		assertEquals(Arrays.asList("ann@home.example", "", "bob@work.example"), Arrays.asList(text(email, R.id.txtAssgnEmailRcptsEmail1),
				text(email, R.id.txtAssgnEmailRcptsEmail2), text(email, R.id.txtAssgnEmailRcptsEmail3)));

		// Six lists in order: the unfiltered people list and "B"-filtered Bob for the text screen,
		// then Bob's numbers labelled "Mobile". Next come "A"-filtered Ann, the unfiltered list,
		// and Bob's addresses labelled "Work". Ann's single value opens no second picker.
		assertEquals(Arrays.asList(Arrays.asList("Ann", "Bob"), Arrays.asList("Bob"), Arrays.asList("Mobile 5550002", "Mobile 5550003"),
				Arrays.asList("Ann"), Arrays.asList("Ann", "Bob"), Arrays.asList("Work bob@home.example", "Work bob@work.example")), listsSeen);
	}
}
