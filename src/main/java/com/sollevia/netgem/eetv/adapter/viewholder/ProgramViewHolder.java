/*
 * Binds one programme row in the live layer. It shows the image, the status badges, the title,
 * category, duration, start time and progress, and it marks live programmes with a larger circle.
 * It inherits fillView from LiveLayerViewHolder, with ListItem as the data type, which satisfies
 * ListItemViewHolder. Only ProgramListItem items are bound. The title, category and duration views
 * are looked up in initViewsToHighlight, during the base constructor, which also makes them the
 * highlighted texts. Every bind recomputes the badges and the circle and then refreshes the base
 * class's flags.
 */
package com.sollevia.netgem.eetv.adapter.viewholder;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.adapter.CurrentChannelEpgAdapter;
import com.sollevia.netgem.eetv.adapter.LiveLayerAdapter;
import com.sollevia.netgem.eetv.core.helper.ImageLoaderHelper;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.helper.RecordingHelper;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.util.ConverterUtils;

public class ProgramViewHolder extends LiveLayerViewHolder<CurrentChannelEpgAdapter.ListItem> implements ListItemViewHolder {

    private ImageView programImage;
    private View restartButton;
    private View replayButton;
    private View recordingButton;
    private View incompleteRecordingButton;
    private View lastChanceButton;
    /**
     * These three fields are assigned from initViewsToHighlight, which runs before this
     * constructor's body. They must keep having no initializer, or the value set there would be
     * overwritten with null.
     */
    private TextView programTitle;
    private TextView programCategory;
    private TextView programDuration;
    private TextView startHour;
    private View programCircle;
    private ProgressBar programProgressBar;
    private Context mContext;

    /**
     * A plain tap on the program wrapper calls the adapter's closePopupIfOpen, while a long press
     * still opens this row's popup.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mAdapter.closePopupIfOpen();
        }
    };

    public ProgramViewHolder(Context context, LiveLayerAdapter adapter, View itemView, int itemSize) {
        super(adapter, itemView);

        mContext = context;

        programImage = (ImageView) itemView.findViewById(R.id.program_image);
        restartButton = itemView.findViewById(R.id.is_restart_button);
        replayButton = itemView.findViewById(R.id.is_replay_button);
        recordingButton = itemView.findViewById(R.id.is_recording_button);
        incompleteRecordingButton = itemView.findViewById(R.id.is_incomplete_recording);
        lastChanceButton = itemView.findViewById(R.id.is_last_chance);
        startHour = (TextView) itemView.findViewById(R.id.start_hour);
        programCircle = itemView.findViewById(R.id.program_circle);
        programProgressBar = (ProgressBar) itemView.findViewById(R.id.program_progress_bar);

        programWrapper.setOnClickListener(mOnClickListener);

        // Leaves room for the channel column. For example, an itemSize of 1080 px and a dimension
        // of 120 px give a 960 px program area.
        final ViewGroup.LayoutParams params = itemView.findViewById(R.id.program_global_wrapper).getLayoutParams();
        params.width = itemSize - mContext.getResources().getDimensionPixelSize(R.dimen.live_layer_right_channel_wrapper);
        itemView.findViewById(R.id.program_global_wrapper).setLayoutParams(params);
    }

    public void updateItemData(Program program) {
        updateItem(program);
    }

    private void updateItem(Program program) {
        // Every badge is set to either VISIBLE or GONE on each bind, so a recycled row never keeps
        // a badge from its previous program.
        ImageLoaderHelper.loadProgramImage(mContext, program, programImage);

        restartButton.setVisibility(
                ProgramHelper.isCatchup(program) ? View.VISIBLE : View.GONE);

        // Replay and last-chance badges share the same past, replay and not-recording conditions,
        // and the last-chance filter splits them. At most one of the two is shown.
        replayButton.setVisibility(
                ProgramHelper.isReplay(program) && !ProgramHelper.isRecording(program) && ProgramHelper.isPast(program)
                        && !RecordingHelper.isLastChanceFilterEnabledForProgram(program) ? View.VISIBLE : View.GONE);

        recordingButton.setVisibility(
                ProgramHelper.isFullyRecorded(program) && !ProgramHelper.isReplay(program) && !ProgramHelper.isRecording(program) ?
                        View.VISIBLE : View.GONE);

        incompleteRecordingButton.setVisibility(
                ProgramHelper.isPartiallyRecorded(program) ? View.VISIBLE : View.GONE);

        lastChanceButton.setVisibility(
                ProgramHelper.isReplay(program) && !ProgramHelper.isRecording(program) && ProgramHelper.isPast(program)
                        && RecordingHelper.isLastChanceFilterEnabledForProgram(program) ? View.VISIBLE : View.GONE);

        programTitle.setText(program.getName());
        programCategory.setText(program.getCategoryId());

        // The duration comes from the millisecond difference between end and start. For example, a
        // 19:00 to 20:30 programme gives 5,400,000 ms, which is 5400 s.
        long durationSeconds = (program.getEndTime().getTime() - program.getStartTime().getTime()) / 1000;
        programDuration.setText(ConverterUtils.convertSecondsInString((int) durationSeconds));

        updateProgressBar(program);

        highlightLiveProgram(program);
        startHour.setText(ConverterUtils.convertTimeToString(program.getStartTime()));

        // Keeps the highlight on a recycled row only when its position is the adapter's open popup
        // position.
        highlightText(mAdapter.getPopupItemPosition() != -1 && mAdapter.getPopupItemPosition() == getAdapterPosition());
    }

    @Override
    public void updateItemData(CurrentChannelEpgAdapter.ListItem listItem) {
        if (listItem instanceof CurrentChannelEpgAdapter.ProgramListItem) {
            final Program program = ((CurrentChannelEpgAdapter.ProgramListItem) listItem).getProgram();
            updateItem(program);
        }
    }

    public void updateProgressBar(Program program) {
        programProgressBar.setProgress(program.getCurrentProgress());
    }

    public void highlightLiveProgram(Program program) {
        programCircle.setBackgroundResource(ProgramHelper.isLive(program) ? R.drawable.circle_white_selected : R.drawable.circle_white);
        // Converts dp to pixels and truncates. For example, at a density of 1.5, 5 dp becomes 7
        // px.
        int marginFour = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, mContext.getResources().getDisplayMetrics());
        int marginFive = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mContext.getResources().getDisplayMetrics());
        int marginTen = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics());
        int marginTwenty = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mContext.getResources().getDisplayMetrics());

        ViewGroup.LayoutParams lp = programCircle.getLayoutParams();
        // A live programme gets a 20 dp circle with 0/4/4/4 dp margins. Any other programme gets a
        // 10 dp circle with 5/10/10/10 dp margins, since marginFive * 2 is 10 dp.
        lp.height = ProgramHelper.isLive(program) ? marginTwenty : marginTen;
        lp.width = ProgramHelper.isLive(program) ? marginTwenty : marginTen;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) lp;

        if (!ProgramHelper.isLive(program)) {
            params.setMargins(marginFive, marginTen, marginTen, marginFive * 2);
            programCircle.setLayoutParams(params);
        } else {
            params.setMargins(0, marginFour, marginFour, marginFour);
        }
        programCircle.setLayoutParams(params);

        // Because updateItem calls this method, the reminder, recording and twitter flags are
        // refreshed on every bind.
        refreshFlags();
    }

    @Override
    protected TextView[] initViewsToHighlight(View itemView) {
        programTitle = (TextView) itemView.findViewById(R.id.program_title);
        programCategory = (TextView) itemView.findViewById(R.id.program_category);
        programDuration = (TextView) itemView.findViewById(R.id.program_duration);

        return new TextView[]{programTitle, programCategory, programDuration};
    }
}
