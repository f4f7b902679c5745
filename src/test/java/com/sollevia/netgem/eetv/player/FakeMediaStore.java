/*
 * Acts as a media-store content provider that keeps, in memory, rows inserted through the content
 * resolver. A query returns the rows inserted under the same URI, newest DATE_TAKEN first, with
 * only the requested columns. Deletion and update change nothing and report zero rows.
 */
package com.sollevia.netgem.eetv.player;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** The device's media store as a device holds it: rows inserted through the content resolver. */
public class FakeMediaStore extends ContentProvider {
    /**
     * Parallel lists: index i of mTables is the URI under which row i of mRows was inserted.
     */
    private final List<Uri> mTables = new ArrayList<>();
    private final List<ContentValues> mRows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        List<ContentValues> rows = new ArrayList<>();
        for (int i = 0; i < mRows.size(); i++) {
            // URI equality keeps the images and videos tables apart.
            if (mTables.get(i).equals(uri)) {
                rows.add(mRows.get(i));
            }
        }
        // the app asks for the newest first
        rows.sort(Comparator.comparing((ContentValues row) -> row.getAsLong(MediaStore.MediaColumns.DATE_TAKEN)).reversed());
        for (ContentValues row : rows) {
            MatrixCursor.RowBuilder out = cursor.newRow();
            // A requested column that the row lacks is added as null.
            for (String column : projection) {
                out.add(row.get(column));
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        mTables.add(uri);
        mRows.add(values);
        // Ids count inserts from 1 across every table: the second insert, whichever its table,
        // gets id 2.
        return ContentUris.withAppendedId(uri, mRows.size());
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
