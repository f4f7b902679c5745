/*
 * Shows a floating checklist of items and reports each toggle back to the fragment that opened it.
 * newInstance computes the window position from the anchor (to its right on tablets, below it and
 * right-aligned on phones) and records the anchor's visible rectangle. It puts both into the
 * arguments together with the items, and onCreate restores them into fields and the adapter.
 * Clicking a row flips that item's selected flag, refreshes the list and passes the item to the
 * target fragment. The target is also told whenever the view is destroyed. AddItem is parcelable
 * so the list can travel in the arguments bundle.
 */
package com.sollevia.netgem.eetv.fragment.dialogs;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.application.EETVApplication;
import com.sollevia.netgem.eetv.helper.AnchoredDialogArrowPositioner;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class AddDialogFragment extends AbstractAnchoredDialogFragment {

    public static final String TAG = "AddDialogFragment";

    private static final String ARG_LOCATION = "ARG_LOCATION";
    private static final String ARG_SIZE = "ARG_SIZE";
    private static final String ARG_ADD_ITEMS = "ARG_ADD_ITEMS";

    /**
     * Set in onCreate from the arguments; getLocation returns it, so configureWindow depends on
     * onCreate having run.
     */
    private Point mLocation;
    private ViewHolder mViewHolder;
    private Adapter mAdapter;
    /**
     * Used only to place the arrow indicators in onActivityCreated.
     */
    private Rect mAnchorViewSize;

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
            // The item is toggled first, so the item handed to the listener already carries its
            // new selected state. The cast relies on the target satisfying the bound in
            // newInstance.
            mAdapter.updateItemSelectionState(position);
            ((OnAddItemSelectedListener) getTargetFragment()).onAddItemSelected(mAdapter.getItem(position));
        }
    };

    /**
     * The type bound makes the compiler check that the target is a Fragment implementing
     * OnAddItemSelectedListener, which both casts to the listener rely on. The position and
     * rectangle are computed here while the anchor is available, because the arguments hold only
     * parcelable values.
     */
    public static <T extends Fragment & OnAddItemSelectedListener> AddDialogFragment newInstance(final T targetFragment,
                                                                                                 final View anchorView,
                                                                                                 final List<AddItem> addItems) {
        final AddDialogFragment f = new AddDialogFragment();
        final Bundle args = new Bundle();
        final Rect anchorViewSize = new Rect();

        anchorView.getGlobalVisibleRect(anchorViewSize);

        args.putParcelable(ARG_LOCATION, computeLocation(anchorView, targetFragment));
        args.putParcelable(ARG_SIZE, anchorViewSize);
        // addItems must be an ArrayList at runtime; any other List implementation makes this cast
        // throw ClassCastException.
        args.putParcelableArrayList(ARG_ADD_ITEMS, (ArrayList<? extends Parcelable>) addItems);
        f.setArguments(args);
        // The caller is stored as target fragment so it can be reached through getTargetFragment;
        // the request code is not read in this class.
        f.setTargetFragment(targetFragment, 0);
        return f;
    }

    private static Point computeLocation(final View anchorView, final Fragment targetFragment) {
        final Point point;
        if (AppManager.getInstance().isTablet()) {
            point = computeRightFullHeightLocation(anchorView);
        } else {
            // This is the same dimension getDialogWidth returns, so the right-aligned x matches
            // the width the window actually gets.
            final int dialogWidth = EETVApplication.getContext().getResources().getDimensionPixelSize(R.dimen.filters_dialog_width);
            final int screenWidth = ViewUtils.getScreenSize(targetFragment.getActivity()).x;
            point = computeBottomAlignRightLocation(anchorView, dialogWidth, screenWidth);
        }
        return point;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocation = getArguments().getParcelable(ARG_LOCATION);
        mAnchorViewSize = getArguments().getParcelable(ARG_SIZE);
        // The list read back here is the one the adapter holds and toggles in place.
        List<AddItem> addItems = getArguments().getParcelableArrayList(ARG_ADD_ITEMS);

        // The adapter is created once per fragment instance; createView and onActivityCreated only
        // attach the list view to it.
        mAdapter = new Adapter(getContext());
        mAdapter.setItems(addItems);
    }

    @Nullable
    @Override
    protected View createView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.add_dialog_fragment, container, false);
        mViewHolder = new ViewHolder();
        mViewHolder.list = (ListView) v.findViewById(R.id.list);
        mViewHolder.leftArrow = (ImageView) v.findViewById(R.id.dialog_arrow_indicator_left);
        mViewHolder.upArrow = (ImageView) v.findViewById(R.id.dialog_arrow_indicator_up);
        return v;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stops row children such as the checkbox from taking focus, so row clicks reach the
        // list's item click listener.
        mViewHolder.list.setItemsCanFocus(false);
        mViewHolder.list.setOnItemClickListener(mOnItemClickListener);
        mViewHolder.list.setAdapter(mAdapter);
        // The arrows are placed from the anchor rectangle, the dialog position and width, and the
        // screen size, which all exist by this point.
        AnchoredDialogArrowPositioner.positionArrowsIndicatorsAccordingToDeviceType(mViewHolder.leftArrow, mViewHolder.upArrow, mAnchorViewSize, mLocation, getDialogWidth(), ViewUtils.getScreenSize(getActivity()));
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
    protected int getDialogHeight() {
        // The height is a share of the screen height: 0.9 on tablets and 0.7 on phones. A 1920 px
        // screen gives 1728 or 1344, truncated by the int cast.
        return AppManager.getInstance().isTablet() ? (int) (ViewUtils.getScreenSize(getActivity()).y * 0.9) : (int) (ViewUtils.getScreenSize(getActivity()).y * 0.7);
    }

    @Override
    public void onDestroyView() {
        // The holder is cleared and the target is notified each time the view is destroyed, not
        // only after a row click.
        mViewHolder = null;
        ((OnAddItemSelectedListener) getTargetFragment()).onDialogDismissed();
        super.onDestroyView();
    }

    private static class ViewHolder {
        ListView list;
        ImageView leftArrow;
        ImageView upArrow;
    }

    /**
     * Binds AddItem rows to checkbox views and changes selection by mutating the stored items.
     */
    private static class Adapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<AddItem> mAddItems;

        Adapter(final Context context) {
            mInflater = LayoutInflater.from(context);
        }

        void setItems(final List<AddItem> addItems) {
            mAddItems = addItems;
            notifyDataSetChanged();
        }

        void updateItemSelectionState(final int position) {
            // The flag is flipped on the stored object, so the next getView call and the click
            // listener both see the new value.
            mAddItems.get(position).mIsSelected = !mAddItems.get(position).mIsSelected;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // With no list set yet, the adapter reports zero rows instead of failing.
            return mAddItems != null ? mAddItems.size() : 0;
        }

        @Override
        public AddItem getItem(final int position) {
            return mAddItems.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // The row position serves as the id, so an id follows the position, not the item.
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            ViewHolder viewHolder;
            View v = convertView;
            // A recycled row carries its holder in its tag, so findViewById runs only when a new
            // row is inflated.
            if (v == null) {
                v = mInflater.inflate(R.layout.item_add, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.title = (CheckBox) v.findViewById(R.id.title);
                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) v.getTag();
            }
            final AddItem addItem = getItem(position);
            // The checked state is set on every bind because a recycled row still shows the
            // previous item's state.
            viewHolder.title.setChecked(addItem.isSelected());
            viewHolder.title.setText(addItem.getTitle());

            return v;
        }

        private static class ViewHolder {
            CheckBox title;
        }
    }

    /**
     * A parcelable row model: a numeric id, a title and a mutable selected flag that the adapter
     * toggles.
     */
    public static class AddItem implements Parcelable {
        private int id;
        private String title;
        private boolean mIsSelected;

        /**
         * id is a boxed Integer, so passing null throws NullPointerException on unboxing.
         */
        public static AddItem create(final Integer id, final String title, final boolean isSelected) {
            final AddItem addItem = new AddItem();
            addItem.id = id;
            addItem.title = title;
            addItem.mIsSelected = isSelected;
            return addItem;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public boolean isSelected() {
            return mIsSelected;
        }

        public AddItem() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the Parcel constructor: int id, string title, then one
            // byte for the flag (1 for true, 0 for false).
            dest.writeInt(this.id);
            dest.writeString(this.title);
            dest.writeByte(this.mIsSelected ? (byte) 1 : (byte) 0);
        }

        protected AddItem(Parcel in) {
            this.id = in.readInt();
            this.title = in.readString();
            this.mIsSelected = in.readByte() != 0;
        }

        public static final Creator<AddItem> CREATOR = new Creator<AddItem>() {
            @Override
            public AddItem createFromParcel(Parcel source) {
                return new AddItem(source);
            }

            @Override
            public AddItem[] newArray(int size) {
                return new AddItem[size];
            }
        };
    }

    /**
     * Implemented by the target fragment. onAddItemSelected receives the toggled item, and
     * onDialogDismissed is called from onDestroyView.
     */
    public interface OnAddItemSelectedListener {
        void onAddItemSelected(AddItem addItem);

        void onDialogDismissed();
    }

}
