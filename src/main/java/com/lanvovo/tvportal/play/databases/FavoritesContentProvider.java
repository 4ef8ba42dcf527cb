/*
 * Serves the favourites table of a version-1 SQLite database through a ContentProvider. Query and
 * insert go to that one table whatever URI is passed, while getType, delete and update return null
 * or 0 without touching the database. The helper is built in onCreate, and it opens or creates the
 * database only on the first query or insert.
 */
package com.lanvovo.tvportal.play.databases;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/** The favourite movies and TV shows. Favourites are only added and read. */
public class FavoritesContentProvider extends ContentProvider {
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.lanvovo.tvportal.play.favorites/favorites");
    public static final String DATABASE_NAME = "favorites.db";
    private static final String TABLE = "favorites";
    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // Version 1 with an empty onUpgrade means that raising the version number would leave the
        // existing table unchanged.
        mHelper = new SQLiteOpenHelper(getContext(), DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // AUTOINCREMENT gives every inserted row a new _id that is never reused, even
                // after rows are removed.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " title TEXT, link TEXT, type TEXT, image TEXT, rating TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // The URI is ignored, and the selection and its arguments pass straight to SQLite, with no
        // grouping and no having clause.
        return mHelper.getReadableDatabase()
                .query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and that
        // number becomes the last segment of the returned URI.
        return ContentUris.withAppendedId(CONTENT_URI,
                mHelper.getWritableDatabase().insert(TABLE, null, values));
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
