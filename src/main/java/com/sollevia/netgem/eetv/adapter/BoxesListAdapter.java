/*
 * Shows boxes as rows, each with a name, a connection-status icon and a radio button marking the
 * one selected position. The list starts empty. updateList swaps in a new list and addBox appends
 * to the current one; both notify the view. setSelectedPosition only stores the index, so the
 * radio buttons change on the next redraw. getView also writes DISCOVERED into any box whose
 * connection type is missing, which changes the box object itself and not just its display.
 */
package com.sollevia.netgem.eetv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.model.Box;
import com.sollevia.netgem.eetv.core.model.ConnectionType;

import java.util.ArrayList;
import java.util.List;

public class BoxesListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Box> mBoxes;
    /**
     * -1 means no row is selected; getView compares every position with this value.
     */
    private int mSelectedPosition = -1;

    public BoxesListAdapter(final Context context) {
        mInflater = LayoutInflater.from(context);
        mBoxes = new ArrayList<>();
    }

    /**
     * Keeps the caller's list reference rather than copying it, so later addBox calls append to
     * the caller's list.
     */
    public void updateList(final List<Box> boxes) {
        this.mBoxes = boxes;
        notifyDataSetChanged();
    }

    public void addBox(final Box box) {
        this.mBoxes.add(box);
        notifyDataSetChanged();
    }

    /**
     * The view is not notified here, so the radio buttons update only when the list is next
     * redrawn.
     */
    public void setSelectedPosition(final int position) {
        this.mSelectedPosition = position;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    @Override
	public int getCount() {
		return mBoxes.size();
	}

	@Override
    public Box getItem(final int position) {
        return mBoxes != null ? mBoxes.get(position) : null;
    }
	
	public List<Box> getBoxes() {
        return mBoxes;
    }

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
    public View getView(final int position, View view, final ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.box_list_item, parent, false);

            holder = new ViewHolder();
            holder.mRadioButton = (RadioButton) view.findViewById(R.id.box_disco_radio);
            holder.mBoxName = (TextView) view.findViewById(R.id.box_disco_name);
            holder.mStatusIcon = (ImageView) view.findViewById(R.id.box_disco_status);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final Box box = mBoxes.get(position);

        holder.mBoxName.setText(box.getFriendlyName());

        // A missing type defaults to DISCOVERED and is stored back on the box, so the switch never
        // sees null and the box keeps that value afterwards.
        if (box.getConnectionType() == null) {
            box.setConnectionType(ConnectionType.DISCOVERED);
        }

        // Disconnected boxes get the unreachable icon whether paired or not. In-home and
        // out-of-home icons appear only for paired boxes. Unpaired and discovered boxes have their
        // icon cleared, so a recycled row never shows a stale one.
        switch (box.getConnectionType()) {
            case DISCONNECTED:
                holder.mStatusIcon.setImageResource(R.drawable.ic_outofhome_stb_unreachable);
                break;
            case IN_HOME: {
                if (box.isPaired()) {
                    holder.mStatusIcon.setImageResource(R.drawable.ic_outofhome_stb_inhome);
                }
                else{
                    holder.mStatusIcon.setImageDrawable(null);
                }
                break;
            }
            case OUT_OF_HOME:
                if (box.isPaired()) {
                    holder.mStatusIcon.setImageResource(R.drawable.ic_outofhome_stb_outofhome);
                }
                else{
                    holder.mStatusIcon.setImageDrawable(null);
                }
                break;
            case DISCOVERED:
                holder.mStatusIcon.setImageDrawable(null);
                break;
        }

        // At most one row is checked, the one at mSelectedPosition; with -1, no row is checked.
        holder.mRadioButton.setChecked(position == mSelectedPosition);
        return view;
    }
	
	private static class ViewHolder {
        RadioButton mRadioButton;
        TextView mBoxName;
        ImageView mStatusIcon;
    }
}
