/*
 * Shows a dialog anchored to a view with one list of radio-button options, checks the option at
 * the given selected position, and passes the tapped option to the target fragment before
 * dismissing. newInstance stores the location from computeDefaultLeftLocation, the items and the
 * selected position as arguments. onCreate reads them back into mLocation and mItems and builds
 * the adapter, which reads mItems from the fragment directly. The nested listener interface is
 * also the callback type used by FiltersDialogFragment.
 */
package com.sollevia.netgem.eetv.fragment.dialogs;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.model.RadioButtonPopupItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Dialog anchored to a view, listing options as radio buttons.
 */
public class FiltersTabletDialogFragment<T extends RadioButtonPopupItem> extends AbstractAnchoredDialogFragment {

    public static final String TAG = "FiltersTabletDialogFragment";

    private static final String ARG_LOCATION = "ARG_LOCATION";
    private static final String ARG_ITEMS = "ARG_ITEMS";
    private static final String ARG_SELECTED_POSITION = "ARG_SELECTED_POSITION";

    private Point mLocation;
    private ViewHolder mViewHolder;
    private Adapter mAdapter;
    /**
     * Options in display order; a ListView position is an index into this list, and it is null
     * when no list was passed, which the adapter treats as empty.
     */
    private List<T> mItems;

    /**
     * @param targetFragment will receive clicks via its {@link OnRadioListPopupItemSelectedListener}
     * @param anchorView     the dialog is positioned relative to this view
     * @param items          options shown in the dialog
     * @return new instance of this dialog
     */
    public static <T extends RadioButtonPopupItem, K extends Fragment & OnRadioListPopupItemSelectedListener> FiltersTabletDialogFragment newInstance(K targetFragment,
                                                                                                                                                    View anchorView, List<T> items, int selectedPosition) {
        FiltersTabletDialogFragment f = new FiltersTabletDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARG_LOCATION, computeDefaultLeftLocation(anchorView));
        // The raw cast requires items to be an ArrayList; any other List type throws
        // ClassCastException.
        args.putParcelableArrayList(ARG_ITEMS, (ArrayList) items);
        args.putInt(ARG_SELECTED_POSITION, selectedPosition);

        f.setTargetFragment(targetFragment, 0);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLocation = getArguments().getParcelable(ARG_LOCATION);
        mItems = getArguments().getParcelableArrayList(ARG_ITEMS);

        // Only the selected position is passed, because the inner adapter reads items from mItems,
        // which must already be set here.
        mAdapter = new Adapter(getArguments().getInt(ARG_SELECTED_POSITION));
    }

    @Nullable
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.filters_tablet_dialog_fragment, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.filters = (ListView) v.findViewById(R.id.options);

        return v;
    }

    @Override
    protected Point getLocation() {
        return mLocation;
    }

    @Override
    protected int getDialogWidth() {
        return getResources().getDimensionPixelSize(R.dimen.filters_dialog_width);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mViewHolder.filters.setOnItemClickListener(mOnItemClickListener);
        mViewHolder.filters.setAdapter(mAdapter);
    }

    @Override
    public void onDestroyView() {
        // Cleared before the superclass teardown so the fragment holds no reference to the
        // destroyed ListView; onActivityCreated repopulates it after createView runs again.
        mViewHolder = null;
        super.onDestroyView();

        // Posts the same bare Object as the phone dialog, so receivers cannot tell which of the
        // two dialogs closed.
        EventBus.getDefault().post(new Object());
    }


    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // If the target fragment is missing or does not implement the listener, the click is
            // ignored and the dialog stays open.
            if (getTargetFragment() instanceof OnRadioListPopupItemSelectedListener) {
                ((OnRadioListPopupItemSelectedListener) getTargetFragment())
                        .onRadioListPopupItemSelected(mItems.get(position));
                dismiss();
            }
        }
    };

    /**
     * A non-static inner class, so it can read the fragment's mItems and getContext() without its
     * own copies.
     */
    private class Adapter extends BaseAdapter {

        private int mSelectedPosition;

        public Adapter(int selectedPosition) {
            mSelectedPosition = selectedPosition;
        }

        @Override
        public int getCount() {
            return mItems != null ? mItems.size() : 0;
        }

        @Override
        public T getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A disabled option gets no clicks from ListView and is drawn with the light styling in
         * getView.
         */
        @Override
        public boolean isEnabled(int position) {
            return getItem(position).isEnabled();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.radio_button_item, parent, false);
                viewHolder = new ItemViewHolder();
                viewHolder.title = (RadioButton) convertView.findViewById(R.id.title);
                viewHolder.dottedSeparator = convertView.findViewById(R.id.dotted_separator);
                viewHolder.filterBg = convertView.findViewById(R.id.filter_bg);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }

            RadioButtonPopupItem item = getItem(position);
            viewHolder.title.setText(item.getTitle());
            // Exactly one row is checked when the selected position is in range, and none when it
            // is out of range, such as -1.
            viewHolder.title.setChecked(mSelectedPosition == position);

            // Hides the separator under the final row only; for 3 items, position 2 has none.
            if (position == getCount() - 1) {
                viewHolder.dottedSeparator.setVisibility(View.GONE);
            } else {
                viewHolder.dottedSeparator.setVisibility(View.VISIBLE);
            }

            // All three properties are reset in both branches because recycled rows would
            // otherwise keep another row's styling.
            if (isEnabled(position)) {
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
    }

    /**
     * Implemented by the target fragment of both dialogs and called once per accepted click, just
     * before the dialog dismisses itself.
     */
    public interface OnRadioListPopupItemSelectedListener {

        void onRadioListPopupItemSelected(RadioButtonPopupItem item);

    }

    private static class ViewHolder {
        ListView filters;
    }

    private static class ItemViewHolder {
        RadioButton title;
        View dottedSeparator;
        View filterBg;
    }
}
