/*
 * Shows a dialog about one Program, with its title, an optional channel logo and, on tablets, an
 * episode line and a program image. The body text is chosen in one of three ways: a "minutes
 * watched" sentence when no body is given, a fixed body, or, for reminders, a live countdown to
 * the program's start. The countdown re-runs a Runnable on a Handler every 600 ms while
 * countdownHandler is non-null. It stops in onStop and resumes in onStart. When the start time is
 * reached it posts a reminder event on the EventBus and dismisses itself, and mCountdownTerminated
 * makes sure this happens only once. Setup runs in order: the view is built in onCreateView, the
 * texts and logo are filled in onViewCreated, and the image is loaded in onActivityCreated.
 */
package com.sollevia.netgem.eetv.fragment.dialogs;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.helper.DebugLog;
import com.sollevia.netgem.eetv.core.helper.ImageLoaderHelper;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.model.Channel;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.widget.ChannelLogoView;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("unchecked")
public class PicturedInformationDialogFragment extends InformationDialogFragment {

    private static final String ARG_CHANNEL_DISPLAY = "ARG_CHANNEL_DISPLAY";
    private PicturedInformationDialogFragment.ViewHolder mViewHolder;
    private static final String MINUTES_WATCHED = "MINUTES_WATCHED";
    /**
     * Request code that switches the dialog into countdown reminder mode. The target-less
     * newInstance sets it.
     */
    public static final int REMINDER_DIALOG = -1;
    /**
     * Countdown refresh period in milliseconds. It is short enough that the seconds display keeps
     * up with the clock.
     */
    private static final int COUNTDOWN_UPDATE_INTERVAL = 600;
    public static final float ONE_MINUTE_IN_SECONDS = 60f;

    /**
     * Read from the ARG_PROGRAM argument in both onCreate and onCreateView. onViewCreated, the
     * countdown and the image loader all rely on it.
     */
    private Program mProgram;
    /**
     * Non-null only while the countdown loop is running. Setting it to null is what stops the loop
     * from reposting itself.
     */
    private Handler countdownHandler;
    /**
     * Set once the countdown has reached zero, so the loop is never restarted and the event is
     * never posted twice.
     */
    private boolean mCountdownTerminated;

    /**
     * Same as the full variant with the channel logo turned off.
     */
    public static <T extends Fragment & OnDialogButtonClickListener> PicturedInformationDialogFragment newInstance(T targetFragment, String title, int watchedTime, String confirmString, @Nullable String cancelString, int requestCode, Program program) {
        return newInstance(targetFragment, title, watchedTime, confirmString, cancelString, requestCode, program, false);
    }

    /**
     * No BODY is stored, so setupButtons takes the path that shows the watchedTime minutes
     * sentence.
     */
    public static <T extends Fragment & OnDialogButtonClickListener> PicturedInformationDialogFragment newInstance(T targetFragment, String title, int watchedTime, String confirmString, @Nullable String cancelString, int requestCode, Program program, boolean displayChannelLogo) {
        PicturedInformationDialogFragment fragment = new PicturedInformationDialogFragment();
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putInt(MINUTES_WATCHED, watchedTime);
        args.putString("CONFIRM", confirmString);
        args.putString("CANCEL", cancelString);
        args.putInt("REQUEST", requestCode);
        args.putParcelable("ARG_PROGRAM", program);
        args.putBoolean(ARG_CHANNEL_DISPLAY, displayChannelLogo);
        fragment.setTargetFragment(targetFragment, 0);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores a BODY but no ARG_CHANNEL_DISPLAY flag, so Bundle.getBoolean returns false and the
     * logo is hidden. The body stays static unless requestCode equals REMINDER_DIALOG.
     */
    public static <T extends Fragment & OnDialogButtonClickListener> PicturedInformationDialogFragment newInstance(T targetFragment, String title, String body, String confirmString, @Nullable String cancelString, int requestCode, Program program) {
        PicturedInformationDialogFragment fragment = new PicturedInformationDialogFragment();
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putString("BODY", body);
        args.putString("CONFIRM", confirmString);
        args.putString("CANCEL", cancelString);
        args.putInt("REQUEST", requestCode);
        args.putParcelable("ARG_PROGRAM", program);
        fragment.setTargetFragment(targetFragment, 0);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        // Runs after onCreateView, so mViewHolder is already filled when the texts are applied.
        setupButtons(arguments.getString("TITLE"), arguments.getString("CONFIRM"), arguments.getString("CANCEL"));

        boolean isShouldDisplayChannelLogo = arguments.getBoolean(ARG_CHANNEL_DISPLAY);
        if (isShouldDisplayChannelLogo) {
            // Needs mProgram to be non-null when the logo flag is set, because getChannelZap is
            // called on it without a check. If no channel matches the zap, the logo is hidden.
            Channel channel = ChannelsManager.INSTANCE.getChannelByZap(mProgram.getChannelZap());
            if (channel != null) {
                mViewHolder.channelLogo.bind(channel);
            } else {
                mViewHolder.channelLogo.setVisibility(View.GONE);
            }
        } else {
            mViewHolder.channelLogo.setVisibility(View.GONE);
        }
    }

    /**
     * Reminder variant: it sets no target fragment, forces the request code to REMINDER_DIALOG,
     * and turns the channel logo on, so the body becomes a countdown.
     */
    public static DialogFragment newInstance(String title, String body, String confirmString, @Nullable String cancelString, Program program) {
        PicturedInformationDialogFragment fragment = new PicturedInformationDialogFragment();
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putString("BODY", body);
        args.putString("CONFIRM", confirmString);
        args.putString("CANCEL", cancelString);
        args.putInt("REQUEST", REMINDER_DIALOG);
        args.putParcelable("ARG_PROGRAM", program);
        args.putBoolean(ARG_CHANNEL_DISPLAY, true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgram = (Program) getArguments().getParcelable("ARG_PROGRAM");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pictured_information_dialog, container, false);
        setupDismissableArea(view, R.id.dialog_container);
        mViewHolder = new ViewHolder();
        mViewHolder.dialogTitle = (TextView) view.findViewById(R.id.dialog_title_text);
        mViewHolder.dialogBody = (TextView) view.findViewById(R.id.dialog_body_text);
        mViewHolder.cancelButton = (Button) view.findViewById(R.id.dialog_button_cancel);
        mViewHolder.cancelButton.setVisibility(View.GONE);
        mViewHolder.confirmButton = (Button) view.findViewById(R.id.dialog_button_confirm);
        mViewHolder.programTitle = (TextView) view.findViewById(R.id.program_title);
        mViewHolder.channelLogo = (ChannelLogoView) view.findViewById(R.id.channel_logo_view);

        // The episode and image views are looked up only on tablets. Every later use of them sits
        // behind the same isTablet check, because on other devices the fields stay null.
        if (AppManager.getInstance().isTablet()) {
            mViewHolder.episodeInfo = (TextView) view.findViewById(R.id.episode_infos);
            mViewHolder.programImage = (ImageView) view.findViewById(R.id.dialog_image);
        }

        mProgram = (Program) getArguments().getParcelable("ARG_PROGRAM");

        return view;
    }

    private void setupButtons(String title, String confirmString, @Nullable String cancelString) {
        mViewHolder.dialogTitle.setText(title);

        String body = getArguments().getString("BODY");
        // An absent or empty BODY selects the minutes-watched sentence, whatever the request code
        // is.
        if(TextUtils.isEmpty(body)){
            //No body, we display minutes
            setupTextWithTimeInfo();
        } else {
            //We got a body; for a reminder the text is updated at regular interval with the remaining countdown
            if (mRequestCode == REMINDER_DIALOG) {
                setupTextWithCountDownInfo();
                // Starts the loop right away. onStart later sees that countdownHandler is non-null
                // and does not start a second loop.
                startCountdown();
            } else {
                setupTextWithoutTimeInfo(body);
            }
        }
        mViewHolder.confirmButton.setText(confirmString);
        mViewHolder.confirmButton.setOnClickListener(mOnPositiveClickListener);
        if (!TextUtils.isEmpty(cancelString)) {
            mViewHolder.cancelButton.setVisibility(View.VISIBLE);
            mViewHolder.cancelButton.setText(cancelString);
            mViewHolder.cancelButton.setOnClickListener(mOnNegativeClickListener);
        }

        // A missing program is only logged, so the title and episode fields keep their layout
        // defaults.
        if (mProgram != null) {
            mViewHolder.programTitle.setText(mProgram.getName());
            if (AppManager.getInstance().isTablet())
                mViewHolder.episodeInfo.setText(ProgramHelper.getEpisodeNum(mProgram));
        } else {
            DebugLog.w("IllegalStateException mProgram is null but the dialog try to be displayed. getArguments().size() : "+getArguments().size()+" getArguments() : "+getArguments() + " this : "+ this);
        }
    }

    private void setupTextWithoutTimeInfo(String body) {
        mViewHolder.dialogBody.setText(body);
    }

    private void setupTextWithTimeInfo() {
        int minutesWatched = getArguments().getInt(MINUTES_WATCHED);

        // Do not display '0 minute'
        if(minutesWatched == 0) {
            // Rounds zero up, so a short viewing reads as one minute.
            minutesWatched = 1;
        }

        String bodyFirstString = getResources().getString(R.string.dialog_body_first_part);
        String numberOfMinutes;
        // Chooses the singular only for 1. For example, 5 becomes "<b>5 minutes </b>", which is
        // then joined between the two string resources with single spaces.
        if(minutesWatched < 2) {
            numberOfMinutes = String.format(Locale.getDefault(), "<b>%s minute </b>", minutesWatched);
        } else {
            numberOfMinutes = String.format(Locale.getDefault(), "<b>%s minutes </b>", minutesWatched);
        }
        String bodySecondString = getResources().getString(R.string.dialog_body_second_part);

        String result = String.format(Locale.US, "%s %s %s", bodyFirstString, numberOfMinutes, bodySecondString);

        // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists only from API 24 (N). Older
        // devices use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mViewHolder.dialogBody.setText(Html.fromHtml(result, Html.FROM_HTML_MODE_LEGACY));
        } else {
            mViewHolder.dialogBody.setText(Html.fromHtml(result));
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Resumes the countdown stopped in onStop.
        if (mRequestCode == REMINDER_DIALOG && countdownHandler == null && mViewHolder != null
                && !TextUtils.isEmpty(getArguments().getString("BODY"))) {
            startCountdown();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the loop whenever the fragment is not visible, so no view updates are posted in
        // the background.
        stopCountdown();
    }

    private void stopCountdown() {
        if(countdownHandler != null) {
            countdownHandler.removeCallbacks(updateCountdown);
            // Setting the handler to null also stops any run already in progress from reposting,
            // because its finally block checks this field.
            countdownHandler = null;
        }
    }

    private void startCountdown() {
        if (mCountdownTerminated) {
            return;
        }
        // The no-argument Handler binds to the calling thread's Looper. Lifecycle callbacks run on
        // the main thread, which is where the view updates have to happen.
        countdownHandler = new Handler();
        // Runs the first update at once instead of waiting one interval.
        updateCountdown.run();
    }

    //Updates the countdown text every COUNTDOWN_UPDATE_INTERVAL ms while the handler is set
    private Runnable updateCountdown = new Runnable() {
        public void run() {
            try {
                setupTextWithCountDownInfo();
            } finally {
                // The repost sits in a finally block, so the loop continues even if an update
                // throws. It ends only when the handler has been cleared, for example by
                // onCountDownTerminated inside setupTextWithCountDownInfo.
                if (countdownHandler != null) {
                    countdownHandler.postDelayed(updateCountdown, COUNTDOWN_UPDATE_INTERVAL);
                }
            }
        }
    };

    private void setupTextWithCountDownInfo() {
        // Formats the time left until the program start into the reminder_dialog_body string
        // resource. This can end the countdown as a side effect.
        String countdown = getCountdownText(getActivity(), mProgram.getStartTime());
        mViewHolder.dialogBody.setText(getString(R.string.reminder_dialog_body, countdown));
    }


    /**
     * Get the countdown text according to the date passed in arguments
     *
     * @param context    Context
     * @param futureDate date the countdown runs to
     * @return the countdown text
     */
    public String getCountdownText(Context context, Date futureDate) {
        String countdownText = "";
        Date now = new Date();

        // The sign of the millisecond difference decides whether the start time is still ahead of
        // now.
        long diffTimeFuture = futureDate.getTime() - now.getTime();
        int seconds = 0;
        Resources res = context.getResources();
        if (diffTimeFuture > 0) {
            // Whole seconds left, taken as the difference of the two timestamps each truncated to
            // seconds.
            seconds = (int) TimeUnit.MILLISECONDS.toSeconds(futureDate.getTime())
                    - (int) TimeUnit.MILLISECONDS.toSeconds(now.getTime());
            float minuteInSeconds = ONE_MINUTE_IN_SECONDS;
            if (seconds > minuteInSeconds) {
                // Anything over a minute is rounded up to whole minutes. For example, 150 s gives
                // ceil(150 / 60) = ceil(2.5) = 3 minutes, while exactly 60 s falls through and
                // shows as 60 seconds.
                int minutes = (int) Math.ceil(seconds / minuteInSeconds);
                countdownText = res.getQuantityString(R.plurals.minutes, minutes, minutes);
            } else if (seconds >= 0) {
                countdownText = res.getQuantityString(R.plurals.seconds, seconds, seconds);
            } else {
                onCountDownTerminated();
            }
        } else {
            // The start time has been reached or has passed. seconds is still 0, so a zero-seconds
            // text is returned and the countdown ends.
            countdownText = res.getQuantityString(R.plurals.seconds, seconds, seconds);
            onCountDownTerminated();
        }
        return countdownText;
    }

    private void onCountDownTerminated(){
        // Guards against a second run, so the event is posted and the dismiss is called only once.
        if (mCountdownTerminated) {
            return;
        }
        mCountdownTerminated = true;
        // Fills the shared reminderProgramEvent with this program before posting it on the default
        // EventBus.
        reminderProgramEvent.program = mProgram;
        EventBus.getDefault().post(reminderProgramEvent);
        // Stops the loop before dismissing, so no further updates run against the view that is
        // being torn down.
        stopCountdown();
        dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the program image only on tablets, where programImage was looked up.
        if(AppManager.getInstance().isTablet())
            ImageLoaderHelper.loadProgramImage(getContext(), mProgram, mViewHolder.programImage);
    }

    @Override
    public void onDestroyView() {
        mViewHolder = null;
        super.onDestroyView();
    }

    /**
     * Extends the base holder with the program title, the tablet-only episode and image views, and
     * the channel logo.
     */
    private static class ViewHolder extends InformationDialogFragment.ViewHolder {
        TextView programTitle;
        TextView episodeInfo;
        ImageView programImage;
        ChannelLogoView channelLogo;
    }
}
