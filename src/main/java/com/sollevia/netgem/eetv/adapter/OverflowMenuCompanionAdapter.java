/*
 * Supplies the rows of a single-choice menu of companion pages for one program, each row a radio
 * button with a label. The constructor builds the page list once. A program that is reported as
 * trending gets a leading BEST BITS page if it is past, or LIVE TWEETS otherwise, and NOW ON TV is
 * always added last. The caller sets the checked row through setSelectedPosition, which does not
 * notify the list, so the change appears only when rows are next bound.
 */
package com.sollevia.netgem.eetv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.manager.CurrentTrendingProgramsManager;
import com.sollevia.netgem.eetv.core.model.Program;

import java.util.ArrayList;
import java.util.List;

public class OverflowMenuCompanionAdapter extends BaseAdapter {


    /**
     * Pages the menu can offer; each constant carries the exact text shown in its row.
     */
    private enum CompanionPageTitle {
        NOW_ON_TV("NOW ON TV"), BEST_BITS("BEST BITS"), LIVE_TWEETS("LIVE TWEETS");

        private String mName;

        CompanionPageTitle(String mName) {
            this.mName = mName;
        }

        public String getName() {
            return mName;
        }

        /**
         * Compares item with each constant and returns that item's own name on a match, ignoring
         * the constant it is called on; for any non-null item the result equals item.getName(),
         * and for null the loop finds no match and returns null.
         */
        public String getNameByItem(CompanionPageTitle item) {
            String result = null;
            for (CompanionPageTitle title : CompanionPageTitle.values()) {
                if (item == title) {
                    result = item.getName();
                    break;
                }
            }
            return result;
        }

    }

    private static class ViewHolder {
        RadioButton radioButton;
        TextView title;
    }

    private List<CompanionPageTitle> mTitles;
    /**
     * -1 leaves every row unchecked, since no row position can equal it.
     */
    private int mSelectedPosition = -1;
    private LayoutInflater mInflater;
    private Program mProgram;

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }

    public OverflowMenuCompanionAdapter(Context context, Program program) {
        mInflater = LayoutInflater.from(context);
        mProgram = program;
        setTitles();
    }

    @Override
    public int getCount() {
        return mTitles.size();
    }

    @Override
    public CompanionPageTitle getItem(int position) {
        return mTitles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated and its two views cached in the tag; a recycled row reuses that
        // tag, so findViewById runs once per row view.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.overflow_menu_item, parent, false);
            holder = new ViewHolder();
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.radio_btn);
            holder.title = (TextView) convertView.findViewById(R.id.radio_btn_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CompanionPageTitle title = getItem(position);
        holder.title.setText(title.getName());
        // The checked state is set on every bind, so a recycled row never keeps the check of the
        // row it showed before.
        holder.radioButton.setChecked((position == mSelectedPosition));
        return convertView;
    }

    /**
     * Produces one or two pages. Example: a trending program that is past gives [BEST BITS, NOW ON
     * TV], so NOW ON TV sits at position 1; a non-trending program gives only [NOW ON TV] at
     * position 0. The constructor ignores the returned list and relies on the field.
     */
    private List<CompanionPageTitle> setTitles() {
        mTitles = new ArrayList<>();
        if (CurrentTrendingProgramsManager.getInstance().isTrending(mProgram)) {
            if (ProgramHelper.isPast(mProgram)) {
                mTitles.add(CompanionPageTitle.BEST_BITS);
            } else {
                mTitles.add(CompanionPageTitle.LIVE_TWEETS);
            }
        }
        mTitles.add(CompanionPageTitle.NOW_ON_TV);
        return mTitles;
    }

    public interface OnPhoneMenuCompanionClickListener {
        void navigateToPosition(int position);
    }
}
