/*
 * Stand-in for the device's media provider (authority "media"), which Robolectric, the host here,
 * does not have. It indexes the picture files under external storage as the device's media scanner
 * would (_id, _data, and orientation from the picture's EXIF, 0 when none), and the internal volume's
 * under the system's media folder, in SQLite. It answers queries on a volume's image table, and on one
 * image by its id, with the caller's own projection, selection and arguments. Nothing else.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaProvider extends ContentProvider {
	private static final String[] PICTURES = {".png", ".jpg", ".jpeg", ".bmp", ".gif", ".webp"};
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		scan("external", Environment.getExternalStorageDirectory());
		scan("internal", new File(Environment.getRootDirectory(), "media"));
		return true;
	}

	private void scan(String volume, File folder) {
		db.execSQL("CREATE TABLE " + volume + " (_id INTEGER PRIMARY KEY, _data TEXT, orientation INTEGER)");
		List<File> files = new ArrayList<>();
		collect(folder, files);
		Collections.sort(files);
		for (File file : files) {
			ContentValues values = new ContentValues();
			values.put("_data", file.getAbsolutePath());
			values.put("orientation", orientation(file));
			db.insert(volume, null, values);
		}
	}

	private static void collect(File folder, List<File> files) {
		File[] entries = folder.listFiles();
		if (entries == null) {
			return;
		}
		for (File entry : entries) {
			if (entry.isDirectory()) {
				collect(entry, files);
			} else {
				for (String extension : PICTURES) {
					if (entry.getName().toLowerCase().endsWith(extension)) {
						files.add(entry);
					}
				}
			}
		}
	}

	private static int orientation(File file) {
		try {
			switch (new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/** content://media/VOLUME/images/media, or .../media/ID for one image. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		if (path.size() > 3) {
			selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {path.get(3)});
		}
		return db.query(path.get(0), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		// This stub always gives null, unlike the device's provider, which gives the MIME type of
		// an image or image table.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// This stub throws, unlike the device's provider, which inserts into its index.
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
