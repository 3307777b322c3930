/*
 * Lists the device's contacts, sorted by display name, and narrows the list to names that begin
 * with the text typed into the search box. When the user taps a contact, the screen reads that
 * contact's phone rows. If there is exactly one row, the screen returns that number to its caller
 * under the extra "SOMETHING". If there are several, it starts PickOneFromMany for a result.
 * onActivityResult passes that screen's number on to the caller. If the user cancels instead, it
 * reloads the list and reapplies the current search text.
 */
package com.syrorix.myflare.common.ui.screens;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.syrorix.myflare.application.data.ApplicationData;
import com.syrorix.myflare.common.utils.FileUtils;
import com.syrorix.myflarealert.R;

/**
 * {@code PickContact}
 * 
 * This {@code Screen} provides the user with the ability to select a recipient,
 * a contact, from a list of their contacts. It provides the ability to filter
 * the list of contacts by entering text within a text field, which filters the
 * list by name. Purpose of this {@link android.app.Activity Activity} is to
 * choose a phone number, then return the number to the calling
 * {@link android.app.Activity Activity} in an
 * {@link android.content.Intent Intent} with a {@code key:value} to be
 * retrieved in its {@code onActivityResult} method override. Contacts with
 * more than one number are handed to {@code PickOneFromMany}.
 * 
 */

public class PickContact extends Activity implements OnItemClickListener, TextWatcher {

    /**
     * Filter queries reuse this same column order, so the _ID and HAS_PHONE_NUMBER indexes cached
     * in onCreate stay valid for every cursor the adapter shows.
     */
    private static final String[] PROJECTION = new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER, Contacts.LOOKUP_KEY };

    private int mIdColumnIndex;
    private int mHasPhoneColumnIndex;
    private TextView mPhone;
    private EditText txtSearchBox;
    SimpleCursorAdapter adapter;
    private Cursor contactsCursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.pickcontact);

        TextView heading = (TextView) findViewById(R.id.lblPickContactHeading);

        heading.setBackgroundResource(R.drawable.text_recipients);

        // Shows the picked number, or an info text when the tapped contact has no phone.
        mPhone = (TextView) findViewById(R.id.test);

        txtSearchBox = (EditText) findViewById(R.id.txtSearchName);

        txtSearchBox.addTextChangedListener(this);

        ListView listView = (ListView) findViewById(R.id.list1);

        // COLLATE LOCALIZED sorts names by the device locale's rules rather than by raw character
        // codes.
        contactsCursor = getContentResolver().query(Contacts.CONTENT_URI, PROJECTION, null, null, Contacts.DISPLAY_NAME
            + " COLLATE LOCALIZED ASC");

        // Indexes are read once from the first cursor and then used on rows from later filtered
        // cursors, which is correct only while those cursors share PROJECTION.
        mIdColumnIndex = contactsCursor.getColumnIndex(Contacts._ID);

        mHasPhoneColumnIndex = contactsCursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER);

        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, contactsCursor, new String[] { Contacts.DISPLAY_NAME }, new int[] {
            android.R.id.text1 });
        // The adapter's filter calls this provider with the typed text and swaps the returned
        // cursor into the list.
        adapter.setFilterQueryProvider(new FilterQueryProvider() {

            public Cursor runQuery(CharSequence constraint) {

                // The typed text is passed as an argument so that quotes in it cannot alter the query.
                String filter = Contacts.DISPLAY_NAME + " like ?";

                // Typing "Jo" binds the argument "Jo%", so only names starting with Jo are
                // matched. Empty text binds "%", which matches every name.
                contactsCursor = getContentResolver().query(Contacts.CONTENT_URI, PROJECTION, filter, new String[] { constraint + "%" },
                    Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

                return contactsCursor;

            }

        });

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);

    }

    /**
     * The tapped row's cursor belongs to the adapter and is positioned on that row, so it is read
     * here but not closed.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        String number = "";
        Intent returnIntent;
        if (position >= 0) {
            Cursor cur = (Cursor) parent.getItemAtPosition(position);
            // A value of 0 means the contact has no number, so the info text is shown and nothing
            // is returned.
            if (cur.getInt(mHasPhoneColumnIndex) > 0) {
                final long contactId = cur.getLong(mIdColumnIndex);
                // Sorting IS_SUPER_PRIMARY descending puts the contact's default number first.
                final Cursor phone = getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER }, Phone.CONTACT_ID + "=" + contactId, null,
                    Phone.IS_SUPER_PRIMARY + " DESC");

                try {
                    // A count of 0 matches neither branch, so the screen stays open with nothing
                    // changed.
                    if (phone.getCount() == 1) {
                        phone.moveToFirst();
                        mPhone.setText(phone.getString(0));

                        number = phone.getString(0);
                        // The launching intent is reused as the result, so its extras go back to
                        // the caller together with "SOMETHING".
                        returnIntent = getIntent();
                        returnIntent.putExtra("SOMETHING", number);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    } else if (phone.getCount() > 1) {
                        // Request code 1 is not checked in onActivityResult, which handles any
                        // returning result the same way.
                        final Intent intent = new Intent(PickContact.this, PickOneFromMany.class);
                        intent.putExtra("PAGE_TYPE", "Phone");
                        intent.putExtra("CONTACT_ID", contactId);
                        startActivityForResult(intent, 1);
                    }
                } finally {
                    // The phone cursor is closed on every path. The finish() call above does not
                    // stop this method, so the close still runs.
                    phone.close();
                }
            } else {
                mPhone.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.button_info_text));
            }
        }
    }

    public void onNothingSelected(AdapterView view) {
        mPhone.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.button_info_text));
    }

    /**
     * Only afterTextChanged acts; the other two TextWatcher callbacks are empty.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    /**
     * The current box text is read instead of s. Filtering runs on a background thread and calls
     * the provider above.
     */
    public void afterTextChanged(Editable s) {
        String searchText = txtSearchBox.getText().toString();
        adapter.getFilter().filter(searchText);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PickOneFromMany sends RESULT_CANCELED when the back key is pressed; any result other
        // than RESULT_OK lands in the else branch.
        if (resultCode == Activity.RESULT_OK) {
            String number = data.getStringExtra("SOMETHING");
            Intent returnIntent = getIntent();

            returnIntent.putExtra("SOMETHING", number);
            setResult(RESULT_OK, returnIntent);
            finish();
        } else {
            // changeCursor closes the adapter's previous cursor before showing this fresh,
            // unfiltered one.
            Cursor cursor = getContentResolver().query(Contacts.CONTENT_URI, PROJECTION, null, null, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
            adapter.changeCursor(cursor);
            String searchText = txtSearchBox.getText().toString();
            // Both branches filter. An empty string matches every name, so the list looks the same
            // as the unfiltered reload.
            if (!FileUtils.isEmptyOrNull(searchText)) {
                adapter.getFilter().filter(searchText);
            } else {
                adapter.getFilter().filter("");
            }

        }
    }

    @Override
    protected void onDestroy() {
        // the adapter's contacts cursor is closed with the screen
        adapter.changeCursor(null);
        super.onDestroy();
    }

}
