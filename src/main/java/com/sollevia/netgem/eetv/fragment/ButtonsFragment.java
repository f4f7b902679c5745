/*
 * Shows the action buttons for one program (play, record, remind, flick, share, track selection
 * and more) and sends the box or platform requests behind them. Each refresh() call does three
 * things in order: it recomputes the program-state flags from ProgramHelper, then the button
 * states, then the visibility rules for the chosen ButtonsLocation. A click either opens a dialog
 * in the child fragment manager or restarts a loader. Dialogs report back through the listener
 * methods implemented here, keyed by request codes. Loaders report through their callbacks, keyed
 * by loader IDs; the callbacks usually refresh and notify mTargetFragment as a Listener. Views are
 * wired in onActivityCreated; timer and recording observers are active only between onResume and
 * onPause.
 */
package com.sollevia.netgem.eetv.fragment;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.CompanionScreenActivity;
import com.sollevia.netgem.eetv.activity.SeriesCardActivity;
import com.sollevia.netgem.eetv.activity.VideoPlayerActivity;
import com.sollevia.netgem.eetv.core.helper.BoxHelper;
import com.sollevia.netgem.eetv.core.helper.BroadcastHelper;
import com.sollevia.netgem.eetv.core.helper.CommandsHelper;
import com.sollevia.netgem.eetv.core.helper.DebugLog;
import com.sollevia.netgem.eetv.core.helper.FragmentHelper;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.helper.TimersHelper;
import com.sollevia.netgem.eetv.core.loader.BaseLoader;
import com.sollevia.netgem.eetv.core.loader.BoxCommandLoader;
import com.sollevia.netgem.eetv.core.loader.CreateReminderLoader;
import com.sollevia.netgem.eetv.core.loader.CreateScheduledRecordingLoader;
import com.sollevia.netgem.eetv.core.loader.DeleteRecordingLoader;
import com.sollevia.netgem.eetv.core.loader.DeleteReminderLoader;
import com.sollevia.netgem.eetv.core.loader.DeleteScheduledTimerLoader;
import com.sollevia.netgem.eetv.core.loader.FlickLiveLoader;
import com.sollevia.netgem.eetv.core.loader.FlickRecordingLoader;
import com.sollevia.netgem.eetv.core.loader.HasBestBitsSummaryLoader;
import com.sollevia.netgem.eetv.core.loader.KeepReplayLoader;
import com.sollevia.netgem.eetv.core.loader.SetLiveOnTvLoader;
import com.sollevia.netgem.eetv.core.loader.SetRecordingPositionLoader;
import com.sollevia.netgem.eetv.core.loader.SetTrackLoader;
import com.sollevia.netgem.eetv.core.loader.UnskipOccurrenceLoader;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.manager.CommandsManager;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.manager.FavoriteProgramsManager;
import com.sollevia.netgem.eetv.core.manager.RecordingsManager;
import com.sollevia.netgem.eetv.core.manager.ReplayManager;
import com.sollevia.netgem.eetv.core.manager.TimersManager;
import com.sollevia.netgem.eetv.core.manager.UpdateManager;
import com.sollevia.netgem.eetv.core.manager.VideoSessionsManager;
import com.sollevia.netgem.eetv.core.manager.WatchedTimeManager;
import com.sollevia.netgem.eetv.core.model.Box;
import com.sollevia.netgem.eetv.core.model.BoxOperation;
import com.sollevia.netgem.eetv.core.model.Channel;
import com.sollevia.netgem.eetv.core.model.CommandInfos;
import com.sollevia.netgem.eetv.core.model.CommandType;
import com.sollevia.netgem.eetv.core.model.ConflictRecording;
import com.sollevia.netgem.eetv.core.model.ConflictReminderData;
import com.sollevia.netgem.eetv.core.model.Instance;
import com.sollevia.netgem.eetv.core.model.MasterCreateRecordingCommand;
import com.sollevia.netgem.eetv.core.model.MasterUnskipEpisodeCommand;
import com.sollevia.netgem.eetv.core.model.PlatformCommand;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.ProgramType;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.core.model.RecordingDeletedStatus;
import com.sollevia.netgem.eetv.core.model.RecordingNotDeletedReason;
import com.sollevia.netgem.eetv.core.model.SummaryInfo;
import com.sollevia.netgem.eetv.core.model.Timer;
import com.sollevia.netgem.eetv.core.model.VideoSession;
import com.sollevia.netgem.eetv.core.network.box.request.PinWrapperRequest;
import com.sollevia.netgem.eetv.core.network.box.response.AudioElement;
import com.sollevia.netgem.eetv.core.network.box.response.ConflictRecordingsBoxResponse;
import com.sollevia.netgem.eetv.core.network.box.response.CurrentContentBoxResponse;
import com.sollevia.netgem.eetv.core.network.box.response.LanguageInterface;
import com.sollevia.netgem.eetv.core.network.box.response.Subtitle;
import com.sollevia.netgem.eetv.core.network.request.CreateReminderRequest;
import com.sollevia.netgem.eetv.core.network.request.CreateScheduledRecordingRequest;
import com.sollevia.netgem.eetv.core.network.request.DeleteRecordingRequest;
import com.sollevia.netgem.eetv.core.network.request.DeleteReminderRequest;
import com.sollevia.netgem.eetv.core.network.request.DeleteScheduledTimerRequest;
import com.sollevia.netgem.eetv.core.network.request.FlickLiveRequest;
import com.sollevia.netgem.eetv.core.network.request.FlickRecordingRequest;
import com.sollevia.netgem.eetv.core.network.request.GetSummaryInfoRequest;
import com.sollevia.netgem.eetv.core.network.request.KeepReplayRequest;
import com.sollevia.netgem.eetv.core.network.request.UnskipOccurrenceRequest;
import com.sollevia.netgem.eetv.fragment.dialogs.DialRequestDialogFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.FlickOptionDialogFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.FlickOptionsDialogFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.InformationDialogFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.PicturedInformationDialogFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.RecordOptionsDialogFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.RecordingsConflictDialogFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.RemindersConflictDialogFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.TrackOptionsDialogFragment;
import com.sollevia.netgem.eetv.log.Logger;
import com.sollevia.netgem.eetv.manager.PlayerManager;
import com.sollevia.netgem.eetv.manager.VideoPlayerBigButtonsManager;
import com.sollevia.netgem.eetv.model.OptionType;
import com.sollevia.netgem.eetv.player.Player;
import com.sollevia.netgem.eetv.util.ConverterUtils;
import com.sollevia.netgem.eetv.widget.DeleteButton;
import com.sollevia.netgem.eetv.widget.RecordButton;
import com.sollevia.netgem.eetv.widget.ReminderButton;
import com.sollevia.netgem.eetv.widget.StatesImageView;
import com.sollevia.netgem.eetv.widget.ToolsButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import okhttp3.Response;

/**
 * Implements each dialog's listener interface so the dialogs it shows in its child fragment
 * manager can call back here. Implements Observer so timer and recording changes trigger a
 * refresh.
 */
public class ButtonsFragment extends BaseFragment implements RemindersConflictDialogFragment.OnRemindersConflictDialogDismissListener,
        FlickOptionDialogFragment.FlickOptionsListener, RecordingsConflictDialogFragment.OnConflictHandling,
        RecordOptionsDialogFragment.OnOptionItemSelectedListener, InformationDialogFragment.OnDialogButtonClickListener,
        DialRequestDialogFragment.OnDialPressedListener, TrackOptionsDialogFragment.OnTrackSelectedListener, Observer {

    public static final String TAG = "ButtonsFragment";

    /**
     * Every asynchronous action has its own loader ID. restartLoader on an ID replaces any earlier
     * load under that ID, so repeating an action does not start a second parallel request of the
     * same kind.
     */
    private static final int CREATE_REMINDER_LOADER_ID = 0;
    private static final int DELETE_REMINDER_LOADER_ID = 1;
    private static final int CREATE_RECORDING_LOADER_ID = 2;
    private static final int DELETE_RECORDING_LOADER_ID = 3;
    private static final int SEND_COMMAND_LOADER_ID = 4;
    private static final int DELETE_SCHEDULED_RECORDING_LOADER_ID = 5;
    private static final int UNSKIP_RECORDING_OCCURRENCE_LOADER_ID = 6;
    private static final int SET_TRACK_LOADER_ID = 7;
    private static final int HAS_SUMMARY_LOADER_ID = 8;
    private static final int FLICK_CONTENT_LOADER_ID = 9;
    private static final int KEEP_REPLAY_LOADER_ID = 10;
    private static final int SET_POSITION_LOADER = 11;
    private static final int SET_LIVE_LOADER = 12;

    /**
     * Request codes handed to dialogs and returned in onPositiveButtonClick, onNegativeButtonClick
     * and onDialPressed. They are a separate number space from the loader IDs, so the code 11 here
     * does not clash with loader ID 11.
     */
    private static final int DELETE_SCHEDULED_RECORDING_CODE = 11;
    private static final int SINGLE_RECORDING_DELETE_CODE = 4;
    private static final int CANT_DELETE_WATCHED_CODE = 3;
    private static final int RESUME_OR_RESTART_CODE = 0;
    private static final int CONFIRM_DELETE_CODE = 2;
    private static final int RECORDING_REPLAY_CODE = 1;
    private static final int ASK_PIN_FAVORITE_DELETE_CODE = 5;

    /**
     * Compared with RecordingNotDeletedReason.getReason() in onFailedDeleteRecording. Any other
     * reason string shows no dialog.
     */
    private static final String IS_BEING_WATCHED_REASON = "isBeingWatched";
    private static final String WRONG_PIN_REASON = "wrongPinCode";

    private static final long UPDATE_TOOLS_BUTTON_VISIBILITY_DELAY = 3000L;

    private static final String SAMSUNG_GALAXY_S8_PLUS = "SM-G955F";
    private static final String SAMSUNG_GALAXY_S9 = "SM-G960";

    /**
     * Bundle keys for loader and dialog arguments. The keys below them are fragment-argument keys,
     * and ARG_PROGRAM is also the saved-state key for the current program.
     */
    private static final String ARG_RECORDING_ID = "ARG_RECORDING_ID";
    private static final String ARG_REMINDER_ID = "ARG_REMINDER_ID";
    private static final String ARG_IS_SERIES = "ARG_IS_SERIES";
    private static final String ARG_ACTION = "ARG_ACTION";
    private static final String ARG_FLICK_LIVE_REQUEST = "ARG_FLICK_LIVE_REQUEST";
    private static final String ARG_FLICK_RECORDING_REQUEST = "ARG_FLICK_RECORDING_REQUEST";
    private static final String ARG_TRACK_TYPE = "ARG_TRACK_TYPE";
    private static final String ARG_TRACK_ID = "ARG_TRACK_ID";
    private static final String ARG_URL_REPLAY = "ARG_URL_REPLAY";
    private static final String ARG_PIN_CODE = "ARG_PIN_CODE";

    private static final String ARG_BUTTONS_LOCATION = "ARG_BUTTONS_LOCATION";
    private static final String ARG_PROGRAM = "ARG_PROGRAM";
    private static final String ARG_PROGRAM_TYPE = "ARG_PROGRAM_TYPE";
    private static final String ARG_SUMMARY = "ARG_SUMMARY";

    /**
     * Read by isHdRecordingBlockedDevice, which matches Build.MODEL against these entries by
     * prefix.
     */
    private static final List<String> HD_DISABLED_DEVICES = Arrays.asList(SAMSUNG_GALAXY_S8_PLUS);

    /**
     * Null until onCreateView and again after onDestroy. Posted runnables and most refresh paths
     * check it. The direct state setters and getRecordButton assume the views exist.
     */
    private ViewHolder mViewHolder;
    /**
     * Fixed at creation from the arguments. It selects the visibility method and the branch that
     * each location-dependent click handler takes.
     */
    private ButtonsLocation mButtonsLocation;
    private Program mProgram;
    /**
     * Only the four-argument newInstance or setmProgramType supply it, so it is null otherwise.
     * Only the player-footer visibility rules read it.
     */
    private ProgramType mProgramType;
    /**
     * Playback position in milliseconds, shared between the methods that start a flick or restart
     * and the loader callbacks. Callers must set it before restartLoader, because onCreateLoader
     * and onLoadFinished read it then. Null means the companion screen opens without a position.
     */
    private Long mProgramPosition;
    // The fragment that holds this one in its child fragment manager: support library 28 refuses it as a target fragment
    private Fragment mTargetFragment;

    /**
     * Keeps the fragment locally and does not pass it to the superclass, so the request code is
     * discarded. Every callback casts mTargetFragment to Listener and treats null as "no
     * listener".
     */
    @Override
    public void setTargetFragment(Fragment fragment, int requestCode) {
        mTargetFragment = fragment;
    }

    /**
     * Set by updateTracks to true when either track list is non-empty. In the player footer it is
     * one of the conditions for enabling the tools button.
     */
    private boolean mIsTracksMenuAvailable;
    private List<Player.AudioTrack> mAudioTracks;
    private List<Player.SubtitleTrack> mSubtitleTracks;

    /**
     * Recomputed on each refresh by updateProgramStates. All of them stay false in the local-media
     * footer, where that update is skipped.
     */
    private boolean mIsLive;
    private boolean mIsPast;
    private boolean mIsFuture;
    private boolean mIsReplay;
    private boolean mIsRestartable;
    private boolean mIsScheduled;
    private boolean mIsSerieScheduled;
    private boolean mIsRecording;
    private boolean mIsRecorded;
    private boolean mIsPartiallyRecorded;
    private boolean mHasReminder;
    /**
     * Cleared whenever the record id being queried changes; only the summary loader sets it to
     * true.
     */
    private boolean mHasSummary;
    /**
     * Id of the recording a summary query was last issued for. It is null when no query applies,
     * so an unchanged id does not query the box again.
     */
    private String mSummaryRecordId;
    /**
     * True when there is more than one audio track or at least one subtitle track. It decides
     * tools-button visibility in the player footer.
     */
    private boolean mShouldDiaplayTools;

    /**
     * Taken once when the fragment is constructed. The visibility rules use this snapshot, while
     * the loader code calls BoxHelper.isInHome() again each time it runs.
     */
    private boolean mIsInHome = BoxHelper.isInHome();
    /**
     * Set only by refreshWithBoxProgram. It drives the companion-screen restart and live
     * visibility and the tools-button enabling.
     */
    private CurrentContentBoxResponse.Content mContent;
    /**
     * Receives flick presses in the local-media footer and is handed on to the flick options
     * dialog opened by the settings button.
     */
    private LocalMediaEventListener localMediaListener;

    /**
     * Registered only out of home. On each "commands retrieved" broadcast it recomputes the record
     * button, whose out-of-home state follows the platform command status.
     */
    private BroadcastReceiver mOnCommandsRetrievedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateRecordButtonState();
        }
    };

    /**
     * Callbacks that ask the box to play a catch-up URL at mProgramPosition. The args must carry
     * ARG_URL_REPLAY; both restartTvProgramme and flickReplay set the position before starting it.
     */
    private LoaderManager.LoaderCallbacks<CurrentContentBoxResponse.Content> mSetPositionLoaderCallback = new LoaderManager.LoaderCallbacks<CurrentContentBoxResponse.Content>() {
        @Override
        public Loader<CurrentContentBoxResponse.Content> onCreateLoader(int id, Bundle args) {
            return new SetRecordingPositionLoader(getContext(), mProgramPosition, args.getString(ARG_URL_REPLAY));
        }

        @Override
        public void onLoadFinished(Loader<CurrentContentBoxResponse.Content> loader, CurrentContentBoxResponse.Content data) {
            // A null result means the box did not start playback, so no screen opens.
            // restartTvProgramme sets the position to 0, which is non-null, so the position
            // overload is used with 0.
            if (data != null) {
                Intent intent;
                if (mProgramPosition == null) {
                    intent = CompanionScreenActivity.makeIntent(getContext(), mProgram);
                } else {
                    intent = CompanionScreenActivity.makeIntent(getContext(), mProgram, mProgramPosition);
                }
                startActivity(intent);
            }
        }

        @Override
        public void onLoaderReset(Loader<CurrentContentBoxResponse.Content> loader) {
        }
    };

    /**
     * On the companion screen, the box restarts the current broadcast from its catch-up URL. In
     * the player footer, the running player restarts the program. Elsewhere, the video player
     * opens in restart mode with the program's first type, which requires at least one program
     * type.
     */
    private View.OnClickListener mOnRestartButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (mButtonsLocation) {
                case COMPANION_SCREEN:
                    restartTvProgramme();
                    break;
                case PLAYER_FOOTER:
                    updateVideo(true);
                    break;
                default:
                    startActivity(VideoPlayerActivity.makeIntent(getContext(), mProgram.getProgramTypes().get(0), mProgram, true));
                    break;
            }
        }
    };

    /**
     * Switches the box to the channel zap of mProgram, read when the loader is created. The result
     * is not used.
     */
    private LoaderManager.LoaderCallbacks<Boolean> mSetLiveOnTvCallback = new LoaderManager.LoaderCallbacks<Boolean>() {
        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            return new SetLiveOnTvLoader(getContext(), mProgram.getChannelZap());
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {
        }
    };

    /**
     * Hides the player's big overlay buttons after going live.
     */
    private View.OnClickListener mOnLiveButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goToLive();
            VideoPlayerBigButtonsManager.INSTANCE.setDisplayButtons(false);
        }
    };

    /**
     * In the player footer the parent must be a PlayerBaseFooterFragment, and the click expands it
     * to the big footer. Every other location opens the series card for the program.
     */
    private View.OnClickListener mOnInfoButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mButtonsLocation == ButtonsLocation.PLAYER_FOOTER) {
                PlayerBaseFooterFragment playerFooterfragment = (PlayerBaseFooterFragment) getParentFragment();
                playerFooterfragment.showBigFooter();
            } else {
                Intent intent = SeriesCardActivity.makeIntent(getContext(), mProgram, mButtonsLocation);
                startActivity(intent);
            }
        }
    };

    /**
     * The local-media footer forwards the press to its listener. Every other location calls
     * flick(), which picks live, replay or recording and may ask the user first.
     */
    private View.OnClickListener mOnFlickButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mButtonsLocation!=ButtonsLocation.LOCAL_MEDIA_PLAYER_FOOTER) {
                flick();
            }else{
                localMediaListener.onFlickPressed();
            }

        }
    };

    /**
     * Builds one explicit ACTION_SEND intent per activity that accepts any MIME type. Each is
     * cloned from the same template and carries the title. They are then shown in a chooser so
     * each app keeps its own label and extras.
     */
    private View.OnClickListener mOnShareButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String title = getString(R.string.sharing_title, mProgram.getName());
            final List<Intent> targets = new ArrayList<>();
            final Intent template = new Intent(android.content.Intent.ACTION_SEND);
            template.setType("*/*");
            final PackageManager pm = getActivity().getPackageManager();
            final List<ResolveInfo> matches = pm.queryIntentActivities(template, PackageManager.MATCH_DEFAULT_ONLY);
            for (final ResolveInfo info : matches) {
                final String packageName = info.activityInfo.packageName;
                final String name = info.activityInfo.name;
                final CharSequence label = info.loadLabel(pm);
                final Intent intent = (Intent) template.clone();

                intent.putExtra(android.content.Intent.EXTRA_TITLE, title);

                // Two package names are switched to text/plain. The first of them receives only
                // the title. The second, like every other app, also receives a subject and a share
                // text built from the program name and channel name.
                if (packageName.equals("com.facebook.katana")) {
                    intent.setType("text/plain");
                } else if (packageName.equals("com.whatsapp")) {
                    intent.setType("text/plain");
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.sharing_text, mProgram.getName(), mProgram.getChannelName()));
                } else {
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.sharing_text, mProgram.getName(), mProgram.getChannelName()));
                }

                intent.setPackage(packageName);
                intent.setClassName(packageName, name);
                // Wrapping in LabeledIntent keeps each app's own label in the chooser. Icon 0
                // leaves the icon unset.
                final LabeledIntent labeledIntent = new LabeledIntent(intent, packageName, label, 0);
                targets.add(labeledIntent);
            }

            try {
                // The last collected intent becomes the chooser's main intent. It is removed from
                // the list first so it does not appear twice among EXTRA_INITIAL_INTENTS.
                final Intent chooser = Intent.createChooser(targets.remove(targets.size() - 1), title);
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new Parcelable[0]));
                startActivity(chooser);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }

        }
    };

    private View.OnClickListener mOnInfoTimelineButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Picks what to play in order: a full recording, otherwise the replay. Then it checks four
     * cases in turn: the HD playback block, the choice between replay and partial recording, a
     * resume prompt, and finally a start from 0.
     */
    private View.OnClickListener mOnPlayButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The parent fragment's target is expected to be the VideoPlayerFragment. When
            // present, it is told the play did not come from the channel list.
            VideoPlayerFragment parentFragment = ((VideoPlayerFragment) getParentFragment().getTargetFragment());
            if (parentFragment != null) {
                parentFragment.setPlayedFromChannelList(false);
            }

            boolean isReplay = false;
            Recording recording = ProgramHelper.getRecordingFromProgram(mProgram);
            boolean isPartiallyRecorded = ProgramHelper.isPartiallyRecorded(mProgram);

            // A missing or only partial recording falls back to the replay, if one exists, and
            // isReplay records that choice. A partial recording with a replay therefore ends in
            // the dialog below.
            if (recording == null || isPartiallyRecorded) {
                if (ProgramHelper.getReplayFromProgram(mProgram) != null) {
                    recording = ProgramHelper.getReplayFromProgram(mProgram);
                    isReplay = true;
                }
            }

            boolean isChannelHd;

            // Any failure to look up the channel, for example an unknown channel id, is logged and
            // counts as not HD. The play attempt then continues.
            if (recording != null) {
                try {
                    Channel channel = ChannelsManager.INSTANCE.getChannelById(recording.getChannelId());
                    isChannelHd = channel.isHD();
                } catch (Exception e) {
                    isChannelHd = false;
                    Logger.error(e.getMessage());
                }
            } else {
                isChannelHd = false;
            }

            // On a listed device model, an HD recording or an HD channel shows a long toast
            // instead of playing. The toast's root view is treated as a LinearLayout whose first
            // child is its TextView, and that text gets a custom font from the assets.
            if (recording != null && isHdRecordingBlockedDevice() && (recording.isHD() || isChannelHd)) {
                Toast toast = Toast.makeText(getContext(), R.string.playback_of_recording_not_available, Toast.LENGTH_LONG);
                LinearLayout toastLayout = (LinearLayout) toast.getView();
                TextView toastTV = (TextView) toastLayout.getChildAt(0);
                Typeface type = Typeface.createFromAsset(getContext().getAssets(), "fonts/Rubrik_Light.otf");
                toastTV.setTypeface(type);
                toast.show();
            } else if (isReplay && isPartiallyRecorded) {
                showRecordingOrReplayDialog(getString(R.string.recording_or_replay_title), getString(R.string.recording_or_replay_body),
                        getString(R.string.replay), getString(R.string.recording), RECORDING_REPLAY_CODE);
            } else if (recording != null && (WatchedTimeManager.INSTANCE.getWatchedTimeMap().containsKey(recording.getId()) || getLastPositionForRecording(recording) > 0L)) {
                showResumeOrRestartDialog(getString(R.string.resume), (int) (getLastPositionForRecording(recording) / 60000L),
                        getString(R.string.resume), getString(R.string.restart), RESUME_OR_RESTART_CODE);
            } else {
                // A target fragment returning true has handled the play itself; otherwise the
                // video player opens from the start with the REPLAY or RECORDING type.
                Listener fragment = (Listener) mTargetFragment;
                if (fragment == null || !fragment.onPlayButtonClicked(recording, 0L)) {
                    startActivity(VideoPlayerActivity.makeIntent(getContext(), isReplay ? ProgramType.REPLAY : ProgramType.RECORDING, recording));
                }
            }
        }
    };

    /**
     * Acts on the record button's current state. DISABLED creates or restores a recording. ENABLED
     * and EDIT open the options for an existing schedule. LOADING and PRESSED clicks do nothing.
     */
    private View.OnClickListener mOnRecordButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (mViewHolder.recordButton.getState()) {
                case DISABLED:
                    // Checked in this order: a scheduled series gets the skipped occurrence
                    // restored, a replay is kept, a program without a series id is recorded at
                    // once, and only a series episode asks whether to record the series or the
                    // episode.
                    if (ProgramHelper.isScheduledSeriesRecording(mProgram)) {
                        unskipSeriesRecordOccurrence();
                    } else if (mIsReplay) {
                        keepReplay();
                    } else if (TextUtils.isEmpty(mProgram.getSerieId())) {
                        createEpisodeRecording();
                    } else {
                        showDisabledRecordButtonOptions();
                    }
                    break;
                case ENABLED:
                case EDIT:
                    // A program that is not series-scheduled offers "series" or "stop". A
                    // scheduled series offers "only this episode" or "stop".
                    if (!mIsSerieScheduled) {
                        showEnabledSeriesRecordButtonOptions();
                    } else {
                        showEnabledRecordButtonOptions();
                    }
                    break;
            }
        }
    };

    /**
     * For a replay, the remaining time is end time + applied validity × 1000 − now. For example,
     * end = now − 1 h and validity = 7 days give 6 days 23 h, which getRemainingTime turns into
     * "for 6 days.". The dialog answers with CONFIRM_DELETE_CODE.
     */
    private View.OnClickListener mOnDeleteButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Recording replayFromProgram = ProgramHelper.getReplayFromProgram(mProgram);
            long remainingTime = 0;
            if (replayFromProgram != null) {
                remainingTime = replayFromProgram.getEndTime().getTime() + ReplayManager.INSTANCE.getCatchupInformation().getAppliedValidity() * 1000L - System.currentTimeMillis();
            }

            DialogFragment dialogFragment = PicturedInformationDialogFragment.newInstance(ButtonsFragment.this,
                    getString(R.string.delete_recording),
                    getString(replayFromProgram == null ? R.string.delete_warning_body : R.string.delete_warning_body_replay, getRemainingTime(remainingTime)),
                    getString(R.string.delete), getString(R.string.cancel), CONFIRM_DELETE_CODE, mProgram);
            dialogFragment.show(getChildFragmentManager(), "InformationDialogFragment");
        }
    };

    /**
     * The pending timer is registered before the request, so other views can show the creation in
     * progress. onLoadFinished removes it again whatever the outcome.
     */
    private LoaderManager.LoaderCallbacks<MasterCreateRecordingCommand> mCreateRecordingLoaderCallbacks = new LoaderManager.LoaderCallbacks<MasterCreateRecordingCommand>() {
        @Override
        public Loader<MasterCreateRecordingCommand> onCreateLoader(int id, Bundle args) {
            // Null args, as from createEpisodeRecording, mean a single-episode recording.
            boolean isSeries = args != null && args.getBoolean(ARG_IS_SERIES, false);
            TimersManager.INSTANCE.addPendingTimer(mProgram, isSeries, TimersManager.PendingTimer.ActionType.CREATION);

            CreateScheduledRecordingLoader loader = null;
            if (BoxHelper.isInHome()) {
                // In home the box takes the channel zap and the start time in epoch seconds. For
                // example, 1700000000000 ms becomes 1700000000.
                CreateScheduledRecordingRequest request = new CreateScheduledRecordingRequest().setZap(mProgram.getChannelZap())
                        .setTime(mProgram.getStartTime().getTime() / 1000).setSeries(isSeries);
                loader = new CreateScheduledRecordingLoader(getContext(), request, true, new BoxOperation(mProgram.getName(), new Date().getTime(), true));
            } else if (BoxHelper.isOutOfHome()) {
                CreateScheduledRecordingRequest request;
                if (args != null && args.getBoolean(ARG_IS_SERIES, false)) {
                    request = new CreateScheduledRecordingRequest()
                            .setSeries(true)
                            .setSeriesId(mProgram.getSerieId())
                            .setChannelId(mProgram.getChannelId());
                } else {
                    Channel channel = ChannelsManager.INSTANCE.getChannelByZap(mProgram.getChannelZap());
                    String chId = channel.getDvbUrl();
                    String programId = mProgram.getUniqueProgramId();
                    request = new CreateScheduledRecordingRequest()
                            .setSeries(false)
                            .setChannelId(chId)
                            .setProgramId(programId)
                            .setStartUtc(mProgram.getStartTimeUtc())
                            .setEndUtc(mProgram.getEndTimeUtc());
                }
                loader = new CreateScheduledRecordingLoader(getContext(), request, null);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(final Loader<MasterCreateRecordingCommand> loader, final MasterCreateRecordingCommand conflicts) {
            // Destroying the loader here means this result is handled only once. The next creation
            // then runs as a new request instead of getting the old result again.
            getLoaderManager().destroyLoader(CREATE_RECORDING_LOADER_ID);
            TimersManager.INSTANCE.removePendingTimer(mProgram);
            try {
                // Out of home nothing more happens here; the record button later follows the
                // platform command status in updateRecordButtonState.
                if (BoxHelper.isInHome()) {
                    ((BaseLoader) loader).checkResponse();
                    // checkResponse may throw, and the catch block below then only refreshes. A
                    // conflict is shown by a dialog posted to the handler, because committing a
                    // fragment transaction inside onLoadFinished is not allowed.
                    if (conflicts != null && conflicts.getConflictRecordingsData().getConflictRecording() != null) {

                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                List<ConflictRecording> conflictRecordings = new ArrayList<>(conflicts.getConflictRecordingsData().getValidatedRecordings().size()
                                        + conflicts.getConflictRecordingsData().getValidatedRecordings().size());
                                // The conflicting recording comes first, followed by the
                                // recordings already validated. The dialog's confirmation returns
                                // DELETE_SCHEDULED_RECORDING_CODE.
                                conflictRecordings.add(conflicts.getConflictRecordingsData().getConflictRecording());
                                conflictRecordings.addAll(conflicts.getConflictRecordingsData().getValidatedRecordings());

                                RecordingsConflictDialogFragment dialogFragment = RecordingsConflictDialogFragment.newInstance(ButtonsFragment.this,
                                        getString(R.string.too_many_recordings_title),
                                        getString(R.string.too_many_recordings_text,
                                                ConverterUtils.getDateForConflict(conflicts.getConflictRecordingsData().getConflictRecording().getStartTime())),
                                        getString(R.string.cancel_selected),
                                        getString(R.string.back), conflictRecordings, DELETE_SCHEDULED_RECORDING_CODE);
                                dialogFragment.show(getChildFragmentManager(), "RecordingsConflictDialogFragment");
                            }
                        });
                    } else {
                        // Marks the recordings lists for refresh and broadcasts the timer update.
                        // It then tells the listener the program is now scheduled and redraws the
                        // buttons.
                        UpdateManager.getInstance().setIsRecordingsRefreshNeeded(true);
                        UpdateManager.getInstance().setIsRecordingsHubRefreshNeeded(true);
                        UpdateManager.getInstance().setIsRecordingsDeleted(true);
                        UpdateManager.getInstance().updateRecordings();
                        BroadcastHelper.sendTimersUpdated(CoreManager.getInstance().getApplicationContext(), true);
                        Listener listener = (Listener) mTargetFragment;
                        if (listener != null) {
                            listener.onProgramScheduleChanged(mProgram, true);
                        }
                        ButtonsFragment.this.refresh();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ButtonsFragment.this.refresh();
            }
        }

        @Override
        public void onLoaderReset(Loader<MasterCreateRecordingCommand> loader) {
        }
    };

    /**
     * Asks to keep the current replay. With no replay the loader is null and nothing is sent.
     */
    private LoaderManager.LoaderCallbacks<Boolean> mKeepReplayCallback = new LoaderManager.LoaderCallbacks<Boolean>() {
        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            BaseLoader<Boolean> loader = null;
            Recording replayFromProgram = ProgramHelper.getReplayFromProgram(mProgram);
            if (replayFromProgram != null) {
                KeepReplayRequest replayRequest = new KeepReplayRequest();
                replayRequest.setRecordId(replayFromProgram.getId());
                loader = new KeepReplayLoader(getContext(), replayRequest);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
            // Runs whatever the returned value, and always reports the program as scheduled to the
            // listener.
            refresh();
            UpdateManager.getInstance().setIsRecordingsRefreshNeeded(true);
            UpdateManager.getInstance().updateRecordings();
            Listener listener = (Listener) mTargetFragment;
            if (listener != null) {
                listener.onProgramScheduleChanged(mProgram, true);
            }
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {
        }
    };

    /**
     * Registers the pending deletion using the current series flag. In home, a timer matching the
     * program is required; without one, the loader is null.
     */
    private LoaderManager.LoaderCallbacks<Boolean> mDeleteScheduledRecordingLoaderCallbacks = new LoaderManager.LoaderCallbacks<Boolean>() {
        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            TimersManager.INSTANCE.addPendingTimer(mProgram, mIsSerieScheduled, TimersManager.PendingTimer.ActionType.DELETION);

            DeleteScheduledTimerLoader loader = null;
            DeleteScheduledTimerRequest request = new DeleteScheduledTimerRequest();
            Timer timer = TimersHelper.findTimer(mProgram);

            if (BoxHelper.isInHome() && timer != null) {
                request.setTimerId(timer.getId());
                loader = new DeleteScheduledTimerLoader(getContext(), request, true);
            } else if (BoxHelper.isOutOfHome()) {
                boolean isSerie = false;
                if (args != null) {
                    isSerie = args.getBoolean(ARG_IS_SERIES);
                }
                if (isSerie && BoxHelper.isOutOfHome()) {
                    timer = TimersHelper.findTimerSerie(mProgram.getSerieId(), mProgram.getChannelZap());
                }
                if (isSerie || (timer != null && "0".equals(timer.getId()))) {
                    request.setSeries(true).setSeriesTimerId(Long.parseLong(timer.getSeriesTimerId()));
                } else {
                    request.setSeries(false).setNpvrId(timer != null ? Long.parseLong(timer.getId()) : 0);
                }
                loader = new DeleteScheduledTimerLoader(getContext(), request, true);
            }

            return loader;
        }

        // In home, the timer broadcast and refresh always run, and the listener hears "not
        // scheduled" only when the box confirms the deletion. Out of home, only the buttons are
        // refreshed.
        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean isDeleted) {
            TimersManager.INSTANCE.removePendingTimer(mProgram);
            if (BoxHelper.isInHome()) {
                BroadcastHelper.sendTimersUpdated(CoreManager.getInstance().getApplicationContext(), true);
                refresh();
                if (isDeleted) {
                    Listener listener = (Listener) mTargetFragment;
                    if (listener != null) {
                        listener.onProgramScheduleChanged(mProgram, false);
                    }
                }
            } else {
                refresh();
            }
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {
        }
    };

    /**
     * Restores one skipped occurrence of a series recording. Without a timer for the program it
     * returns a null loader.
     */
    private LoaderManager.LoaderCallbacks<MasterUnskipEpisodeCommand> mUnskipOccurrenceLoaderCallback = new LoaderManager.LoaderCallbacks<MasterUnskipEpisodeCommand>() {
        @Override
        public Loader<MasterUnskipEpisodeCommand> onCreateLoader(int id, Bundle args) {
            Timer timer = TimersHelper.findTimer(mProgram);

            UnskipOccurrenceRequest request = new UnskipOccurrenceRequest();
            if (BoxHelper.isInHome()) {
                if (timer != null) {
                    request.setTimerId(timer.getId());
                    // The occurrence date comes from the instance whose programme id equals the
                    // program id. If several match, the last one wins; if none match, no date is
                    // set.
                    List<Instance> instanceList = timer.getConfig().getInstanceList();
                    for (Instance i : instanceList) {
                        if (i.getProps().getProgId().equals(mProgram.getId())) {
                            request.setOccurrenceDate(i.getStartTime().getTime());
                        }
                    }
                    return new UnskipOccurrenceLoader(getContext(), request);
                }

            } else if (BoxHelper.isOutOfHome()) {
                // Out of home the request names the program and the timer's series timer id,
                // parsed as long.
                if (timer != null) {
                    request.setProgramId(mProgram.getId()).setSeriesTimerId(Long.parseLong(timer.getSeriesTimerId()));
                    return new UnskipOccurrenceLoader(getContext(), request);
                }
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<MasterUnskipEpisodeCommand> loader, MasterUnskipEpisodeCommand data) {
            // Only the in-home result is reacted to: it broadcasts the recording update, refreshes
            // and reports the program as scheduled.
            if (BoxHelper.isInHome()) {
                if (getActivity() != null) {
                    BroadcastHelper.sendBoxRecordingUpdated(getActivity(), true);
                }
                refresh();

                final Listener listener = (Listener) mTargetFragment;
                if (listener != null) {
                    listener.onProgramScheduleChanged(mProgram, true);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<MasterUnskipEpisodeCommand> loader) {
        }
    };

    private LoaderManager.LoaderCallbacks<RecordingDeletedStatus> mDeleteSingleRecordingLoaderCallback = new LoaderManager.LoaderCallbacks<RecordingDeletedStatus>() {
        // Kept on the callbacks object because onLoadFinished needs the id to remove the recording
        // from the manager, and the args are gone by then.
        String mRecordingId;

        @Override
        public Loader<RecordingDeletedStatus> onCreateLoader(int id, Bundle args) {
            // The args must contain ARG_RECORDING_ID. A PIN is added when present, and an empty
            // PIN wrapper is sent otherwise. Force is always false, so the box can refuse with a
            // reason.
            mRecordingId = args.getString(ARG_RECORDING_ID);

            DeleteRecordingRequest deleteRecordingRequest = new DeleteRecordingRequest();
            deleteRecordingRequest.setRecordId(mRecordingId);
            deleteRecordingRequest.setForce(false);

            String pinCode = null;
            if (args.containsKey(ARG_PIN_CODE)) {
                pinCode = args.getString(ARG_PIN_CODE, null);
            }

            if (!TextUtils.isEmpty(pinCode)) {
                deleteRecordingRequest.setPinCode(new PinWrapperRequest().setPinCode(pinCode));
            } else {
                deleteRecordingRequest.setPinCode(new PinWrapperRequest());
            }

            mViewHolder.deleteButton.setState(StatesImageView.State.LOADING_TO_ENABLE);

            return new DeleteRecordingLoader(getContext(), deleteRecordingRequest);
        }

        @Override
        public void onLoadFinished(Loader<RecordingDeletedStatus> loader, RecordingDeletedStatus data) {
            // The refresh also resets the delete button from LOADING to DISABLED through
            // updateDeleteButtonState. A null result gets only this refresh.
            ButtonsFragment.this.refresh();

            if (data != null) {
                // A refusal with a reason opens the matching dialog. A success removes the
                // recording locally, flags the recordings screens, notifies the listener and
                // broadcasts the update.
                if (!data.isSuccess() && data instanceof RecordingNotDeletedReason) {
                    ButtonsFragment.this.onFailedDeleteRecording(((RecordingNotDeletedReason) data).getReason());
                } else if (data.isSuccess()) {
                    Listener listener = (Listener) mTargetFragment;
                    ProgramHelper.removeRecordingFromManager(mRecordingId);
                    UpdateManager.getInstance().setIsRecordingsRefreshNeeded(true);
                    UpdateManager.getInstance().setIsRecordingsHubRefreshNeeded(true);
                    UpdateManager.getInstance().setIsRecordingsDeleted(true);
                    if (listener != null) {
                        listener.onRecordingDeleted();
                    }
                    BroadcastHelper.sendBoxRecordingUpdated(ButtonsFragment.this.getContext(), true);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<RecordingDeletedStatus> loader) {
        }
    };

    /**
     * DISABLED creates a reminder and ENABLED deletes it, and both show the loading state first.
     * Deletion starts only when a reminder id is found for the program.
     */
    private ReminderButton.OnClickListener mOnReminderButtonClick = new ReminderButton.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (mViewHolder.reminderButton.getState()) {
                case DISABLED: {
                    mViewHolder.reminderButton.setState(StatesImageView.State.LOADING_TO_ENABLE);
                    getLoaderManager().restartLoader(CREATE_REMINDER_LOADER_ID, null, mCreateReminderLoaderCallbacks);
                    break;
                }
                case ENABLED:
                    String reminderId = ProgramHelper.findReminderId(mProgram);
                    if (!TextUtils.isEmpty(reminderId)) {
                        mViewHolder.reminderButton.setState(StatesImageView.State.LOADING_TO_ENABLE);
                        Bundle loaderArgs = new Bundle();
                        loaderArgs.putString(ARG_REMINDER_ID, reminderId);
                        getLoaderManager().restartLoader(DELETE_REMINDER_LOADER_ID, loaderArgs, mDeleteReminderLoaderCallbacks);
                    }
                    break;
            }

        }
    };

    /**
     * Reminders are created only in home, by channel zap and start time in epoch seconds. Out of
     * home the loader is null.
     */
    private LoaderManager.LoaderCallbacks<ConflictReminderData> mCreateReminderLoaderCallbacks = new LoaderManager.LoaderCallbacks<ConflictReminderData>() {
        @Override
        public Loader<ConflictReminderData> onCreateLoader(int id, Bundle args) {
            CreateReminderLoader loader = null;
            CreateReminderRequest request = new CreateReminderRequest();

            if (BoxHelper.isInHome()) {
                request.setZap(mProgram.getChannelZap()).setTime(mProgram.getStartTime().getTime() / 1000);
                loader = new CreateReminderLoader(getContext(), request, true);
            } else if (BoxHelper.isOutOfHome()) {
            }
            return loader;
        }

        @Override
        public void onLoadFinished(final Loader<ConflictReminderData> loader, final ConflictReminderData conflictReminderData) {
            // A response error thrown by checkResponse only refreshes. A result that is not a
            // success lists the validated reminders in a conflict dialog. Closing that dialog
            // refreshes through onRemindersConflictDialogDismiss.
            try {
                ((BaseLoader) loader).checkResponse();
                if (conflictReminderData.isSuccess()) {
                    refresh();
                    Listener fragment = (Listener) mTargetFragment;
                    if (fragment != null) {
                        fragment.onReminderChanged(mProgram, true);
                    }
                } else {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            RemindersConflictDialogFragment f = RemindersConflictDialogFragment.newInstance(ButtonsFragment.this, mProgram, conflictReminderData.getValidatedReminders());
                            f.show(getChildFragmentManager(), "RemindersConflictDialogFragment");
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                refresh();
            }
        }

        @Override
        public void onLoaderReset(Loader<ConflictReminderData> loader) {
        }
    };

    /**
     * Deletes by the reminder id passed in the args, only in home; out of home the loader is null.
     */
    private LoaderManager.LoaderCallbacks<Boolean> mDeleteReminderLoaderCallbacks = new LoaderManager.LoaderCallbacks<Boolean>() {
        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            DeleteReminderLoader loader = null;
            DeleteReminderRequest request = new DeleteReminderRequest();
            if (BoxHelper.isInHome()) {
                String reminderId = args.getString(ARG_REMINDER_ID);
                request.setReminderId(reminderId);
                loader = new DeleteReminderLoader(getContext(), request, true);
            } else if (BoxHelper.isOutOfHome()) {
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean isSuccess) {
            refresh();
            if (isSuccess) {
                Listener fragment = (Listener) mTargetFragment;
                if (fragment != null) {
                    fragment.onReminderChanged(mProgram, false);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {
        }
    };

    /**
     * The args carry either a live request or a recording request. A recording request with a
     * positive position stores it in mProgramPosition for the companion screen; otherwise the
     * position is cleared.
     */
    private LoaderManager.LoaderCallbacks<Boolean> mOnFlickContentLoaderCallback = new LoaderManager.LoaderCallbacks<Boolean>() {

        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            BaseLoader<Boolean> loader;
            if (args.containsKey(ARG_FLICK_LIVE_REQUEST)) {
                loader = new FlickLiveLoader(getContext(), (FlickLiveRequest) args.getParcelable(ARG_FLICK_LIVE_REQUEST));
            } else {
                FlickRecordingRequest frr = args.getParcelable(ARG_FLICK_RECORDING_REQUEST);
                if (null != frr && frr.getPosition() > 0L) {
                    mProgramPosition = frr.getPosition();
                } else {
                    mProgramPosition = null;
                }
                loader = new FlickRecordingLoader(getContext(), frr);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
            // Only a true result opens the companion screen; false or null leaves the current
            // screen unchanged.
            if (data != null && data) {
                Intent intent;
                if (mProgramPosition == null) {
                    intent = CompanionScreenActivity.makeIntent(getContext(), mProgram);
                } else {
                    intent = CompanionScreenActivity.makeIntent(getContext(), mProgram, mProgramPosition);
                }
                startActivity(intent);
            }
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {
        }
    };

    /**
     * Sends the box action named in ARG_ACTION. The response is not used.
     */
    private LoaderManager.LoaderCallbacks<Response> mBoxCommandCallbacks = new LoaderManager.LoaderCallbacks<Response>() {
        @Override
        public Loader<Response> onCreateLoader(int id, Bundle args) {
            String action = args.getString(ARG_ACTION);
            return new BoxCommandLoader(getActivity(), args, action);
        }

        @Override
        public void onLoadFinished(Loader<Response> loader, Response data) {
        }

        @Override
        public void onLoaderReset(Loader<Response> loader) {
        }
    };

    /**
     * Companion screen: visible when the box content has a type and either more than one audio
     * track with a language or at least one subtitle with a language. For example, 1 audio and 0
     * subtitles hide it, while 2 audio tracks show it. Player footer: visible when a player exists
     * and mShouldDiaplayTools is set. Any other location: hidden.
     */
    private Runnable mUpdateToolsButtonVisibilityRunnable = new Runnable() {
        @Override
        public void run() {
            boolean shouldBeVisible = false;
            switch (mButtonsLocation) {
                case COMPANION_SCREEN:
                    Box activeBox = BoxManager.getInstance().getActiveBox();
                    if (activeBox != null && activeBox.getCurrentContent() != null) {
                        CurrentContentBoxResponse.Content content = activeBox.getCurrentContent();
                        if (content.getType() != null) {
                            CurrentContentBoxResponse.Tracks tracks = content.getInfo().getTracks();
                            List<AudioElement> audios = new ArrayList<>();
                            for (AudioElement audioElement : tracks.getAudio().getList()) {
                                if (audioElement.getLanguage() != null) {
                                    audios.add(audioElement);
                                }
                            }
                            List<Subtitle> subtitles = new ArrayList<>();
                            for (Subtitle subtitle : tracks.getSubtitles().getList()) {
                                if (subtitle.getLanguage() != null) {
                                    subtitles.add(subtitle);
                                }
                            }
                            shouldBeVisible = !audios.isEmpty() && audios.size() > 1 || !subtitles.isEmpty();
                        }
                    }
                    break;
                case PLAYER_FOOTER:
                    Player player = PlayerManager.getInstance().getPlayer();
                    if (player != null) {
                        shouldBeVisible = mShouldDiaplayTools;
                    }
                    break;
            }
            // The runnable is posted and can run after onDestroy has cleared the views, hence this
            // check.
            if (mViewHolder != null && mViewHolder.toolsButton != null) {
                mViewHolder.toolsButton.setVisibility(shouldBeVisible ? View.VISIBLE : View.GONE);
            }
        }
    };

    /**
     * Companion screen: passes the box's subtitles that have a language to the track dialog.
     * Player footer: toggles the PRESSED look and passes the player's cleaned subtitle list with
     * the current selections. Both use the tag that closeOwnDialogs searches for.
     */
    private View.OnClickListener mOnToolsButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (mButtonsLocation) {
                case COMPANION_SCREEN:
                    Box activeBox = BoxManager.getInstance().getActiveBox();
                    if (activeBox != null && activeBox.getCurrentContent() != null) {
                        CurrentContentBoxResponse.Content content = activeBox.getCurrentContent();
                        if (content.getType() != null) {
                            CurrentContentBoxResponse.Tracks tracks = content.getInfo().getTracks();
                            List<AudioElement> audios = new ArrayList<>();
                            for (AudioElement audioElement : tracks.getAudio().getList()) {
                                if (audioElement.getLanguage() != null) {
                                    audios.add(audioElement);
                                }
                            }
                            List<Subtitle> subtitles = new ArrayList<>();
                            for (Subtitle subtitle : tracks.getSubtitles().getList()) {
                                if (subtitle.getLanguage() != null) {
                                    subtitles.add(subtitle);
                                }
                            }
                            TrackOptionsDialogFragment.newInstance(ButtonsFragment.this,
                                    mViewHolder.toolsButton,
                                    (int) getResources().getDimension(R.dimen.filters_dialog_width),
                                    (int) getResources().getDimension(R.dimen.filters_dialog_height),
                                    null,
                                    subtitles)
                                    .show(getChildFragmentManager(), "SeriesCardTabletFragment");
                        }
                    }
                    break;
                case PLAYER_FOOTER:
                    if (PlayerManager.getInstance().getPlayer() != null) {
                        if (mViewHolder.toolsButton.getState() == StatesImageView.State.PRESSED) {
                            mViewHolder.toolsButton.setState(StatesImageView.State.ENABLED);
                        } else {
                            mViewHolder.toolsButton.setState(StatesImageView.State.PRESSED);
                        }
                        PlayerManager.getInstance().getPlayer().cleanAudioTracksFromNull(PlayerManager.getInstance().getPlayer().getAudioTracks());
                        List<Player.SubtitleTrack> subtitleTracks = PlayerManager.getInstance().getPlayer().cleanSubtitlesTracksFromNull(PlayerManager.getInstance().getPlayer().getSubtitleTracks());
                        TrackOptionsDialogFragment.newInstance(ButtonsFragment.this,
                                mViewHolder.toolsButton,
                                (int) getResources().getDimension(R.dimen.filters_dialog_width),
                                (int) getResources().getDimension(R.dimen.filters_dialog_height),
                                null,
                                subtitleTracks,
                                PlayerManager.getInstance().getPlayer().getSelectedAudioTrack(),
                                PlayerManager.getInstance().getPlayer().getSelectedSubtitleTrack())
                                .show(getChildFragmentManager(), "SeriesCardTabletFragment");
                    }
                    break;
            }
        }
    };

    /**
     * Sends the selected box track. The id travels as a long and is converted to a string for the
     * loader; the result code is not used.
     */
    private LoaderManager.LoaderCallbacks<Integer> mSetTrackLoaderCallbacks = new LoaderManager.LoaderCallbacks<Integer>() {
        @Override
        public Loader<Integer> onCreateLoader(int id, Bundle args) {
            return new SetTrackLoader(getContext(), args.getString(ARG_TRACK_TYPE), String.valueOf(args.getLong(ARG_TRACK_ID)));
        }

        @Override
        public void onLoadFinished(Loader<Integer> loader, Integer code) {
        }

        @Override
        public void onLoaderReset(Loader<Integer> loader) {
        }
    };

    /**
     * Asks the box whether the recording in ARG_SUMMARY has a summary. Only a successful answer
     * sets mHasSummary, after which the summary button is shown or hidden.
     */
    private LoaderManager.LoaderCallbacks<SummaryInfo> mHasSummaryLoaderCallbacks = new LoaderManager.LoaderCallbacks<SummaryInfo>() {
        @Override
        public Loader<SummaryInfo> onCreateLoader(int id, Bundle args) {
            GetSummaryInfoRequest request = new GetSummaryInfoRequest();
            request.setRecordId(args.getString(ARG_SUMMARY));
            return new HasBestBitsSummaryLoader(getContext(), request);
        }

        @Override
        public void onLoadFinished(Loader<SummaryInfo> loader, SummaryInfo data) {
            mHasSummary = data != null && data.isSuccess();
            updateSummaryButtonVisibility();
        }

        @Override
        public void onLoaderReset(Loader<SummaryInfo> loader) {
        }
    };

    /**
     * Opens the summary at the recording's last-use position. The button is shown only after a
     * summary query for an existing recording, so the recording is expected here.
     */
    private View.OnClickListener mOnSummaryButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Recording recording = ProgramHelper.getRecordingFromProgram(mProgram);
            Intent makeIntent = VideoPlayerActivity.makeIntent(getContext(), ProgramType.SUMMARY,
                    recording, recording.getLastUsePosition());
            startActivity(makeIntent);
        }
    };

    /**
     * Sends the menu action to the box.
     */
    private View.OnClickListener mOnStbBackToHomeButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle args = new Bundle();
            args.putString(ARG_ACTION, Box.Actions.ACTION_MENU.toString());

            getLoaderManager().restartLoader(SEND_COMMAND_LOADER_ID, args, mBoxCommandCallbacks);
        }
    };

    /**
     * Marks the settings button selected and opens the flick options dialog anchored to it,
     * passing on the local-media listener.
     */
    private View.OnClickListener mOnSettingsButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mViewHolder.settingsButton.setSelected(true);
            FlickOptionsDialogFragment flickOptionsDialogFragment = new FlickOptionsDialogFragment();
            flickOptionsDialogFragment.setLocalMediaListener(localMediaListener);
            flickOptionsDialogFragment.setButton(mViewHolder.settingsButton);
            flickOptionsDialogFragment.show(getChildFragmentManager(), "FlickOptionsDialogFragment");
        }
    };

    /**
     * The target fragment must also implement Listener, because every callback casts
     * mTargetFragment to Listener.
     */
    public static <T extends Fragment & Listener> ButtonsFragment newInstance(Program program, ButtonsLocation buttonsLocation, T targetFragment) {
        ButtonsFragment fragment = new ButtonsFragment();
        Bundle args = new Bundle();
        // The arguments survive fragment recreation, and onCreate reads them back into the fields.
        args.putParcelable(ARG_PROGRAM, program);
        args.putSerializable(ARG_BUTTONS_LOCATION, buttonsLocation);
        fragment.setArguments(args);
        fragment.setTargetFragment(targetFragment, 0);
        return fragment;
    }

    /**
     * Same as above, and also stores the program type that the player-footer visibility rules
     * read.
     */
    public static <T extends Fragment & Listener> ButtonsFragment newInstance(Program program, ButtonsLocation buttonsLocation, T targetFragment, ProgramType programType) {
        ButtonsFragment fragment = new ButtonsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PROGRAM, program);
        args.putParcelable(ARG_PROGRAM_TYPE, programType);
        args.putSerializable(ARG_BUTTONS_LOCATION, buttonsLocation);
        fragment.setArguments(args);
        fragment.setTargetFragment(targetFragment, 0);
        return fragment;
    }

    /**
     * With no target fragment, each callback that checks for a null listener starts the activity
     * or action itself.
     */
    public static ButtonsFragment newInstance(Program program, ButtonsLocation buttonsLocation) {
        return newInstance(program, buttonsLocation, null);
    }

    /**
     * Local-media footer variant without a program. refresh skips the program-state update for
     * this location, so the null program is never read there.
     */
    public static ButtonsFragment newInstance(ButtonsLocation buttonsLocation, LocalMediaEventListener localMediaListener) {
        ButtonsFragment fragment = new ButtonsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PROGRAM, null);
        args.putSerializable(ARG_BUTTONS_LOCATION, buttonsLocation);
        fragment.setArguments(args);
        fragment.setTargetFragment(null, 0);
        fragment.setLocalMediaListener(localMediaListener);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The program type is null when the matching argument was not given.
        mProgram = getArguments().getParcelable(ARG_PROGRAM);
        mProgramType = getArguments().getParcelable(ARG_PROGRAM_TYPE);
        mButtonsLocation = (ButtonsLocation) getArguments().getSerializable(ARG_BUTTONS_LOCATION);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The commands broadcast matters only out of home, where the record button follows
        // platform commands.
        if (BoxHelper.isOutOfHome()) {
            LocalBroadcastManager.getInstance(getContext())
                    .registerReceiver(mOnCommandsRetrievedReceiver,
                            new IntentFilter("LOCAL_BROADCAST_COMMANDS_RETRIEVED"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Observers are added here and removed in onPause, so changes are received only while
        // resumed. Each change, and the resume itself, posts a refresh.
        TimersManager.INSTANCE.getTimerObservable().addObserver(this);
        RecordingsManager.INSTANCE.getRecordingsObservable().addObserver(this);

        postRefresh();
    }

    /**
     * The observables may notify from any thread, so the refresh is posted to the main looper
     * before views are touched.
     */
    @Override
    public void update(Observable observable, Object o) {
        postRefresh();
    }

    private void postRefresh() {
        // A fresh main-thread handler each time. The posted refresh may run after onDestroy;
        // refresh then skips all view work because the holder is null.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        TimersManager.INSTANCE.getTimerObservable().deleteObserver(this);
        RecordingsManager.INSTANCE.getRecordingsObservable().deleteObserver(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mOnCommandsRetrievedReceiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only looks up the views; click listeners are attached in onActivityCreated, before the
        // first refresh.
        View v = inflater.inflate(R.layout.buttons_fragment, container, false);
        mViewHolder = new ViewHolder();
        mViewHolder.restartButton = v.findViewById(R.id.restart_btn);
        mViewHolder.liveButton = (Button) v.findViewById(R.id.live_btn);
        mViewHolder.playButton = v.findViewById(R.id.play_btn);
        mViewHolder.recordButton = (RecordButton) v.findViewById(R.id.record_btn);
        mViewHolder.deleteButton = (DeleteButton) v.findViewById(R.id.delete_btn);
        mViewHolder.reminderButton = (ReminderButton) v.findViewById(R.id.reminder_btn);
        mViewHolder.infoButton = v.findViewById(R.id.info_btn);
        mViewHolder.flickButton = v.findViewById(R.id.flick_btn);
        mViewHolder.shareButton = v.findViewById(R.id.share_btn);
        mViewHolder.infoTimelineButton = v.findViewById(R.id.info_timeline_btn);
        mViewHolder.toolsButton = (ToolsButton) v.findViewById(R.id.tools_btn);
        mViewHolder.summaryButton = (ImageView) v.findViewById(R.id.summary_btn);
        mViewHolder.backToHomeButton = (Button) v.findViewById(R.id.stb_back_to_home_btn);
        mViewHolder.settingsButton = (Button) v.findViewById(R.id.settings_btn);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mViewHolder.restartButton.setOnClickListener(mOnRestartButtonClick);
        mViewHolder.liveButton.setOnClickListener(mOnLiveButtonClick);
        mViewHolder.playButton.setOnClickListener(mOnPlayButtonClick);
        mViewHolder.recordButton.setOnClickListener(mOnRecordButtonClick);
        mViewHolder.deleteButton.setOnClickListener(mOnDeleteButtonClick);
        mViewHolder.reminderButton.setOnClickListener(mOnReminderButtonClick);
        mViewHolder.infoButton.setOnClickListener(mOnInfoButtonClick);
        mViewHolder.flickButton.setOnClickListener(mOnFlickButtonClick);
        mViewHolder.shareButton.setOnClickListener(mOnShareButtonClick);
        mViewHolder.infoTimelineButton.setOnClickListener(mOnInfoTimelineButtonClick);
        mViewHolder.toolsButton.setOnClickListener(mOnToolsButtonClick);
        mViewHolder.summaryButton.setOnClickListener(mOnSummaryButtonClick);
        mViewHolder.backToHomeButton.setOnClickListener(mOnStbBackToHomeButtonClick);
        mViewHolder.settingsButton.setOnClickListener(mOnSettingsButtonClick);

        // The saved program wins over the argument program, since refresh(Program) and
        // refreshWithBoxProgram may have replaced it after creation.
        if (savedInstanceState != null && savedInstanceState.containsKey(ARG_PROGRAM)) {
            mProgram = savedInstanceState.getParcelable(ARG_PROGRAM);
        }

        // The first refresh runs after every listener is attached.
        refresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current program, which may differ from the one in the arguments.
        outState.putParcelable(ARG_PROGRAM, mProgram);
        super.onSaveInstanceState(outState);
    }

    /**
     * Replaces the displayed program and redraws everything for it.
     */
    public void refresh(Program program) {
        mProgram = program;
        refresh();
    }

    public void refresh() {
        // The local-media footer has no program, so only its fixed visibility rules run.
        if (mButtonsLocation != ButtonsLocation.LOCAL_MEDIA_PLAYER_FOOTER) {
            updateProgramStates();
            if (mViewHolder != null) {
                updateButtonsState();
                // Only a past recording in home asks the box whether it holds a summary, once per
                // recording shown, as the player footer refreshes every second.
                Recording recording = ProgramHelper.getRecordingFromProgram(mProgram);
                String summaryRecordId = mIsPast && mIsInHome && recording != null ? recording.getId() : null;
                if (!TextUtils.equals(summaryRecordId, mSummaryRecordId)) {
                    mSummaryRecordId = summaryRecordId;
                    mHasSummary = false;
                    if (summaryRecordId != null) {
                        Bundle args = new Bundle();
                        args.putString(ARG_SUMMARY, summaryRecordId);
                        getLoaderManager().restartLoader(HAS_SUMMARY_LOADER_ID, args, mHasSummaryLoaderCallbacks);
                    }
                }
            }
        }
        if (mViewHolder != null) {
            updateButtonsVisibility();
        }
    }

    /**
     * mIsFuture means neither live nor past. Restart needs a live program with catch-up. A replay
     * never counts as recorded, so a fully recorded program that is also a replay has mIsRecorded
     * false.
     */
    private void updateProgramStates() {
        mIsLive = ProgramHelper.isLive(mProgram);
        mIsPast = ProgramHelper.isPast(mProgram);
        mIsFuture = !mIsLive && !mIsPast;
        mIsRecording = ProgramHelper.isRecording(mProgram);
        mIsRestartable = mIsLive && ProgramHelper.isCatchup(mProgram);
        mIsScheduled = ProgramHelper.isScheduledRecording(mProgram);
        mIsSerieScheduled = ProgramHelper.isScheduledSeriesRecording(mProgram);
        mIsReplay = ProgramHelper.isReplay(mProgram);

        mIsRecorded = (ProgramHelper.isFullyRecorded(mProgram) || ProgramHelper.isSeriesRecorded(mProgram)) && !mIsReplay;
        mIsPartiallyRecorded = ProgramHelper.isPartiallyRecorded(mProgram);
        mHasReminder = ProgramHelper.hasReminder(mProgram);
    }

    /**
     * Each location has its own visibility method.
     */
    private void updateButtonsVisibility() {
        switch (mButtonsLocation) {
            case SERIES_CARD:
                updateButtonsVisibilityForSeriesCard();
                break;
            case EPG_PROGRAM_DETAILS:
                updateButtonsVisibilityForProgramDetails();
                break;
            case COMPANION_SCREEN:
                updateButtonsVisibilityForCompanionScreen();
                break;
            case PLAYER_FOOTER:
                updateButtonsVisibilityForPlayer();
                break;
            case LOCAL_MEDIA_PLAYER_FOOTER:
                updateButtonsVisibilityForLocalMediaPlayer();
                break;
        }
    }

    /**
     * Restart shows for a live, restartable program that is not already playing in restart mode.
     */
    private void updateButtonsVisibilityForPlayer() {
        mViewHolder.restartButton.setVisibility(mIsLive && mIsRestartable && !mProgram.isRestart() ? View.VISIBLE : View.GONE);
        VideoSession currentVideoSession = VideoSessionsManager.getInstance().getCurrentLiveVideoSession();

        // Without a current live session, the live button keeps whatever visibility it had before.
        boolean showLive = false;
        if (currentVideoSession != null) {
            showLive = PlayerManager.getInstance().isHistory() && mProgramType == ProgramType.LIVE
                    || (mButtonsLocation == ButtonsLocation.EPG_PROGRAM_DETAILS
                    && mIsLive);
            mViewHolder.liveButton.setVisibility(showLive ? View.VISIBLE : View.GONE);
        }

        // A recording being watched while its program is still live always offers the live button.
        if (mProgramType != null && mProgramType == ProgramType.RECORDING && mIsLive) {
            mViewHolder.liveButton.setVisibility(View.VISIBLE);
        }

        // Recordings, replays and, when a type is set, restarted programs hide recording.
        // Otherwise live, replay and future programs may be recorded unless they are placeholders.
        if (mProgramType != null && (mProgramType == ProgramType.REPLAY || mProgramType == ProgramType.RECORDING || mProgram.isRestart())) {
            mViewHolder.recordButton.setVisibility(View.GONE);
        } else {
            mViewHolder.recordButton.setVisibility((mIsLive || mIsReplay || mIsFuture) && !ProgramHelper.isPlaceholderProgram(mProgram) ? View.VISIBLE : View.GONE);
        }

        mViewHolder.deleteButton.setVisibility(View.GONE);
        mViewHolder.reminderButton.setVisibility(mIsFuture ? View.VISIBLE : View.GONE);
        mViewHolder.infoButton.setVisibility(View.VISIBLE);

        boolean showFlick = false;

        if (mButtonsLocation == ButtonsLocation.EPG_PROGRAM_DETAILS) {
            if (mIsFuture) {
                showFlick = false;
            } else if (mIsReplay || mIsRecording || mIsLive) {
                showFlick = true;
            }
        } else {
            // In the player footer, flick is offered whenever the player is not in history mode.
            if (!PlayerManager.getInstance().isHistory()) {
                showFlick = true;
            }
        }

        mViewHolder.flickButton.setVisibility(showFlick ? View.VISIBLE : View.GONE);

        mViewHolder.shareButton.setVisibility(View.VISIBLE);
        mViewHolder.infoTimelineButton.setVisibility(View.GONE);
        // Tools visibility is posted so it is decided after the current pass; see
        // mUpdateToolsButtonVisibilityRunnable.
        getHandler().post(mUpdateToolsButtonVisibilityRunnable);
        updateSummaryButtonVisibility();
    }

    /**
     * Only flick, back-to-home and settings are shown. The summary stays hidden because the
     * program flags are never computed for this location and stay false.
     */
    private void updateButtonsVisibilityForLocalMediaPlayer() {

        mViewHolder.restartButton.setVisibility(View.GONE);
        mViewHolder.liveButton.setVisibility(View.GONE);
        mViewHolder.playButton.setVisibility(View.GONE);
        mViewHolder.recordButton.setVisibility(View.GONE);

        mViewHolder.deleteButton.setVisibility(View.GONE);
        mViewHolder.reminderButton.setVisibility(View.GONE);
        mViewHolder.infoButton.setVisibility(View.GONE);
        mViewHolder.flickButton.setVisibility(View.VISIBLE);
        mViewHolder.shareButton.setVisibility(View.GONE);
        mViewHolder.infoTimelineButton.setVisibility(View.GONE);
        mViewHolder.toolsButton.setVisibility(View.GONE);

        mViewHolder.backToHomeButton.setVisibility(View.VISIBLE);
        mViewHolder.settingsButton.setVisibility(View.VISIBLE);

        updateSummaryButtonVisibility();
    }

    public void setLocalMediaListener(LocalMediaEventListener localMediaListener) {
        this.localMediaListener = localMediaListener;
    }

    /**
     * Most buttons need the in-home snapshot. Record hides only for past programs that are not
     * replays, so a future or live program can always be recorded here.
     */
    private void updateButtonsVisibilityForSeriesCard() {
        mViewHolder.restartButton.setVisibility(mIsInHome && mIsLive && mIsRestartable ? View.VISIBLE : View.GONE);
        mViewHolder.liveButton.setVisibility(mIsInHome && mIsLive ? View.VISIBLE : View.GONE);
        mViewHolder.playButton.setVisibility(mIsInHome && (mIsRecorded || mIsReplay || mIsRecording) ? View.VISIBLE : View.GONE);
        mViewHolder.recordButton.setVisibility(mIsPast && !mIsReplay ? View.GONE : View.VISIBLE);
        mViewHolder.deleteButton.setVisibility(mIsInHome && (mIsRecorded || mIsPartiallyRecorded) ? View.VISIBLE : View.GONE);
        mViewHolder.reminderButton.setVisibility(mIsInHome && mIsFuture ? View.VISIBLE : View.GONE);
        mViewHolder.infoButton.setVisibility(View.GONE);
        mViewHolder.flickButton.setVisibility(mIsInHome && !mIsFuture ? View.VISIBLE : View.GONE);
        mViewHolder.shareButton.setVisibility(View.GONE);
        mViewHolder.infoTimelineButton.setVisibility(View.GONE);
        mViewHolder.toolsButton.setVisibility(View.GONE);

        updateSummaryButtonVisibility();
    }

    /**
     * Same rules as the series card, but info is shown and flick also needs a recorded, replay or
     * live program.
     */
    private void updateButtonsVisibilityForProgramDetails() {
        mViewHolder.restartButton.setVisibility(mIsInHome && mIsLive && mIsRestartable ? View.VISIBLE : View.GONE);
        mViewHolder.liveButton.setVisibility(mIsInHome && mIsLive ? View.VISIBLE : View.GONE);
        mViewHolder.playButton.setVisibility(mIsInHome && (mIsRecorded || mIsReplay || mIsRecording) ? View.VISIBLE : View.GONE);
        mViewHolder.recordButton.setVisibility(mIsPast && !mIsReplay ? View.GONE : View.VISIBLE);
        mViewHolder.deleteButton.setVisibility(mIsInHome && (mIsRecorded || mIsPartiallyRecorded) ? View.VISIBLE : View.GONE);
        mViewHolder.reminderButton.setVisibility(mIsInHome && mIsFuture ? View.VISIBLE : View.GONE);
        mViewHolder.infoButton.setVisibility(View.VISIBLE);
        mViewHolder.flickButton.setVisibility(mIsInHome && !mIsFuture && (mIsRecorded || mIsReplay || mIsLive) ? View.VISIBLE : View.GONE);
        mViewHolder.shareButton.setVisibility(View.GONE);
        mViewHolder.infoTimelineButton.setVisibility(View.GONE);
        mViewHolder.toolsButton.setVisibility(View.GONE);

        updateSummaryButtonVisibility();
    }

    /**
     * Restart shows for a live, restartable program unless the box content type is "startover".
     * Live shows when the box plays "timeshift" or "startover". Record shows only for live or
     * replay programs.
     */
    private void updateButtonsVisibilityForCompanionScreen() {
        mViewHolder.restartButton.setVisibility(
                mIsLive && mIsRestartable && mContent != null && mContent.getType() != null && !mContent.getType().equals("startover") ? View.VISIBLE : View.GONE);
        mViewHolder.liveButton.setVisibility((mContent != null && ("timeshift".equals(mContent.getType()) || (mContent.getType() != null && mContent.getType().equals("startover"))))
                ? View.VISIBLE : View.GONE);
        mViewHolder.playButton.setVisibility(View.GONE);
        mViewHolder.recordButton.setVisibility(!mIsLive && !mIsReplay ? View.GONE : View.VISIBLE);
        mViewHolder.deleteButton.setVisibility(View.GONE);
        mViewHolder.reminderButton.setVisibility(View.GONE);
        mViewHolder.infoButton.setVisibility(View.VISIBLE);
        mViewHolder.flickButton.setVisibility(View.GONE);
        mViewHolder.shareButton.setVisibility(View.VISIBLE);
        mViewHolder.infoTimelineButton.setVisibility(View.GONE);

        getHandler().post(mUpdateToolsButtonVisibilityRunnable);

        updateSummaryButtonVisibility();
    }

    /**
     * Visible only for a past program, in home, after the box has confirmed a summary exists.
     */
    private void updateSummaryButtonVisibility() {
        if (mViewHolder != null && mViewHolder.summaryButton != null) {
            mViewHolder.summaryButton.setVisibility(mIsPast && mIsInHome && mHasSummary ? View.VISIBLE : View.GONE);
        }
    }

    private void updateButtonsState() {
        updateRecordButtonState();
        updateReminderButtonState();
        updateToolsButtonState();
        updateDeleteButtonState();
    }

    public void updateRecordButtonState() {
        // Base state: EDIT for a scheduled series, ENABLED for a scheduled episode, DISABLED
        // otherwise. A replay is always DISABLED at this step.
        StatesImageView.State state = (mIsSerieScheduled && !mIsReplay) ? StatesImageView.State.EDIT :
                (mIsScheduled && !mIsReplay) ? StatesImageView.State.ENABLED : StatesImageView.State.DISABLED;
        // Out of home, the latest platform command for the program overrides the base state.
        if (BoxHelper.isOutOfHome()) {
            CommandInfos infos = CommandsHelper.getCommandInfosForProgram(mProgram);
            if (infos != null) {
                switch (infos.getCommandStatus()) {
                    case SUBMITTED:
                    case IN_PROGRESS:
                        // The command is removed from the handled list while pending, so a later
                        // error for it can open the conflict dialog again.
                        state = StatesImageView.State.LOADING_TO_ENABLE;
                        CommandsManager.getInstance().removeTraitedCommandById(infos.getPlatformCommandId());
                        break;
                    case COMPLETED:
                        // Completed creations and unskips mean scheduled (ENABLED), a series
                        // creation means EDIT, and any other completed command means not
                        // scheduled.
                        if (infos.getCommandType() == CommandType.CREATE_TIMER || infos.getCommandType() == CommandType.UNSKIP_TIMER) {
                            state = StatesImageView.State.ENABLED;
                        } else if (infos.getCommandType() == CommandType.CREATE_SERIES_TIMER) {
                            state = StatesImageView.State.EDIT;
                        } else {
                            state = StatesImageView.State.DISABLED;
                        }
                        break;
                    case ERROR:
                        // A failed creation or unskip leaves the program unscheduled. Any other
                        // failed command, such as a failed deletion, leaves it scheduled
                        // (ENABLED).
                        if (infos.getCommandType() == CommandType.CREATE_TIMER
                                || infos.getCommandType() == CommandType.CREATE_SERIES_TIMER
                                || infos.getCommandType() == CommandType.UNSKIP_TIMER) {
                            state = StatesImageView.State.DISABLED;
                            if (infos.getCommandType() == CommandType.CREATE_TIMER || infos.getCommandType() == CommandType.CREATE_SERIES_TIMER) {
                                final PlatformCommand command = CommandsHelper.getCommandByProgramAndId(mProgram, infos.getPlatformCommandId());
                                // Marking the command as handled shows its conflict dialog only
                                // once, even though refresh runs again on every broadcast and
                                // observer update.
                                if (command != null && !CommandsManager.getInstance().isCommandTraited(command)) {
                                    CommandsManager.getInstance().addTraitedCommand(command);
                                    Gson gson = new Gson();
                                    // The status description carries JSON after some leading text;
                                    // parsing starts at the first "{". For example, "error: {…}"
                                    // becomes "{…}".
                                    StringBuffer s = new StringBuffer(command.getStatusDescription());
                                    final ConflictRecordingsBoxResponse conflictRecordingsBoxResponse
                                            = gson.fromJson(s.substring(s.indexOf("{")), ConflictRecordingsBoxResponse.class);

                                    // Posted so the dialog's fragment transaction runs after the
                                    // current refresh. The dialog also receives the command's
                                    // program, and its confirmation returns
                                    // DELETE_SCHEDULED_RECORDING_CODE.
                                    getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            final MasterCreateRecordingCommand conflicts = new MasterCreateRecordingCommand(conflictRecordingsBoxResponse.toConflictData());
                                            List<ConflictRecording> conflictRecordings = new ArrayList<>(conflicts.getConflictRecordingsData().getValidatedRecordings().size()
                                                    + conflicts.getConflictRecordingsData().getValidatedRecordings().size());
                                            conflictRecordings.add(conflicts.getConflictRecordingsData().getConflictRecording());
                                            conflictRecordings.addAll(conflicts.getConflictRecordingsData().getValidatedRecordings());

                                            RecordingsConflictDialogFragment dialogFragment = RecordingsConflictDialogFragment.newInstance(ButtonsFragment.this,
                                                    getString(R.string.too_many_recordings_title),
                                                    getString(R.string.too_many_recordings_text,
                                                            ConverterUtils.getDateForConflict(conflicts.getConflictRecordingsData().getConflictRecording().getStartTime())),
                                                    getString(R.string.cancel_selected),
                                                    getString(R.string.back), conflictRecordings, command.getProgram(), DELETE_SCHEDULED_RECORDING_CODE);
                                            dialogFragment.show(getChildFragmentManager(), "RecordingsConflictDialogFragment");
                                        }
                                    });
                                }
                            }
                        } else {
                            state = StatesImageView.State.ENABLED;
                        }
                        break;
                }
            }
        }
        // A PRESSED button belongs to an open options dialog and is left as is.
        if (mViewHolder != null && mViewHolder.recordButton != null && mViewHolder.recordButton.getState() != StatesImageView.State.PRESSED) {
            mViewHolder.recordButton.setState(state);
        }
    }

    public RecordButton getRecordButton() {
        return mViewHolder.recordButton;
    }

    /**
     * Requires the views; it reflects the flag from the last updateProgramStates.
     */
    public void updateReminderButtonState() {
        mViewHolder.reminderButton.setState(mHasReminder ? StatesImageView.State.ENABLED : StatesImageView.State.DISABLED);
    }

    /**
     * Companion screen: enabled when the box content has track info. Player footer: enabled when
     * an initialized player has tracks. Other locations stay disabled, and a PRESSED button keeps
     * its state.
     */
    public void updateToolsButtonState() {
        boolean isEnabled = false;
        switch (mButtonsLocation) {
            case COMPANION_SCREEN:
                isEnabled = mContent != null && mContent.getInfo() != null && mContent.getInfo().getTracks() != null;
                break;
            case PLAYER_FOOTER:
                isEnabled = (PlayerManager.getInstance().getPlayer() != null && PlayerManager.getInstance().getPlayer().isInitialized() && mIsTracksMenuAvailable);
                break;
        }

        if (mViewHolder.toolsButton.getState() != StatesImageView.State.PRESSED) {
            mViewHolder.toolsButton.setState(isEnabled ? StatesImageView.State.ENABLED : StatesImageView.State.DISABLED);
        }
    }

    private void updateDeleteButtonState() {
        // Every refresh resets the delete button, ending any LOADING state set by the delete
        // loader.
        mViewHolder.deleteButton.setState(StatesImageView.State.DISABLED);
    }

    /**
     * Java evaluates && before ||, so this runs either when a parent exists and the grandparent is
     * the VideoPlayerFragment, or when the parent is the channels list. In the latter case the
     * player is the channels list's target fragment.
     */
    private void updateVideo(boolean mustRestart) {
        if (getParentFragment() != null &&
                getParentFragment().getParentFragment() instanceof VideoPlayerFragment || getParentFragment() instanceof ChannelsListFragment) {
            mProgram.setIsRestart(mustRestart);
            VideoPlayerFragment videoPlayerFragment = getParentFragment() instanceof ChannelsListFragment ? (VideoPlayerFragment) getParentFragment().getTargetFragment()
                    : (VideoPlayerFragment) getParentFragment().getParentFragment();
            List<ProgramType> programTypes = mProgram.getProgramTypes();
            // The player restarts at position 0 with the program's first type, or LIVE when there
            // is none.
            videoPlayerFragment.update(programTypes != null && !programTypes.isEmpty() ? programTypes.get(0) : ProgramType.LIVE, mProgram, null, 0);
            refresh();
        }
    }

    /**
     * Needs the box's current content to carry an event with a non-empty first catch-up URL. Each
     * condition reads the active box again.
     */
    private void restartTvProgramme() {
        if (BoxManager.getInstance().getActiveBox() != null
                && BoxManager.getInstance().getActiveBox().getCurrentContent() != null
                && BoxManager.getInstance().getActiveBox().getCurrentContent().getInfo() != null
                && BoxManager.getInstance().getActiveBox().getCurrentContent().getInfo().getEvent() != null
                && BoxManager.getInstance().getActiveBox().getCurrentContent().getInfo().getEvent().toProgram().getCatchupUrls() != null
                && !BoxManager.getInstance().getActiveBox().getCurrentContent().getInfo().getEvent().toProgram().getCatchupUrls().isEmpty()
                && !TextUtils.isEmpty(BoxManager.getInstance().getActiveBox().getCurrentContent().getInfo().getEvent().toProgram().getCatchupUrls().get(0).getUrl())) {

            Bundle bundle = new Bundle();
            bundle.putString(ARG_URL_REPLAY, BoxManager.getInstance().getActiveBox().getCurrentContent().getInfo().getEvent()
                    .toProgram().getCatchupUrls().get(0).getUrl());
            // Position 0 restarts from the beginning of the catch-up stream.
            mProgramPosition = 0l;
            getLoaderManager().restartLoader(SET_POSITION_LOADER, bundle, mSetPositionLoaderCallback);
        } else {
            DebugLog.d("The web service failed to return a valid url");
        }
    }

    /**
     * Inside the video player, the live session is switched to LIVE and the breadcrumb is updated
     * before the location-specific action.
     */
    public void goToLive() {
        if (getActivity().getClass() == VideoPlayerActivity.class) {
            VideoSession liveSession = VideoSessionsManager.getInstance().getCurrentLiveVideoSession();
            if (liveSession != null) {
                liveSession.setType(VideoSession.Type.LIVE);
            }
            ((VideoPlayerActivity) getActivity()).updateBreadCrumbTitle(ProgramType.LIVE);
        }
        switch (mButtonsLocation) {
            case COMPANION_SCREEN:
                switchToLive();
                break;
            case PLAYER_FOOTER:
                footerLiveButtonClicked();
                break;
            default:
                Listener listener = (Listener) mTargetFragment;
                // A target fragment returning true has switched to live itself; otherwise the
                // video player opens in LIVE mode.
                if (listener == null || !listener.onLiveButtonClicked(mProgram)) {
                    startActivity(VideoPlayerActivity.makeIntent(getContext(), ProgramType.LIVE, mProgram));
                }
                break;
        }
    }

    /**
     * Asks the box to tune to the program's channel.
     */
    public void switchToLive() {
        getLoaderManager().restartLoader(SET_LIVE_LOADER, null, mSetLiveOnTvCallback);
    }

    private void flick() {
        boolean isLive = ProgramHelper.isLive(mProgram);
        Recording recordingFromProgram = ProgramHelper.getRecordingFromProgramById(mProgram);
        Recording replayFromProgram = ProgramHelper.getReplayFromProgram(mProgram);

        // Replay here means the program has catch-up URLs. Recording means a recording found by id
        // or a replay object exists.
        boolean isReplay = mProgram.getCatchupUrls() != null && !mProgram.getCatchupUrls().isEmpty();
        boolean isRecording = null != recordingFromProgram || null != replayFromProgram;

        // Two or more sources ask the user; exactly one flicks it directly; none does nothing. For
        // example, a live program with catch-up URLs and no recording shows the dialog with live
        // and replay.
        if (areAnyTwoOptionsTrue(isLive, isReplay, isRecording)) {
            showFlickDialog(isLive, isReplay, isRecording);
        } else if (isReplay) {
            flickReplay();
        } else if (isLive) {
            flickLive();
        } else if (isRecording) {
            flickRecording();
        }

    }

    /**
     * True when at least two of the three flags are set, including all three.
     */
    private boolean areAnyTwoOptionsTrue(boolean isLive, boolean isReplay, boolean isRecording) {
        return (isLive && isRecording) || (isLive && isReplay) || (isReplay && isRecording);
    }

    /**
     * The dialog reports the choice through live(), replay() or recording().
     */
    private void showFlickDialog(boolean isLive, boolean isReplay, boolean isRecording) {
        if (getActivity() != null) {
            FlickOptionDialogFragment.newInstance(mViewHolder.flickButton, getActivity(), isLive, isReplay, isRecording)
                    .show(getChildFragmentManager(), FlickOptionDialogFragment.TAG);
        }
    }

    @Override
    public void live() {
        flickLive();
    }

    @Override
    public void replay() {
        flickReplay();
    }

    @Override
    public void recording() {
        flickRecording();
    }

    private void flickLive() {
        // Live is flicked by channel zap only; no position is sent.
        FlickLiveRequest request = new FlickLiveRequest();
        request.setZap(mProgram.getChannelZap());

        Bundle args = new Bundle();
        args.putParcelable(ARG_FLICK_LIVE_REQUEST, request);

        getLoaderManager().restartLoader(FLICK_CONTENT_LOADER_ID, args, mOnFlickContentLoaderCallback);
    }

    private void flickReplay() {
        Bundle bundle = new Bundle();
        // Plays the first catch-up URL at the player's time scaled by 1000; for example,
        // 1700000000 becomes 1700000000000. With no player the position is 0.
        bundle.putString(ARG_URL_REPLAY, mProgram.getCatchupUrls().get(0).getUrl());
        Player p = PlayerManager.getInstance().getPlayer();
        mProgramPosition = p != null ? p.getUTCtime() * 1000L : 0;
        getLoaderManager().restartLoader(SET_POSITION_LOADER, bundle, mSetPositionLoaderCallback);
    }

    private void flickRecording() {
        Recording recording = ProgramHelper.getRecordingFromProgramById(mProgram);
        Recording replay = ProgramHelper.getReplayFromProgram(mProgram);

        FlickRecordingRequest request = new FlickRecordingRequest();
        // The recording id takes priority over the replay id; one of them is required. The
        // position uses the same ×1000 scale and is 0 without a player.
        request.setRecordId(recording != null ? recording.getId() : replay.getId());
        request.setSummary(false);
        Player p = PlayerManager.getInstance().getPlayer();
        request.setPosition(p != null ? p.getUTCtime() * 1000L : 0L);

        Bundle args = new Bundle();
        args.putParcelable(ARG_FLICK_RECORDING_REQUEST, request);

        getLoaderManager().restartLoader(FLICK_CONTENT_LOADER_ID, args, mOnFlickContentLoaderCallback);
    }

    @Override
    public void onDestroy() {
        // Clearing the holder makes runnables and loader callbacks that arrive late skip all view
        // work.
        mViewHolder = null;

        super.onDestroy();
    }

    public enum ButtonsLocation {SERIES_CARD, EPG_PROGRAM_DETAILS, COMPANION_SCREEN, PLAYER_FOOTER, LOCAL_MEDIA_PLAYER_FOOTER}

    /**
     * The boolean methods return true when the target handled the action itself. False lets this
     * fragment open the video player.
     */
    public interface Listener {
        boolean onPlayButtonClicked(Recording recording, long watchedTimeMillis);

        boolean onLiveButtonClicked(Program program);

        void onProgramScheduleChanged(Program program, boolean isScheduled);

        void onRecordingDeleted();

        void onReminderChanged(Program program, boolean reminder);
    }

    private static class ViewHolder {
        View restartButton;
        Button liveButton;
        View playButton;
        RecordButton recordButton;
        DeleteButton deleteButton;
        ReminderButton reminderButton;
        View infoButton;
        View flickButton;
        View shareButton;
        View infoTimelineButton;
        ToolsButton toolsButton;
        ImageView summaryButton;
        Button backToHomeButton;
        Button settingsButton;

    }

    /**
     * A model that starts with a listed entry matches; the equals test is already covered by
     * startsWith.
     */
    private boolean isHdRecordingBlockedDevice() {
        boolean foundDevice = false;

        String deviceModelId = Build.MODEL;
        if (null != deviceModelId) {
            for (String deviceModel : HD_DISABLED_DEVICES) {
                if (deviceModelId.startsWith(deviceModel) || deviceModelId.equals(deviceModel)) {
                    foundDevice = true;
                    break;
                }
            }
        }

        return foundDevice;
    }

    /**
     * Takes the larger of the locally stored watched time and the recording's last-use position.
     * For example, 120000 stored and 90000 last-use give 120000; with no stored entry the last-use
     * position is used.
     */
    private long getLastPositionForRecording(Recording recording) {

        long watchedTime = 0;
        if (WatchedTimeManager.INSTANCE.getWatchedTimeMap().containsKey(recording.getId())) {
            watchedTime = WatchedTimeManager.INSTANCE.getWatchedTimeMap().get(recording.getId());
        }

        if (watchedTime <= recording.getLastUsePosition()) {
            watchedTime = recording.getLastUsePosition();
        }

        return watchedTime;
    }

    private void keepReplay() {
        // Shows loading while the keep-replay request runs; the callback's refresh sets the final
        // state.
        mViewHolder.recordButton.setState(StatesImageView.State.LOADING_TO_DISABLE);
        getLoaderManager().restartLoader(KEEP_REPLAY_LOADER_ID, null, mKeepReplayCallback);
    }

    /**
     * Only the player-footer rules read this type, and they apply it on the next refresh.
     */
    public void setmProgramType(ProgramType mProgramType) {
        this.mProgramType = mProgramType;
    }

    /**
     * watchedTime is in whole minutes, and the answer returns with the given request code.
     */
    public void showResumeOrRestartDialog(String title, int watchedTime, String confirmString, @Nullable String cancelString, int requestCode) {
        DialogFragment dialogFragment = PicturedInformationDialogFragment.newInstance(this, title, watchedTime, confirmString, cancelString, requestCode, mProgram, true);
        dialogFragment.show(getChildFragmentManager(), "InformationDialogFragment");
    }

    public void showRecordingOrReplayDialog(String title, String body, String confirmString, @Nullable String cancelString, int requestCode) {
        DialogFragment dialogFragment = PicturedInformationDialogFragment.newInstance(this, title, body, confirmString, cancelString, requestCode, mProgram);
        dialogFragment.show(getChildFragmentManager(), "InformationDialogFragment");
    }

    /**
     * Builds the validity text from milliseconds. 1.5 days gives "for 1 day.". 5400 s gives 1.5 h,
     * rounded up to "for 2 hours". Exactly 3600 s gives "for 1 hour". 150 s gives "for 2 minutes".
     * 60 s or less, including a negative value, gives "for 1 minute".
     */
    private String getRemainingTime(Long remainingTime) {
        int remainingTimeInSec = (int) (remainingTime / 1000);

        int day = (int) (remainingTimeInSec / (60 * 60 * 24));
        if (day > 0) {
            String dayStr;
            if (day > 1) {
                dayStr = "for %s days.";
            } else {
                dayStr = "for %s day.";
            }
            return String.format(Locale.getDefault(), dayStr, day);
        } else {
            double hour = remainingTimeInSec / (60.0 * 60);
            if (remainingTimeInSec > (60 * 60)) {
                return String.format(Locale.getDefault(), "for %s hours", (int) Math.ceil(hour));
            } else if (remainingTimeInSec == (60 * 60)) {
                return "for 1 hour";
            } else {
                if (remainingTimeInSec > 60) {
                    return String.format(Locale.getDefault(), "for %s minutes", (remainingTimeInSec / 60));
                } else {
                    return "for 1 minute";
                }
            }
        }
    }

    /**
     * Offered for a scheduled series: record only this episode, or stop. The record button stays
     * PRESSED while the dialog is open, and refresh leaves PRESSED untouched.
     */
    private void showEnabledRecordButtonOptions() {
        List<OptionType.Wrapper> optionTypeWrappers = new ArrayList<>(2);
        optionTypeWrappers.add(OptionType.Wrapper.create(OptionType.RECORD_ONLY_THIS_EPISODE, true));
        optionTypeWrappers.add(OptionType.Wrapper.create(OptionType.STOP_RECORDING, true));
        setRecordingPressedButtonState();
        DialogFragment dialogFragment = RecordOptionsDialogFragment
                .newInstance(this,
                        mViewHolder.recordButton,
                        optionTypeWrappers,
                        (int) getResources().getDimension(R.dimen.filters_dialog_width),
                        (int) getResources().getDimension(R.dimen.filters_dialog_height),
                        RecordOptionsDialogFragment.Location.BOTTOM);
        dialogFragment.show(getChildFragmentManager(), "SeriesCardTabletFragment");
    }

    /**
     * Offered when the program is not series-scheduled: switch to the series, or stop.
     */
    private void showEnabledSeriesRecordButtonOptions() {
        List<OptionType.Wrapper> optionTypeWrappers = new ArrayList<>(2);
        optionTypeWrappers.add(OptionType.Wrapper.create(OptionType.SERIES, true));
        optionTypeWrappers.add(OptionType.Wrapper.create(OptionType.STOP_RECORDING, true));
        setRecordingPressedButtonState();
        DialogFragment dialogFragment = RecordOptionsDialogFragment
                .newInstance(this,
                        mViewHolder.recordButton,
                        optionTypeWrappers,
                        (int) getResources().getDimension(R.dimen.filters_dialog_width),
                        (int) getResources().getDimension(R.dimen.filters_dialog_height),
                        RecordOptionsDialogFragment.Location.BOTTOM);
        dialogFragment.show(getChildFragmentManager(), "SeriesCardTabletFragment");
    }


    /**
     * Offered for an unscheduled series episode: record the series, or just this episode.
     */
    private void showDisabledRecordButtonOptions() {
        List<OptionType.Wrapper> optionTypeWrappers = new ArrayList<>(2);
        optionTypeWrappers.add(OptionType.Wrapper.create(OptionType.SERIES, true));
        optionTypeWrappers.add(OptionType.Wrapper.create(OptionType.THIS_EPISODE, true));
        setRecordingPressedButtonState();
        DialogFragment dialogFragment = RecordOptionsDialogFragment
                .newInstance(this,
                        mViewHolder.recordButton,
                        optionTypeWrappers,
                        (int) getResources().getDimension(R.dimen.filters_dialog_width),
                        (int) getResources().getDimension(R.dimen.filters_dialog_height),
                        RecordOptionsDialogFragment.Location.BOTTOM);
        dialogFragment.show(getChildFragmentManager(), "SeriesCardTabletFragment");
    }

    private void unskipSeriesRecordOccurrence() {
        // Loading towards the enabled look while the skipped occurrence is restored.
        mViewHolder.recordButton.setState(StatesImageView.State.LOADING_TO_ENABLE);
        getLoaderManager().restartLoader(UNSKIP_RECORDING_OCCURRENCE_LOADER_ID, null, mUnskipOccurrenceLoaderCallback);
    }

    private void createEpisodeRecording() {
        // Null args make the loader create a single-episode recording.
        mViewHolder.recordButton.setState(StatesImageView.State.LOADING_TO_DISABLE);
        getLoaderManager().restartLoader(CREATE_RECORDING_LOADER_ID, null, mCreateRecordingLoaderCallbacks);
    }

    private void createSeriesRecording() {
        mViewHolder.recordButton.setState(StatesImageView.State.LOADING_TO_DISABLE);
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_SERIES, true);
        // ARG_IS_SERIES makes the loader register and send a series recording.
        getLoaderManager().restartLoader(CREATE_RECORDING_LOADER_ID, args, mCreateRecordingLoaderCallbacks);
    }

    private void deleteScheduledSeriesRecording() {
        mViewHolder.recordButton.setState(StatesImageView.State.LOADING_TO_ENABLE);
        Bundle args = new Bundle();
        // ARG_IS_SERIES makes the out-of-home request target the series timer.
        args.putBoolean(ARG_IS_SERIES, true);
        getLoaderManager().restartLoader(DELETE_SCHEDULED_RECORDING_LOADER_ID, args, mDeleteScheduledRecordingLoaderCallbacks);
    }

    private void deleteScheduledEpisodeRecording() {
        mViewHolder.recordButton.setState(StatesImageView.State.LOADING_TO_ENABLE);
        // Null args delete a single episode.
        getLoaderManager().restartLoader(DELETE_SCHEDULED_RECORDING_LOADER_ID, null, mDeleteScheduledRecordingLoaderCallbacks);
    }

    private void onFailedDeleteRecording(String reason) {
        // A recording being watched only shows an information dialog. A wrong PIN asks for the
        // PIN, which onDialPressed sends back to retry the deletion. Any other reason shows
        // nothing.
        switch (reason) {
            case IS_BEING_WATCHED_REASON:
                InformationDialogFragment f = InformationDialogFragment.newInstance(ButtonsFragment.this,
                        getResources().getString(R.string.delete_recording),
                        getResources().getString(R.string.watched_delete_body_text),
                        getResources().getString(R.string.close),
                        null,
                        CANT_DELETE_WATCHED_CODE);
                f.show(getChildFragmentManager(), "InformationDialogFragment");
                break;
            case WRONG_PIN_REASON:
                DialRequestDialogFragment fDial = DialRequestDialogFragment.newInstance(this,
                        getString(R.string.pin_request_generic_title),
                        null,
                        true,
                        SINGLE_RECORDING_DELETE_CODE);
                fDial.show(getChildFragmentManager(), "DialRequestDialogFragment");
                break;
        }
    }

    /**
     * Called by the conflict dialog after it changes schedules; the buttons are redrawn from the
     * new state.
     */
    @Override
    public void updateVignetteAfterScheduling(boolean isScheduled, boolean isSeries) {
        refresh();
    }

    @Override
    public void onOptionItemSelectedListener(OptionType selectedOption) {
        switch (selectedOption) {
            case RECORD_ONLY_THIS_EPISODE:
            case THIS_EPISODE:
                // The button is set to ENABLED first so the PRESSED state from the dialog is
                // cleared; createEpisodeRecording then switches it to loading.
                setRecordingEnabledButtonState();
                createEpisodeRecording();
                break;
            case SERIES:
                createSeriesRecording();
                break;
            case STOP_RECORDING:
                setRecordingEnabledButtonState();
                // Stopping a series or a live recording asks for confirmation first, and the
                // confirmation returns DELETE_SCHEDULED_RECORDING_CODE. Any other scheduled
                // episode is removed at once.
                if (mIsSerieScheduled) {
                    DialogFragment dialogFragment = PicturedInformationDialogFragment
                            .newInstance(ButtonsFragment.this,
                                    getString(R.string.series_recordings),
                                    getString(R.string.recording_series_delete_confirmation),
                                    getString(R.string.confirmation_continue), getString(R.string.cancel),
                                    DELETE_SCHEDULED_RECORDING_CODE, mProgram);
                    dialogFragment.show(getChildFragmentManager(), "InformationDialogFragment");
                } else if (mIsLive) {
                    String confirmationContinue = getString(R.string.confirmation_stop);
                    PicturedInformationDialogFragment informationDialogFragment = PicturedInformationDialogFragment
                            .newInstance(ButtonsFragment.this,
                                    getString(R.string.stop_recording),
                                    getString(R.string.recording_single_delete_confirmation),
                                    confirmationContinue, getString(R.string.cancel),
                                    DELETE_SCHEDULED_RECORDING_CODE, mProgram);
                    informationDialogFragment.show(getChildFragmentManager(), "InformationDialogFragment");
                } else {
                    deleteScheduledEpisodeRecording();
                }
                break;
        }
    }

    /**
     * Reminders may have changed in the conflict dialog, so the buttons are redrawn.
     */
    @Override
    public void onRemindersConflictDialogDismiss() {
        refresh();
    }

    /**
     * Takes the program from the box's current content when it carries an event, and keeps the
     * content for the companion-screen rules. Once a box exists, its current content must be
     * present.
     */
    public void refreshWithBoxProgram() {
        Box activeBox = BoxManager.getInstance().getActiveBox();
        if (activeBox != null) {
            mContent = activeBox.getCurrentContent();
            CurrentContentBoxResponse.Info info = activeBox.getCurrentContent().getInfo();
            if (info.getEvent() != null) {
                mProgram = info.getEvent().toProgram();
            }
            refresh();
        }
    }

    /**
     * Companion screen: the chosen track is sent to the box as "audio" or "subtitle" with its id.
     * Player footer: the local player switches track, and a null selection turns subtitles off.
     */
    @Override
    public void onTrackSelected(LanguageInterface trackSelected) {
        switch (mButtonsLocation) {
            case COMPANION_SCREEN:
                if (trackSelected instanceof AudioElement) {
                    AudioElement track = (AudioElement) trackSelected;
                    Bundle b = new Bundle();
                    b.putLong(ARG_TRACK_ID, track.getId());
                    b.putString(ARG_TRACK_TYPE, "audio");
                    getLoaderManager().restartLoader(SET_TRACK_LOADER_ID, b, mSetTrackLoaderCallbacks);
                } else if (trackSelected instanceof Subtitle) {
                    Subtitle track = (Subtitle) trackSelected;
                    Bundle b = new Bundle();
                    b.putLong(ARG_TRACK_ID, track.getId());
                    b.putString(ARG_TRACK_TYPE, "subtitle");
                    getLoaderManager().restartLoader(SET_TRACK_LOADER_ID, b, mSetTrackLoaderCallbacks);
                }
                break;
            case PLAYER_FOOTER:
                if (PlayerManager.getInstance().getPlayer() != null) {
                    if (trackSelected == null) {
                        PlayerManager.getInstance().getPlayer().setSubtitleTrack(null);
                    } else {
                        if (trackSelected instanceof Player.AudioTrack) {
                            PlayerManager.getInstance().getPlayer().setAudioTrack((Player.AudioTrack) trackSelected);
                        } else if (trackSelected instanceof Player.SubtitleTrack) {
                            PlayerManager.getInstance().getPlayer().setSubtitleTrack((Player.SubtitleTrack) trackSelected);
                        }
                    }
                }

                break;
        }
    }

    /**
     * The PIN travels in the loader args. Only a single-recording delete is handled, and only when
     * the program still has a recording.
     */
    @Override
    public void onDialPressed(String pin, int requestCode) {
        Bundle b = new Bundle();
        b.putString(ARG_PIN_CODE, pin);
        switch (requestCode) {
            case SINGLE_RECORDING_DELETE_CODE:
                Recording recordingFromProgram = ProgramHelper.getRecordingFromProgram(mProgram);
                if (recordingFromProgram != null) {
                    b.putString(ARG_RECORDING_ID, recordingFromProgram.getId());
                    getLoaderManager().restartLoader(DELETE_RECORDING_LOADER_ID, b, mDeleteSingleRecordingLoaderCallback);
                }
                break;
        }
    }

    @Override
    public void onPositiveButtonClick(int dialogType, @Nullable Bundle bundle) {
        switch (dialogType) {
            case CONFIRM_DELETE_CODE:
                // A favourite program or series needs a PIN before deletion. The check uses the
                // series id when present, otherwise the program id.
                if (FavoriteProgramsManager.INSTANCE.isFavoriteProgramOrSerie(TextUtils.isEmpty(mProgram.getSerieId()) ? mProgram.getId() : mProgram.getSerieId())) {
                    PicturedInformationDialogFragment f = PicturedInformationDialogFragment.newInstance(ButtonsFragment.this,
                            getString(R.string.delete_recording),
                            getString(R.string.favorite_delete_warning_body),
                            getString(R.string.enter_pin), getString(R.string.close),
                            ASK_PIN_FAVORITE_DELETE_CODE, mProgram);
                    f.show(getChildFragmentManager(), "InformationDialogFragment");
                } else {
                    // A non-favourite recording is deleted without a PIN.
                    Recording recordingToDelete = ProgramHelper.getRecordingFromProgram(mProgram);
                    if (recordingToDelete != null) {
                        Bundle args = new Bundle();
                        args.putString(ARG_RECORDING_ID, recordingToDelete.getId());
                        getLoaderManager().restartLoader(DELETE_RECORDING_LOADER_ID, args, mDeleteSingleRecordingLoaderCallback);
                    }
                }
                break;
            // A recording takes priority over a replay, and both resume at
            // getLastPositionForRecording. The player starts here unless a target fragment takes
            // the play.
            case RESUME_OR_RESTART_CODE:
                Recording recording = ProgramHelper.getRecordingFromProgram(mProgram);
                Recording replay = null;
                if (null == recording) {
                    replay = ProgramHelper.getReplayFromProgram(mProgram);
                }
                if (recording != null) {
                    Listener listener = (Listener) mTargetFragment;
                    if (listener == null || !listener.onPlayButtonClicked(recording, getLastPositionForRecording(recording))) {
                        startActivity(VideoPlayerActivity.makeIntent(getContext(), ProgramType.RECORDING, recording, getLastPositionForRecording(recording)));
                    }
                } else if (replay != null) {
                    Listener listener = (Listener) mTargetFragment;
                    if (listener == null || !listener.onPlayButtonClicked(replay, getLastPositionForRecording(replay))) {
                        startActivity(VideoPlayerActivity.makeIntent(getContext(), ProgramType.REPLAY, replay, getLastPositionForRecording(replay)));
                    }
                }
                break;
            // The positive answer of the replay-or-recording dialog plays the replay from the
            // start.
            case RECORDING_REPLAY_CODE:
                Listener fragment = (Listener) mTargetFragment;
                Recording replayFromProgram = ProgramHelper.getReplayFromProgram(mProgram);
                if (fragment == null || !fragment.onPlayButtonClicked(replayFromProgram, 0)) {
                    startActivity(VideoPlayerActivity.makeIntent(getContext(), ProgramType.REPLAY, replayFromProgram));
                }
                break;
            case DELETE_SCHEDULED_RECORDING_CODE:
                // The flag from the last refresh picks the episode or series deletion.
                if (!mIsSerieScheduled) {
                    deleteScheduledEpisodeRecording();
                } else {
                    deleteScheduledSeriesRecording();
                }
                break;
            case ASK_PIN_FAVORITE_DELETE_CODE:
                // The PIN dialog returns through onDialPressed with SINGLE_RECORDING_DELETE_CODE,
                // which starts the deletion with the PIN.
                DialRequestDialogFragment fDial = DialRequestDialogFragment.newInstance(this,
                        getString(R.string.pin_request_generic_title),
                        null,
                        false,
                        SINGLE_RECORDING_DELETE_CODE);
                fDial.show(getChildFragmentManager(), "DialRequestDialogFragment");

                break;
        }
    }

    @Override
    public void onNegativeButtonClick(int dialogType, @Nullable Bundle bundle) {
        switch (dialogType) {
            case RESUME_OR_RESTART_CODE:
                Recording recording = ProgramHelper.getRecordingFromProgram(mProgram);
                if (null == recording) {
                    recording = ProgramHelper.getReplayFromProgram(mProgram);
                }
                Listener fragment = (Listener) mTargetFragment;
                // Restart plays from 0, falling back to the replay. It is always opened with the
                // RECORDING type, unless a target fragment takes the play.
                if (fragment == null || !fragment.onPlayButtonClicked(recording, 0)) {
                    startActivity(VideoPlayerActivity.makeIntent(getContext(), ProgramType.RECORDING, recording));
                }
                break;
            // The negative answer plays the partial recording from the start.
            case RECORDING_REPLAY_CODE:
                fragment = (Listener) mTargetFragment;
                Recording recordingFromProgram = ProgramHelper.getRecordingFromProgram(mProgram);
                if (fragment == null || !fragment.onPlayButtonClicked(recordingFromProgram, 0)) {
                    startActivity(VideoPlayerActivity.makeIntent(getContext(), ProgramType.RECORDING, recordingFromProgram));
                }
                break;
        }
    }

    @Override
    public void onMiddleButtonClick(int dialogType, @Nullable Bundle bundle) {

    }

    /**
     * Dismisses only dialogs shown under the shared tag, which are the record-options and
     * track-options dialogs. It does so only while attached, because the child fragment manager is
     * needed.
     */
    public void closeOwnDialogs() {

        if (isAdded()) {
            DialogFragment dialogFragment = (DialogFragment) getChildFragmentManager().findFragmentByTag("SeriesCardTabletFragment");
            if (null != dialogFragment) {
                dialogFragment.dismiss();
            }
        }
    }

    /**
     * True when any of this fragment's dialog tags is on screen.
     */
    public boolean hasAnOpenedDialog() {
        return FragmentHelper.isAtLeastOneFragmentOnScreen(getChildFragmentManager(), "DialRequestDialogFragment",
                "FlickOptionsDialogFragment",
                "InformationDialogFragment",
                "InformationDialogFragment",
                "SeriesCardTabletFragment",
                "RecordingsConflictDialogFragment",
                "RemindersConflictDialogFragment");
    }

    /**
     * Both lists must be non-null. For example, 1 audio and 0 subtitle tracks make the menu
     * available, but the tools button stays hidden because only one audio track exists.
     */
    public void updateTracks(List<Player.AudioTrack> audioTracks, List<Player.SubtitleTrack> subtitleTracks) {
        mAudioTracks = audioTracks;
        mSubtitleTracks = subtitleTracks;
        mIsTracksMenuAvailable = (!mAudioTracks.isEmpty() || !mSubtitleTracks.isEmpty());

        mShouldDiaplayTools = (mAudioTracks != null && mAudioTracks.size() > 1) ||
                (mSubtitleTracks != null && !mSubtitleTracks.isEmpty());
    }

    /**
     * True while the settings flick dialog is attached under its tag.
     */
    public boolean isFlickOptionDialogShow() {
        FlickOptionsDialogFragment flickOptionsDialogFragment = (FlickOptionsDialogFragment) getChildFragmentManager().findFragmentByTag("FlickOptionsDialogFragment");
        return flickOptionsDialogFragment != null;
    }

    /**
     * Same session and breadcrumb switch as goToLive, then restarts the player on the program
     * without restart mode and notifies the target. The target's return value is ignored.
     */
    public void footerLiveButtonClicked() {
        if (getActivity().getClass() == VideoPlayerActivity.class) {
            VideoSession liveSession = VideoSessionsManager.getInstance().getCurrentLiveVideoSession();
            if (liveSession != null) {
                liveSession.setType(VideoSession.Type.LIVE);
            }
            ((VideoPlayerActivity) getActivity()).updateBreadCrumbTitle(ProgramType.LIVE);
        }
        updateVideo(false);
        Listener listener = (Listener) mTargetFragment;
        listener.onLiveButtonClicked(mProgram);
    }

    public void setRecordingPressedButtonState() {
        // Marks the record button as owned by an open options dialog; refresh leaves this state
        // untouched until it is changed here.
        mViewHolder.recordButton.setState(StatesImageView.State.PRESSED);
    }

    public void setRecordingEnabledButtonState() {
        // Clears the PRESSED state so later refreshes can set the record button again.
        mViewHolder.recordButton.setState(StatesImageView.State.ENABLED);
    }

    public void setRecordingDisabledButtonState() {
        mViewHolder.recordButton.setState(StatesImageView.State.DISABLED);
    }

    public void setToolsEnabledButtonState() {
        // Clears a PRESSED tools button so refresh can manage it again.
        mViewHolder.toolsButton.setState(StatesImageView.State.ENABLED);
    }
}
