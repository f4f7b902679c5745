/*
 * Supplies suggestion rows for an auto-complete field. The rows come from a program list that the
 * adapter holds itself, not from ArrayAdapter's own storage. getCount and getView both read
 * mPrograms, which the three-argument constructor or setPrograms fills. The two-argument
 * constructor leaves it null, so no rows appear until setPrograms is called. Typing never narrows
 * the list, because getFilter returns a filter that hands back mPrograms as is. Tapping a row
 * opens the search screen with the program's lower-cased name and its recordings and replays
 * joined into one list.
 */
package com.sollevia.netgem.eetv.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.SearchActivity;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.model.AbstractGridItem;
import com.sollevia.netgem.eetv.core.model.Recording;

import java.util.List;

public class AutoCompleteTextViewListAdapter extends ArrayAdapter<AbstractGridItem> implements Filterable {
    private LayoutInflater mInflater;
    /**
     * List read by getCount and getView, which may be null. The three-argument constructor also
     * passes this same list reference to ArrayAdapter.
     */
    private List<AbstractGridItem> mPrograms;
    private NoFilter mNoFilter;
    /**
     * Kept as a field, but the click handler starts the activity through getContext() rather than
     * through this field.
     */
    private Context mContext;

    public AutoCompleteTextViewListAdapter(Context context, int resource, List<AbstractGridItem> programs) {
        super(context, resource, programs);
        mContext = context;
        mPrograms = programs;
        mInflater = LayoutInflater.from(context);
        mNoFilter = new NoFilter();
    }

    public AutoCompleteTextViewListAdapter(Context context, int resource) {
        super(context, resource);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mNoFilter = new NoFilter();
    }

    @Override
    public int getCount() {
        // Counts mPrograms rather than the superclass list, so a list given only through
        // setPrograms is still shown; a null list gives zero rows.
        return mPrograms != null ? mPrograms.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids are only stable while the list order stays
        // the same.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        final ViewHolder viewHolder;
        // A row is inflated only when no recycled view is passed in, and its two child views are
        // cached in a ViewHolder tag; recycled rows reuse that tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.search_suggestions_item, parent, false);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.search_suggestions_text);
            viewHolder.item = (RelativeLayout) convertView.findViewById(R.id.search_suggestions_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // When this guard is skipped, a recycled row keeps whatever text and click listener it was
        // last given.
        if (mPrograms != null && !mPrograms.isEmpty()) {
            final AbstractGridItem program = mPrograms.get(position);
            viewHolder.textView.setText(program.getName());

            // A fresh listener is attached on every bind, so a recycled row always opens the
            // program it currently shows, not an earlier one.
            viewHolder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The wrapped program, not the grid item itself, is the source of both
                    // recordings and replays.
                    List<Recording> recordings = ProgramHelper.getRecordingsFromProgram(program.getWrappedProgram());
                    List<Recording> replays = ProgramHelper.getReplaysFromProgram(program.getWrappedProgram());
                    // Replays are appended to the list the helper returned, so the search screen
                    // gets one list with recordings first and replays after.
                    recordings.addAll(replays);

                    // The program name is lower-cased before it is handed to the search screen.
                    final Intent intent = SearchActivity.makeIntent(getContext(), program.getWrappedProgram().getName().toLowerCase(), recordings);
                    getContext().startActivity(intent);
                    mContext = null;
                }
            });

        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return mNoFilter;
    }

    // Filter that always returns the full program list unchanged
    private class NoFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The constraint is ignored entirely; with no list set, values is null and count falls
            // back to zero.
            FilterResults result = new FilterResults();
            result.values = mPrograms;
            result.count = (mPrograms != null) ? mPrograms.size() : 0;
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

        }

    }


    /**
     * Caches the row's label and clickable container so rebinding a recycled row avoids repeated
     * findViewById lookups.
     */
    private static class ViewHolder {
        TextView textView;
        RelativeLayout item;
    }

    public List<AbstractGridItem> getPrograms() {
        return mPrograms;
    }

    /**
     * Replaces the list reference without calling notifyDataSetChanged, so a list already on
     * screen changes only when the adapter is next refreshed.
     */
    public void setPrograms(List<AbstractGridItem> programs) {
        mPrograms = programs;
    }


}
