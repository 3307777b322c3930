package com.syrorix.myflare.common.ui.screens;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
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
 * {@code PickEmailContact}
 * 
 * This {@code Screen} provides the user with the ability to select a recipient,
 * a contact, from a list of their contacts. It provides the ability to filter
 * the list of contacts by entering text within a text field, which filters the
 * list by name. Purpose of this {@link android.app.Activity Activity} is to
 * choose an email address, then return the email address to the calling
 * {@link android.app.Activity Activity} in an
 * {@link android.content.Intent Intent} with a {@code key:value} to be
 * retrieved in its {@code onActivityResult} method override. Contacts with
 * more than one address are handed to {@code PickOneFromMany}.
 * 
 */
public class PickEmailContact extends Activity implements OnItemClickListener, TextWatcher {

    private static final String[] PROJECTION = new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER, Contacts.LOOKUP_KEY };

    private int mIdColumnIndex;
    private TextView mPhone;
    private EditText txtSearchBox;
    SimpleCursorAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pickcontact);
        mPhone = (TextView) findViewById(R.id.test);
        TextView heading = (TextView) findViewById(R.id.lblPickContactHeading);
        txtSearchBox = (EditText) findViewById(R.id.txtSearchName);
        txtSearchBox.addTextChangedListener(this);
        heading.setBackgroundResource(R.drawable.email_recipients);
        final TextView lblPickConTxt = (TextView) findViewById(R.id.widget36);
        lblPickConTxt.setText("Please choose to enter a email from your contact list or enter email address.");

        final ListView listView = (ListView) findViewById(R.id.list1);

        Cursor contactsCursor = getContentResolver().query(Contacts.CONTENT_URI, PROJECTION, null, null, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

        mIdColumnIndex = contactsCursor.getColumnIndex(Contacts._ID);

        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, contactsCursor, new String[] { Contacts.DISPLAY_NAME }, new int[] {
            android.R.id.text1 });
        adapter.setFilterQueryProvider(new FilterQueryProvider() {

            public Cursor runQuery(CharSequence constraint) {

                // The typed text is passed as an argument so that quotes in it cannot alter the query.
                String filter = Contacts.DISPLAY_NAME + " like ?";
                return getContentResolver().query(Contacts.CONTENT_URI, PROJECTION, filter, new String[] { constraint + "%" },
                    Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
            }
        });
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);

    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The parent here is always the ListView.
        String email = "";
        Intent returnIntent;
        if (position >= 0) {
            Cursor cur = (Cursor) parent.getItemAtPosition(position);
            // Every row with a positive _ID goes on to the email lookup. A contact with no
            // addresses falls through both branches below, and nothing happens.
            if (cur.getInt(mIdColumnIndex) > 0) {
                final long contactId = cur.getLong(mIdColumnIndex);
                // A null projection returns all columns, so the address column is looked up by
                // name below. Super-primary addresses sort first.
                final Cursor emails = getContentResolver().query(Email.CONTENT_URI, null, Email.CONTACT_ID + "=" + contactId, null, Email.IS_SUPER_PRIMARY + " DESC");

                try {
                    if (emails.getCount() == 1) {
                        // Email.DATA is the address itself. The index is taken from this cursor,
                        // not from the contacts cursor.
                        final int colEmailIdx = emails.getColumnIndex(Email.DATA);

                        emails.moveToFirst();
                        mPhone.setText(emails.getString(colEmailIdx));

                        email = emails.getString(colEmailIdx);
                        returnIntent = getIntent();
                        // The caller reads the chosen address under this key, the same key
                        // PickContact uses for numbers.
                        returnIntent.putExtra("SOMETHING", email);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    } else if (emails.getCount() > 1) {
                        final Intent intent = new Intent(PickEmailContact.this, PickOneFromMany.class);
                        // PickOneFromMany compares this without regard to case against "email".
                        // Any other value makes it list phone numbers.
                        intent.putExtra("PAGE_TYPE", "Email");
                        // Read with getLong in PickOneFromMany, so it must stay a long.
                        intent.putExtra("CONTACT_ID", contactId);
                        startActivityForResult(intent, 1);
                    }
                } finally {
                    // Closed on every branch, including when no address exists.
                    emails.close();
                }
            } else {
                mPhone.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.button_info_text));
            }

        }
    }

    public void onNothingSelected(AdapterView<?> parent) {
        mPhone.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.button_info_text));
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    /**
     * Each edit re-runs the prefix filter on display names.
     */
    public void afterTextChanged(Editable s) {
        String searchText = txtSearchBox.getText().toString();
        adapter.getFilter().filter(searchText);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // The extra holds the chosen email address, passed on unchanged under the same key.
            String email = data.getStringExtra("SOMETHING");
            Intent returnIntent = getIntent();

            returnIntent.putExtra("SOMETHING", email);
            setResult(RESULT_OK, returnIntent);
            finish();
        } else {

            // Reached when PickOneFromMany is left with back (RESULT_CANCELED). The list is
            // rebuilt and the current search text applied again.
            Cursor contactsCursor = getContentResolver().query(Contacts.CONTENT_URI, PROJECTION, null, null, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
            adapter.changeCursor(contactsCursor);
            String searchText = txtSearchBox.getText().toString();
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
