/*
 * Shows program items from a list of pages in a two-column grid, switching between content and
 * empty views and offering filter, sort and optional add popups. Subclasses supply the title, the
 * filter and sort choices and the current selections, and react when the user picks one. Views are
 * built in onCreateView, and the list, labels and buttons are wired in onActivityCreated. Items
 * arrive later through setItems. A click on an item opens the player when a live program is found
 * and otherwise opens the series card. Between onStart and onStop the fragment is registered on
 * the default EventBus, and every event it receives clears the selected state of its buttons.
 */
package com.sollevia.netgem.eetv.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.SeriesCardActivity;
import com.sollevia.netgem.eetv.activity.VideoPlayerActivity;
import com.sollevia.netgem.eetv.adapter.GridAdapter;
import com.sollevia.netgem.eetv.adapter.OverflowMenuListAdapter;
import com.sollevia.netgem.eetv.behavior.GridBehaviorInterface;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.model.FavoriteProgram;
import com.sollevia.netgem.eetv.core.model.GridItem;
import com.sollevia.netgem.eetv.core.model.GridPage;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.ProgramType;
import com.sollevia.netgem.eetv.fragment.dialogs.AddDialogFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.FiltersDialogFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.FiltersTabletDialogFragment;
import com.sollevia.netgem.eetv.greenrobotevent.FragmentChangeEvent;
import com.sollevia.netgem.eetv.log.Logger;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.model.FilterType;
import com.sollevia.netgem.eetv.model.RadioButtonPopupItem;
import com.sollevia.netgem.eetv.model.SortType;
import com.sollevia.netgem.eetv.util.ConverterUtils;
import com.sollevia.netgem.eetv.widget.GridSpacingItemDecoration;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * A {@link BaseFragment} containing a grid displaying {@link GridItem} supplied by subclasses. The grid
 * may automatically display a title / empty view etc ...
 */
public abstract class AbstractGridFragment extends BaseFragment
        implements GridBehaviorInterface.Filter, FiltersTabletDialogFragment.OnRadioListPopupItemSelectedListener,
        AddDialogFragment.OnAddItemSelectedListener,
        OverflowMenuListAdapter.OnPhoneMenuItemClickListener {

    /**
     * Child indexes passed to the switcher's setDisplayedChild, so they must follow the order of
     * that animator's children in the layout.
     */
    protected static final int VIEW_LOADING = 0;
    protected static final int VIEW_CONTENT = 1;
    protected static final int VIEW_EMPTY = 2;
    protected static final int MAX_PHONE_VIGNETTES = 6;
    protected static final int LIVE_CHILD = 0;
    // Media bottom status view
    protected static final int REPLAY_CHILD = 1;
    protected static final int RECORDING_CHILD = 2;
    // Search Bottom status view
    protected static final int SEARCH_CHILD = 3;
    /**
     * When true, every item click opens the player in live mode without checking whether the
     * program is actually live.
     */
    protected boolean isAllLiveTvScreen = false;
    /**
     * Filled in onCreateView and set to null in onDestroyView. Callbacks that can arrive after the
     * view is gone check it for null before touching any view.
     */
    protected ViewHolder mViewHolder;
    protected String mText;
    protected GridAdapter mAdapter;
    /**
     * All pages
     */
    protected List<GridPage> mGridPages;
    private List<GridPage> lastGridItems;
    private GridAdapter.OnGridItemClickListener listener;

    /**
     * Recorded by setItems together with the items it was given. It turns on the live check in the
     * default click handler.
     */
    private boolean mCheckIfLive = false;
    /**
     * Default click handling. It builds a player intent when a live program is found and otherwise
     * falls back to the series card for the wrapped program.
     */
    private GridAdapter.OnGridItemClickListener mOnGridItemClickListener = new GridAdapter.OnGridItemClickListener() {
        @Override
        public void onGridItemClick(GridItem gridItem) {
            Intent intent = null;
            // On the all-live screen the live check is skipped, and the wrapped program is always
            // played as live.
            if (isAllLiveTvScreen) {
                intent = VideoPlayerActivity.makeIntent(getContext(), ProgramType.LIVE, gridItem.getWrappedProgram());
            } else if (mCheckIfLive) {
                // The item's own program is tried first. For a favorite, its next occurrences are
                // scanned in list order and the first live one is played instead.
                if (ProgramHelper.isLive(gridItem.getWrappedProgram())) {
                    intent = VideoPlayerActivity.makeIntent(getContext(), ProgramType.LIVE, gridItem.getWrappedProgram());
                } else if (gridItem instanceof FavoriteProgram && ((FavoriteProgram) gridItem).getNextOccurences() != null) {
                    for (Program episode : ((FavoriteProgram) gridItem).getNextOccurences()) {
                        if (ProgramHelper.isLive(episode)) {
                            intent = VideoPlayerActivity.makeIntent(getContext(), ProgramType.LIVE, episode);
                            break;
                        }
                    }
                }
            }
            // Reached when neither live branch applies or no live program was found, so every
            // click ends in exactly one startActivity.
            if (intent == null) {
                intent = SeriesCardActivity.makeIntent(getContext(), gridItem.getWrappedProgram());
            }
            startActivity(intent);
        }
    };
    /**
     * Opens the filter and sort popup anchored on the filter button, preselecting the current
     * choices by their list positions. The button stays selected until
     * onRadioListPopupItemSelected or onEvent clears it.
     */
    private View.OnClickListener mOnSelectFilterButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FiltersDialogFragment.newInstance(AbstractGridFragment.this, mViewHolder.selectFilterTypeButton,
                    getFilterTypes(), getSortTypes(), findSelectedFilterTypePosition(),
                    findSelectedSortTypePosition())
                    .show(getFragmentManager(), "FiltersDialogFragment");
            view.setSelected(true);
        }
    };
    /**
     * Opens the add popup with the items from getAddItems. The button stays selected until
     * onDialogDismissed or onEvent clears it.
     */
    private View.OnClickListener mOnAddButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AddDialogFragment.newInstance(AbstractGridFragment.this, mViewHolder.addButton, getAddItems())
                    .show(getFragmentManager(), "AddDialogFragment");
            view.setSelected(true);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created before any view exists, so setGridItemClickListener and setItems
        // depend on onCreate having run first.
        mAdapter = new GridAdapter(getContext());
        mAdapter.setOnGridItemClickListener(mOnGridItemClickListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the shared layout and caches its children. The searchTitle, searchText,
        // blackListWarningContainer and newSearchButton fields are not filled here.
        final View v = inflater.inflate(R.layout.abstract_grid_fragment, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.title = (TextView) v.findViewById(R.id.title);
        mViewHolder.selectedFilterType = (TextView) v.findViewById(R.id.selected_filter_type);
        mViewHolder.selectedSortType = (TextView) v.findViewById(R.id.selected_sort_type);
        mViewHolder.selectFilterTypeButton = v.findViewById(R.id.select_filter_type_button);
        mViewHolder.addButton = v.findViewById(R.id.add_button);
        mViewHolder.helpButton = (ImageButton) v.findViewById(R.id.help_button);
        mViewHolder.switcher = (ViewAnimator) v.findViewById(R.id.switcher);
        mViewHolder.bottomSwitcher = (ViewAnimator) v.findViewById(R.id.bottom_info_switcher);
        mViewHolder.list = (RecyclerView) v.findViewById(R.id.list);
        mViewHolder.emptyViewStub = (ViewStub) v.findViewById(R.id.empty_view_stub);

        mViewHolder.liveInfos = v.findViewById(R.id.live_info);
        mViewHolder.recordingInfos = (TextView) v.findViewById(R.id.recordings_info);
        mViewHolder.replayInfos = (TextView) v.findViewById(R.id.replay_info);
        mViewHolder.searchInfos = (TextView) v.findViewById(R.id.search_info);

        mViewHolder.nbMediasLayout = (LinearLayout) v.findViewById(R.id.nb_medias_layout);
        mViewHolder.nbPhotos = (TextView) v.findViewById(R.id.nb_photos);
        mViewHolder.nbVideos = (TextView) v.findViewById(R.id.nb_videos);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so mViewHolder is ready. The subclass getters for title, filter
        // and sort are first called here and must already return valid values.
        super.onActivityCreated(savedInstanceState);

        configureRecyclerView();
        mViewHolder.title.setText(getTitleResourceId());
        updateFilterAndSortLabels();
        mViewHolder.selectFilterTypeButton.setOnClickListener(mOnSelectFilterButtonClick);

        // A resource id of zero means no empty view: the stub is left uninflated and emptyView
        // stays null.
        int emptyViewResourceId = getEmptyViewResourceId();
        if (emptyViewResourceId != 0) {
            mViewHolder.emptyViewStub.setLayoutResource(emptyViewResourceId);
            mViewHolder.emptyView = mViewHolder.emptyViewStub.inflate();
        }

        // The add button is only made visible and given a click listener when a subclass opts in.
        // Otherwise it keeps the visibility set in the layout.
        if (shouldShowAddButton()) {
            mViewHolder.addButton.setVisibility(View.VISIBLE);
            mViewHolder.addButton.setOnClickListener(mOnAddButtonClick);
        }
    }

    /**
     * Replaces the default click handling both in the field and on the adapter. It needs mAdapter,
     * so call it no earlier than onCreate.
     */
    protected void setGridItemClickListener(GridAdapter.OnGridItemClickListener listener) {
        mOnGridItemClickListener = listener;
        mAdapter.setOnGridItemClickListener(mOnGridItemClickListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop, so onEvent only runs while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void configureRecyclerView() {
        // Two columns, with a lookup that gives title rows (view type 0) both columns. Example: a
        // title at position 0 gets span 2 and fills its row, then the items at positions 1 and 2
        // get span 1 each and share the next row.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL,
                false);
        gridLayoutManager
                .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Title rows (view type 0) span the whole width
                        return mAdapter.getItemViewType(position) == 0 ? 2 : 1;
                    }
                });
        mViewHolder.list.setLayoutManager(gridLayoutManager);

        // The spacing decoration is added only on phones. Tablets use the items without extra
        // gaps.
        if (!AppManager.getInstance().isTablet()) {
            mViewHolder.list.addItemDecoration(new GridSpacingItemDecoration(getResources()
                    .getDimensionPixelSize(R.dimen.grid_item_spacing)));
        }

        mViewHolder.list.setAdapter(mAdapter);
    }

    /**
     * Builds "label name" strings for the filter and sort buttons and bolds the part after the
     * label. The span starts at the label's length and runs to the end, covering the joining space
     * and the name. Example: with a 7-character label and a 3-character name the text is 11
     * characters long, and characters 7 to 11 are bold.
     */
    private void updateFilterAndSortLabels() {
        // Build the label for the selected FilterType
        String trErrorFilterLabel = getString(R.string.grid_filter_title);
        String trErrorFilterName = getString(getSelectedFilterType().getTitle());
        String filterTypeButtonLabel = String.format(Locale.getDefault(), "%s %s", trErrorFilterLabel, trErrorFilterName);
        SpannableStringBuilder sb = new SpannableStringBuilder(filterTypeButtonLabel);
        sb.setSpan(new StyleSpan(Typeface.BOLD), trErrorFilterLabel.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mViewHolder.selectedFilterType.setText(sb);

        // Build the label for the selected SortType
        String trErrorSortLabel = getString(R.string.grid_sort_title);
        String trErrorSortName = getString(getSelectedSortType().getTitle());
        String sortTypeButtonLabel = String.format(Locale.getDefault(), "%s %s", trErrorSortLabel, trErrorSortName);
        SpannableStringBuilder sb2 = new SpannableStringBuilder(sortTypeButtonLabel);
        sb2.setSpan(new StyleSpan(Typeface.BOLD), trErrorSortLabel.length(), sb2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mViewHolder.selectedSortType.setText(sb2);
    }


    /**
     * Subclasses report their current title and choices. These getters are read when the labels
     * are rebuilt and each time the filter popup opens.
     */
    @StringRes
    protected abstract int getTitleResourceId();

    protected abstract FilterType getSelectedFilterType();

    protected abstract SortType getSelectedSortType();

    protected abstract List<SortType.Wrapper> getSortTypes();

    /**
     * Called with the choice picked in the popup. The labels are rebuilt right afterwards from
     * getSelectedFilterType and getSelectedSortType, so the subclass should update what those
     * return before this call ends.
     */
    protected abstract void onFilterTypeSelected(FilterType filterType);

    protected abstract void onSortTypeSelected(SortType sortType);

    /**
     * Returns the index of the first wrapper whose filter type equals the selected one. It returns
     * 0 when nothing matches or the list is empty, so the popup then preselects its first entry.
     */
    private int findSelectedFilterTypePosition() {
        final List<FilterType.Wrapper> filterTypeWrappers = getFilterTypes();
        final FilterType selectedFilterType = getSelectedFilterType();

        for (int i = 0; i < filterTypeWrappers.size(); i++) {
            FilterType.Wrapper wrapper = filterTypeWrappers.get(i);
            if (wrapper.getFilterType().equals(selectedFilterType)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Same lookup as findSelectedFilterTypePosition, but for sort types, with 0 as the fallback.
     */
    private int findSelectedSortTypePosition() {
        final List<SortType.Wrapper> SortTypeWrappers = getSortTypes();
        final SortType selectedSortType = getSelectedSortType();

        for (int i = 0; i < SortTypeWrappers.size(); i++) {
            SortType.Wrapper wrapper = SortTypeWrappers.get(i);
            if (wrapper.getSortType().equals(selectedSortType)) {
                return i;
            }
        }

        return 0;
    }


    /**
     * Overload that leaves the live check off for clicks.
     */
    protected void setItems(List<GridPage> gridPages, boolean isLocalMedia, @Nullable GridItem.DescriptorType descriptorType) {
        setItems(gridPages, isLocalMedia, descriptorType, false);
    }

    /**
     * Set the items of the grid
     *
     * @param gridPages    A non null list of {@link GridPage}
     * @param checkIfLive  Check if the program enclose in the {@link GridItem} is live at click time. In that case, it will
     *                     perform the media switch.
     * @param titleType    type of the title
     * @param isLocalMedia is local media
     */
    protected void setItems(List<GridPage> gridPages, boolean isLocalMedia, @Nullable GridItem.DescriptorType titleType, boolean checkIfLive) {
        // Hands the pages to the adapter, then shows the empty child for a null or empty list and
        // the content child otherwise. mCheckIfLive changes only along with the items. Any
        // exception is logged and swallowed, so a failure midway can leave the adapter updated
        // while the switcher still shows the previous child.
        try {
            if (lastGridItems == null || !lastGridItems.equals(gridPages)) {
                mGridPages = gridPages;
                mAdapter.setItems(mGridPages, isLocalMedia, titleType);
                if (mGridPages == null || mGridPages.isEmpty()) {
                    mViewHolder.switcher.setDisplayedChild(VIEW_EMPTY);
                } else {
                    mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);
                }
                this.mCheckIfLive = checkIfLive;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Sums the item counts of all pages and returns 0 when no pages are set. Example: pages
     * holding 3 and 4 items give 7.
     */
    protected int getVisibleItemCount() {
        int cpt = 0;
        if (mGridPages != null) {
            for (int i = 0; i < mGridPages.size(); i++) {
                cpt += mGridPages.get(i).getItems().size();
            }
        }
        return cpt;
    }

    /**
     * Lets subclasses force the empty view without changing the adapter's items.
     */
    protected void showEmptyView() {
        mViewHolder.switcher.setDisplayedChild(VIEW_EMPTY);
    }

    @Override
    public void onRadioListPopupItemSelected(RadioButtonPopupItem radioButtonPopupItem) {
        // Dispatches on the wrapper type. Any other item only refreshes the labels.
        if (radioButtonPopupItem instanceof FilterType.Wrapper) {
            FilterType filterType = ((FilterType.Wrapper) radioButtonPopupItem).getFilterType();
            onFilterTypeSelected(filterType);
        } else if (radioButtonPopupItem instanceof SortType.Wrapper) {
            SortType sortType = ((SortType.Wrapper) radioButtonPopupItem).getSortType();
            onSortTypeSelected(sortType);
        }
        // The null checks cover a selection that arrives after onDestroyView has cleared the view
        // holder.
        if (mViewHolder != null) {
            updateFilterAndSortLabels();
        }
        if (mViewHolder != null && mViewHolder.selectFilterTypeButton != null) {
            mViewHolder.selectFilterTypeButton.setSelected(false);
        }
    }

    /**
     * Hook that subclasses override to show the add button. The default keeps it hidden, so
     * getAddItems is never used.
     */
    protected boolean shouldShowAddButton() {
        return false;
    }

    protected List<AddDialogFragment.AddItem> getAddItems() {
        return null;
    }

    /**
     * Formats with a UK locale so the count uses plain digits. The "#" pattern rounds the
     * percentage to a whole number, so 42.6 becomes 43 and the text shows "43%", because %% yields
     * a single percent sign. The bold tags are turned into styled text by fromHtml.
     */
    protected void refreshRecordingsInfo(int recordingsCount, float freeSpacePercent) {
        String html = String.format(Locale.UK, "<b>%d</b> recordings \u2022 Free Space: <b>%s%%</b>",
                recordingsCount,
                new DecimalFormat("#").format(freeSpacePercent));
        mViewHolder.recordingInfos.setText(ConverterUtils.fromHtml(html));
    }

    @Override
    public void onAddItemSelected(AddDialogFragment.AddItem selectedItemId) {
        // Deliberately empty
    }

    /**
     * Clears the selected state that the add button took when its popup opened. It is guarded in
     * case the view is already gone.
     */
    @Override
    public void onDialogDismissed() {
        if (mViewHolder != null && mViewHolder.addButton != null) {
            mViewHolder.addButton.setSelected(false);
        }
    }

    /**
     * Subscribes to every event type, so any post on the default bus while the fragment is started
     * clears the add, help and filter buttons. That includes the FragmentChangeEvent posted by
     * navigateToPosition.
     */
    @Subscribe
    public void onEvent(Object o) {
        if (mViewHolder != null) {
            if (mViewHolder.addButton != null) {
                mViewHolder.addButton.setSelected(false);
            }

            if (mViewHolder.helpButton != null) {
                mViewHolder.helpButton.setSelected(false);
            }

            if (mViewHolder.selectFilterTypeButton != null) {
                mViewHolder.selectFilterTypeButton.setSelected(false);
            }
        }
    }

    /**
     * Default empty view layout. Subclasses can return 0 to skip inflating one.
     */
    @LayoutRes
    protected int getEmptyViewResourceId() {
        return R.layout.basic_empty_view;
    }

    /**
     * mViewHolder is null before onCreateView and after onDestroyView, and at those times this
     * call fails.
     */
    public RecyclerView getRecyclerView() {
        return mViewHolder.list;
    }

    /**
     * The index counts selectable sections only. The adapter maps it to the adapter position of
     * that section's title.
     */
    @Override
    public void navigateToPosition(int index) {
        // Filter section is not a selectable index, get the real adapter position
        GridAdapter adapter = (GridAdapter) mViewHolder.list.getAdapter();
        int position = adapter.getSelectedTitleIndex(index);

        // Scroll to also show filter above filter section
        // First title holder starts at position 0
        int scrollPosition = position == 0 ? 0 : position - 1;

        EventBus.getDefault().post(new FragmentChangeEvent(index));
        final GridLayoutManager gridLayoutManager = (GridLayoutManager) mViewHolder.list.getLayoutManager();
        gridLayoutManager.scrollToPositionWithOffset(scrollPosition, 0);
    }

    /**
     * Drops the view references so the destroyed views are not held. Later callbacks then see null
     * and skip their UI work.
     */
    @Override
    public void onDestroyView() {
        //noinspection AssignmentToNull
        mViewHolder = null;
        super.onDestroyView();
    }

    /**
     * Cache of the views looked up in onCreateView, shared with subclasses. Its fields are
     * package-private, so only code in this package can reach them.
     */
    protected static class ViewHolder {
        TextView title;
        TextView searchTitle;
        TextView searchText;
        TextView selectedFilterType;
        TextView selectedSortType;
        View selectFilterTypeButton;
        View addButton;
        ImageButton helpButton;
        ViewAnimator switcher;
        ViewAnimator bottomSwitcher;
        RecyclerView list;
        ViewStub emptyViewStub;
        View emptyView;

        View liveInfos;
        TextView recordingInfos;
        TextView replayInfos;
        TextView searchInfos;

        TextView nbPhotos;
        TextView nbVideos;
        LinearLayout nbMediasLayout;
        View blackListWarningContainer;
        View newSearchButton;
    }

}
