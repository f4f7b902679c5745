/*
 * Runs a program search for the text passed in its arguments and shows the results as a paged
 * grid, adding loaded results to any items supplied up front. A loader fetches programs whose name
 * field matches the trimmed text. Each time the data, the filter or the sort changes, all
 * accumulated items go through SetupSearchGridUseCase off the main thread and the pages come back
 * to the grid. Filter and sort choices are saved in FilterStateManager under the SEARCH hub, and a
 * PIN dialog feeds a second loader whose result rebuilds the grid with the HIDDEN filter.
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
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchTabletFragment extends AbstractGridTabletFragment implements DialRequestDialogFragment.OnDialPressedListener, InformationDialogFragment.OnDialogButtonClickListener {
    
    private static final String ARG_SEARCH_TEXT = "ARG_SEARCH_TEXT";
    private static final String ARG_ITEMS = "ARG_ITEMS";
    private static final String NAME = "name";
    /**
     * Loader id for the name search; restartLoader with this id replaces any earlier search run.
     */
    private static final int FIND_PROGRAMS_LOADER_ID = 900;
    /**
     * Initial capacity only; getFilterTypes can add up to seven entries and the list grows to fit
     * them.
     */
    private static final int MAX_FILTERS = 5;
    /**
     * Request code for the generic PIN dialog, checked again in onNegativeButtonClick.
     */
    private static final int PIN_CODE = 0;
    private static final String ARG_PIN_CODE = "ARG_PIN_CODE";
    /**
     * Loader id for the PIN check, separate from the search loader so the two do not replace each
     * other.
     */
    private static final int CHECK_PIN_CODE = 147;
    /**
     * Matches the four entries getSortTypes adds.
     */
    private static final int MAX_SORT = 4;

    /**
     * Used only to decide whether the trending filter is enabled for the current results.
     */
    CurrentTrendingProgramsManager mCurrentTrendingProgramsManagerInstance;
    /**
     * Holds every item shown: the items passed to newInstance first, then each new list the search
     * loader delivers.
     */
    private List<AbstractGridItem> mProgramWrappers;
    /**
     * Last result of the PIN check, read by isPinGood; false until a check succeeds.
     */
    private boolean mIsPinGood = false;
    /**
     * The last list the search loader delivered, compared by identity so a redelivered list is not
     * appended twice.
     */
    private List<? extends AbstractGridItem> mLoadedData;
    /**
     * Both initial selections are read from FilterStateManager when the fragment object is built,
     * falling back to ALL and PROGRAMME_TYPE when nothing is stored for SEARCH.
     */
    private FilterType mSelectedFilterType = FilterStateManager.INSTANCE.getFilterState(FilterStateManager.HubName.SEARCH) != null ? FilterStateManager.INSTANCE.getFilterState(FilterStateManager.HubName.SEARCH) : FilterType.ALL;
    private SortType mSelectedSortType =  FilterStateManager.INSTANCE.getSortState(FilterStateManager.HubName.SEARCH) != null ? FilterStateManager.INSTANCE.getSortState(FilterStateManager.HubName.SEARCH ) : SortType.PROGRAMME_TYPE;

    /**
     * Puts the text and items into the arguments bundle; the raw ArrayList cast means items must
     * be an ArrayList, or this throws ClassCastException.
     */
    public static SearchTabletFragment newInstance(String searchText, List<AbstractGridItem> items) {
        SearchTabletFragment searchTabletFragment = new SearchTabletFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SEARCH_TEXT, searchText);
        bundle.putParcelableArrayList(ARG_ITEMS, (ArrayList) items);
        searchTabletFragment.setArguments(bundle);
        return searchTabletFragment;
    }

    public SearchTabletFragment() {
        mProgramWrappers = new ArrayList<>();
        mCurrentTrendingProgramsManagerInstance = CurrentTrendingProgramsManager.getInstance();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mText = getArguments().getString(ARG_SEARCH_TEXT);
        // Copies the argument list, so later addAll calls change only the fragment's own list and
        // leave the bundle's list as it was.
        mProgramWrappers = new ArrayList<>(getArguments().<AbstractGridItem>getParcelableArrayList(ARG_ITEMS));
        // restartLoader rather than initLoader, so each onCreate starts a fresh name search and
        // drops any earlier loader with this id.
        getActivity().getSupportLoaderManager().restartLoader(FIND_PROGRAMS_LOADER_ID, null, mFindProgramsLoaderCallback);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows child index 3 of the bottom switcher, the same child onLoadFinished selects.
        mViewHolder.bottomInfosSwitcher.setDisplayedChild(3);
        // The empty view is set up before the blacklist check, because the setup resets the title
        // to the no-results text and hides the warning.
        setupInteractiveEmptyView(mViewHolder.emptyView);
        // A blacklisted search skips showing results and displays the too-many-results warning in
        // the empty view.
        if (isSearchBlacklisted(mText)) {
            mViewHolder.searchTitle.setText(getString(R.string.lot_of_results_warning_text));
            mViewHolder.blackListWarningContainer.setVisibility(View.VISIBLE);
            showEmptyView();
        }
    }

    /**
     * Binds the empty-layout views into the view holder and sets them to the no-results state,
     * quoting the search text. Any call hides the blacklist warning again, including the one made
     * when the search returns nothing.
     */
    private void setupInteractiveEmptyView(View view) {
        mViewHolder.searchTitle = (TextView) view.findViewById(R.id.search_contextual_text);
        mViewHolder.searchText = (TextView) view.findViewById(R.id.user_search_text);
        mViewHolder.newSearchButton = view.findViewById(R.id.new_search_btn);
        mViewHolder.blackListWarningContainer = view.findViewById(R.id.blacklist_warning_container);

        mViewHolder.searchTitle.setText(getString(R.string.no_results_for));
        mViewHolder.searchText.setText(String.format(Locale.getDefault(), "\"%s\"", mText));
        mViewHolder.newSearchButton.setOnClickListener(mOnNewSearchButtonClick);
        mViewHolder.blackListWarningContainer.setVisibility(View.GONE);
    }

    private LoaderManager.LoaderCallbacks<SuccessCheck> mCheckPinCodeLoaderCallback = new LoaderManager.LoaderCallbacks<SuccessCheck>() {

        @Override
        public Loader<SuccessCheck> onCreateLoader(int id, Bundle args) {
            PinWrapperRequest pinWrapperRequest = new PinWrapperRequest();
            // The hashed PIN is upper-cased before it is sent; this throws if ARG_PIN_CODE is
            // absent from the bundle.
            pinWrapperRequest.setPinCode(args.getString(ARG_PIN_CODE).toUpperCase());
            return new CheckPinCodeLoader(getContext(), pinWrapperRequest);
        }

        @Override
        public void onLoadFinished(Loader<SuccessCheck> loader, SuccessCheck successCheck) {
            // A null result is ignored, and the grid and mIsPinGood stay as they were.
            if (successCheck != null) {
                mIsPinGood = successCheck.isSuccess();
                // After a check the grid is rebuilt from all accumulated items with the HIDDEN
                // filter instead of mSelectedFilterType, keeping the current sort.
                new SetupSearchGridUseCase(SearchTabletFragment.this,
                        ProgramHelper.convertWrappersInGridItems(mProgramWrappers), FilterType.HIDDEN, mSelectedSortType, 9).execute()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<List<GridPage>>() {
                        @Override
                        public void onSuccess(@NonNull List<GridPage> gridItemPages) {
                            setItems(gridItemPages, false, null);
                            refreshBottomTextView();
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // Errors are only logged, so the grid keeps its previous pages.
                            e.printStackTrace();
                        }
                    });
            }
        }

        @Override
        public void onLoaderReset(Loader<SuccessCheck> loader) {
            // do nothing
        }
    };


    private View.OnClickListener mOnNewSearchButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Shown through the child fragment manager, so the dialog is tied to this fragment.
            SearchDialogFragment.newInstance().show(getChildFragmentManager(), "dialog");
        }
    };

    private LoaderManager.LoaderCallbacks<List<? extends AbstractGridItem>> mFindProgramsLoaderCallback = new LoaderManager.LoaderCallbacks<List<? extends AbstractGridItem>>() {

        @Override
        public Loader<List<? extends AbstractGridItem>> onCreateLoader(int loaderId, Bundle args) {
            FindProgramsRequest findProgramsRequest = new FindProgramsRequest();
            // Searches on the program name field with surrounding spaces removed; "  news " is
            // sent as "news".
            findProgramsRequest.setFieldName(NAME).setFieldValue(mText.trim());
            return new FindProgramWrappersLoader(getContext(), findProgramsRequest);
        }

        @Override
        public void onLoadFinished(Loader<List<? extends AbstractGridItem>> loader, List<? extends AbstractGridItem> data) {
            // Skips null and skips the same list object delivered again, so results are not
            // duplicated when the loader redelivers.
            if (data != null && data != mLoadedData) {
                mLoadedData = data;
                mProgramWrappers.addAll(data);
                mViewHolder.bottomInfosSwitcher.setDisplayedChild(3);
                // The Handler is bound to the looper of the calling thread, so refresh runs on a
                // later pass of that loop, after this callback has returned.
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if(msg.what == 1){
                            refresh();
                        }
                    }
                }.sendEmptyMessage(1);
                // Checked at once, not in the deferred refresh: if both the initial items and the
                // loaded data are empty, the no-results view appears straight away.
                if (mProgramWrappers.isEmpty()) {
                    setupInteractiveEmptyView(mViewHolder.emptyView);
                    showEmptyView();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<List<? extends AbstractGridItem>> loader) {
            // Nothing to do
        }
    };

    /**
     * Converts all accumulated wrappers and builds pages with the current filter and sort on an io
     * thread, then sets them on the main thread. Called after loading and after every filter or
     * sort change.
     */
    private void refresh() {
        new SetupSearchGridUseCase(this, ProgramHelper.convertWrappersInGridItems(mProgramWrappers), mSelectedFilterType,
            mSelectedSortType, 9).execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(new DisposableSingleObserver<List<GridPage>>() {
                @Override
                public void onSuccess(@NonNull List<GridPage> gridPages) {
                    setItems(gridPages,false,null, true);
                    refreshBottomTextView();
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    e.printStackTrace();
                }
            });
    }
    /**
     * Counts items across all adapter pages: pages of 9 and 3 items give "12" with the plural
     * text, one item uses the singular text, and zero uses the no-results word with the plural
     * text.
     */
    private void refreshBottomTextView() {
        int gridPagesSize = 0;
        for(GridPage item : mAdapter.getItems()){
            gridPagesSize+= item.getItems().size();
        }
        String num = gridPagesSize > 0 ? String.valueOf(gridPagesSize) : getString(R.string.result_no);
        String results = gridPagesSize == 1 ? getString(R.string.result_for_singular) : getString(R.string.result_for_plural);

        // Reads the search text back from the arguments bundle rather than from mText.
        String searchResultsText = String.format(Locale.getDefault(),"%s %s \"%s\"",
            num,
            results,
            getArguments().getSerializable(ARG_SEARCH_TEXT));
        mViewHolder.searchInfos.setText(searchResultsText);
    }

    /**
     * Exact, case-sensitive match against each blacklist entry, with no trimming; the loop runs
     * over the whole list even after a match.
     */
    private boolean isSearchBlacklisted(String searchText) {
        boolean result = false;
        for (String blacklist : BlackListManager.INSTANCE.getBlackList()) {
            if (blacklist.equals(searchText)) {
                result = true;
            }
        }
        return result;
    }

    public void showPinRequestDialog() {
        showPinRequestDialog(PIN_CODE, getString(R.string.pin_request_generic_title), null, false);
    }

    /**
     * Shows the dial dialog with this fragment as its listener; errorOccured lets the dialog show
     * the retry state.
     */
    public void showPinRequestDialog(int requestCode, String title, String message, boolean errorOccured) {
        DialRequestDialogFragment dialRequestDialogFragment = DialRequestDialogFragment.newInstance(this, title, message, errorOccured);
        dialRequestDialogFragment.show(getFragmentManager(), "dialog");
    }

    public boolean isPinGood() {
        return mIsPinGood;
    }

    @Override
    public void onDialPressed(String pin, int requestCode) {
        // With no active box, nothing is sent and no dialog or loader follows.
        Box box = BoxManager.getInstance().getActiveBox();
        if (box != null) {
            Bundle args = new Bundle();
            String subscriberId = box.getSubscriberId();
            try {
                // The value sent is derived from the entered PIN and the box subscriber id, so the
                // raw PIN is never put in the bundle.
                String encodePin = Sha1Helper.hmacSha1(pin, subscriberId);
                args.putString(ARG_PIN_CODE, encodePin);
            } catch (UnsupportedEncodingException | NoSuchAlgorithmException | InvalidKeyException e) {
                e.printStackTrace();
            }
            // Restarting the loader makes each dial press run a new check, even with the same PIN.
            getActivity().getSupportLoaderManager().restartLoader(CHECK_PIN_CODE, args, mCheckPinCodeLoaderCallback);
        }
    }

    @Override
    protected int getEmptyView() {
        return R.layout.search_special_results;
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.search_left_container_title;
    }

    @Override
    protected void onFilterTypeSelected(FilterType selectedFilterType) {
        // Saved under the SEARCH hub, so the next search fragment starts with this choice, then
        // the grid is rebuilt.
        mSelectedFilterType = selectedFilterType;
        FilterStateManager.INSTANCE.setFilterState(FilterStateManager.HubName.SEARCH,mSelectedFilterType);
        refresh();
    }

    @Override
    protected void onSortTypeSelected(SortType selectedSortType) {
        // Persisted the same way as the filter, then the grid is rebuilt.
        mSelectedSortType = selectedSortType;
        FilterStateManager.INSTANCE.setSortState(FilterStateManager.HubName.SEARCH, mSelectedSortType);
        refresh();
    }

    /**
     * Builds the filter list in a fixed order: ALL, LIVE_TV, RECORDINGS, REPLAY, COMING_SOON,
     * HIDDEN only when ProgramHelper allows it, then TRENDING_ON_TWITTER. The boolean for each
     * filter is true only when its ProgramHelper filter finds at least one item, so a result set
     * of only live programs gives true for LIVE_TV and false for the other three.
     */
    @Override
    public List<FilterType.Wrapper> getFilterTypes() {
        List<FilterType.Wrapper> wrappers = new ArrayList<>(MAX_FILTERS);
        boolean shouldShowTrending = mCurrentTrendingProgramsManagerInstance.hasTrendingGridItem(mProgramWrappers);
        wrappers.add(FilterType.Wrapper.create(FilterType.ALL, true));
        wrappers.add(FilterType.Wrapper.create(FilterType.LIVE_TV, ProgramHelper.filterLivePrograms(ProgramHelper.convertWrappersInGridItems(mProgramWrappers)).size() > 0));
        wrappers.add(FilterType.Wrapper.create(FilterType.RECORDINGS, ProgramHelper.filterRecordings(ProgramHelper.convertWrappersInGridItems(mProgramWrappers)).size() > 0));
        wrappers.add(FilterType.Wrapper.create(FilterType.REPLAY, ProgramHelper.filterReplay(ProgramHelper.convertWrappersInGridItems(mProgramWrappers)).size() > 0));
        wrappers.add(FilterType.Wrapper.create(FilterType.COMING_SOON, ProgramHelper.filterFuturePrograms(ProgramHelper.convertWrappersInGridItems(mProgramWrappers)).size() > 0));
        if(ProgramHelper.activateSearchHiddenFilter(mProgramWrappers)){
            wrappers.add(FilterType.Wrapper.create(FilterType.HIDDEN, true));
        }
        wrappers.add(FilterType.Wrapper.create(FilterType.TRENDING_ON_TWITTER, shouldShowTrending));
        return wrappers;
    }

    @Override
    protected List<SortType.Wrapper> getSortTypes() {
        List<SortType.Wrapper> wrappers = new ArrayList<>(MAX_SORT);
        // Programme-type sort is offered only with ALL or HIDDEN; ALPHABETIC must stay at index 1,
        // because onRadioListPopupItemSelected picks it by that position.
        wrappers.add(SortType.Wrapper.create(SortType.PROGRAMME_TYPE, mSelectedFilterType == FilterType.ALL || mSelectedFilterType == FilterType.HIDDEN));
        wrappers.add(SortType.Wrapper.create(SortType.ALPHABETIC, true));
        wrappers.add(SortType.Wrapper.create(SortType.CHANNEL, true));
        wrappers.add(SortType.Wrapper.create(SortType.CATEGORY, true));
        return wrappers;
    }

    @Override
    public void onRadioListPopupItemSelected(RadioButtonPopupItem radioButtonPopupItem) {
        // Switches on the item's title string resource, so a filter is recognised by its label id.
        switch(radioButtonPopupItem.getTitle()) {
            case R.string.grid_filter_trending_on_twitter:
            case R.string.coming_soon:
            case R.string.live_tv_lower:
            case R.string.replay_lower:
            case R.string.recordings_lower:
                // If the sort is equals only to the Programme type select the alphabetical order
                if (mSelectedSortType == SortType.PROGRAMME_TYPE) {
                    // Selects the alphabetical sort through this same method before the filter is
                    // applied, so a narrowing filter is never combined with programme-type sort.
                    onRadioListPopupItemSelected(getSortTypes().get(1));
                }
                break;
        }
        // Always reached, so the base class handles the originally chosen item after any sort
        // switch.
        super.onRadioListPopupItemSelected(radioButtonPopupItem);
    }

    @Override
    protected FilterType getSelectedFilterType() {
        return mSelectedFilterType;
    }

    @Override
    protected SortType getSelectedSortType() {
        return mSelectedSortType;
    }

    /**
     * No action for the positive and middle buttons.
     */
    @Override
    public void onPositiveButtonClick(int requestCode, @Nullable Bundle data) {

    }

    @Override
    public void onMiddleButtonClick(int requestCode, @Nullable Bundle data) {

    }

    @Override
    public void onNegativeButtonClick(int requestCode, @Nullable Bundle data) {
        // Cancelling the generic PIN dialog opens it again with the error flag set; other request
        // codes do nothing.
        switch (requestCode) {
            case PIN_CODE:
                showPinRequestDialog(PIN_CODE, getString(R.string.pin_request_generic_title), null, true);
          break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the shared SearchHelper state when the view goes away, not only when the fragment
        // is destroyed.
        SearchHelper.getInstance().clear();
    }
}
