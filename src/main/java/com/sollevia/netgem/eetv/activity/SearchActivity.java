/*
 * Shows search results for a query. makeIntent packs the search text and a result list into
 * extras, and getContentFragment unpacks both into the phone or tablet search fragment. The intent
 * targets this class directly rather than a device-specific subclass. A SearchHelper instance
 * taken at construction is cleared whenever the activity stops, and the breadcrumb trail is reset
 * to a single search label.
 */
package com.sollevia.netgem.eetv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.sollevia.netgem.eetv.core.helper.SearchHelper;
import com.sollevia.netgem.eetv.core.model.AbstractGridItem;
import com.sollevia.netgem.eetv.fragment.SearchFragment;
import com.sollevia.netgem.eetv.fragment.SearchTabletFragment;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.manager.BreadcrumbManager;
import com.sollevia.netgem.eetv.model.BreadcrumbText;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AbstractNavigationActivity {

    private static final String ARG_SEARCH_TEXT = "ARG_SEARCH_TEXT";
    private static final String ARG_ITEMS = "ARG_ITEMS";

    /**
     * Fetched once in the constructor and cleared in onStop. It is final, so the same instance is
     * used for the activity's whole life.
     */
    private final SearchHelper mSearchHelperInstance;

    public SearchActivity() {
        super();
        mSearchHelperInstance = SearchHelper.getInstance();
    }

    public static Intent makeIntent(Context context, String textToSearch, List<? extends AbstractGridItem> resultList) {
        final Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(ARG_SEARCH_TEXT, textToSearch);
        // resultList must be an ArrayList at runtime for this cast to succeed, otherwise
        // ClassCastException is thrown.
        intent.putParcelableArrayListExtra(ARG_ITEMS, (ArrayList<? extends Parcelable>) resultList);
        return intent;
    }

    @Override
    protected Fragment getContentFragment() {
        final String searchText = getIntent().getStringExtra(ARG_SEARCH_TEXT);
        // Reads back the text and list stored by makeIntent under the same keys.
        final List<AbstractGridItem> resultItems = getIntent().getParcelableArrayListExtra(ARG_ITEMS);
        return AppManager.getInstance().isTablet()
                ? SearchTabletFragment.newInstance(searchText, resultItems)
                : SearchFragment.newInstance(searchText, resultItems);
    }

    @Override
    protected void updateBreadcrumbManager() {
        mBreadcrumbText = BreadcrumbText.SEARCH;
        // Clearing before adding makes search the root of the breadcrumb trail.
        BreadcrumbManager.INSTANCE.emptyStack();
        BreadcrumbManager.INSTANCE.addToStack(mBreadcrumbText);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, not only on destroy, so the helper is emptied each time the screen
        // leaves view, even if the user comes back to it.
        mSearchHelperInstance.clear();
    }

    @Override
    public boolean shouldDisplaySeriesInformation() {
        return true;
    }
}
