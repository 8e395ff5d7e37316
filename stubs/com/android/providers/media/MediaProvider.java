// Stand-in for Android's media provider (authority "media"), which Robolectric lacks: one SQLite
// table of images that the host fills with rows for image files it wrote, and queries with the
// caller's projection, selection, arguments and sort order (which may end in "LIMIT a,b").
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

public class MediaProvider extends ContentProvider
{
	private SQLiteDatabase db;

	@Override
	public boolean onCreate()
	{
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, "
			+ "bucket_id INTEGER, bucket_display_name TEXT, date_added INTEGER)");
		return true;
	}

	/**
	 * The uri is ignored and every call uses the one images table, unlike the platform provider,
	 * which dispatches on the uri.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// The selection is wrapped in parentheses as the platform's provider does, so callers may
		// close them to append their own clauses.
		String sql = "SELECT " + (projection != null ? TextUtils.join(", ", projection) : "*") + " FROM images"
			+ (selection != null ? " WHERE (" + selection + ")" : "")
			+ (sortOrder != null ? " ORDER BY " + sortOrder : "");
		return db.rawQuery(sql, selectionArgs);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return ContentUris.withAppendedId(uri, db.insert("images", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return db.update("images", values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return db.delete("images", selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri)
	{
		return "vnd.android.cursor.dir/image";
	}
}
