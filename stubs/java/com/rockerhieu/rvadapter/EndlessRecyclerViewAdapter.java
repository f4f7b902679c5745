// Stand-in for EndlessRecyclerViewAdapter (com.rockerhieu.rvadapter.EndlessRecyclerViewAdapter, not served by
// any registry): wraps an adapter and, while appending is on, adds a pending row at the end; binding that row
// asks the listener for more, once, until onDataReady tells whether more may follow.
package com.rockerhieu.rvadapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class EndlessRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_PENDING = Integer.MIN_VALUE;

    private final Context mContext;
    private final RecyclerView.Adapter mWrapped;
    private final RequestToLoadMoreListener mRequestToLoadMoreListener;
    private final int mPendingViewResId;
    private boolean mKeepOnAppending;
    private boolean mDataPending;

    public EndlessRecyclerViewAdapter(Context context, RecyclerView.Adapter wrapped,
                                      RequestToLoadMoreListener requestToLoadMoreListener,
                                      @LayoutRes int pendingViewResId, boolean keepOnAppending) {
        mContext = context;
        mWrapped = wrapped;
        mRequestToLoadMoreListener = requestToLoadMoreListener;
        mPendingViewResId = pendingViewResId;
        mKeepOnAppending = keepOnAppending;
        mWrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Ends the pending load; the pending row stays (and asks again when bound) only if more may follow.
     */
    public void onDataReady(boolean keepOnAppending) {
        mDataPending = false;
        mKeepOnAppending = keepOnAppending;
        notifyDataSetChanged();
    }

    protected View getPendingView(ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(mPendingViewResId, parent, false);
    }

    private boolean isPendingPosition(int position) {
        return mKeepOnAppending && position == mWrapped.getItemCount();
    }

    @Override
    public int getItemCount() {
        return mWrapped.getItemCount() + (mKeepOnAppending ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return isPendingPosition(position) ? TYPE_PENDING : mWrapped.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_PENDING) {
            return new RecyclerView.ViewHolder(getPendingView(parent)) {
            };
        }
        return mWrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isPendingPosition(position)) {
            if (!mDataPending) {
                mDataPending = true;
                mRequestToLoadMoreListener.onLoadMoreRequested();
            }
        } else {
            mWrapped.onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (isPendingPosition(position)) {
            onBindViewHolder(holder, position);
        } else {
            mWrapped.onBindViewHolder(holder, position, payloads);
        }
    }

    public interface RequestToLoadMoreListener {
        void onLoadMoreRequested();
    }
}
