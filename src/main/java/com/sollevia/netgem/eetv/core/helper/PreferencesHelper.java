/*
 * Persists app settings in one private SharedPreferences file. Box objects and lists are stored as
 * Gson JSON strings, and everything else as plain strings, booleans, ints or string sets. The full
 * box setup moves between the file and the BoxManager singleton: saveBoxConfigs writes the
 * singleton's active box and list, and LoadLastBoxConfigs reads them back into it. A separate
 * snapshot of one box is kept under its own key for remembering the last paired box. Every write
 * uses apply(), which updates the in-memory copy at once and writes to disk in the background.
 */
package com.sollevia.netgem.eetv.core.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.model.Box;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PreferencesHelper {

    /**
     * Every method opens this same file in MODE_PRIVATE, so all keys here, including box IDs used
     * as keys, share one namespace.
     */
    public static final String PREFS_FILE = "netgem.prefs";
    public static final String PREFS_SET_NAME_POPUP_SHOWED = "PREFS_SET_NAME_POPUP_SHOWED";
    /**
     * Holds only a box ID string, while PREFS_REMEMBER_LAST_PAIRED_BOX holds a whole Box as JSON.
     */
    public static final String PREFS_LAST_PAIRED_BOX = "PREFS_LAST_PAIRED_BOX";
    public static final String PREFS_REMEMBER_LAST_PAIRED_BOX = "PREFS_REMEMBER_LAST_PAIRED_BOX";
    public static final String PREFS_UNDEFINED_BOX = "PREFS_UNDEFINED_BOX";

    public static final String PREFS_BOX_CONFIG = "PREFS_BOX_CONFIG";
    public static final String PREFS_ACTIVE_BOX = "PREFS_ACTIVE_BOX";
    public static final String PREFS_BOXES_LIST = "PREFS_BOXES_LIST";

    public static final String PREFS_CHANNEL_FAVORITES = "PREFS_CHANNEL_FAVORITES";
    public static final String PREFS_USE_BOX_API = "PREFS_USE_BOX_API";
    public static final String PREFS_USE_LOCALMEDIA_FILTER = "PREFS_USE_LOCALMEDIA_FILTER";
    public static final String PREFS_USE_LOCALMEDIA_SORTTYPE = "PREFS_USE_LOCALMEDIA_SORTTYPE";

    /**
     * Does nothing when either the context or the singleton is null. Both keys go through one
     * editor, so they are applied together.
     */
    public static void saveBoxConfigs(Context ctx) {

        BoxManager boxManager = BoxManager.getInstance();

        if (boxManager != null && ctx != null) {
            SharedPreferences pref = ctx.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            Editor persistentStorageEditor = pref.edit();

            // Gson turns a null active box into the text "null", which fromJson later reads back
            // as null.
            persistentStorageEditor.putString(PREFS_ACTIVE_BOX, new Gson().toJson(boxManager.getActiveBox(), Box.class));
            // The TypeToken keeps the List<Box> element type, which a plain class literal would
            // lose to erasure.
            persistentStorageEditor.putString(PREFS_BOXES_LIST, new Gson().toJson(boxManager.getListBox(), new TypeToken<List<Box>>() {
            }.getType()));

            persistentStorageEditor.apply();
        }
    }

    /**
     * Replaces the singleton's list and active box with the stored values. The list is never null
     * afterwards, but the active box may be.
     */
    public static void LoadLastBoxConfigs(Context ctx) {

        BoxManager boxManager = BoxManager.getInstance();

        SharedPreferences pref = ctx.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

        String savedBoxList = pref.getString(PREFS_BOXES_LIST, null);
        List<Box> restorebox = null;
        Gson gson = new Gson();

        // Gson's fromJson returns null for a null string, so a missing key gives a null active box
        // rather than an exception.
        Box saveActiveBox = gson.fromJson(pref.getString(PREFS_ACTIVE_BOX, null), Box.class);

        // TextUtils.isEmpty treats both an absent key (null) and "" as nothing stored.
        if (!TextUtils.isEmpty(savedBoxList)) {
            restorebox = gson.fromJson(savedBoxList, new TypeToken<List<Box>>() {
            }.getType());
        }

        // Guarantees setListBox gets a list; a stored "null" or an empty value becomes an empty
        // ArrayList.
        if (restorebox == null) {
            restorebox = new ArrayList<Box>();
        }

        boxManager.setListBox(restorebox);
        boxManager.setActiveBox(saveActiveBox);
    }

    /**
     * Reads the same list as LoadLastBoxConfigs without touching BoxManager. It returns null, not
     * an empty list, when nothing is stored.
     */
    public static List<Box> getPairedBoxes(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String savedBoxList = pref.getString(PREFS_BOXES_LIST, null);
        List<Box> restorebox = null;
        Gson gson = new Gson();

        if (!TextUtils.isEmpty(savedBoxList)) {
            restorebox = gson.fromJson(savedBoxList, new TypeToken<List<Box>>() {
            }.getType());
        }

        return restorebox;
    }

    /**
     * Returns false for any key that was never written.
     */
    public static boolean isPrivateNamePopUpShowed(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return pref.getBoolean(key, false);
    }

    /**
     * The value is written under the constant PREFS_SET_NAME_POPUP_SHOWED.
     * isPrivateNamePopUpShowed therefore sees it only when given that same constant as its key.
     */
    public static void setPrivateNamePopUpState(Context context, String key, boolean showedState) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        pref.edit().putBoolean(PREFS_SET_NAME_POPUP_SHOWED, showedState).apply();
    }

    /**
     * Box names are stored with the box ID itself as the key. An ID equal to one of the constants
     * above would share its entry.
     */
    public static String getBoxNameFromId(Context ctx, String ID) {
        SharedPreferences pref = ctx.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return pref.getString(ID, null);
    }

    public static void updateBoxNameForId(Context context, String Id, String name) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putString(Id, name).apply();
    }

    public static String getLastPairedBox(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return pref.getString(PREFS_LAST_PAIRED_BOX, null);
    }

    public static void updateLastPairedBox(Context context, String id) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        pref.edit().putString(PREFS_LAST_PAIRED_BOX, id).apply();
    }

    public static String getUndefinedBoxName(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return pref.getString(PREFS_UNDEFINED_BOX, null);
    }

    public static void setUndefinedBoxName(Context context, String name) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        pref.edit().putString(PREFS_UNDEFINED_BOX, name).apply();
    }

    /**
     * Takes a JSON snapshot of the singleton's active box. When no box is active, nothing is
     * written, so any earlier snapshot stays.
     */
    public static void rememberLastPairedBox(Context context) {
        BoxManager boxManager = BoxManager.getInstance();

        Box activeBox = boxManager.getActiveBox();

        if (activeBox != null) {
            SharedPreferences pref = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            Editor persistentStorageEditor = pref.edit();

            persistentStorageEditor.putString(PREFS_REMEMBER_LAST_PAIRED_BOX, new Gson().toJson(activeBox, Box.class)).apply();
        }
    }

    /**
     * Returns null when no snapshot was taken or it was removed by clearLastPairedBox.
     */
    public static Box getLastPairedBoxData(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String lastBox = pref.getString(PREFS_REMEMBER_LAST_PAIRED_BOX, null);
        Box restorebox = null;
        Gson gson = new Gson();

        if (!TextUtils.isEmpty(lastBox)) {
            restorebox = gson.fromJson(lastBox, new TypeToken<Box>() {
            }.getType());
        }

        return restorebox;
    }

    public static void clearLastPairedBox(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        pref.edit().remove(PREFS_REMEMBER_LAST_PAIRED_BOX).apply();
    }

    /**
     * A null set passed to putStringSet removes the key, and getChannelFavorites then returns
     * null.
     */
    public static void setChannelFavorites(Context context, Set<String> favList) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        pref.edit().putStringSet(PREFS_CHANNEL_FAVORITES, favList).apply();
    }

    /**
     * Under the Android SharedPreferences contract, the returned set must not be modified in
     * place; pass a new set to setChannelFavorites instead.
     */
    public static Set<String> getChannelFavorites(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return pref.getStringSet(PREFS_CHANNEL_FAVORITES, null);
    }

    public static void setUseBoxApi(Context context, boolean shouldUseBoxApi) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        pref.edit().putBoolean(PREFS_USE_BOX_API, shouldUseBoxApi).apply();
    }

    /**
     * Defaults to true until setUseBoxApi has stored a value.
     */
    public static boolean shouldUseBoxApi(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return pref.getBoolean(PREFS_USE_BOX_API, true);
    }

    public static void setLocalContentCurrentFilter(Context context, int filterInt) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        pref.edit().putInt(PREFS_USE_LOCALMEDIA_FILTER, filterInt).apply();
    }

    /**
     * Defaults to 0 when no filter has been stored.
     */
    public static int getLocalContentCurrentFilter(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return pref.getInt(PREFS_USE_LOCALMEDIA_FILTER, 0);
    }

    public static void setLocalContentCurrentSortType(Context context, int sortTypeInt) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        pref.edit().putInt(PREFS_USE_LOCALMEDIA_SORTTYPE, sortTypeInt).apply();
    }

    /**
     * Defaults to 0 when no sort type has been stored.
     */
    public static int getLocalContentCurrentSortType(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return pref.getInt(PREFS_USE_LOCALMEDIA_SORTTYPE, 0);
    }

}
