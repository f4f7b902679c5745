/*
 * Shows a series' programs as a selectable list whose row view depends on each program's type, and
 * reports taps to an optional listener. getItemViewType maps a program's type name to one of four
 * view-type codes, and onCreateItemView turns that code into the matching row view.
 * onBindViewHolder fills the row and wires its click handling. Selection state lives in the base
 * adapter and moves here on each tap.
 */
package com.sollevia.netgem.eetv.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.ProgramType;
import com.sollevia.netgem.eetv.widget.CurrentProgramListItemView;
import com.sollevia.netgem.eetv.widget.GenericSeriesCardVignetteView;
import com.sollevia.netgem.eetv.widget.ProgramListItemView;
import com.sollevia.netgem.eetv.widget.RecordedProgramListItemView;
import com.sollevia.netgem.eetv.widget.ReplayProgramListItemView;

public class SeriesCardRecyclerViewAdapter extends SeriesCardRecyclerViewBaseAdapter<Program, GenericSeriesCardVignetteView> {

    /**
     * View-type codes shared by getItemViewType and onCreateItemView; any code other than live,
     * replay or recorded gets the generic row view.
     */
    private static final int LIVE_TYPE = 0;
    private static final int GENERIC_TYPE = 1;
    private static final int RECORDED_TYPE = 2;
    private static final int REPLAY_TYPE = 3;

    private OnProgramClickListener mOnProgramClickListener;
    private Context mContext;

    public interface OnProgramClickListener {
        void onProgramClick(Program program);
    }

    public void setOnProgramClickListener(OnProgramClickListener onProgramClickListener) {
        mOnProgramClickListener = onProgramClickListener;
    }

    public SeriesCardRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    @Override
    protected GenericSeriesCardVignetteView onCreateItemView(ViewGroup parent, int viewType) {
        return (viewType == LIVE_TYPE ? new CurrentProgramListItemView(mContext) : (viewType == REPLAY_TYPE ? new ReplayProgramListItemView(mContext) : viewType == RECORDED_TYPE ? new RecordedProgramListItemView(mContext) : new ProgramListItemView(mContext)));
    }

    @Override
    public void setSelectedPosition(int position) {
        super.setSelectedPosition(position);
    }

    @Override
    public void onBindViewHolder(final ViewWrapper<GenericSeriesCardVignetteView> holder, int position) {
        super.onBindViewHolder(holder, position);
        // Runs after super has set the row's selected flag from mSelectedPosition.
        final Program program = mItems.get(position);
        GenericSeriesCardVignetteView v = holder.getView();
        v.bind(program);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnProgramClickListener != null) {
                    mOnProgramClickListener.onProgramClick(program);
                    // Selection only moves when a listener is set. The old row is rebound first to
                    // drop its highlight, then the new one. getLayoutPosition gives the row's
                    // place at tap time, not the position captured at bind.
                    notifyItemChanged(mSelectedPosition);
                    mSelectedPosition = holder.getLayoutPosition();
                    notifyItemChanged(mSelectedPosition);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        Program program = mItems.get(position);
        // Names are checked in the order replay, recording, live; a type name equal to none of the
        // three gives GENERIC_TYPE.
        return program.getProgramTypeName().equals(ProgramType.REPLAY.getName()) ? REPLAY_TYPE : program.getProgramTypeName().equals(ProgramType.RECORDING.getName()) ? RECORDED_TYPE : program.getProgramTypeName().equals(ProgramType.LIVE.getName()) ? LIVE_TYPE : GENERIC_TYPE;
    }
}
