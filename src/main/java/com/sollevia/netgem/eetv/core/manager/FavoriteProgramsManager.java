/*
 * Holds favorite programs and their IDs in two in-memory collections, each stored as JSON under
 * its own key in one SharedPreferences file. add stores the program and ID, saves both, and starts
 * icon saving through ImageLoaderHelper, whose success callback records the local path and saves
 * the list again. remove deletes the local icon, drops the entry from both collections and saves.
 * Reads reload a collection from storage whenever it is null or empty. getFavoritePrograms sorts
 * the shared list in place so unwatched or part-watched recordings and replays come first.
 */
package com.sollevia.netgem.eetv.core.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollevia.netgem.eetv.core.helper.ImageLoaderHelper;
import com.sollevia.netgem.eetv.core.model.FavoriteProgram;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.Recording;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public enum FavoriteProgramsManager {
    INSTANCE;

    private static final String PREF_FAVORITE_PROGRAMS_KEY = "PREF_FAVORITE_PROGRAMS_KEY";
    private static final String PREF_FAVORITE_ID_KEY = "PREF_FAVORITE_ID_KEY";
    private static final String PREF_FILENAME = "FavoriteProgrammes.dat";

    private Gson mGson = new Gson();
    /**
     * Starts empty, so the constructor's ensureData loads any stored favorites and IDs.
     */
    private volatile List<FavoriteProgram> mFavoritePrograms = new ArrayList<>();
    private volatile Set<String> mFavoriteProgramIDs = new HashSet<>();

    FavoriteProgramsManager() {
        ensureData();
    }

    public void add(final Context context, final FavoriteProgram favoriteProgram, String favoriteProgramId, List<Program> nextOccurences) {
        // Next occurrences are set only when the list has entries; null or empty leaves the
        // favorite as it was.
        if (nextOccurences != null && nextOccurences.size() > 0) {
            favoriteProgram.setNextOccurrences(nextOccurences);
        }
        // The success callback saves the whole list again, so the icon path reaches storage
        // whether it runs before or after the add below; on error the favorite stays stored
        // without a local icon.
        ImageLoaderHelper.saveIconInLocalAndUpdateProgramWithIconLocalPath(context, favoriteProgram.getProgram(), new OnImageSaved() {
            @Override
            public void success(String iconLocalPath) {
                favoriteProgram.getProgram().setLocalStoragePathIcon(iconLocalPath);
                saveFavoritePrograms();
            }

            @Override
            public void error(Exception exception) {
                Log.e(getClass().getSimpleName(), "Favorite program is saved but its icon cannot be saved in local " + favoriteProgram.getProgram() + " " + exception);
            }
        });
        // The list accepts duplicates, so adding the same favorite twice stores it twice, while
        // the ID set keeps a single entry.
        mFavoritePrograms.add(favoriteProgram);
        saveFavoritePrograms();
        mFavoriteProgramIDs.add(favoriteProgramId);
        saveFavoriteIds();
    }

    public void remove(FavoriteProgram favoriteProgram, String favoriteProgramId) {
        // The local icon is deleted before the lookups, even if the favorite turns out not to be
        // in either collection.
        String localStoragePathIcon = favoriteProgram.getProgram().getLocalStoragePathIcon();
        if (localStoragePathIcon != null) {
            ImageLoaderHelper.removeLocalFavoriteIcon(localStoragePathIcon);
        }
        boolean isIdFavoriteProgramRemoved = mFavoriteProgramIDs.remove(favoriteProgramId);
        // List.remove matches by equals and removes only the first match.
        boolean isFavoriteProgramRemoved = mFavoritePrograms.remove(favoriteProgram);

        // A miss in either collection is only logged; both collections are still saved.
        if (!isIdFavoriteProgramRemoved || !isFavoriteProgramRemoved) {
            Log.e(getClass().getSimpleName(), "A problem occurred in removing of current favorite " + favoriteProgram + " with favoriteProgramId " + favoriteProgramId + " : isIdFavoriteProgramRemoved is " + isIdFavoriteProgramRemoved + " and isFavoriteProgramRemoved is " + isFavoriteProgramRemoved);
        }
        save();
    }

    public boolean isFavoriteProgramOrSerie(String favoriteProgramId) {
        ensureData();
        for (String currentId : mFavoriteProgramIDs) {
            // An ID stored as "abc//42" matches a query of "42" through this suffix check, and a
            // stored "42" matches through contains below.
            if (currentId.endsWith("//" + favoriteProgramId)) {
                return true;
            }
        }
        return mFavoriteProgramIDs.contains(favoriteProgramId);
    }

    public List<FavoriteProgram> getFavoritePrograms() {
        ensureData();
        // Sorts and returns the internal list itself, so callers see and can change the stored
        // favorites.
        sortProgramsByUnwatchedOrPartiallyWatchedFirst(mFavoritePrograms);
        return mFavoritePrograms;
    }

    private void ensureData() {
        if (mFavoritePrograms == null || mFavoritePrograms.isEmpty()) {
            String favoriteString = getPreferences().getString(PREF_FAVORITE_PROGRAMS_KEY, null);

            if (!TextUtils.isEmpty(favoriteString)) {
                mFavoritePrograms = mGson.fromJson(favoriteString, new TypeToken<List<FavoriteProgram>>() {
                }.getType());
            }
        }
        if (mFavoriteProgramIDs == null || mFavoriteProgramIDs.isEmpty()) {
            String favoriteKeyString = getPreferences().getString(PREF_FAVORITE_ID_KEY, null);

            if (!TextUtils.isEmpty(favoriteKeyString)) {
                mFavoriteProgramIDs = mGson.fromJson(favoriteKeyString, new TypeToken<Set<String>>() {
                }.getType());
            }
        }
    }

    public List<FavoriteProgram> getFavoriteProgramsWithDescriptionTypeFilledForRecordingOrReplayFavorites() {
        List<FavoriteProgram> favoritePrograms = getFavoritePrograms();
        int size = favoritePrograms.size();
        for (int i = 0; i < size; i++) {
            FavoriteProgram currentFavoriteProgram = favoritePrograms.get(i);
            // Updates each favorite in place, so the change also applies to the shared internal
            // list.
            currentFavoriteProgram.updateDescriptionTypeWithRecordingAndReplayInfo();
        }
        return favoritePrograms;
    }


    private void sortProgramsByUnwatchedOrPartiallyWatchedFirst(List<FavoriteProgram> favouritePrograms) {
        // Favorites whose recording or replay is UNWATCHED or PART_WATCHED sort before the rest,
        // and ties return 0; Collections.sort is stable, so ties keep their order. A missing
        // recording or replay (the exception) counts as not unwatched. If only the second lookup
        // fails and the first was unwatched, the result is -1. If the first lookup fails, the
        // second is retried: 1 when it is unwatched or part-watched, otherwise 0.
        Collections.sort(favouritePrograms, new Comparator<FavoriteProgram>() {
            @Override
            public int compare(FavoriteProgram favoriteProgram1, FavoriteProgram favoriteProgram2) {

                Recording.WatchedState firstProgramWatchedState = null;
                try {
                    firstProgramWatchedState = favoriteProgram1.prepareRecordingAnReplayFilterByWatching().getWatchedState();
                    Recording.WatchedState secondProgramWatchedState = favoriteProgram2.prepareRecordingAnReplayFilterByWatching().getWatchedState();
                    if (firstProgramWatchedState == Recording.WatchedState.UNWATCHED || firstProgramWatchedState == Recording.WatchedState.PART_WATCHED) {
                        if (secondProgramWatchedState == Recording.WatchedState.UNWATCHED || secondProgramWatchedState == Recording.WatchedState.PART_WATCHED) {
                            return 0;
                        }
                        return -1;
                    } else if (secondProgramWatchedState == Recording.WatchedState.UNWATCHED || secondProgramWatchedState == Recording.WatchedState.PART_WATCHED) {
                        return 1;
                    }
                } catch (FavoriteProgram.NotFavoriteRecordingOrReplayFoundException e) {
                    if (firstProgramWatchedState == Recording.WatchedState.UNWATCHED || firstProgramWatchedState == Recording.WatchedState.PART_WATCHED) {
                        return -1;
                    }
                    try {
                        Recording.WatchedState secondProgramWatchedState = favoriteProgram2.prepareRecordingAnReplayFilterByWatching().getWatchedState();
                        if (secondProgramWatchedState == Recording.WatchedState.UNWATCHED) {
                            return 1;
                        } else if (secondProgramWatchedState == Recording.WatchedState.PART_WATCHED) {
                            return 1;
                        }
                    } catch (FavoriteProgram.NotFavoriteRecordingOrReplayFoundException e1) {
                        return 0;
                    }
                }
                return 0;
            }
        });
    }

    @NonNull
    public static FavoriteProgram.SavedProgramsInfo updateRecordingReplaAndStartTimeInfosBeforeFilterFavorites(final List<FavoriteProgram> favoriteProgramsFromLocal) {
        FavoriteProgram.SavedProgramsInfo recordingReplayFavoriteInfosFromLocal = new FavoriteProgram.SavedProgramsInfo();
        int size = favoriteProgramsFromLocal.size();
        for (int i = 0; i < size; i++) {
            FavoriteProgram currentFavoriteProgram = favoriteProgramsFromLocal.get(i);
            currentFavoriteProgram.updateDescriptionTypeWithRecordingAndReplayInfo();
            currentFavoriteProgram.updateProgramWithDateOfNextOccurrence();
            try {
                FavoriteProgram.FavoriteRecording recordingOrReplay = currentFavoriteProgram.prepareRecordingAnReplayFilterByWatching();
                recordingReplayFavoriteInfosFromLocal.addRecordingOrReplay(recordingOrReplay);
            } catch (FavoriteProgram.NotFavoriteRecordingOrReplayFoundException e) {
                e.printStackTrace();
            }
        }
        if (recordingReplayFavoriteInfosFromLocal.hasRecordingsOrReplaysFavorite()) {
            recordingReplayFavoriteInfosFromLocal.filterRecordingAndReplaysByWatchingState();
        }
        return recordingReplayFavoriteInfosFromLocal;
    }


    private void saveFavoritePrograms() {
        // Rewrites the whole list under its key on every call.
        getPreferences().edit().putString(PREF_FAVORITE_PROGRAMS_KEY, mGson.toJson(mFavoritePrograms, new TypeToken<List<FavoriteProgram>>() {
        }.getType())).apply();
    }

    private void saveFavoriteIds() {
        getPreferences().edit().putString(PREF_FAVORITE_ID_KEY, mGson.toJson(mFavoriteProgramIDs, new TypeToken<Set<String>>() {
        }.getType())).apply();
    }

    private void save() {
        // Writes the ID set first, then the program list, each under its own key.
        saveFavoriteIds();
        saveFavoritePrograms();
    }

    private SharedPreferences getPreferences() {
        return CoreManager.getInstance().getApplicationContext().getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
    }

    /**
     * Callback passed to ImageLoaderHelper by add: success gets the saved icon's local path, error
     * gets the failure.
     */
    public interface OnImageSaved {
        void success(String iconLocalPath);

        void error(Exception e);
    }
}
