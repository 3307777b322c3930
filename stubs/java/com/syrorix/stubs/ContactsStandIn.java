package com.syrorix.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

/**
 * Stand-in for the phone's contacts app (the "com.android.contacts" provider): Contacts, Phone
 * and Email rows in SQLite, queried through Contacts.CONTENT_URI, Phone.CONTENT_URI and
 * Email.CONTENT_URI with the caller's projection, selection, selection arguments and sort order.
 * A run or test registers it under the authority "com.android.contacts"
 * (Robolectric.setupContentProvider) and adds the people the user has with add().
 */
public class ContactsStandIn extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE people (_id INTEGER PRIMARY KEY, display_name TEXT, lookup TEXT)");
		for (String kind : new String[] { "phone", "email" }) {
			db.execSQL("CREATE TABLE " + kind + "_data (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT,"
					+ " data2 INTEGER, data3 TEXT, is_super_primary INTEGER DEFAULT 0)");
			db.execSQL("CREATE VIEW " + kind + "s AS SELECT d._id AS _id, contact_id, data1, data2, data3, is_super_primary,"
					+ " display_name, lookup FROM " + kind + "_data d JOIN people ON people._id = contact_id");
		}
		db.execSQL("CREATE VIEW contacts AS SELECT _id, display_name, lookup,"
				+ " EXISTS (SELECT 1 FROM phone_data WHERE contact_id = people._id) AS has_phone_number FROM people");
		return true;
	}

	/**
	 * Adds a contact with the given phone numbers and e-mail addresses (as type "mobile" and
	 * "work") and returns its id.
	 */
	public long add(String name, String[] numbers, String[] addresses) {
		ContentValues person = new ContentValues();
		person.put(Contacts.DISPLAY_NAME, name);
		// The real contacts provider generates lookup keys itself; here the key is just the
		// display name.
		person.put(Contacts.LOOKUP_KEY, name);
		long id = db.insert("people", null, person);
		for (String number : numbers) {
			addData(id, "phone_data", number, Phone.TYPE_MOBILE);
		}
		for (String address : addresses) {
			addData(id, "email_data", address, Email.TYPE_WORK);
		}
		return id;
	}

	private void addData(long contactId, String table, String value, int type) {
		ContentValues row = new ContentValues();
		row.put("contact_id", contactId);
		row.put("data1", value);
		row.put("data2", type);
		db.insert(table, null, row);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table;
		// Only these three exact URIs are served. The real provider also answers id, filter and
		// lookup URIs, which throw here.
		if (uri.equals(Contacts.CONTENT_URI)) {
			table = "contacts";
		} else if (uri.equals(Phone.CONTENT_URI)) {
			table = "phones";
		} else if (uri.equals(Email.CONTENT_URI)) {
			table = "emails";
		} else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		// This gives null for every URI, where the real provider returns a MIME type.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Writes always throw here, while the real provider accepts inserts, updates and deletes.
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
