/*
 * Base RecyclerView adapter for a list of programs in which at most one item shows a popup,
 * tracked by its position, with -1 meaning none. Both bind methods are final. A full bind calls
 * onBindItem, then reopens the popup on the tracked item or resets the layout of the others. A
 * partial bind sends PAYLOAD_CLOSE_POPUP to the holder's closePopup and any other integer payload
 * to the payload form of onBindItem. Subclasses supply the program list, the popup direction, the
 * item height and the lookups between program and position, while fragment attach and detach
 * requests go to an optional listener.
 */
package com.sollevia.netgem.eetv.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;

import com.sollevia.netgem.eetv.adapter.viewholder.LiveLayerViewHolder;
import com.sollevia.netgem.eetv.core.model.Program;

import java.util.List;

public abstract class LiveLayerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Passed as an item-change payload; every payload this adapter receives is cast to Integer.
     */
    public static final int PAYLOAD_CLOSE_POPUP = 9999;

    public boolean isTouchingItem() {
        return isTouchingItem;
    }

    public void setTouchingItem(boolean touchingItem) {
        isTouchingItem = touchingItem;
    }

    public enum PopupDirection {
        LEFT, RIGHT
    }

    public interface OnFragmentToAttachListener {
        void onFragmentToAttach(@IdRes int containerId, Program program);
        void onFragmentToDetach(@IdRes int containerId);
    }

    Context mContext;
    private Handler mHandler;
    /**
     * -1 means no popup is open; subclasses in this package read and write it directly.
     */
    int mPopupItemPosition;
    private OnFragmentToAttachListener mOnFragmentToAttachListener;
    private boolean isTouchingItem;

    public LiveLayerAdapter(Context context) {
        mContext = context;
        mPopupItemPosition = -1;
        // A no-argument Handler binds to the Looper of the thread that builds the adapter.
        mHandler = new Handler();
        isTouchingItem = false;
    }

    public void setOnFragmentToAttachListener(OnFragmentToAttachListener onFragmentToAttachListener) {
        mOnFragmentToAttachListener = onFragmentToAttachListener;
    }

    public boolean isPopupOpen() {
        return mPopupItemPosition != -1;
    }

    public void updateView(int itemPosition) {
        // Negative positions such as -1 are ignored; otherwise the program's data is refreshed and
        // the item gets a full rebind, since no payload is given.
        if (itemPosition >= 0) {
            updateItemData(getItems().get(itemPosition));
            notifyItemChanged(itemPosition);
        }
    }

    public void closePopupIfOpen() {
        if (mPopupItemPosition != -1) {
            // The payload bind runs later, after the position is reset, so it takes the payload
            // path and closes only that holder's popup.
            notifyItemChanged(mPopupItemPosition, PAYLOAD_CLOSE_POPUP);
            mPopupItemPosition = -1;
        }
    }

    public abstract List<Program> getItems();
    public abstract PopupDirection getPopupDirection();

    public Context getContext() {
        return mContext;
    }

    public int getPopupItemPosition() {
        return mPopupItemPosition;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public void setPopupItemPosition(int popupItemPosition) {
        mPopupItemPosition = popupItemPosition;
    }

    public abstract int getItemHeight();
    public abstract Program getProgramForPosition(int pos);
    public abstract int getPositionForProgram(String id);
    public abstract void updateItemData(Program item);

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        onBindItem(holder, position);
        if (holder instanceof LiveLayerViewHolder) {
            LiveLayerViewHolder vh = (LiveLayerViewHolder) holder;
            boolean hasPopup = mPopupItemPosition != -1;
            // Only the holder at the tracked position reopens its popup; every other holder has
            // its wrapper width and popup position reset.
            boolean isEditingPopup = hasPopup && position == mPopupItemPosition;
            if (isEditingPopup) {
                vh.openPopup(false);
            } else {
                vh.updateGlobalWrapperWidth(false);
                vh.updatePopupPositionRules(true);
            }
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Following RecyclerView's rule, a missing or empty payload list means a full bind.
        if (payloads != null && !payloads.isEmpty()) {
            for (int i = 0; i < payloads.size(); i++) {
                // Any payload that is not an Integer throws ClassCastException here.
                int payload = (Integer) payloads.get(i);
                if (payload == PAYLOAD_CLOSE_POPUP && holder instanceof LiveLayerViewHolder) {
                    LiveLayerViewHolder vh = (LiveLayerViewHolder) holder;
                    vh.closePopup();
                } else {
                    onBindItem(holder, position, payload);
                }
            }
        } else {
            onBindViewHolder(holder, position);
        }
    }

    public abstract void onBindItem(RecyclerView.ViewHolder holder, int position);

    /**
     * The default ignores payloads; subclasses override it to apply partial updates.
     */
    public void onBindItem(RecyclerView.ViewHolder holder, int position, int payload) {}

    public void attachFragment(@IdRes int containerId, int itemPosition) {
        // Without a listener, attach and detach requests do nothing.
        if (mOnFragmentToAttachListener != null) {
            mOnFragmentToAttachListener.onFragmentToAttach(containerId, getProgramForPosition(itemPosition));
        }
    }

    public void detachOldFragment(@IdRes int containerId) {
        if (mOnFragmentToAttachListener != null) {
            mOnFragmentToAttachListener.onFragmentToDetach(containerId);
        }
    }
}
