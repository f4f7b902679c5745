/*
 * Supplies the rows of a single-choice overflow menu, each a radio button with an upper-cased
 * title, built either from the hub list that fits the active box's connection state or from a list
 * of grid pages. convertToItems turns either source into OverflowMenuItem titles. For an in-home
 * box, the Personal TV row is located once and retitled with the stored box name. refresh switches
 * to grid page titles when it is given any and otherwise rebuilds the hub list. The checked row is
 * a position set by the caller and read on each bind.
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
import com.sollevia.netgem.eetv.core.helper.PreferencesHelper;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.model.Box;
import com.sollevia.netgem.eetv.core.model.GridPage;
import com.sollevia.netgem.eetv.core.model.Hub;
import com.sollevia.netgem.eetv.core.model.OverflowMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OverflowMenuListAdapter extends BaseAdapter {

    private static class ViewHolder {
        RadioButton radioButton;
        TextView title;
    }

    private int mSelectedPosition = -1;
    /**
     * Position of the Personal TV row, or -1 when none was found. calculatePersonalTvIndex
     * searches only while this is -1, so once found it stays fixed for the adapter's life, even
     * when initHubs runs again from refresh.
     */
    private int mPersonalTVitemPosition = -1;
    private LayoutInflater mInflater;

    private List<OverflowMenuItem> items;

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }

    public OverflowMenuListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        initHubs();
    }

    public OverflowMenuListAdapter(Context context, List<GridPage> gridPages) {
        mInflater = LayoutInflater.from(context);
        items = convertToItems(gridPages);
        notifyDataSetChanged();
    }

    /**
     * Picks the hub list from the active box's connection type, and uses the unpaired hubs when
     * there is no active box. A type with no case leaves items unchanged, so on the first call it
     * stays null and getCount reports 0.
     */
    private void initHubs() {
        Box selectedBox = BoxManager.getInstance().getActiveBox();

        if (selectedBox != null) {

            switch (selectedBox.getConnectionType()) {
                case IN_HOME: {
                    items = convertToItems(Hub.getInHomeHubs());
                    // The index must be known before updatePersonalTVName runs, because that
                    // method does nothing while the index is -1.
                    calculatePersonalTvIndex();
                    updatePersonalTVName(mInflater.getContext());
                }
                break;
                case OUT_OF_HOME: {
                    items = convertToItems(Hub.getOutOfHomeHubs());
                }
                break;
                case DISCOVERED:
                case DISCONNECTED: {
                    items = convertToItems(Hub.getUnpairedHubs());
                }
                break;
                default:
                    break;
            }

        } else {
            items = convertToItems(Hub.getUnpairedHubs());
        }

        notifyDataSetChanged();
    }

    /**
     * The first element decides how the whole list is read: if it is a Hub, every element is cast
     * to Hub; otherwise every element is cast to GridPage. A null list gives an empty result, and
     * an empty list takes the second branch and also gives an empty result.
     */
    private List<OverflowMenuItem> convertToItems(List<?> hubs) {

        final List<OverflowMenuItem> overflowMenuItems = new ArrayList<>();

        if (hubs != null) {
            if (!hubs.isEmpty() && hubs.get(0) instanceof Hub) {

                for (final Object hub : hubs) {
                    final Hub temphub = (Hub) hub;
                    overflowMenuItems.add(new OverflowMenuItem(temphub.getName()));
                }

            } else {
                for (final Object gridPage : hubs) {
                    final GridPage tempGridPage = (GridPage) gridPage;
                    overflowMenuItems.add(new OverflowMenuItem(tempGridPage.getTitle()));
                }
            }
        }

        return overflowMenuItems;
    }

    private void calculatePersonalTvIndex() {
        // The -1 test in the loop condition stops the search at the first matching title.
        for (int i = 0; i < items.size() && mPersonalTVitemPosition == -1; i++) {
            final OverflowMenuItem item = items.get(i);

            if (Hub.PERSONAL_TV.getName().equals(item.getTitle())) {
                mPersonalTVitemPosition = i;
            }
        }
    }

    /**
     * Retitles the Personal TV row from the name stored for the active box's device key. Example:
     * a stored name "lounge" becomes "LOUNGE'S TV". With no stored name the hub's own title stays.
     * The method reads the active box without a null check and relies on the index, which is only
     * set on the in-home path, where a box exists.
     */
    public void updatePersonalTVName(Context context) {

        if (items != null && mPersonalTVitemPosition != -1) {

            final String boxNameFromId = PreferencesHelper.getBoxNameFromId(context, BoxManager.getInstance().getActiveBox().getDeviceKey());

            if (boxNameFromId != null) {
                items.get(mPersonalTVitemPosition).setTitle(String.format(Locale.getDefault(), "%s'S TV", boxNameFromId.toUpperCase()));
                notifyDataSetChanged();
            }

        }

    }

    @Override
    public int getCount() {
        // items can be null when initHubs met an unhandled connection type.
        return items != null ? items.size() : 0;
    }

    @Override
    public OverflowMenuItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.overflow_menu_item, parent, false);
            holder = new ViewHolder();
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.radio_btn);
            holder.title = (TextView) convertView.findViewById(R.id.radio_btn_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final OverflowMenuItem item = getItem(position);
        // Titles are upper-cased only for display, so stored titles, including the one compared in
        // calculatePersonalTvIndex, keep their original case.
        holder.title.setText(item.getTitle().toUpperCase());
        holder.radioButton.setChecked((position == mSelectedPosition));
        return convertView;
    }

    /**
     * hubPages must be non-null, since isEmpty is called on it directly. An empty list restores
     * the hub menu through initHubs, which already notifies; the notify below then runs a second
     * time.
     */
    public void refresh(final List<GridPage> hubPages) {

        if (!hubPages.isEmpty()) {
            items = convertToItems(hubPages);
        } else {
            initHubs();
        }

        notifyDataSetChanged();
    }

    public interface OnPhoneMenuItemClickListener {
        void navigateToPosition(int position);
    }
}
