/*
 * Reads images and videos from the device media store into LocalMedia lists, labelling each one by
 * how recent it is with the caller's translated words for today and this month. getImages and
 * getVideos each query the store newest first, skip rows whose path yields no file and folder
 * name, and return an empty list on any exception. getImagesAndVideos joins the two lists and
 * re-sorts them. The row count of the latest query of each kind stays in static counters until
 * resetNumbers clears it.
 */
package com.sollevia.netgem.eetv.core.util;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.sollevia.netgem.eetv.core.log.CoreLogger;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.model.LocalMedia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class LocalMediaUtils {
    /**
     * Each is set to the cursor row count of the latest query of its kind, before any row is
     * skipped, so it can exceed the size of the returned list; all callers share it.
     */
    private static int nbVideos = 0;
    private static int nbPhotos = 0;

    public static ArrayList<LocalMedia> getLocalMedias(int filterInt, String today, String thisMonth) {
        ArrayList<LocalMedia> medias;
        // Filter 1 gives images only, 2 gives videos only, and any other value, 0 or negative
        // included, gives both kinds merged.
        switch (filterInt) {
            case 1:
                medias = getImages(today, thisMonth);
                break;
            case 2:
                medias = getVideos(today, thisMonth);
                break;
            default:
                medias = getImagesAndVideos(today, thisMonth);
                break;
        }
        return medias;
    }

    /**
     * get images and videos, sorted
     *
     * @param today     translated value of "today"
     * @param thisMonth translated value of "this Month"
     * @return ArrayList<LocalMedia>
     */
    public static ArrayList<LocalMedia> getImagesAndVideos(String today, String thisMonth) {
        // Images come first and videos are appended after them; only this merged path sorts and
        // sets global positions, while the single-kind lists keep the query's newest-first order.
        ArrayList<LocalMedia> medias = getImages(today, thisMonth);
        ArrayList<LocalMedia> mediasVideo = getVideos(today, thisMonth);
        medias.addAll(mediasVideo);
        medias = sort(medias);
        return medias;
    }

    /**
     * sort medias and set their global position
     *
     * @param medias media
     * @return ArrayList<LocalMedia>
     */
    private static ArrayList<LocalMedia> sort(ArrayList<LocalMedia> medias) {
        // Uses LocalMedia's natural ordering, then stores each item's index after sorting as its
        // global position, so positions run from 0 to size-1 in sorted order.
        Collections.sort(medias);
        // set index
        for (int i = 0; i < medias.size(); i++) {
            LocalMedia media = medias.get(i);
            media.setGlobalPosition(i);
        }
        return medias;
    }

    /**
     * find images in the media store
     */
    public static ArrayList<LocalMedia> getImages(String today, String thisMonth) {

        ArrayList<LocalMedia> mediasImages = new ArrayList<>();
        try {

            final String[] projection = {MediaStore.Images.Media.DATA, BaseColumns._ID, MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_TAKEN,
                    MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Images.ImageColumns.WIDTH, MediaStore.Images.ImageColumns.HEIGHT, MediaStore.Images.ImageColumns.SIZE,
                    MediaStore.Images.ImageColumns.ORIENTATION};

            // Sorted by DATE_TAKEN descending, so the newest image is row 0. The cursor is not
            // null-checked here: a null cursor throws at getCount and lands in the catch, which
            // gives an empty list.
            final Cursor mCursor = CoreManager.getInstance().getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, // Which
                    // columns
                    // to
                    // return
                    null,       // Which rows to return (all rows)
                    null,       // Selection arguments (none)
                    // Ordering
                    MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
            nbPhotos = mCursor.getCount();

            for (int i = 0; i < nbPhotos; i++) {
                mCursor.moveToPosition(i);

                // Get the field values
                int columnIndex = mCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String filePath = mCursor.getString(columnIndex);

                columnIndex = mCursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
                String fileName = mCursor.getString(columnIndex);

                columnIndex = mCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
                java.util.Date date = new java.util.Date(mCursor.getLong(columnIndex));

                columnIndex = mCursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE);
                String contentType = mCursor.getString(columnIndex);

                columnIndex = mCursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
                int width = mCursor.getInt(columnIndex);

                columnIndex = mCursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);
                int height = mCursor.getInt(columnIndex);

                columnIndex = mCursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
                long size = mCursor.getLong(columnIndex);

				columnIndex = mCursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
				int orientation = mCursor.getInt(columnIndex);

                // Rows without a path or a display name cannot yield a folder, so they are
                // dropped.
                if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileName)) {
                    continue;
                }


                // Get the name of the folder
                String folderName = null;
                try {
                    // Cuts the path just before the slash that precedes the last occurrence of the
                    // file name, then keeps the text after the last remaining slash. For
                    // /a/Camera/IMG_1.jpg named IMG_1.jpg this gives /a/Camera and then Camera. If
                    // the name is not in the path, lastIndexOf returns -1, the end index becomes
                    // -2 and substring throws, so the row is skipped.
                    folderName = filePath.substring(0, filePath.lastIndexOf(fileName) - 1);
                    folderName = folderName.substring(folderName.lastIndexOf('/') + 1);
                } catch (StringIndexOutOfBoundsException e) {
                    continue;
                }
                // A file directly under the root, such as /IMG_1.jpg, yields an empty folder name
                // and is dropped.
                if (TextUtils.isEmpty(folderName)) {
                    continue;
                }

                String stringDate;
                // The checks run from narrowest to widest, because a date from today also passes
                // the month and year checks. Older dates from this year show the month name, and
                // earlier years show the month with an apostrophe and a two-digit year.
                if (DateUtil.isToday(date)) {
                    stringDate = today;
                } else if (DateUtil.isThisMonth(date)) {
                    stringDate = thisMonth;
                } else if (DateUtil.isThisYear(date)) {
                    stringDate = DateUtil.dateFormatMyTvMonth.format(date);
                } else {
                    stringDate = DateUtil.dateFormatMyTv.format(date);
                }

                // The position argument is the list's current size, which is the index this item
                // takes in the images list. true marks it as an image, where getVideos passes
                // false and an orientation of 0.
                LocalMedia media = new LocalMedia(filePath, fileName, date, stringDate, folderName, contentType, width, height, size, orientation, mediasImages.size(), true);
                mediasImages.add(media);
            }

            mCursor.close();
        } catch (Exception e) {
            // Any failure, a null cursor included, throws away partial results and returns an
            // empty list.
            Log.e("LocalMediaUtils", e.getMessage(), e);
            return new ArrayList<>();
        }

        return mediasImages;

    }

    public static ArrayList<LocalMedia> getVideos(String today, String thisMonth) {
        ArrayList<LocalMedia> mediasVideos;
        try {

            String[] projection = {MediaStore.Video.Media.DATA, BaseColumns._ID, MediaStore.Video.VideoColumns.DISPLAY_NAME, MediaStore.Video.VideoColumns.DATE_TAKEN,
                    MediaStore.Video.VideoColumns.MIME_TYPE, MediaStore.Video.VideoColumns.WIDTH, MediaStore.Video.VideoColumns.HEIGHT, MediaStore.Video.VideoColumns.SIZE};

            // Same query shape as getImages without the orientation column; here a null cursor
            // gives an empty list and leaves nbVideos unchanged.
            Cursor mCursor = CoreManager.getInstance().getApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, // Which
                    // columns
                    // to
                    // return
                    null,       // Which rows to return (all rows)
                    null,       // Selection arguments (none)
                    // Ordering
                    MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC");
            mediasVideos = new ArrayList<>();
            if (mCursor != null) {

                nbVideos = mCursor.getCount();

                for (int i = 0; i < nbVideos; i++) {
                    mCursor.moveToPosition(i);

                    // Get the field values
                    int columnIndex = mCursor.getColumnIndex(MediaStore.Video.Media.DATA);
                    String filePath = mCursor.getString(columnIndex);

                    columnIndex = mCursor.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME);
                    String fileName = mCursor.getString(columnIndex);

                    columnIndex = mCursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_TAKEN);
                    java.util.Date date = new java.util.Date(mCursor.getLong(columnIndex));

                    columnIndex = mCursor.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE);
                    String contentType = mCursor.getString(columnIndex);

                    columnIndex = mCursor.getColumnIndex(MediaStore.Video.VideoColumns.WIDTH);
                    int width = mCursor.getInt(columnIndex);

                    columnIndex = mCursor.getColumnIndex(MediaStore.Video.VideoColumns.HEIGHT);
                    int height = mCursor.getInt(columnIndex);

                    columnIndex = mCursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE);
                    long size = mCursor.getLong(columnIndex);

                    // Only null values are rejected here, not empty strings, and there is no
                    // empty-folder check, so a video directly under the root is kept with an empty
                    // folder name.
                    if (filePath == null || fileName == null) {
                        continue;
                    }
                    // Get the name of the folder
                    String folderName;
                    try {
                        // Same folder derivation as for images; a name not found in the path
                        // throws and the row is skipped.
                        folderName = filePath.substring(0, filePath.lastIndexOf(fileName) - 1);
                        folderName = folderName.substring(folderName.lastIndexOf('/') + 1);
                    } catch (StringIndexOutOfBoundsException e) {
                        continue;
                    }

                    String stringDate;
                    if (DateUtil.isToday(date)) {
                        stringDate = today;
                    } else if (DateUtil.isThisMonth(date)) {
                        stringDate = thisMonth;
                    } else if (DateUtil.isThisYear(date)) {
                        stringDate = DateUtil.dateFormatMyTvMonth.format(date);
                    } else {
                        stringDate = DateUtil.dateFormatMyTv.format(date);
                    }

                    LocalMedia media = new LocalMedia(filePath, fileName, date, stringDate, folderName, contentType, width, height, size, 0, mediasVideos.size(), false);
                    mediasVideos.add(media);
                }
            }

            if (mCursor != null) mCursor.close();
        } catch (Exception e) {
            CoreLogger.error(e);
            return new ArrayList<>();
        }
        return mediasVideos;
    }

    /**
     * Returns the row count of the latest video query, or 0 before any query and after
     * resetNumbers.
     */
    public static int getNbVideos() {
        return nbVideos;
    }

    public static int getNbPhotos() {
        return nbPhotos;
    }

    /**
     * Clears both counters; lists already returned are not affected.
     */
    public static void resetNumbers() {
        nbVideos = 0;
        nbPhotos = 0;
    }
}
