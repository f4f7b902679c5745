package com.sollevia.netgem.eetv.player;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;



/** The device's media store as a device holds it: rows inserted through the content resolver, newest first. */
public class FakeMediaStore extends ContentProvider {
    private final Map<Uri, List<ContentValues>> mRows = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> rows = new ArrayList<>(mRows.containsKey(uri) ? mRows.get(uri) : new ArrayList<ContentValues>());
        rows.sort((a, b) -> Long.compare(b.getAsLong(MediaStore.MediaColumns.DATE_TAKEN), a.getAsLong(MediaStore.MediaColumns.DATE_TAKEN)));
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!mRows.containsKey(uri)) {
            mRows.put(uri, new ArrayList<ContentValues>());
        }
        mRows.get(uri).add(values);
        return ContentUris.withAppendedId(uri, mRows.get(uri).size());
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
