/*
 * Base tablet grid screen: it builds a shared layout with a title, filter and sort pickers, an
 * optional add panel, a paged grid with a tab indicator and bottom info views, and leaves the data
 * and the choices to subclasses through abstract and overridable hooks. Call order matters.
 * onCreate makes the pager adapter, onCreateView inflates the layout into a ViewHolder,
 * onActivityCreated fills it from the hooks, and onDestroyView drops the holder. Subclasses push
 * pages through setItems, which switches between content and empty views. The filter, sort and add
 * buttons open anchored dialogs with this fragment as listener, and each button stays selected
 * until its answer comes back or any default EventBus event clears it.
 */
package com.sollevia.netgem.eetv.fragment;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.adapter.GridAdapter;
import com.sollevia.netgem.eetv.adapter.GridMasterPagerAdapter;
import com.sollevia.netgem.eetv.behavior.GridBehaviorInterface;
import com.sollevia.netgem.eetv.core.model.GridItem;
import com.sollevia.netgem.eetv.core.model.GridPage;
import com.sollevia.netgem.eetv.fragment.dialogs.AddDialogFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.FiltersTabletDialogFragment;
import com.sollevia.netgem.eetv.log.Logger;
import com.sollevia.netgem.eetv.model.FilterType;
import com.sollevia.netgem.eetv.model.RadioButtonPopupItem;
import com.sollevia.netgem.eetv.model.SortType;
import com.sollevia.netgem.eetv.util.ConverterUtils;
import com.sollevia.netgem.eetv.widget.AlignCenterPagerAdapter.SmartTabLayoutAlignCenter;
import com.sollevia.netgem.eetv.widget.AlignCenterPagerAdapter.ViewPagerAlignCenter;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 *
 * AbstractGridTabletFragment that provides the default layout for grid screens on tablets:
 * - Title
 * - Filter and sort components
 * - Add container component
 * - Bottom info text component
 */
public abstract class AbstractGridTabletFragment extends BaseFragment implements GridBehaviorInterface.Filter,
        FiltersTabletDialogFragment.OnRadioListPopupItemSelectedListener,
        AddDialogFragment.OnAddItemSelectedListener {

    /**
     * Child indices for the switcher ViewAnimator. setItems and showEmptyView pick content or
     * empty by these numbers, so they must match the order of the switcher's children in the
     * layout.
     */
    protected static final int VIEW_LOADING = 0;
    protected static final int VIEW_CONTENT = 1;
    protected static final int VIEW_EMPTY = 2;

    protected static final  int  MAX_TABLET_VIGNETTES = 9;

    protected static final  int  LIVE_CHILD = 0;
    protected static final  int  REPLAY_CHILD = 1;
    protected static final  int  RECORDING_CHILD = 2;
    protected static final  int  SEARCH_CHILD = 3;
    protected static final  int  MY_PROGRAMS_CHILD = 4;

    /**
     * Passed to the adapter on every setItems call, so a subclass must set it before its first
     * call for it to take effect.
     */
    protected boolean isAllLiveTvScreen = false;

    protected String  mText;

    /**
     * Filled in onCreateView and set to null in onDestroyView, so code that may run without a view
     * checks it for null first.
     */
    protected ViewHolder mViewHolder;
    /**
     * Created once in onCreate with the child fragment manager, so it outlives view recreation
     * while the pager itself is rebuilt.
     */
    protected GridMasterPagerAdapter mAdapter;
    /**
     * Last list given to the adapter; setItems compares against it with equals and skips the whole
     * update when they match.
     */
    private List<GridPage> lastGridItems;

    /**
     * When set before onCreate the adapter doesn't exist yet, so only this field holds the
     * listener.
     */
    private GridAdapter.OnGridItemClickListener listener;

    private View.OnClickListener mOnSelectFilterTypeButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final List<FilterType.Wrapper> filterTypeWrappers = getFilterTypes();
            final FilterType selectedFilterType = getSelectedFilterType();
            // Finds the position of the current filter type to preselect it: with types [A, B, C]
            // and B selected the index is 1, and if none matches it stays 0, the first entry.
            int selectedIndex = 0;
            for (int i = 0; i < filterTypeWrappers.size(); i++) {
                final FilterType.Wrapper wrapper = filterTypeWrappers.get(i);
                if (wrapper.getFilterType().equals(selectedFilterType)) {
                    selectedIndex = i;
                    break;
                }
            }

            // The button is the dialog's anchor and this fragment is its listener, so the choice
            // comes back through onRadioListPopupItemSelected. The dialog goes in this fragment's
            // own manager, which a target fragment must share.
            FiltersTabletDialogFragment.newInstance(AbstractGridTabletFragment.this, mViewHolder.selectFilterTypeButton,
                    filterTypeWrappers, selectedIndex).show(getFragmentManager(),
                    "FiltersTabletDialogFragment");

            // Keeps the button highlighted while the dialog is open; onRadioListPopupItemSelected
            // or any default EventBus event clears it.
            view.setSelected(true);
        }
    };

    private View.OnClickListener mOnSelectSortTypeButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Same lookup as for filters, over sort types: the current sort's position, or 0 when
            // none matches.
            final List<SortType.Wrapper> sortTypeWrappers = getSortTypes();
            final SortType selectedSortType = getSelectedSortType();
            int selectedIndex = 0;
            for (int i = 0; i < sortTypeWrappers.size(); i++) {
                final SortType.Wrapper wrapper = sortTypeWrappers.get(i);
                if (wrapper.getSortType().equals(selectedSortType)) {
                    selectedIndex = i;
                    break;
                }
            }

            // Uses the same dialog class as the filter button; the wrapper type of the returned
            // item tells onRadioListPopupItemSelected that it is a sort choice.
            FiltersTabletDialogFragment.newInstance(AbstractGridTabletFragment.this, mViewHolder.selectSortTypeButton,
                    sortTypeWrappers, selectedIndex).show(getFragmentManager(), "FiltersTabletDialogFragment");

            view.setSelected(true);
        }
    };
    private View.OnClickListener mOnAddButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The items come from getAddItems, which returns null unless a subclass overrides it.
            // The choice returns through onAddItemSelected and a dismissal through
            // onDialogDismissed, which clears the button's selected state.
            AddDialogFragment.newInstance(AbstractGridTabletFragment.this, mViewHolder.addButton, getAddItems())
                    .show(getFragmentManager(), "AddDialogFragment");
            v.setSelected(true);
        }
    };

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new GridMasterPagerAdapter(getChildFragmentManager());
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // Inflated without attaching, because the framework adds the returned view to the
        // container itself.
        final View v = inflater.inflate(R.layout.abstract_grid_tablet_fragment, container, false);

        // Each cast must match the view type in the layout or it throws ClassCastException; the
        // empty view is filled later, in onActivityCreated.
        mViewHolder = new ViewHolder();
        mViewHolder.title = (TextView) v.findViewById(R.id.title);
        mViewHolder.selectedFilterType = (TextView) v.findViewById(R.id.selected_filter_type);
        mViewHolder.selectFilterTypeButton = (ImageButton) v.findViewById(R.id.select_filter_type_button);
        mViewHolder.selectedSortType = (TextView) v.findViewById(R.id.selected_sort_type);
        mViewHolder.selectSortTypeButton = (ImageButton) v.findViewById(R.id.select_sort_type_button);
        mViewHolder.addContainer = v.findViewById(R.id.add_container);
        mViewHolder.addTitle = (TextView) v.findViewById(R.id.add_title);
        mViewHolder.addDescription = (TextView) v.findViewById(R.id.add_description);
        mViewHolder.addButton = v.findViewById(R.id.add_button);
        mViewHolder.helpButtonContainer = (RelativeLayout)v.findViewById(R.id.help_container);
        mViewHolder.helpButton = (ImageButton) v.findViewById(R.id.help_button);
        mViewHolder.switcher = (ViewAnimator) v.findViewById(R.id.switcher);
        mViewHolder.indicator = (SmartTabLayoutAlignCenter) v.findViewById(R.id.indicator);
        mViewHolder.pager = (ViewPagerAlignCenter) v.findViewById(R.id.pager);
        mViewHolder.emptyViewStub = (ViewStub) v.findViewById(R.id.empty_view_stub);
        mViewHolder.bottomInfosSwitcher = (ViewAnimator) v.findViewById(R.id.bottom_info_switcher);
        mViewHolder.liveInfos = v.findViewById(R.id.live_info);
        mViewHolder.replayInfos = (TextView) v.findViewById(R.id.replay_info);
        mViewHolder.recordingInfos = (TextView) v.findViewById(R.id.recordings_info);
        mViewHolder.searchInfos = (TextView) v.findViewById(R.id.search_info);
        mViewHolder.nbMediasLayout = (LinearLayout) v.findViewById(R.id.nb_medias_layout);
        mViewHolder.nbPhotos = (TextView) v.findViewById(R.id.nb_photos);
        mViewHolder.nbVideos = (TextView) v.findViewById(R.id.nb_videos);
        mViewHolder.programInfos = (TextView) v.findViewById(R.id.my_programmes_info);
        mViewHolder.programInfosBigText = (TextView) v.findViewById(R.id.my_programmes_additional_info);
        mViewHolder.channelInfosBigText = (TextView) v.findViewById(R.id.my_channels_additional_info);
        mViewHolder.addContainerSeparator = v.findViewById(R.id.add_container_separator);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the holder exists, and the subclass hooks called here must
        // be ready to answer by this point.
        mViewHolder.title.setText(getTitleResourceId());
        mViewHolder.selectedFilterType.setText(getSelectedFilterType().getTitle());
        mViewHolder.selectedSortType.setText(getSelectedSortType().getTitle());
        mViewHolder.selectFilterTypeButton.setOnClickListener(mOnSelectFilterTypeButtonClick);
        mViewHolder.selectSortTypeButton.setOnClickListener(mOnSelectSortTypeButtonClick);

        // 0 means no empty view; otherwise the stub is replaced by that layout and the result is
        // kept in the holder. A ViewStub inflates only once, which holds because each new view
        // brings a fresh stub.
        final int emptyViewResourceId = getEmptyView();
        if (emptyViewResourceId != 0) {
            mViewHolder.emptyViewStub.setLayoutResource(emptyViewResourceId);
            mViewHolder.emptyView = mViewHolder.emptyViewStub.inflate();
        }

        // The add container is only made visible here. Subclasses returning true must also
        // override getAddTitleResourceId, since setText with the default 0 finds no string
        // resource and throws.
        if (shouldShowAddContainer()) {
            mViewHolder.addContainer.setVisibility(View.VISIBLE);
            mViewHolder.addTitle.setText(getAddTitleResourceId());
            mViewHolder.addDescription.setText(getAddDescription());
            mViewHolder.addButton.setOnClickListener(mOnAddButtonClick);
        }

        // 70 dp converted to pixels for the device becomes the gap between pages, with the divider
        // drawable painted in that gap.
        final int horizontalPadding = ConverterUtils.dipToPixels(getContext(), 70f);
        mViewHolder.pager.setPageMargin(horizontalPadding);

        mViewHolder.pager.setPageMarginDrawable(R.drawable.vertical_divider);
    }

    /**
     * Set grid items
     *
     * @param gridItems           Grid Page items
     */
    protected void setItems(List<GridPage> gridItems,
                            boolean isLocalMediaVignette,
                            @Nullable GridItem.DescriptorType searchItemsType) {
        // Convenience form that passes checkIfLive as false.
        setItems(gridItems,isLocalMediaVignette, searchItemsType, false);
    }
    /**
     * Set grid items
     *
     * @param gridItems           Grid Page items
     */
    protected void setItems(List<GridPage> gridItems,
                            boolean isLocalMediaVignette,
                            @Nullable GridItem.DescriptorType searchItemsType,
                             boolean checkIfLive) {
        // Any exception is logged and swallowed. lastGridItems is then left unchanged, so the next
        // call with the same list tries again.
        try {
            // The update runs when nothing has been applied yet or the list differs by equals.
            // Passing null twice in a row updates both times, because lastGridItems stays null.
            if (lastGridItems == null || !lastGridItems.equals(gridItems)) {
                mAdapter.setItems(gridItems,
                        isLocalMediaVignette,
                        isAllLiveTvScreen,
                        searchItemsType,
                        checkIfLive);
                // Keeps one page on each side of the current one alive.
                mViewHolder.pager.setOffscreenPageLimit(1);
                // The adapter is attached once; later calls only change its items.
                if (mViewHolder.pager.getAdapter() == null) {
                    mViewHolder.pager.setAdapter(mAdapter);
                }
                // Re-linked on each update so the tabs follow the new page count.
                mViewHolder.indicator.setViewPager(mViewHolder.pager);

                // A null list and an empty list both show the empty view. For example, an empty
                // list after a non-empty one differs by equals, reaches this point and switches to
                // VIEW_EMPTY.
                if (gridItems == null || gridItems.isEmpty()) {
                    mViewHolder.switcher.setDisplayedChild(VIEW_EMPTY);
                } else {
                    mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);
                }
                // Stored only after a successful update, so equal lists passed later are skipped.
                lastGridItems = gridItems;
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * Sets the listener called when user clicks on an item of the page
     *
     * @param listener
     */
    protected void setGridItemClickListener(GridAdapter.OnGridItemClickListener listener) {
        this.listener = listener;
        // Before onCreate the adapter is null, and only the field keeps the listener.
        if (mAdapter != null) {
            mAdapter.setListener(listener);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribed only between onStart and onStop. The two calls must stay paired, since
        // EventBus rejects registering the same subscriber twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Show to empty screen. Used when screens display bottom button info.
     */
    protected void showEmptyView() {
        // Does not reset lastGridItems, so a later setItems with an equal list is skipped and the
        // empty view stays.
        mViewHolder.switcher.setDisplayedChild(VIEW_EMPTY);
    }

    @Override
    public void onRadioListPopupItemSelected(final RadioButtonPopupItem radioButtonPopupItem) {
        // The wrapper's class tells which dialog answered; any other item type is ignored.
        if (radioButtonPopupItem instanceof FilterType.Wrapper) {
            setSelectedFilterTypeWrapper((FilterType.Wrapper) radioButtonPopupItem);
            if (mViewHolder != null && mViewHolder.selectFilterTypeButton != null) {
                mViewHolder.selectFilterTypeButton.setSelected(false);
            }
        } else if (radioButtonPopupItem instanceof SortType.Wrapper) {
            setSelectedSortTypeWrapper((SortType.Wrapper) radioButtonPopupItem);
            if (mViewHolder != null && mViewHolder.selectSortTypeButton != null) {
                mViewHolder.selectSortTypeButton.setSelected(false);
            }
        }
    }

    private void setSelectedFilterTypeWrapper(final FilterType.Wrapper filterTypeWrapper) {
        // The label updates only while a view exists, but the subclass callback runs either way.
        if (mViewHolder != null) {
            mViewHolder.selectedFilterType.setText(filterTypeWrapper.getTitle());
        }
        onFilterTypeSelected(filterTypeWrapper.getFilterType());
    }

    private void setSelectedSortTypeWrapper(final SortType.Wrapper sortTypeWrapper) {
        if (mViewHolder != null) {
            mViewHolder.selectedSortType.setText(sortTypeWrapper.getTitle());
        }
        onSortTypeSelected(sortTypeWrapper.getSortType());
    }

    @StringRes
    protected abstract int getTitleResourceId();

    protected abstract FilterType getSelectedFilterType();

    protected abstract SortType getSelectedSortType();

    protected abstract List<SortType.Wrapper> getSortTypes();

    protected abstract void onFilterTypeSelected(final FilterType filterType);

    protected abstract void onSortTypeSelected(final SortType sortType);

    /**
     * @return The resource layout id of the empty view, or 0 for none
     */
    @LayoutRes
    protected int getEmptyView() {
        return R.layout.basic_empty_view;
    }

    /**
     * @return Boolean whether we show the add container or not
     */
    protected boolean shouldShowAddContainer() {
        return false;
    }

    /**
     * @return The resource string id of the add view title
     */
    @StringRes
    protected int getAddTitleResourceId() {
        return 0;
    }

    /**
     * @return The text of the add view description
     */
    protected String getAddDescription() {
        return null;
    }

    /**
     * @return The items of the add dialog
     */
    protected List<AddDialogFragment.AddItem> getAddItems() {
        return null;
    }

    /**
     * Refresh recordings info
     */
    protected void refreshRecordingsInfo(final int recordingsCount, final float freeSpacePercent) {
        // %% prints a literal percent sign, and DecimalFormat("#") rounds to a whole number with
        // half-even rounding. 5 recordings and 42.6 show 5 and 43% in bold on two lines, while
        // 42.5 shows 42. The holder isn't checked for null here, so this needs a live view.
        final String info = String.format(Locale.UK, "You have <b>%d</b> recordings<br>Free Space: <b>%s%%</b>", recordingsCount,
                new DecimalFormat("#").format(freeSpacePercent));
        mViewHolder.recordingInfos.setText(ConverterUtils.fromHtml(info));
    }

    @Override
    public void onAddItemSelected(AddDialogFragment.AddItem addItem) {
        // The chosen item isn't used; the description is read again so a subclass can reflect the
        // choice through getAddDescription.
        mViewHolder.addDescription.setText(getAddDescription());
    }

    @Override
    public void onDialogDismissed() {
        // Only the add button is cleared here; the filter and sort buttons clear on a choice or
        // through onEvent.
        if (mViewHolder != null && mViewHolder.addButton != null) {
            mViewHolder.addButton.setSelected(false);
        }
    }

    /**
     * Subscribes to Object, so every event posted on the default bus while started clears the
     * selected state of all four buttons.
     */
    @Subscribe
    public void onEvent(final Object event) {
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

            if (mViewHolder.selectSortTypeButton != null) {
                mViewHolder.selectSortTypeButton.setSelected(false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so that callbacks arriving after the view is gone see null and skip
        // work on views.
        mViewHolder = null;

        super.onDestroyView();

    }

    /**
     * Holds the views looked up in onCreateView so subclasses reach them without new lookups.
     * emptyView is set only when an empty layout was inflated, and fields that onCreateView
     * doesn't look up stay null unless set elsewhere.
     */
    protected static class ViewHolder {

        TextView title;

        TextView selectedFilterType;
        ImageButton selectFilterTypeButton;

        TextView selectedSortType;
        ImageButton selectSortTypeButton;

        View addContainer;
        TextView addTitle;
        TextView addDescription;
        View addButton;

        ImageButton helpButton;
        RelativeLayout helpButtonContainer;
        ViewAnimator switcher;

        SmartTabLayoutAlignCenter indicator;
        ViewPagerAlignCenter pager;

        ViewStub  emptyViewStub;
        View      emptyView;

        View      addContainerSeparator;

        View newSearchButton;
        TextView searchTitle;
        TextView searchText;
        View blackListWarningContainer;

        ViewAnimator bottomInfosSwitcher;
        View  liveInfos;
        TextView replayInfos;
        TextView recordingInfos;
        TextView searchInfos;
        LinearLayout nbMediasLayout;
        TextView nbPhotos;
        TextView nbVideos;
        TextView programInfos;
        TextView programInfosBigText;
        TextView channelInfosBigText;
    }
}
