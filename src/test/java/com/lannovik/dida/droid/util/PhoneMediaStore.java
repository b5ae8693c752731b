/*
 * Keeps image, thumbnail and video rows in an in-memory SQLite database and serves them through
 * ContentProvider calls under the media authority. Code that queries or opens media URIs therefore
 * gets real rows and files back. Every call maps its URI to a table with table(). When the URI
 * ends in a row id, withId adds an _id condition to the caller's selection. install() must run
 * before a test inserts or queries anything: it closes the previous instance's database and
 * registers a new, empty one. openFile looks up the row's _data path and opens that file.
 */
package com.lannovik.dida.droid.util;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Stand-in for the phone's media store (the host's "media" provider, which Robolectric lacks): image
 * rows, their thumbnail rows and video rows in SQLite, queried and opened as the system provider serves
 * them. Tests put pictures and videos in through the ContentResolver as a phone's gallery holds them.
 */
public class PhoneMediaStore extends ContentProvider {

	/**
	 * The last provider registered. It is static so that the next install() can reach it across
	 * tests and close its database.
	 */
	private static PhoneMediaStore current;
	private SQLiteDatabase db;

	/** Registers an empty media store with the host for this test (the last test's one is closed). */
	public static void install() {
		if (current != null) {
			current.db.close();
		}
		current = Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		// A null path gives an in-memory database, so each install starts empty and nothing is
		// kept once it is closed.
		db = SQLiteDatabase.create(null);
		// The column names match MediaStore's constants, so rows inserted with
		// MediaStore.Images.Media keys land in the matching columns.
		db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
				+ " mime_type TEXT, date_added INTEGER, width INTEGER, height INTEGER)");
		db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, image_id INTEGER,"
				+ " kind INTEGER, width INTEGER, height INTEGER)");
		db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, _data TEXT, duration INTEGER,"
				+ " date_modified INTEGER, _display_name TEXT, mime_type TEXT, _size INTEGER, resolution TEXT)");
		return true;
	}

	/** content://media/external/images/media[/id], .../images/thumbnails[/id] or .../video/media[/id] */
	private static String table(Uri uri) {
		List<String> p = uri.getPathSegments();
		if (p.size() >= 3 && "video".equals(p.get(1)) && "media".equals(p.get(2))) {
			return "video";
		}
		if (p.size() >= 3 && "images".equals(p.get(1))) {
			if ("media".equals(p.get(2))) {
				return "images";
			}
			if ("thumbnails".equals(p.get(2))) {
				return "thumbnails";
			}
		}
		// Any other URI, such as an audio one, throws here instead of reaching a table.
		throw new IllegalArgumentException("unknown media uri " + uri);
	}

	private static String withId(Uri uri, String selection) {
		// Collection URIs have three segments and keep the caller's selection. For
		// .../images/media/7 with selection "mime_type=?", the result is "(mime_type=?) AND
		// _id=7". The parentheses stop an OR inside the caller's selection from escaping the id
		// condition.
		if (uri.getPathSegments().size() < 4) {
			return selection;
		}
		String byId = "_id=" + ContentUris.parseId(uri);
		return selection == null ? byId : "(" + selection + ") AND " + byId;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(table(uri), projection, withId(uri, selection), selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The new AUTOINCREMENT _id is appended to the collection URI the caller passed, so the
		// first insert into .../images/media returns .../images/media/1.
		long id = db.insert(table(uri), null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, withId(uri, selection), selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), withId(uri, selection), selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		String table = table(uri);
		// Thumbnail URIs resolve to a table but get no type, so the result is null.
		return "images".equals(table) ? "image/jpeg" : "video".equals(table) ? "video/mp4" : null;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The lookup goes through query, and so through withId: an item URI reads only its own
		// row, and the first row returned supplies the path.
		try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
			if (c == null || !c.moveToFirst()) {
				throw new FileNotFoundException(uri.toString());
			}
			// The mode argument is ignored, and the file is always opened read-only. _data must
			// hold the path of an existing file; otherwise open throws FileNotFoundException. The
			// descriptor stays valid after try-with-resources closes the cursor.
			return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
		}
	}
}
