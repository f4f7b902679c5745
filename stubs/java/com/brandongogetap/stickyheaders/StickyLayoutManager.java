// Stand-in for StickyHeaders' com.brandongogetap.stickyheaders.StickyLayoutManager (not served by any
// registry): a vertical LinearLayoutManager that draws the header of the first visible item over the top of
// the list, pushed up by the next header as it arrives.
package com.brandongogetap.stickyheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brandongogetap.stickyheaders.exposed.StickyHeader;
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;

import java.util.List;

public class StickyLayoutManager extends LinearLayoutManager {
    private final StickyHeaderHandler mHeaderHandler;
    private final HeaderDecoration mHeaderDecoration = new HeaderDecoration();

    public StickyLayoutManager(Context context, StickyHeaderHandler headerHandler) {
        super(context);
        mHeaderHandler = headerHandler;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        view.addItemDecoration(mHeaderDecoration);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        view.removeItemDecoration(mHeaderDecoration);
        super.onDetachedFromWindow(view, recycler);
    }

    private class HeaderDecoration extends RecyclerView.ItemDecoration {
        private RecyclerView.ViewHolder mHolder;

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            List<?> data = mHeaderHandler.getAdapterData();
            int first = findFirstVisibleItemPosition();
            if (data == null || first == RecyclerView.NO_POSITION || parent.getAdapter() == null) {
                return;
            }
            int header = Math.min(first, data.size() - 1);
            while (header >= 0 && !(data.get(header) instanceof StickyHeader)) {
                header--;
            }
            if (header < 0) {
                return;
            }
            View headerView = getHeaderView(parent, header);
            // The next header on screen pushes the sticky one out of its way.
            int offset = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int position = getPosition(child);
                if (position > header && position < data.size() && data.get(position) instanceof StickyHeader) {
                    offset = Math.min(offset, getDecoratedTop(child) - headerView.getHeight());
                }
            }
            canvas.save();
            canvas.translate(parent.getPaddingLeft(), parent.getPaddingTop() + offset);
            // The header is only drawn onto the canvas and is never attached as a view, so in this
            // stub it gets no touch events and cannot be tapped, unlike the library, which adds
            // the sticky header view to the RecyclerView's parent layout.
            headerView.draw(canvas);
            canvas.restore();
        }

        private View getHeaderView(RecyclerView parent, int position) {
            RecyclerView.Adapter adapter = parent.getAdapter();
            int viewType = adapter.getItemViewType(position);
            if (mHolder == null || mHolder.getItemViewType() != viewType) {
                mHolder = adapter.createViewHolder(parent, viewType);
            }
            // Bound on each draw, so the header follows changes of the data under it.
            adapter.bindViewHolder(mHolder, position);
            View view = mHolder.itemView;
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            int heightSpec = view.getLayoutParams() != null && view.getLayoutParams().height > 0
                    ? View.MeasureSpec.makeMeasureSpec(view.getLayoutParams().height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            return view;
        }
    }
}
