/*
 * Stands in for the contacts provider in memory, so the app's contact reading can be tested. `add`
 * writes one contact as three inserts: a raw contact for its id, then a name row and a phone row,
 * both keyed by that raw id. `query` serves only the phone view, one cursor row per stored phone
 * row, and fills the display name by looking up the matching name row. Both public data methods
 * are synchronized around the shared row list.
 */
package com.lannovik.dida.droid.ui.me;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts store (the host's com.android.contacts provider, which the test host lacks):
 * raw contacts with their name and phone data rows, read back through the phone-number view.
 */
public class PhoneContacts extends ContentProvider {

	/**
	 * Holds the data rows in insertion order. A row's returned id is its 1-based position in this
	 * list.
	 */
	private final List<ContentValues> data = new ArrayList<>();
	/**
	 * Raw contact ids start at 1 and go up once per raw insert. The raw contact's values are not
	 * kept.
	 */
	private long nextRawContact = 1;

	/** Registers the store on the host, empty. */
	public static void install() {
		// Registering under `ContactsContract.AUTHORITY` routes the host's resolver calls for
		// contacts to this class.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
	}

	/** Adds a contact the way a phone's address book app does: a raw contact, then its name and number. */
	public static void add(ContentResolver resolver, String name, String number) {
		ContentValues raw = new ContentValues();
		raw.putNull(ContactsContract.RawContacts.ACCOUNT_TYPE);
		raw.putNull(ContactsContract.RawContacts.ACCOUNT_NAME);
		// `parseId` reads the id that `insert` appended, and the two data rows then hang on that
		// id.
		long rawId = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, raw));
		ContentValues n = new ContentValues();
		n.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
		n.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		n.put(StructuredName.DISPLAY_NAME, name);
		resolver.insert(ContactsContract.Data.CONTENT_URI, n);
		ContentValues p = new ContentValues();
		p.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
		p.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		p.put(Phone.NUMBER, number);
		p.put(Phone.TYPE, Phone.TYPE_MOBILE);
		resolver.insert(ContactsContract.Data.CONTENT_URI, p);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		// URIs are matched exactly. A URI with an id, a path or query parameters added falls
		// through to the exception.
		if (uri.equals(ContactsContract.RawContacts.CONTENT_URI)) {
			return ContentUris.withAppendedId(uri, nextRawContact++);
		}
		if (uri.equals(ContactsContract.Data.CONTENT_URI)) {
			// Stores a copy, so later changes the caller makes to its own `ContentValues` cannot
			// alter the stored row.
			data.add(new ContentValues(values));
			return ContentUris.withAppendedId(uri, data.size());
		}
		throw new UnsupportedOperationException(uri.toString());
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Selection, its arguments and the sort order are not applied: every phone row comes back,
		// in insertion order.
		if (!uri.equals(Phone.CONTENT_URI)) {
			throw new UnsupportedOperationException(uri.toString());
		}
		// `projection` must be non-null, since its length sizes each output row.
		MatrixCursor cursor = new MatrixCursor(projection);
		for (ContentValues row : data) {
			if (!Phone.CONTENT_ITEM_TYPE.equals(row.getAsString(ContactsContract.Data.MIMETYPE))) {
				continue;
			}
			Object[] out = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				// A display name column is resolved through the raw contact's name row. Every
				// other column is read straight off the phone row and is null when that row lacks
				// it. For example, after `add(r, "Ann", "555")` a projection of `{DISPLAY_NAME,
				// NUMBER}` yields `{"Ann", "555"}`.
				out[i] = Phone.DISPLAY_NAME.equals(projection[i]) ? nameOf(row.getAsLong(ContactsContract.Data.RAW_CONTACT_ID))
						: row.get(projection[i]);
			}
			cursor.addRow(out);
		}
		return cursor;
	}

	/**
	 * Scans the rows in order, so the first name row with this raw id wins. It returns null when
	 * the contact has no name row.
	 */
	private String nameOf(long rawId) {
		for (ContentValues row : data) {
			if (StructuredName.CONTENT_ITEM_TYPE.equals(row.getAsString(ContactsContract.Data.MIMETYPE))
					&& row.getAsLong(ContactsContract.Data.RAW_CONTACT_ID) == rawId) {
				return row.getAsString(StructuredName.DISPLAY_NAME);
			}
		}
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
