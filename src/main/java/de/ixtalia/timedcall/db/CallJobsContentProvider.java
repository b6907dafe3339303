/*
 * Maps each content provider call onto the call jobs table of MySQLiteOpenHelper; the uri argument
 * is never read, so selection alone picks the rows and getType gives the directory type for any
 * uri.
 */
package de.ixtalia.timedcall.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Gives access to the call jobs table. Every change notifies CONTENT_URI, so observers reload.
 */
public class CallJobsContentProvider extends ContentProvider {

    private static final String AUTHORITY = "de.ixtalia.timedcall.provider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
            + MySQLiteOpenHelper.TABLE_CALLJOBS);

    private static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.de.ixtalia.timedcall.calljobs";

    private MySQLiteOpenHelper database;

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is opened on the first getReadableDatabase or
        // getWritableDatabase call.
        database = new MySQLiteOpenHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // No group by or having; the caller owns the returned cursor and must close it.
        return database.getReadableDatabase().query(MySQLiteOpenHelper.TABLE_CALLJOBS, projection,
                selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return CONTENT_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = database.getWritableDatabase().insert(MySQLiteOpenHelper.TABLE_CALLJOBS, null,
                values);
        notifyChange();
        // The returned uri ends in the new row id, e.g. id 7 gives CONTENT_URI/7.
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = database.getWritableDatabase().delete(MySQLiteOpenHelper.TABLE_CALLJOBS,
                selection, selectionArgs);
        // Notifies even when no row matched.
        notifyChange();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = database.getWritableDatabase().update(MySQLiteOpenHelper.TABLE_CALLJOBS, values,
                selection, selectionArgs);
        notifyChange();
        return count;
    }

    private void notifyChange() {
        // A null observer means every registered observer hears of the change.
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
    }
}
