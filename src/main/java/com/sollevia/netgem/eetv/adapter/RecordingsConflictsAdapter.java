/*
 * Lists conflicting recordings as rows, each with a checkbox, start–end times, a label for today's
 * conflicts, a channel logo and a flag marking a series or single recording. setConflictRecordings
 * stores the list and returns the adapter for chaining, but does not notify. Selected rows are
 * kept as positions in mSelectedItems, which getSelectedItems hands out directly for callers to
 * change; each bind reads it to check and activate the row. On phones a second checkbox shows the
 * recording's name and the first one stays blank.
 */
package com.sollevia.netgem.eetv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.model.ConflictRecording;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.util.ConverterUtils;
import com.sollevia.netgem.eetv.widget.ChannelLogoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RecordingsConflictsAdapter extends BaseAdapter {

    private static class ViewHolder {
        TextView dayOfScheduling;
        TextView broadcastRange;
        CheckBox checkButton;
        CheckBox checkButton2;
        ChannelLogoView channelIcon;
        ImageView flag;
    }

    /**
     * Holds row positions as boxed Integers; contains compares by value, so a bound position
     * matches any equal Integer the caller added.
     */
    private List<Integer> mSelectedItems = new ArrayList<>();
    private LayoutInflater mInflater;

    private List<ConflictRecording> mConflictRecordings;

    public List<Integer> getSelectedItems() {
        return mSelectedItems;
    }

    public List<ConflictRecording> getConflictRecordings() {
        return mConflictRecordings;
    }

    public RecordingsConflictsAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public RecordingsConflictsAdapter setConflictRecordings(List<ConflictRecording> conflictRecordings) {
        mConflictRecordings = conflictRecordings;
        return this;
    }

    @Override
    public int getCount() {
        return mConflictRecordings != null ? mConflictRecordings.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mConflictRecordings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reached only once a list has been set, since getCount is 0 while it is null.
        final ConflictRecording conflict = mConflictRecordings.get(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.recordings_conflict_item, parent, false);
            holder = new ViewHolder();
            holder.checkButton = (CheckBox) convertView.findViewById(R.id.programme_checkbox);
            // The second checkbox is looked up only on phones. The later text branch checks the
            // same isTablet flag, so on tablets checkButton2 stays null and is never used.
            if (!AppManager.getInstance().isTablet()) {
                holder.checkButton2 = (CheckBox) convertView.findViewById(R.id.programme_checkbox2);
            }
            holder.dayOfScheduling = (TextView) convertView.findViewById(R.id.day_of_scheduling);
            holder.broadcastRange = (TextView) convertView.findViewById(R.id.broadcast_range);
            holder.channelIcon = (ChannelLogoView) convertView.findViewById(R.id.channel_icon);
            holder.flag = (ImageView) convertView.findViewById(R.id.flag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Activation and the check both follow list membership on every bind, so recycled rows
        // drop the previous row's state.
        convertView.setActivated(mSelectedItems.contains(position));
        holder.checkButton.setChecked(mSelectedItems.contains(position));
        // On phones the title is shown by the second checkbox
        if (!AppManager.getInstance().isTablet()) {
            holder.checkButton.setText("");
            holder.checkButton2.setText(conflict.getTimerName());
        } else {
            holder.checkButton.setText(conflict.getTimerName());
        }
        // Locale.US only affects the " - " joining pattern; both times come already formatted from
        // ConverterUtils.
        holder.broadcastRange.setText(String.format(Locale.US, "%s - %s", ConverterUtils.convertToHoursMinutesTimeString(conflict.getStartTime()),
                ConverterUtils.convertToHoursMinutesTimeString(conflict.getEndTime())));

        // Only a day string equal to "today " (trailing space, any case) is kept; any other value
        // from the converter clears the label, so rows for other days show no day text.
        String dayOfRecordingWeek = ConverterUtils.convertDateToConflictDialogDayString(conflict.getStartTime());
        if (!dayOfRecordingWeek.equalsIgnoreCase("today ")) {
            dayOfRecordingWeek = "";
        }

        holder.dayOfScheduling.setText(dayOfRecordingWeek);
        holder.channelIcon.bind(ChannelsManager.INSTANCE.getChannelByZap(conflict.getChannelZap()));
        // The series flag and the single-recording flag are both set explicitly, so a recycled row
        // always shows the right icon.
        if (conflict.isSeries()) {
            holder.flag.setImageResource(R.drawable.flag_series_recordings);
        } else {
            holder.flag.setImageResource(R.drawable.flag_record);
        }

        return convertView;
    }
}
