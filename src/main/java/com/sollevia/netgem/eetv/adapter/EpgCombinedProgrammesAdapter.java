/*
 * Shows a plain list of programmes, with a start–end time text and a name on each row, and reports
 * taps to an optional listener. setItems swaps the list reference and redraws every row. Each
 * holder resolves its programme at tap time from the current list by adapter position.
 */
package com.sollevia.netgem.eetv.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.util.ConverterUtils;

import java.util.List;

public class EpgCombinedProgrammesAdapter extends RecyclerView.Adapter<EpgCombinedProgrammesAdapter.ProgramViewHolder> {
    private Context mContext;
    /**
     * Held by reference as given; null yields zero rows.
     */
    private List<Program> mPrograms;
    private OnProgramClickListener mOnProgramClickListener;

    public EpgCombinedProgrammesAdapter(Context context) {
        mContext = context;
    }

    public void setItems(List<Program> programs) {
        mPrograms = programs;
        notifyDataSetChanged();
    }

    public void setOnProgramClickListener(OnProgramClickListener onProgramClickListener) {
        mOnProgramClickListener = onProgramClickListener;
    }

    @Override
    public ProgramViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProgramViewHolder(LayoutInflater
                .from(mContext)
                .inflate(R.layout.epg_combined_programmes_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ProgramViewHolder holder, int position) {
        holder.bind(mPrograms.get(position));
    }

    @Override
    public int getItemCount() {
        return mPrograms != null ? mPrograms.size() : 0;
    }

    public interface OnProgramClickListener {
        void onProgramClick(Program program);
    }

    class ProgramViewHolder extends RecyclerView.ViewHolder {
        private TextView date;
        private TextView title;

        /**
         * One listener per holder, reused across rebinds. It looks the programme up at tap time
         * through getAdapterPosition, so a recycled row reports what it currently shows. Taps are
         * ignored while no listener is set.
         */
        private View.OnClickListener mOnItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnProgramClickListener != null) {
                    mOnProgramClickListener.onProgramClick(mPrograms.get(getAdapterPosition()));
                }
            }
        };

        ProgramViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(mOnItemClickListener);

            date = (TextView) itemView.findViewById(R.id.date);
            title = (TextView) itemView.findViewById(R.id.title);
        }

        public void bind(Program program) {
            // The time text comes from ConverterUtils, built from both the start and end times.
            date.setText(ConverterUtils.convertStartAndEndTimeToString(program.getStartTime(), program.getEndTime()));
            title.setText(program.getName());
        }
    }
}
