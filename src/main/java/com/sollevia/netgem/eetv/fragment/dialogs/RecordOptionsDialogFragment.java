/*
 * Shows an anchored popup that lists record options as radio-button rows, with an arrow that
 * points at the anchor view. newInstance works out the popup's screen position from the anchor for
 * the chosen edge and stores it together with the items and the anchor's visible rect. onCreate
 * reads these back, createView inflates the list and both arrows, and onActivityCreated shows the
 * correct arrow, positions it, and attaches the adapter. Clicking an enabled row reports its
 * OptionType to the target fragment and dismisses the popup. Dismissing re-enables the target's
 * record button.
 */
package com.sollevia.netgem.eetv.fragment.dialogs;

import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.fragment.ButtonsFragment;
import com.sollevia.netgem.eetv.helper.AnchoredDialogArrowPositioner;
import com.sollevia.netgem.eetv.model.OptionType;
import com.sollevia.netgem.eetv.model.RadioButtonPopupItem;
import com.sollevia.netgem.eetv.util.ViewUtils;
import com.sollevia.netgem.eetv.widget.StatesImageView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class RecordOptionsDialogFragment<T extends RadioButtonPopupItem> extends AbstractAnchoredDialogFragment {

    public static final String TAG = "RecordOptionsDialogFragment";
    private static final String ARG_POSITION = "ARG_POSITION";
    private static final String ARG_LOCATION = "ARG_LOCATION";
    private static final String ARG_ITEMS = "ARG_ITEMS";
    private static final String ARG_ANCHOR_SIZE = "ARG_ANCHOR_SIZE";

    public enum Location {BOTTOM, LEFT}

    /**
     * Chooses which arrow is shown: the bottom arrow for BOTTOM, and the left arrow for any other
     * value.
     */
    private Location mEdgePosition;
    private Point mLocation;
    private List<T> mItems;
    /**
     * The anchor's global visible rect, which the arrow positioner uses to line the arrow up with
     * the anchor.
     */
    private Rect mAnchorViewSize;
    // Shown in the child fragment manager of the fragment it reports to, which support library 28 refuses as a target
    private Fragment mTargetFragment;

    /**
     * Only keeps the fragment in a local field and does not call the superclass, so the framework
     * target and its request code are never set.
     */
    @Override
    public void setTargetFragment(Fragment fragment, int requestCode) {
        mTargetFragment = fragment;
    }

    private ViewHolder mViewHolder;
    private Adapter mAdapter;

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id){
            // Requires every item to be an OptionType.Wrapper, and the target to implement
            // OnOptionItemSelectedListener. Otherwise these casts throw.
            OptionType.Wrapper selectedOptionTypeWrapper = (OptionType.Wrapper) mAdapter.getItem(position);
            ((OnOptionItemSelectedListener)(mTargetFragment)).onOptionItemSelectedListener(selectedOptionTypeWrapper.getOptionType());
            dismiss();
        }
    };

    /**
     * width and height are used only for the BOTTOM placement. items must really be an ArrayList,
     * because it is cast before being stored as a parcelable list.
     */
    public static <T extends RadioButtonPopupItem, K extends Fragment> RecordOptionsDialogFragment newInstance(K targetFragment, View anchorView, List<T> items, int width, int height, Location location) {
        RecordOptionsDialogFragment<T> fragment = new RecordOptionsDialogFragment<>();
        fragment.setTargetFragment(targetFragment, 0);
        Bundle args = new Bundle();
        args.putSerializable(ARG_POSITION, location);
        // LEFT and any other value share the default left placement.
        switch (location) {
            case BOTTOM:
                args.putParcelable(ARG_LOCATION, computeTopAlignCenterLocation(anchorView, width, height));
                break;
            case LEFT:
            default:
                args.putParcelable(ARG_LOCATION, computeDefaultLeftLocation(anchorView));
                break;
        }
        args.putParcelableArrayList(ARG_ITEMS, (ArrayList) items);
        Rect rect = new Rect();
        // Captured at creation time, so the arrow lines up with where the anchor was when the
        // popup opened.
        anchorView.getGlobalVisibleRect(rect);
        args.putParcelable(ARG_ANCHOR_SIZE, rect);
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each value comes back from the arguments under the same key newInstance used.
        mEdgePosition = (Location) getArguments().getSerializable(ARG_POSITION);
        mLocation = getArguments().getParcelable(ARG_LOCATION);
        mItems = getArguments().getParcelableArrayList(ARG_ITEMS);
        mAnchorViewSize = getArguments().getParcelable(ARG_ANCHOR_SIZE);
        // Created here but attached to the list only in onActivityCreated, after the view exists.
        mAdapter = new Adapter();
    }

    @Override
    @Nullable
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.record_options_dialog_fragment, container, false);
        mViewHolder = new RecordOptionsDialogFragment.ViewHolder();
        mViewHolder.options = (ListView) view.findViewById(R.id.options);
        mViewHolder.bottomArrow = view.findViewById(R.id.dialog_edge);
        mViewHolder.leftArrow = view.findViewById(R.id.dialog_left_edge);

        return view;
    }

    private static class ViewHolder {
        ListView options;
        View bottomArrow;
        View leftArrow;
    }

    @Override
    protected Point getLocation() {
        return mLocation;
    }

    @Override
    protected int getDialogWidth() {
        // Fixed dimension resources, not the width and height passed to newInstance, size the
        // dialog itself.
        return getResources().getDimensionPixelSize(R.dimen.filters_dialog_width);
    }

    @Override
    protected int getDialogHeight() {
        return getResources().getDimensionPixelSize(R.dimen.filters_dialog_height);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mEdgePosition == Location.BOTTOM) {
            mViewHolder.bottomArrow.setVisibility(View.VISIBLE);
            mViewHolder.leftArrow.setVisibility(View.GONE);
            // The horizontal arrow needs the dialog width and the screen size as well as the
            // anchor rect and the popup location.
            AnchoredDialogArrowPositioner.positionHorizontalArrowIndicator(mViewHolder.bottomArrow, mAnchorViewSize, mLocation, getDialogWidth(), ViewUtils.getScreenSize(getActivity()));
        } else {
            mViewHolder.bottomArrow.setVisibility(View.GONE);
            mViewHolder.leftArrow.setVisibility(View.VISIBLE);
            AnchoredDialogArrowPositioner.positionVerticalArrowIndicator(mViewHolder.leftArrow, mAnchorViewSize, mLocation);
        }
        // Wired after the arrow setup, once mViewHolder has been filled by createView.
        mViewHolder.options.setOnItemClickListener(mOnItemClickListener);
        mViewHolder.options.setAdapter(mAdapter);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Re-enable the target fragment's record button once the dialog is dismissed
        ((ButtonsFragment)mTargetFragment).getRecordButton().setState(StatesImageView.State.ENABLED);
    }

    @Override
    public void onDestroyView() {
        mViewHolder = null;
        super.onDestroyView();
    }

    /**
     * The target must implement this interface to receive the chosen option.
     */
    public interface OnOptionItemSelectedListener {
        void onOptionItemSelectedListener(OptionType optionType);
    }

    private static class ItemViewHolder{
        RadioButton title;
        View separator;
    }

    private class Adapter extends BaseAdapter{

        @Override
        public int getCount() {
            // A null list counts as empty, so the list shows no rows.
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
         * Rows whose item reports isEnabled false are disabled, and ListView does not deliver
         * clicks for them.
         */
        public boolean isEnabled(int position) {
            return getItem(position).isEnabled();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            View finalView;
            // Reuses recycled rows and keeps their child views in the tag, so findViewById runs
            // only once for each inflated row.
            if(convertView == null){
                finalView = LayoutInflater.from(getContext()).inflate(R.layout.radio_button_item, parent, false);
                holder = new ItemViewHolder();
                holder.title = (RadioButton)finalView.findViewById(R.id.title);
                holder.separator = finalView.findViewById(R.id.dotted_separator);
                finalView.setTag(holder);
            } else {
                finalView = convertView;
                holder = (ItemViewHolder)finalView.getTag();
            }

            T item = getItem(position);

            holder.title.setText(item.getTitle());

            // Hides the separator on the last row only. With three items, rows 0 and 1 show it and
            // row 2 does not.
            holder.separator.setVisibility(getCount() != position+1 ? View.VISIBLE : View.GONE);
            return finalView;
        }
    }
}
