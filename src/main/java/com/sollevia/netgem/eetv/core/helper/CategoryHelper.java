/*
 * Normalizes programme category labels and ranks them for sorting. mapCategory swaps a known
 * source label for its counterpart from the app's string resources, and getCategoryOrder gives a
 * label its sort position in the fixed order list.
 */
package com.sollevia.netgem.eetv.core.helper;

import android.content.Context;
import android.text.TextUtils;

import com.sollevia.netgem.eetv.core.R;
import com.sollevia.netgem.eetv.core.manager.CoreManager;

import java.util.Arrays;
import java.util.List;

public class CategoryHelper {

    /**
     * The list index is the sort rank. Movies is 0, Other is 11, and names not listed also fall to
     * Other's rank. Arrays.asList gives a fixed-size list, so add and remove throw, but set would
     * change the ranking for every caller.
     */
    public static List<String> order = Arrays.asList(
            "Movies",
            "Drama",
            "Entertainment",
            "LifeStyle",
            "Kids",
            "Education",
            "NEWS & FACTUAL",
            "Special Event",
            "Events",
            "Sports",
            "Music",
            "Other");

    /**
     * Compares the input against each localized string in turn and replaces only the first match.
     * A null input becomes other_en, and an input that matches none of the strings is returned
     * unchanged. The magazine label maps to lifestyle_en, not to a magazine string.
     */
    public static String mapCategory(String category) {
        Context context = CoreManager.getInstance().getApplicationContext();
        if (category == null) {
            category = context.getString(R.string.other_en);
        } else if (category.equals(context.getString(R.string.movie_fr))) {
            category = context.getString(R.string.movie_en);
        } else if (category.equals(context.getString(R.string.telefilm_fr))) {
            category = context.getString(R.string.telefilm_en);
        } else if (category.equals(context.getString(R.string.adult_fr))) {
            category = context.getString(R.string.adult_en);
        } else if (category.equals(context.getString(R.string.entertainment_fr))) {
            category = context.getString(R.string.entertainment_en);
        } else if (category.equals(context.getString(R.string.documentary_fr))) {
            category = context.getString(R.string.documentary_en);
        } else if (category.equals(context.getString(R.string.series_fr))) {
            category = context.getString(R.string.series_en);
        } else if (category.equals(context.getString(R.string.news_fr))) {
            category = context.getString(R.string.news_en);
        } else if (category.equals(context.getString(R.string.kids_fr))) {
            category = context.getString(R.string.kids_en);
        } else if (category.equals(context.getString(R.string.magazine_fr))) {
            category = context.getString(R.string.lifestyle_en);
        } else if (category.equals(context.getString(R.string.sport_fr))) {
            category = context.getString(R.string.sport_en);
        } else if (category.equals(context.getString(R.string.music_fr))) {
            category = context.getString(R.string.music_en);
        } else if (category.equals(context.getString(R.string.special_event_fr))) {
            category = context.getString(R.string.special_event_en);
        } else if (category.equals(context.getString(R.string.emissionspeciale_fr))) {
            category = context.getString(R.string.emissionspeciale_en);
        } else if (category.equals(context.getString(R.string.other_fr)) || TextUtils.isEmpty(category)) {
            category = context.getString(R.string.other_en);
        }

        return category;
    }

    /**
     * @return a position in order list to implement ordering by matching the position of the category in the list.
     */
    public static int getCategoryOrder(String category) {
        // Matching is exact and case-sensitive. "Kids" gives 4, but "kids" or "Comedy" gives
        // Other's index, 11.
        int result;

        if(TextUtils.isEmpty(category))
            result = order.indexOf("Other");
        else{
            result = order.indexOf(category);
            if(result == -1)
                result = order.indexOf("Other");
        }
        return result;
    }

}
