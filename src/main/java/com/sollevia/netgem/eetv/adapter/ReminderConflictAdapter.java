/*
 * Lists a program for which a reminder is being set, followed by the reminders it conflicts with;
 * each row has a checkbox, a name, an HH:mm start time and a channel logo. Position 0 is the
 * original program and position n shows conflict n-1, so the list has one more row than there are
 * conflicts. Nothing is shown until setData supplies both parts. toggleSelectedPosition flips one
 * position in a shared set and refreshes, and getSelectedPositions exposes that set, where
 * position 0 stands for the original program.
 */
package com.sollevia.netgem.eetv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.model.ConflictReminder;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.widget.ChannelLogoView;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ReminderConflictAdapter extends BaseAdapter {

    /**
     * With this pattern String.format returns the formatted time unchanged.
     */
    private static final String DATE_STRING_FORMAT = "%s";
    /**
     * One static formatter is shared by every instance; its pattern and default locale are fixed
     * when the class loads.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("HH:mm", Locale.getDefault());

    private LayoutInflater mInflater;
    private Set<Integer> mSelectedPositions;
    private List<ConflictReminder> mConflictReminders;
    private Program mOriginalProgram;

    public ReminderConflictAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mSelectedPositions = new HashSet<>();
    }

    public void setData(Program originalProgramme, List<ConflictReminder> conflictProgrammes) {
        mOriginalProgram = originalProgramme;
        mConflictReminders = conflictProgrammes;
        notifyDataSetChanged();
    }

    public Set<Integer> getSelectedPositions() {
        return mSelectedPositions;
    }

    public void toggleSelectedPosition(int position) {
        if (mSelectedPositions.contains(position)) {
            // Set has only remove(Object), so the int is boxed and the matching value is removed,
            // not an element at an index.
            mSelectedPositions.remove(position);
        } else {
            mSelectedPositions.add(position);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: two conflicts give three rows. A null list gives 0, so getView never reads
        // mOriginalProgram before setData has run.
        return mConflictReminders != null ? mConflictReminders.size() + 1 : 0; // +1 for the original program
    }

    @Override
    public Object getItem(int position) {
        // Every position returns null; getView builds rows from mOriginalProgram and
        // mConflictReminders directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_reminder_conflict, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.channelIcon = (ChannelLogoView) convertView.findViewById(R.id.channel_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        convertView.setActivated(mSelectedPositions.contains(position));
        viewHolder.checkbox.setChecked(mSelectedPositions.contains(position));

        // Row 0 reads the original program, and every later row shifts down by one into the
        // conflict list.
        if (position == 0) { // Original program
            viewHolder.title.setText(mOriginalProgram.getName());
            viewHolder.time.setText(String.format(DATE_STRING_FORMAT, DATE_FORMAT.format(mOriginalProgram.getStartTime())));
            viewHolder.channelIcon.bind(ChannelsManager.INSTANCE.getChannelByZap(mOriginalProgram.getChannelZap()));
        } else {
            ConflictReminder conflict = mConflictReminders.get(position - 1);
            viewHolder.title.setText(conflict.getName());
            viewHolder.time.setText(String.format(DATE_STRING_FORMAT, DATE_FORMAT.format(conflict.getStartTime())));
            // The conflict's zap is narrowed to int for the same lookup the original program's row
            // uses.
            viewHolder.channelIcon.bind(ChannelsManager.INSTANCE.getChannelByZap((int)conflict.getChannelZap()));
        }

        return convertView;
    }

    private static class ViewHolder {
        CheckBox checkbox;
        TextView title;
        TextView time;
        ChannelLogoView channelIcon;
    }
}
