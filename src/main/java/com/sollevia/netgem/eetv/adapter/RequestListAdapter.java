/*
 * Shows box commands in a RecyclerView, one row per command, with its creation time, type icon and
 * status icon. When a command has a program, the row also shows the program's time range, its name
 * and a channel logo. setItems stores only what CommandsHelper.getUserManagedCommands returns for
 * the given list, so only those commands appear. Rows whose status is ERROR get a distinct
 * background. The context given to the constructor is passed to every bind to load icons.
 */
package com.sollevia.netgem.eetv.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.helper.CommandsHelper;
import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.model.Channel;
import com.sollevia.netgem.eetv.core.model.CommandStatus;
import com.sollevia.netgem.eetv.core.model.PlatformCommand;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.util.ConverterUtils;
import com.sollevia.netgem.eetv.widget.ChannelLogoView;

import java.util.ArrayList;
import java.util.List;

public class RequestListAdapter extends RecyclerView.Adapter<RequestListAdapter.BoxOperationViewHolder> {

    private Context mContext;
    private List<PlatformCommand> mItems;

    public RequestListAdapter(Context context) {
        mContext = context;
        // An empty list lets getItemCount report 0 before setItems is first called.
        mItems = new ArrayList<>();
    }

    public void setItems(List<PlatformCommand> items) {
        mItems = CommandsHelper.getUserManagedCommands(items);
        notifyDataSetChanged();
    }

    @Override
    public BoxOperationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BoxOperationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.request_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BoxOperationViewHolder holder, int position) {
        holder.bind(mContext, mItems.get(position));
    }

    @Override
    public int getItemCount() {
        // The null check covers the case where the helper's result, stored by setItems, is null.
        return mItems != null ? mItems.size() : 0;
    }

    static class BoxOperationViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup wrapper;
        private TextView mRequest;
        private ImageView mIcon;
        private TextView mProgramTime;
        private TextView mDetails;
        private ChannelLogoView mChannelIcon;
        private ImageView mStatus;

        BoxOperationViewHolder(View itemView) {
            super(itemView);
            wrapper = (ViewGroup) itemView.findViewById(R.id.wrapper);
            mRequest = (TextView) itemView.findViewById(R.id.request);
            mIcon = (ImageView) itemView.findViewById(R.id.icon);
            mProgramTime = (TextView) itemView.findViewById(R.id.program_time);
            mDetails = (TextView) itemView.findViewById(R.id.details);
            mChannelIcon = (ChannelLogoView) itemView.findViewById(R.id.channel_icon);
            mStatus = (ImageView) itemView.findViewById(R.id.status);
        }

        public void bind(Context context, PlatformCommand platformCommand) {
            // Both backgrounds are set explicitly on every bind, so a recycled row loses the error
            // highlight once its status is no longer ERROR.
            this.wrapper.setBackgroundResource(platformCommand.getStatus() == CommandStatus.ERROR ? R.drawable.request_list_conflict : R.color.request_list_background);

            this.mRequest.setText(ConverterUtils.getRequestTimeStringFromDate(platformCommand.getCreationTime()));
            this.mIcon.setImageDrawable(ContextCompat.getDrawable(context, platformCommand.getType().getIcon()));

            Program program = platformCommand.getProgram();
            if(program != null) {
                // The start time uses the series-card date format and the end time only the time
                // format, joined by " - ".
                this.mProgramTime.setText(ConverterUtils.convertDateToSeriesCardString(program.getStartTime()) + " - " + ConverterUtils.convertTimeToString(program.getEndTime()));
                // Falls back to getProgramName when the program's name is null or empty.
                this.mDetails.setText(!TextUtils.isEmpty(program.getName()) ? program.getName() : program.getProgramName());
                // Every bind of a row that has a program sends a non-fatal exception carrying the
                // program's text to Crashlytics.
                Crashlytics.logException(new Exception(program.toString()));

                // The channel is looked up by the command's channel id, not from the program.
                final Channel channel = ChannelsManager.INSTANCE.getChannelById(platformCommand.getChannelId());
                if(channel != null && channel.getName() != null) {
                    // The logo is bound only when the channel and its name exist; otherwise the
                    // view is hidden below and keeps whatever it showed before.
                    this.mChannelIcon.bind(channel);
                }

                this.mProgramTime.setVisibility(View.VISIBLE);
                this.mChannelIcon.setVisibility(channel != null && channel.getName() != null ? View.VISIBLE : View.GONE);
            } else {
                this.mProgramTime.setVisibility(View.GONE);
                this.mChannelIcon.setVisibility(View.GONE);
                this.mDetails.setText(null);
            }

            this.mStatus.setImageDrawable(ContextCompat.getDrawable(context, platformCommand.getStatus().getIcon()));
        }
    }

}
