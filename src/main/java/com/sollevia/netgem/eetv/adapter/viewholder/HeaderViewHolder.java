/*
 * Shows a date heading row in the current-channel programme list. The constructor fixes the text
 * and shadow views to the given item width, and fillView writes the header item's date as
 * formatted by ConverterUtils. Items of any other type are ignored, so the text stays as it was.
 */
package com.sollevia.netgem.eetv.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.adapter.CurrentChannelEpgAdapter;
import com.sollevia.netgem.eetv.util.ConverterUtils;

import java.util.Date;

public class HeaderViewHolder extends RecyclerView.ViewHolder implements ListItemViewHolder {
    private TextView text;

    public HeaderViewHolder(final View itemView, final int itemSize) {
        super(itemView);

        text = (TextView) itemView.findViewById(R.id.text);
        updateViewWidth(text, itemSize);
        updateViewWidth(itemView.findViewById(R.id.shadow), itemSize);
    }

    @Override
    public void fillView(final CurrentChannelEpgAdapter.ListItem listItem) {
        if (listItem instanceof CurrentChannelEpgAdapter.HeaderListItem) {
            final Date date = ((CurrentChannelEpgAdapter.HeaderListItem) listItem).getDate();
            text.setText(ConverterUtils.getCurrentChannelEpgHeaderTitleFromDate(date));
        }
    }

    /**
     * Changes only the width in the view's existing layout params and sets them back so the parent
     * lays the view out again. The view must already have layout params.
     */
    private void updateViewWidth(final View view, final int newWidth) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = newWidth;
        view.setLayoutParams(params);
    }
}
