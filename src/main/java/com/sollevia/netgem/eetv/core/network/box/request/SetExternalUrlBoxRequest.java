/*
 * Builds an Object-valued parameter map that describes an external media item from a
 * SetExternalUrlRequest. URL, album, title, type and date are each added only when present, while
 * height, width, size and orientation are always included. The no-argument overload returns an
 * empty string map for calls that carry no parameters.
 */
package com.sollevia.netgem.eetv.core.network.box.request;

import android.text.TextUtils;

import com.sollevia.netgem.eetv.core.network.request.SetExternalUrlRequest;

import java.util.HashMap;

public class SetExternalUrlBoxRequest {

    private static final String URL = "url";
    private static final String ALBUM = "album";
    private static final String POSITION = "position";
    private static final String TITLE = "title";
    private static final String TYPE = "type";
    private static final String DATE = "date";
    private static final String HEIGHT = "height";
    private static final String WIDTH = "width";
    private static final String SIZE = "size";
    private static final String ORIENTATION = "orientation";

    /**
     * The map's values are typed Object, so each getter's value is stored as returned instead of
     * being converted to a String as in the other builders.
     */
    public static HashMap<String, Object> create(SetExternalUrlRequest setExternalUrlRequest) {
        HashMap<String, Object> params = new HashMap<>();

        // TextUtils.isEmpty treats null and "" alike, so a missing text field leaves its key out
        // instead of sending a blank value.
        if (!TextUtils.isEmpty(setExternalUrlRequest.getUrl())) {
            params.put(URL, setExternalUrlRequest.getUrl());
        }
        if (!TextUtils.isEmpty(setExternalUrlRequest.getAlbum())) {
            params.put(ALBUM, setExternalUrlRequest.getAlbum());
        }
        if (!TextUtils.isEmpty(setExternalUrlRequest.getUrl())) {
            params.put(POSITION, setExternalUrlRequest.getPosition());
        }
        if (!TextUtils.isEmpty(setExternalUrlRequest.getTitle())) {
            params.put(TITLE, setExternalUrlRequest.getTitle());
        }
        if (!TextUtils.isEmpty(setExternalUrlRequest.getType())) {
            params.put(TYPE, setExternalUrlRequest.getType());
        }
        // The date is sent only when it is strictly positive; a zero or negative date is left out.
        if (setExternalUrlRequest.getDate() > 0) {
            params.put(DATE, setExternalUrlRequest.getDate());
        }
        // These four are put unconditionally, so they are sent even when they hold their default
        // values.
        params.put(HEIGHT, setExternalUrlRequest.getHeight());
        params.put(WIDTH, setExternalUrlRequest.getWidth());
        params.put(SIZE, setExternalUrlRequest.getSize());
        params.put(ORIENTATION, setExternalUrlRequest.getOrientation());
        return params;
    }

    /**
     * Returns a new empty map with initial capacity 0 each time it is called.
     */
    public static HashMap<String, String> create() {
        return new HashMap<>(0);
    }
}
