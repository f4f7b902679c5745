/*
 * Shows a dialog anchored under a view that lists filter options and sort options as radio-button
 * rows under their own section titles, and reports the tapped option back to the target fragment.
 * newInstance computes the screen position and the arrow's right margin from the anchor and packs
 * them, both option lists and both selected positions into the arguments. onCreate reads them back
 * and builds the adapter, createView inflates the layout and places the arrow, and
 * onActivityCreated attaches the adapter and click listener. A click calls the target's listener
 * with the option and dismisses, and view teardown posts an event on the default EventBus.
 */
package com.sollevia.netgem.eetv.fragment.dialogs;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.application.EETVApplication;
import com.sollevia.netgem.eetv.model.FilterType;
import com.sollevia.netgem.eetv.model.RadioButtonPopupItem;
import com.sollevia.netgem.eetv.model.SortType;
import com.sollevia.netgem.eetv.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Dialog anchored to a view, listing filter and sort options as radio buttons.
 */
public class FiltersDialogFragment extends AbstractAnchoredDialogFragment {

    public static final String TAG = "FiltersDialogFragment";

    private static final String ARG_LOCATION = "ARG_LOCATION";
    private static final String ARG_FILTER_ITEMS = "ARG_FILTER_ITEMS";
    private static final String ARG_SORT_ITEMS = "ARG_SORT_ITEMS";
    private static final String ARG_SELECTED_FILTER_POSITION = "ARG_SELECTED_FILTER_POSITION";
    private static final String ARG_SELECTED_SORT_POSITION = "ARG_SELECTED_SORT_POSITION";
    private static final String ARG_MARGIN_RIGHT = "ARG_MARGIN_RIGHT";

    /**
     * Position read from the arguments in onCreate and returned by getLocation; getDialogHeight
     * also uses its y.
     */
    private Point mLocation;
    private ViewHolder mViewHolder;
    private Adapter mAdapter;
    /**
     * Distance in pixels from the screen's right edge at which the arrow is placed, taken from
     * computeMarginRigth at creation time.
     */
    private int marginRight;

    /**
     * @param targetFragment will receive clicks via its {@link FiltersTabletDialogFragment.OnRadioListPopupItemSelectedListener}
     * @param anchorView     the dialog is positioned relative to this view
     * @param filterItems    filter options shown in the dialog
     * @param sortItems      sort options shown in the dialog
     * @return new instance of this dialog
     */
    public static <T extends Fragment & FiltersTabletDialogFragment.OnRadioListPopupItemSelectedListener> FiltersDialogFragment newInstance(T targetFragment,
                                                                                                                                            View anchorView, List<FilterType.Wrapper> filterItems, List<SortType.Wrapper> sortItems,
                                                                                                                                            int selectedFilterPosition, int selectedSortPosition) {
        FiltersDialogFragment f = new FiltersDialogFragment();

        Bundle args = new Bundle();
        // Both values depend on the anchor's on-screen position, so they are computed here while
        // the anchor is laid out and stored as arguments rather than recomputed later.
        args.putParcelable(ARG_LOCATION, computeBottomAlignRightLocation(anchorView, EETVApplication.getContext().getResources().getDimensionPixelSize(R.dimen.filters_dialog_width), ViewUtils.getScreenSize(targetFragment.getActivity()).x));
        args.putInt(ARG_MARGIN_RIGHT, computeMarginRigth(anchorView, EETVApplication.getContext().getResources().getDimensionPixelSize(R.dimen.filters_dialog_width), ViewUtils.getScreenSize(targetFragment.getActivity()).x));
        // The raw casts require the caller's lists to be ArrayList instances, since any other List
        // type throws ClassCastException; a null list is stored as null and the adapter then skips
        // that section.
        args.putParcelableArrayList(ARG_FILTER_ITEMS, (ArrayList) filterItems);
        args.putParcelableArrayList(ARG_SORT_ITEMS, (ArrayList) sortItems);
        args.putInt(ARG_SELECTED_FILTER_POSITION, selectedFilterPosition);
        args.putInt(ARG_SELECTED_SORT_POSITION, selectedSortPosition);

        f.setTargetFragment(targetFragment, 0);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is built here rather than in createView, so it is created once per fragment
        // instance and is then reused if the view is recreated.
        mLocation = getArguments().getParcelable(ARG_LOCATION);
        List<RadioButtonPopupItem> filterItems = getArguments().getParcelableArrayList(ARG_FILTER_ITEMS);
        List<RadioButtonPopupItem> sortItems = getArguments().getParcelableArrayList(ARG_SORT_ITEMS);
        int selectedFilterPosition = getArguments().getInt(ARG_SELECTED_FILTER_POSITION);
        int selectedSortPosition = getArguments().getInt(ARG_SELECTED_SORT_POSITION);
        marginRight = getArguments().getInt(ARG_MARGIN_RIGHT);

        mAdapter = new Adapter(getContext(), filterItems, sortItems, selectedFilterPosition, selectedSortPosition);
    }

    @Nullable
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.filters_dialog_fragment, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.upArrow = (ImageView) v.findViewById(R.id.dialog_edge);
        mViewHolder.filters = (ListView) v.findViewById(R.id.options);
        // configureWindow needs the list's measured size, so it waits for the first layout pass;
        // the listener removes itself so the window is configured only once.
        mViewHolder.filters.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                configureWindow();
                mViewHolder.filters.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Sets the arrow's right margin to marginRight and rebuilds its params with
        // ALIGN_PARENT_RIGHT, so the arrow sits that many pixels in from the dialog's right edge.
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) mViewHolder.upArrow.getLayoutParams();
        marginParams.setMargins(marginParams.rightMargin, marginParams.topMargin, marginRight, marginParams.bottomMargin);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mViewHolder.upArrow.setLayoutParams(layoutParams);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Attached here because mViewHolder is only filled once createView has run.
        mViewHolder.filters.setOnItemClickListener(mOnItemClickListener);
        mViewHolder.filters.setAdapter(mAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // A bare Object carrying no data is posted on every view teardown, so receivers learn only
        // that the dialog went away.
        EventBus.getDefault().post(new Object());
    }

    @Override
    protected Point getLocation() {
        return mLocation;
    }

    @Override
    protected int getDialogWidth() {
        return getResources().getDimensionPixelSize(R.dimen.filters_dialog_width);
    }

    /**
     * Fits the dialog into the space below its top edge. For example, with a screen height of 1920
     * and location y of 1500, 420 pixels are available: a 600-pixel decor view gets 420, while a
     * 300-pixel one gets WRAP_CONTENT. A decor view that is not laid out yet reports 0, which also
     * yields WRAP_CONTENT when any space is available.
     */
    @Override
    protected int getDialogHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getDialog().getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int height = getDialog().getWindow().getDecorView().getHeight();
        int avaiableHeight = metrics.heightPixels - mLocation.y;
        return avaiableHeight > height ? ViewGroup.LayoutParams.WRAP_CONTENT : avaiableHeight;
    }

    /**
     * Title rows report isEnabled false, and ListView does not deliver clicks for disabled rows,
     * so position always points at an option row whose item is set. The target fragment is cast
     * without a check, so it must implement the listener, as newInstance's type bound requires.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            RadioButtonPopupItem item = mAdapter.getItem(position).item;
            ((FiltersTabletDialogFragment.OnRadioListPopupItemSelectedListener) getTargetFragment())
                    .onRadioListPopupItemSelected(item);
            dismiss();
        }
    };

    /**
     * Distance between the right edge of the anchor view and the right edge of the screen.
     */
    private static int computeMarginRigth(View anchorView, int dialogWidth, int screenWidth) {
        // Example: an anchor at x = 900 that is 100 pixels wide on a 1080-pixel screen gives a
        // right offset of 180 and a margin of 80, which is the gap between the anchor's right edge
        // and the screen's right edge.
        int[] anchorViewLocation = new int[2];
        anchorView.getLocationInWindow(anchorViewLocation);

        int width = anchorView.getWidth();
        int rightOffset = screenWidth - anchorViewLocation[0];

        return rightOffset - width;
    }

    /**
     * Flattens the two option lists into a single list of rows, with a title row before each
     * non-empty section, so ListView positions index directly into mWrappers.
     */
    private static class Adapter extends BaseAdapter {

        private static final int VIEW_TYPE_TITLE = 0;
        private static final int VIEW_TYPE_ITEM = 1;

        private String mFilter;
        private String mSort;
        private LayoutInflater mInflater;
        private List<Wrapper> mWrappers;

        public Adapter(Context context, List<RadioButtonPopupItem> filterItems, List<RadioButtonPopupItem> sortItems, int selectedFilterPosition, int selectedSortPosition) {
            mFilter = context.getString(R.string.grid_filter_title_short).toUpperCase();
            mSort = context.getString(R.string.grid_sort_title_short).toUpperCase();
            mInflater = LayoutInflater.from(context);
            mWrappers = createWrappers(filterItems, sortItems, selectedFilterPosition, selectedSortPosition);
        }

        /**
         * Example: filters [A, B] with selected filter 1, and sorts [C] with selected sort 0, give
         * [FILTER title, A, B selected and last, SORT title, C selected and last]. A selected
         * position outside a list's range leaves no row checked in that section.
         */
        private List<Wrapper> createWrappers(List<RadioButtonPopupItem> filterItems, List<RadioButtonPopupItem> sortItems, int selectedFilterPosition, int selectedSortPosition) {
            List<Wrapper> wrappers = new ArrayList<>();

            if (filterItems != null && !filterItems.isEmpty()) {
                Wrapper wrapper = new Wrapper();
                wrapper.itemType = VIEW_TYPE_TITLE;
                wrapper.title = mFilter;
                wrappers.add(wrapper);

                for (int i = 0; i < filterItems.size(); i++) {
                    RadioButtonPopupItem item = filterItems.get(i);
                    Wrapper itemWrapper = new Wrapper();
                    itemWrapper.itemType = VIEW_TYPE_ITEM;
                    itemWrapper.item = item;
                    itemWrapper.isSelected = i == selectedFilterPosition;
                    itemWrapper.isLast = i == (filterItems.size() - 1);
                    wrappers.add(itemWrapper);
                }
            }

            if (sortItems != null && !sortItems.isEmpty()) {
                Wrapper wrapper = new Wrapper();
                wrapper.itemType = VIEW_TYPE_TITLE;
                wrapper.title = mSort;
                wrappers.add(wrapper);

                for (int i = 0; i < sortItems.size(); i++) {
                    RadioButtonPopupItem item = sortItems.get(i);
                    Wrapper itemWrapper = new Wrapper();
                    itemWrapper.itemType = VIEW_TYPE_ITEM;
                    itemWrapper.item = item;
                    itemWrapper.isSelected = i == selectedSortPosition;
                    itemWrapper.isLast = i == (sortItems.size() - 1);
                    wrappers.add(itemWrapper);
                }
            }

            return wrappers;
        }

        @Override
        public int getCount() {
            return mWrappers != null ? mWrappers.size() : 0;
        }

        @Override
        public Wrapper getItem(int position) {
            return mWrappers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The values returned here must stay within 0 to getViewTypeCount() - 1 so that ListView
         * recycles title and option views separately.
         */
        @Override
        public int getItemViewType(int position) {
            return mWrappers.get(position).itemType;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean isEnabled(int position) {
            return mWrappers.get(position).itemType == VIEW_TYPE_ITEM && mWrappers.get(position).item.isEnabled();
        }

        /**
         * ListView only passes a convertView of the same view type, so each helper can cast the
         * recycled view's tag to its own holder type.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            final Wrapper wrapper = getItem(position);
            switch (wrapper.itemType) {
                case VIEW_TYPE_TITLE:
                    return getTitleView(wrapper.title, wrapper.isLast, view, viewGroup);

                case VIEW_TYPE_ITEM:
                    return getItemView(wrapper.item, isEnabled(position), wrapper.isSelected, wrapper.isLast, view, viewGroup);

                default:
                    return null;
            }
        }

        private View getTitleView(String title, boolean isLast, View convertView, ViewGroup parent) {
            TitleViewHolder titleViewHolder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.filter_dialog_title, parent, false);
                titleViewHolder = new TitleViewHolder();
                titleViewHolder.title = (TextView) convertView.findViewById(R.id.filter_title);

                convertView.setTag(titleViewHolder);
            } else {
                titleViewHolder = (TitleViewHolder) convertView.getTag();
            }

            titleViewHolder.title.setText(title);

            return convertView;
        }

        private View getItemView(RadioButtonPopupItem item, boolean isEnabled, boolean isSelected, boolean isLast, View convertView, ViewGroup parent) {
            ItemViewHolder viewHolder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.radio_button_item, parent, false);
                viewHolder = new ItemViewHolder();
                viewHolder.title = (RadioButton) convertView.findViewById(R.id.title);
                viewHolder.dottedSeparator = convertView.findViewById(R.id.dotted_separator);
                viewHolder.filterBg = convertView.findViewById(R.id.filter_bg);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }

            viewHolder.title.setText(item.getTitle());
            viewHolder.title.setChecked(isSelected);

            // isLast is per section, so the separator is hidden under the last option of each
            // section and not only the final row.
            if (isLast) {
                viewHolder.dottedSeparator.setVisibility(View.GONE);
            } else {
                viewHolder.dottedSeparator.setVisibility(View.VISIBLE);
            }

            // Each branch sets all three properties because rows are recycled; a row reused from a
            // disabled option would otherwise keep its light styling.
            if (isEnabled) {
                viewHolder.filterBg.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.white));
                viewHolder.title.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.radio_button_text_color));
                viewHolder.title.setButtonDrawable(ContextCompat.getDrawable(parent.getContext(), R.drawable.radio_button_ee_dark_acqua));
            } else {
                viewHolder.filterBg.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.no_filter_bg_selector));
                viewHolder.title.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.ee_acqua_light));
                viewHolder.title.setButtonDrawable(ContextCompat.getDrawable(parent.getContext(), R.drawable.radio_button_ee_light_acqua));
            }

            return convertView;
        }

        /**
         * One row of the flattened list: title applies only to title rows, while item, isSelected
         * and isLast apply only to option rows.
         */
        private static class Wrapper {
            String title;
            RadioButtonPopupItem item;
            boolean isSelected;
            boolean isLast = false;
            int itemType;
        }

        private static class TitleViewHolder {
            TextView title;
        }

        private static class ItemViewHolder {
            RadioButton title;
            View dottedSeparator;
            View filterBg;
        }
    }

    private static class ViewHolder {
        ImageView upArrow;
        ListView filters;
    }
}
