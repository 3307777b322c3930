/*
 * Shows every phone number, or every email address, of the one contact named by the "CONTACT_ID"
 * extra. The "PAGE_TYPE" extra chooses between the two lists. The tapped value is returned to the
 * caller under "SOMETHING" with RESULT_OK. onCreate first sets up the query for phones, then
 * replaces the URI, columns, selection and shown column names when the page type is "email" in any
 * letter case. The adapter subclass rewrites each row's first line into a readable type label. The
 * back key returns RESULT_CANCELED with an empty value.
 */
package com.syrorix.myflare.common.ui.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.syrorix.myflarealert.R;

/**
 * {@code PickOneFromMany}
 * 
 * This {@code Activity} {@code Screen} allows the user to choose from a list of
 * either contacts phone numbers or contacts email addresses. It returns the
 * selected number or email address to the calling {@code Activity} {@code Screen} as 
 * a {@code key:value} pair, that is retrieved in an overriden
 * {@code onActivityResult} method in the calling {@code Screen} Class.
 * 
 */
public class PickOneFromMany extends Activity implements OnItemClickListener {

    /**
     * The phone URI is the default; onCreate sets it again and swaps in the email URI when needed.
     */
    private Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    private String[] projection;
    private String selection;
    private long contactId;
    /**
     * numberOrEmailType and numberOrEmailValue name the columns bound to text1 and text2. bindView
     * then replaces the text1 value with a type label.
     */
    private String numberOrEmailType;
    private String numberOrEmailValue;
    private String pageType;
    private ListView lstNumbers;
    private SimpleCursorAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.pick_one_from_many);

        final Bundle extras = getIntent().getExtras();

        // Callers must supply PAGE_TYPE, because pageType is dereferenced below and in bindView. A
        // missing CONTACT_ID reads as 0.
        pageType = extras.getString("PAGE_TYPE");

        contactId = extras.getLong("CONTACT_ID");

        uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId;

        numberOrEmailType = ContactsContract.CommonDataKinds.Phone.LABEL;

        numberOrEmailValue = ContactsContract.CommonDataKinds.Phone.NUMBER;

        // CursorAdapter needs the _ID column, and TYPE is read by bindView under its generic name.
        projection = new String[] { ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.LABEL,
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.Contacts.LOOKUP_KEY };
        // The check ignores case, so "Email" from PickEmailContact matches. Any other value, such
        // as "Phone", keeps the phone settings.
        if (pageType.equalsIgnoreCase("email")) {
            final TextView pickOneFromManyHeading = (TextView) findViewById(R.id.drgPickOneFromManyHeading);
            final Drawable headingDrawable = getResources().getDrawable(R.drawable.email_recipients);
            pickOneFromManyHeading.setBackgroundDrawable(headingDrawable);
            final TextView lblpickOneFromManyHeading = (TextView) findViewById(R.id.lblPickOneFromMany);
            lblpickOneFromManyHeading.setText(R.string.pickOneFromManyEmails);

            projection = new String[] { ContactsContract.CommonDataKinds.Email._ID, ContactsContract.CommonDataKinds.Email.LABEL,
                    ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.Contacts.LOOKUP_KEY };
            selection = ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId;
            uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
            numberOrEmailType = ContactsContract.CommonDataKinds.Email.LABEL;
            numberOrEmailValue = ContactsContract.CommonDataKinds.Email.DATA;
        }

        lstNumbers = (ListView) findViewById(R.id.lstPickOneNumberOrEmail);

        // managedQuery ties the cursor's lifetime to this activity. No sort order is given, so
        // rows come back in the provider's default order.
        final Cursor cursor = managedQuery(uri, projection, selection, null, null);

        adapter = new PhoneNumbersAdapter(this, android.R.layout.simple_list_item_2, cursor, new String[] { numberOrEmailType, numberOrEmailValue },
            new int[] { android.R.id.text1, android.R.id.text2 });

        lstNumbers.setAdapter(adapter);

        lstNumbers.setOnItemClickListener(this);

    }

    private class PhoneNumbersAdapter extends SimpleCursorAdapter {

        public PhoneNumbersAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
            super(context, layout, c, from, to);

        }

        @Override
        public void bindView(View row, Context context, Cursor cursor) {

            super.bindView(row, context, cursor);

            final TextView text1 = (TextView) row.findViewById(android.R.id.text1);

            // Phone and Email both store TYPE in data2 and LABEL in data3, so one lookup serves
            // both lists.
            final int type = cursor.getInt(cursor.getColumnIndex("data2"));
            final String customType = cursor.getString(cursor.getColumnIndex("data3"));

            // getTypeLabel returns the custom label when the type is TYPE_CUSTOM (0). Otherwise it
            // returns the locale's standard label, for example type 2 for a phone gives Mobile.
            text1.setText((pageType.equalsIgnoreCase("email")
                    ? ContactsContract.CommonDataKinds.Email.getTypeLabel(getResources(), type, customType)
                    : ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(), type, customType)).toString());

        }
    }

    /**
     * A failure while reading the value leaves an empty string, and the screen still finishes with
     * RESULT_OK. Callers can therefore receive "".
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        String emailOrPhoneNumber = "";

        Cursor cur = null;
        try {
            if (position >= 0) {
                try {
                    cur = (Cursor) parent.getItemAtPosition(position);
                    // numberOrEmailValue is NUMBER or DATA depending on page type, so one lookup
                    // serves both lists.
                    emailOrPhoneNumber = cur.getString(cur.getColumnIndex(numberOrEmailValue));

                } catch (Exception e) {
                    emailOrPhoneNumber = "";

                }
                // The launching intent is reused as the result, so the caller gets back its own
                // extras with "SOMETHING" added.
                Intent mIntent = getIntent();
                mIntent.putExtra("SOMETHING", emailOrPhoneNumber);
                setResult(RESULT_OK, mIntent);
                finish();

            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back reports RESULT_CANCELED, and the shown callers reload their contact lists when they
        // see it. Returning true stops default back handling, which would otherwise finish the
        // activity a second time.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent mIntent = getIntent();
            mIntent.putExtra("SOMETHING", "");
            setResult(RESULT_CANCELED, mIntent);
            finish();
            return true;
        }

        // All other keys get the default handling.
        return super.onKeyDown(keyCode, event);

    }
}
