/*
 * Shows search results for a text query as a paged grid with filter and sort controls, and a PIN
 * step that rebuilds the grid with the hidden filter. newInstance puts the query and the starting
 * items into the arguments. onCreate copies them and starts a name search loader, whose results
 * are appended to mProgramWrappers and passed through a Handler to refresh. refresh runs
 * SetupSearchGridUseCase on an io thread and hands the pages to the base grid on the main thread.
 * The chosen filter and sort are stored in FilterStateManager under the SEARCH hub, so a new
 * instance opens with the last choices.
 */
package com.sollevia.netgem.eetv.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.helper.SearchHelper;
import com.sollevia.netgem.eetv.core.helper.Sha1Helper;
import com.sollevia.netgem.eetv.core.loader.CheckPinCodeLoader;
import com.sollevia.netgem.eetv.core.loader.FindProgramWrappersLoader;
import com.sollevia.netgem.eetv.core.manager.BlackListManager;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.manager.CurrentTrendingProgramsManager;
import com.sollevia.netgem.eetv.core.model.AbstractGridItem;
import com.sollevia.netgem.eetv.core.model.Box;
import com.sollevia.netgem.eetv.core.model.GridPage;
import com.sollevia.netgem.eetv.core.model.SuccessCheck;
import com.sollevia.netgem.eetv.core.network.box.request.PinWrapperRequest;
import com.sollevia.netgem.eetv.core.network.request.FindProgramsRequest;
import com.sollevia.netgem.eetv.fragment.dialogs.DialRequestDialogFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.InformationDialogFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.SearchDialogFragment;
import com.sollevia.netgem.eetv.manager.FilterStateManager;
import com.sollevia.netgem.eetv.model.FilterType;
import com.sollevia.netgem.eetv.model.RadioButtonPopupItem;
import com.sollevia.netgem.eetv.model.SortType;
import com.sollevia.netgem.eetv.usecases.SetupSearchGridUseCase;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchFragment extends AbstractGridFragment implements DialRequestDialogFragment.OnDialPressedListener,
                                                                    InformationDialogFragment.OnDialogButtonClickListener {

    /**
     * Loader id on the activity's LoaderManager; restartLoader with this id discards any earlier
     * search loader, so a new fragment searches afresh.
     */
    private static final int FIND_PROGRAMS_LOADER_ID = 900;
    /**
     * Loader id for the PIN check; each dial press restarts it with the new digest.
     */
    private static final int CHECK_PIN_CODE = 147;
    /**
     * Request code matched in onNegativeButtonClick to reopen the PIN dialog.
     */
    private static final int PIN_CODE = 0;
    private static final String ARG_SEARCH_TEXT = "ARG_SEARCH_TEXT";
    private static final String ARG_ITEMS = "ARG_ITEMS";
    private static final String ARG_PIN_CODE = "ARG_PIN_CODE";
    /**
     * Only a capacity hint: getFilterTypes adds six or seven wrappers and the ArrayList grows as
     * needed.
     */
    private static final int MAX_FILTERS = 5;
    private static final int MAX_SORT = 4;
    /**
     * Field name put into FindProgramsRequest, so the query is matched against the program name.
     */
    private static final String NAME = "name";
    /**
     * Holds the items from the arguments plus every list the search loader delivers; all filters,
     * counts and grid builds read from this list.
     */
    private List<AbstractGridItem> mProgramWrappers = new ArrayList<>();
    /**
     * Result of the last PIN check, exposed through isPinGood; stays false until a check returns a
     * non-null result.
     */
    private boolean mIsPinGood = false;
    /**
     * Last list delivered by the search loader, compared by identity so the same list object
     * delivered again is not appended a second time.
     */
    private List<? extends AbstractGridItem> mLoadedData;
    private SortType mSelectedSortType;
    private FilterType mSelectedFilterType;
    /**
     * Shared trending manager, used only to decide whether the trending filter is enabled.
     */
    CurrentTrendingProgramsManager mCurrentTrendingProgramsManagerInstance = CurrentTrendingProgramsManager.getInstance();

    private View.OnClickListener mOnNewSearchButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the child fragment manager, so the new-search dialog is owned by this fragment.
            SearchDialogFragment.newInstance()
                                .show(getChildFragmentManager(), "dialog");
        }
    };

    public SearchFragment() {
        // Restores the saved SEARCH hub state, falling back to FilterType.ALL and
        // SortType.PROGRAMME_TYPE when nothing has been stored yet.
        mSelectedFilterType = FilterStateManager.INSTANCE.getFilterState(FilterStateManager.HubName.SEARCH) != null
                              ? FilterStateManager.INSTANCE.getFilterState(FilterStateManager.HubName.SEARCH)
                              : FilterType.ALL;
        mSelectedSortType = FilterStateManager.INSTANCE.getSortState(FilterStateManager.HubName.SEARCH) != null
                            ? FilterStateManager.INSTANCE.getSortState(FilterStateManager.HubName.SEARCH)
                            : SortType.PROGRAMME_TYPE;
    }

    public static SearchFragment newInstance(String searchText, List<AbstractGridItem> items) {
        SearchFragment searchFragment = new SearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SEARCH_TEXT, searchText);
        // The raw cast requires the passed list to be an ArrayList at runtime; otherwise it throws
        // ClassCastException.
        bundle.putParcelableArrayList(ARG_ITEMS, (ArrayList) items);
        searchFragment.setArguments(bundle);
        return searchFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mText = getArguments().getString(ARG_SEARCH_TEXT);
        // Copies the argument list so the later addAll from the loader does not modify the list
        // stored in the arguments; the arguments must contain ARG_ITEMS.
        mProgramWrappers = new ArrayList<>(getArguments().<AbstractGridItem>getParcelableArrayList(ARG_ITEMS));
        // The loader result arrives in mFindProgramsLoaderCallback, which appends it and defers
        // the grid build to FindProgramLoaderHandler.
        getActivity().getSupportLoaderManager()
                     .restartLoader(FIND_PROGRAMS_LOADER_ID, null, mFindProgramsLoaderCallback);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewHolder.bottomSwitcher.setDisplayedChild(3);
        // Must run before the blacklist check, because it resets the title to the no-results text
        // and hides the warning container, which the branch below then overrides.
        setupInteractiveEmptyView(mViewHolder.emptyView);
        // A blacklisted query shows the too-many-results warning in the empty view instead of a
        // grid.
        if (isSearchBlacklisted(mText)) {
            mViewHolder.searchTitle.setText(getString(R.string.lot_of_results_warning_text));
            mViewHolder.blackListWarningContainer.setVisibility(View.VISIBLE);
            showEmptyView();
        }
    }

    /**
     * Receives the bundle built in onDialPressed; it must hold ARG_PIN_CODE, because the digest is
     * uppercased before it is placed in the request.
     */
    private LoaderManager.LoaderCallbacks<SuccessCheck> mCheckPinCodeLoaderCallback = new LoaderManager.LoaderCallbacks<SuccessCheck>() {

        @Override
        public Loader<SuccessCheck> onCreateLoader(int id, Bundle bundle) {
            PinWrapperRequest request = new PinWrapperRequest();
            request.setPinCode(bundle.getString(ARG_PIN_CODE).toUpperCase());
            return new CheckPinCodeLoader(getContext(), request);
        }

        @Override
        public void onLoadFinished(Loader<SuccessCheck> loader, SuccessCheck successCheckWrapper) {
            // A null result leaves the grid unchanged. Otherwise the grid is rebuilt with
            // FilterType.HIDDEN whether or not the check succeeded. mSelectedFilterType is not
            // changed, so a later refresh goes back to the stored filter.
            if (successCheckWrapper != null) {
                mIsPinGood = successCheckWrapper.isSuccess();
                new SetupSearchGridUseCase(SearchFragment.this,
                                           ProgramHelper.convertWrappersInGridItems(mProgramWrappers),
                                           FilterType.HIDDEN, mSelectedSortType, 6).execute()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableSingleObserver<List<GridPage>>() {
                            @Override
                            public void onSuccess(@NonNull List<GridPage> pages) {
                                // Uses the three-argument setItems, unlike refresh, which passes a
                                // fourth argument of true.
                                setItems(pages, false, null);
                                refreshBottomTextView();
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                e.printStackTrace();
                            }
                        });
            }
        }

        @Override
        public void onLoaderReset(Loader<SuccessCheck> loader) {
        }
    };

    private LoaderManager.LoaderCallbacks<List<? extends AbstractGridItem>> mFindProgramsLoaderCallback = new LoaderManager.LoaderCallbacks<List<? extends AbstractGridItem>>() {

        @Override
        public Loader<List<? extends AbstractGridItem>> onCreateLoader(int id, Bundle args) {
            FindProgramsRequest findProgramsRequest = new FindProgramsRequest();
            // The query is trimmed, so a search for "  news " is sent as "news". The blacklist and
            // the empty-view text still use the untrimmed mText.
            findProgramsRequest.setFieldName(NAME)
                               .setFieldValue(mText.trim());
            FindProgramWrappersLoader findProgramWrappersLoader = new FindProgramWrappersLoader(getContext(),
                                                                                                findProgramsRequest);
            return findProgramWrappersLoader;
        }

        @Override
        public void onLoadFinished(Loader<List<? extends AbstractGridItem>> loader,
                                   List<? extends AbstractGridItem> programWrappers) {
            // Skips a null delivery and a repeat delivery of the list already appended, so
            // redelivery does not duplicate the results.
            if (programWrappers != null && programWrappers != mLoadedData) {
                mLoadedData = programWrappers;
                // Appended after the starting items from the arguments; items that appear in both
                // are not removed.
                SearchFragment.this.mProgramWrappers.addAll(programWrappers);
                // Posting a message defers refresh and the empty-view check to a later message on
                // the main looper instead of running them inside onLoadFinished.
                new FindProgramLoaderHandler(SearchFragment.this.mProgramWrappers, SearchFragment.this).sendEmptyMessage(0);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<? extends AbstractGridItem>> loader) {
        }
    };

    /**
     * Binds the empty layout's views into mViewHolder and resets it to the plain no-results state.
     * It runs from onActivityCreated and again from the handler when the search found nothing.
     */
    private void setupInteractiveEmptyView(View view) {
        mViewHolder.searchTitle = (TextView) view.findViewById(R.id.search_contextual_text);
        mViewHolder.searchText = (TextView) view.findViewById(R.id.user_search_text);
        mViewHolder.newSearchButton = view.findViewById(R.id.new_search_btn);
        mViewHolder.blackListWarningContainer = view.findViewById(R.id.blacklist_warning_container);
        mViewHolder.searchTitle.setText(getString(R.string.no_results_for));
        // Wraps the query in quotes, so a search for tv shows "tv".
        mViewHolder.searchText.setText(String.format(Locale.getDefault(), "\"%s\"", mText));
        mViewHolder.newSearchButton.setOnClickListener(mOnNewSearchButtonClick);
        mViewHolder.blackListWarningContainer.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the grid from all accumulated items using the current filter and sort. The pages
     * and the bottom count are applied on the main thread once the use case completes.
     */
    private void refresh() {
        new SetupSearchGridUseCase(this, ProgramHelper.convertWrappersInGridItems(mProgramWrappers),
                                   mSelectedFilterType, mSelectedSortType, 6).execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<List<GridPage>>() {
                    @Override
                    public void onSuccess(@NonNull List<GridPage> pages) {
                        setItems(pages, false, null, true);
                        refreshBottomTextView();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    private void refreshBottomTextView() {
        // Counts what the grid currently shows, so the text reflects the active filter and not the
        // total number of results.
        int resultCount = getVisibleItemCount();
        // With 3 visible items the text is 3, the plural string, then the quoted query. With 1
        // item it uses the singular string. With 0 items the result_no string replaces the number
        // and the plural string is used.
        String bottomText = String.format(Locale.getDefault(), "%s %s \"%s\"",
                                          resultCount > 0 ? resultCount : getString(R.string.result_no),
                                          resultCount == 1 ? getString(R.string.result_for_singular) : getString(R.string.result_for_plural),
                                          getArguments().getSerializable(ARG_SEARCH_TEXT));
        mViewHolder.searchInfos.setText(bottomText);
    }

    /**
     * Exact, case-sensitive match of the untrimmed query against each blacklist entry; any
     * mismatch in case or spacing is not treated as blacklisted.
     */
    private boolean isSearchBlacklisted(String search) {
        for (String el : BlackListManager.INSTANCE.getBlackList()) {
            if (el.equals(search)) {
                return true;
            }
        }
        return false;
    }

    public void showPinRequestDialog() {
        // Default request: generic title, no message and no error state.
        showPinRequestDialog(PIN_CODE, getString(R.string.pin_request_generic_title), null, false);
    }

    public void showPinRequestDialog(int rqCode, String title, String message, boolean error) {
        DialRequestDialogFragment newFragment = DialRequestDialogFragment.newInstance(this, title, message, error);
        // Shown with getFragmentManager, not the child manager that the new-search dialog uses.
        newFragment.show(getFragmentManager(), "dialog");
    }

    public boolean isPinGood() {
        return mIsPinGood;
    }

    @Override
    public void onDialPressed(String pin, int rqCode) {
        Box box = BoxManager.getInstance()
                            .getActiveBox();
        // Without an active box nothing happens, and the PIN check loader is not started.
        if (box != null) {
            Bundle bundle = new Bundle();
            String subscriberId = box.getSubscriberId();
            try {
                // Only the Sha1Helper.hmacSha1 result of the PIN and the box's subscriber id goes
                // into the bundle, not the typed PIN.
                bundle.putString(ARG_PIN_CODE, Sha1Helper.hmacSha1(pin, subscriberId));
            } catch (UnsupportedEncodingException | NoSuchAlgorithmException | InvalidKeyException e) {
                // If hashing throws, the exception is printed and the loader is still restarted
                // with a bundle that has no ARG_PIN_CODE.
                e.printStackTrace();
            }
            getActivity().getSupportLoaderManager()
                         .restartLoader(CHECK_PIN_CODE, bundle, mCheckPinCodeLoaderCallback);
        }
    }

    @Override
    protected int getEmptyViewResourceId() {
        return R.layout.search_special_results;
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.search_left_container_title;
    }

    @Override
    protected void onFilterTypeSelected(FilterType selectedFilterType) {
        mSelectedFilterType = selectedFilterType;
        // Saving the state before refresh lets later SearchFragment instances start with this
        // filter.
        FilterStateManager.INSTANCE.setFilterState(FilterStateManager.HubName.SEARCH, mSelectedFilterType);
        refresh();
    }

    @Override
    protected void onSortTypeSelected(SortType selectedSortType) {
        mSelectedSortType = selectedSortType;
        FilterStateManager.INSTANCE.setSortState(FilterStateManager.HubName.SEARCH, mSelectedSortType);
        refresh();
    }

    @Override
    public List<FilterType.Wrapper> getFilterTypes() {
        // Each filter is enabled only when the accumulated items contain at least one match. For
        // example, with no recordings among the results, RECORDINGS is listed but disabled. ALL is
        // always enabled.
        List<FilterType.Wrapper> result = new ArrayList<>(MAX_FILTERS);
        boolean hasTrendingProgram = mCurrentTrendingProgramsManagerInstance.hasTrendingGridItem(mProgramWrappers);
        result.add(FilterType.Wrapper.create(FilterType.ALL, true));
        result.add(FilterType.Wrapper.create(FilterType.LIVE_TV,
                                             ProgramHelper.filterLivePrograms(
                                                     ProgramHelper.convertWrappersInGridItems(mProgramWrappers))
                                                          .size() > 0));
        result.add(FilterType.Wrapper.create(FilterType.RECORDINGS,
                                             ProgramHelper.filterRecordings(ProgramHelper.convertWrappersInGridItems(mProgramWrappers))
                                                          .size() > 0));
        result.add(FilterType.Wrapper.create(FilterType.REPLAY,
                                             ProgramHelper.filterReplay(ProgramHelper.convertWrappersInGridItems(mProgramWrappers))
                                                          .size() > 0));
        result.add(FilterType.Wrapper.create(FilterType.COMING_SOON,
                                             ProgramHelper.filterFuturePrograms(
                                                     ProgramHelper.convertWrappersInGridItems(mProgramWrappers))
                                                          .size() > 0));
        // HIDDEN is listed only when ProgramHelper.activateSearchHiddenFilter allows it for the
        // current items. When it is not listed, the list has six entries instead of seven.
        if (ProgramHelper.activateSearchHiddenFilter(mProgramWrappers)) {
            result.add(FilterType.Wrapper.create(FilterType.HIDDEN, true));
        }
        // Enabled when the trending manager finds at least one of the results among trending
        // items.
        result.add(FilterType.Wrapper.create(FilterType.TRENDING_ON_TWITTER, hasTrendingProgram));
        return result;
    }

    @Override
    protected List<SortType.Wrapper> getSortTypes() {
        List<SortType.Wrapper> result = new ArrayList<>(MAX_SORT);
        // Programme-type sorting is enabled only under the ALL or HIDDEN filter, matching the
        // switch in onRadioListPopupItemSelected.
        result.add(SortType.Wrapper.create(SortType.PROGRAMME_TYPE,
                                           mSelectedFilterType == FilterType.ALL
                                           || mSelectedFilterType == FilterType.HIDDEN));
        result.add(SortType.Wrapper.create(SortType.ALPHABETIC, true));
        result.add(SortType.Wrapper.create(SortType.CHANNEL, true));
        result.add(SortType.Wrapper.create(SortType.CATEGORY, true));
        return result;
    }

    @Override
    public void onRadioListPopupItemSelected(RadioButtonPopupItem option) {
        // Matches the option's title resource id against the filters that disallow programme-type
        // sorting.
        switch (option.getTitle()) {
            case R.string.live_tv_lower:
            case R.string.recordings_lower:
            case R.string.replay_lower:
            case R.string.coming_soon:
            case R.string.grid_filter_trending_on_twitter:
                // Programme type sorting is only available for the "all" and "hidden" filters
                if (mSelectedSortType == SortType.PROGRAMME_TYPE) {
                    // Index 1 is the ALPHABETIC wrapper built in getSortTypes, cast to a popup
                    // item. The nested call applies that sort before super handles the chosen
                    // filter option, so the grid never keeps a disabled sort.
                    onRadioListPopupItemSelected((RadioButtonPopupItem) getSortTypes().get(1));
                }
                break;
            default:
        }
        super.onRadioListPopupItemSelected(option);
    }

    @Override
    protected FilterType getSelectedFilterType() {
        return mSelectedFilterType;
    }

    @Override
    protected SortType getSelectedSortType() {
        return mSelectedSortType;
    }

    @Override
    public void onPositiveButtonClick(int requestCode, @Nullable Bundle bundle) {
    }

    @Override
    public void onMiddleButtonClick(int requestCode, @Nullable Bundle bundle) {
    }

    @Override
    public void onNegativeButtonClick(int requestCode, @Nullable Bundle bundle) {
        switch (requestCode) {
            case PIN_CODE:
                // Reopens the PIN dialog with the error flag set.
                showPinRequestDialog(PIN_CODE, getString(R.string.pin_request_generic_title), null, true);
                break;
            default:
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the shared SearchHelper state whenever this fragment's view is destroyed.
        SearchHelper.getInstance()
                    .clear();
    }

    /**
     * Static class holding the fragment only through a WeakReference, so a pending message does
     * not keep a destroyed fragment reachable. A new handler is created for each loader delivery.
     */
    private static class FindProgramLoaderHandler extends Handler {
        /**
         * The same list object as the fragment's mProgramWrappers, so isEmpty reflects every
         * result accumulated so far.
         */
        List<? extends AbstractGridItem> mProgramWrappers;
        WeakReference<SearchFragment> mFragmentWeakReference;

        FindProgramLoaderHandler(List<? extends AbstractGridItem> mProgramWrappers, SearchFragment fragment) {
            this.mProgramWrappers = mProgramWrappers;
            this.mFragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SearchFragment fragment = mFragmentWeakReference != null ? mFragmentWeakReference.get() : null;
            // If the fragment has been collected or its view holder is null, the message is
            // dropped without touching the UI.
            if (fragment != null && fragment.mViewHolder != null) {
                fragment.mViewHolder.bottomSwitcher.setDisplayedChild(3);
                fragment.refresh();
                // Checked straight after refresh starts, because the grid build finishes
                // asynchronously; with no items at all the empty view is wired and shown at once.
                if (mProgramWrappers.isEmpty()) {
                    fragment.setupInteractiveEmptyView(fragment.mViewHolder.emptyView);
                    fragment.showEmptyView();

                }
            }
            // Removes anything else queued on this handler; since each delivery uses its own
            // handler, other handlers' messages are unaffected.
            removeCallbacksAndMessages(null);
        }
    }
}
