/*
 * Shows a dialog listing recordings that clash on the box and lets the user tick the ones to drop.
 * On confirm, each ticked entry with a real id is deleted through a loader, with the deletes
 * staggered by a fixed delay, while a ticked entry with the default id only marks the new
 * recording as discarded. A shared counter tracks outstanding deletes. When the last delete
 * reports with no failure, the default-id entries are created through a second loader. Every path
 * closes the dialog through customDismiss, which on success raises the recording refresh flags and
 * always tells the target fragment the outcome.
 */
package com.sollevia.netgem.eetv.fragment.dialogs;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.adapter.RecordingsConflictsAdapter;
import com.sollevia.netgem.eetv.core.helper.BoxHelper;
import com.sollevia.netgem.eetv.core.loader.BaseLoader;
import com.sollevia.netgem.eetv.core.loader.CreateScheduledRecordingLoader;
import com.sollevia.netgem.eetv.core.loader.DeleteScheduledTimerLoader;
import com.sollevia.netgem.eetv.core.manager.UpdateManager;
import com.sollevia.netgem.eetv.core.model.BoxOperation;
import com.sollevia.netgem.eetv.core.model.ConflictRecording;
import com.sollevia.netgem.eetv.core.model.MasterCreateRecordingCommand;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.network.request.CreateScheduledRecordingRequest;
import com.sollevia.netgem.eetv.core.network.request.DeleteScheduledTimerRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecordingsConflictDialogFragment extends InformationDialogFragment {
    public static final String TAG = RecordingsConflictDialogFragment.class.getSimpleName();

    /**
     * Keys shared by the factory bundle and the loader bundles; ARG_CONFLICTS holds the whole list
     * in the fragment arguments but a single entry in a loader bundle.
     */
    private static final String ARG_IS_SERIES = "ARG_IS_SERIES";
    private static final String ARG_PROGRAMME = "ARG_PROGRAMME";
    private static final String ARG_CONFLICTS = "ARG_CONFLICTS";

    private RecordingsConflictDialogFragment.ViewHolder mViewHolder;

    private RecordingsConflictsAdapter mConflictsAdapter;

    /**
     * Added once per delete, so the n-th existing entry handled is sent n × 500 ms after confirm:
     * three deletes go out at 500, 1000 and 1500 ms.
     */
    private static final int ASYNC_REQUEST_DELAY = 500; //ms
    /**
     * Holds the entry being handled by the confirm loop or by scheduleSelectedRecording, and is
     * overwritten on each pass.
     */
    private ConflictRecording mConflictRecording;
    /**
     * Set on confirm when any ticked entry has the default id; it then stops
     * scheduleSelectedRecording from creating any default-id entry.
     */
    private boolean mIsNewDiscarded = false;
    /**
     * Deletes posted but not yet reported; the delete callback acts only when this drops to zero.
     */
    private int mPendingDeletes;
    /**
     * Latched true by any delete result that is not TRUE; it blocks scheduling and makes the
     * dismiss report failure.
     */
    private boolean mDeleteFailed;
    /**
     * True from a delete's restart until its result arrives, so a later restart on the same loader
     * id can tell that an earlier one is being replaced.
     */
    private boolean mIsDeleteRunning;

    /**
     * Id of an entry not yet on the box; such entries are created by scheduleSelectedRecording
     * rather than deleted.
     */
    private static final int WEBSERVICE_DEFAULT_VALUE = -1;

    private static final int SCHEDULE_RECORDINGS_LOADER = 1;
    /**
     * Every delete reuses this one id, so each restartLoader replaces the previous delete loader.
     */
    private static final int DELETE_SCHEDULE_RECORDINGS_LOADER = 2;

    /**
     * Shown on confirm and dismissed only when the last delete reports.
     */
    private ProgressDialogFragment progressDialogFragment;

    /**
     * The target must implement OnConflictHandling, because customDismiss casts it. This overload
     * passes no programme.
     */
    public static <T extends Fragment & RecordingsConflictDialogFragment.OnConflictHandling> RecordingsConflictDialogFragment newInstance(T target, String title, String body, String confirm, String cancel, List<ConflictRecording> conflictRecords,
                                                                                                                                         int requestCode) {
        RecordingsConflictDialogFragment fragment = new RecordingsConflictDialogFragment();
        Bundle args = new Bundle();

        args.putString("TITLE", title);
        args.putString("BODY", body);
        args.putString("CONFIRM", confirm);
        // The cast requires the caller to pass an ArrayList; any other List type throws
        // ClassCastException here.
        args.putParcelableArrayList(ARG_CONFLICTS, (ArrayList<ConflictRecording>) conflictRecords);
        args.putString("CANCEL", cancel);
        args.putInt("REQUEST", requestCode);

        fragment.setTargetFragment(target, 0);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The programme goes into the arguments bundle.
     */
    public static <T extends Fragment & RecordingsConflictDialogFragment.OnConflictHandling> RecordingsConflictDialogFragment newInstance(T target, String title, String body, String confirm, String cancel, List<ConflictRecording> conflictRecords, Program programme,
                                                                                                                                         int requestCode) {
        RecordingsConflictDialogFragment fragment = new RecordingsConflictDialogFragment();
        Bundle args = new Bundle();

        args.putString("TITLE", title);
        args.putString("BODY", body);
        args.putString("CONFIRM", confirm);
        args.putParcelableArrayList(ARG_CONFLICTS, (ArrayList<ConflictRecording>) conflictRecords);
        args.putParcelable(ARG_PROGRAMME, programme);
        args.putString("CANCEL", cancel);
        args.putInt("REQUEST", requestCode);

        fragment.setTargetFragment(target, 0);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter, and the selection it keeps, is built once per fragment instance rather than
        // once per view.
        mConflictsAdapter = new RecordingsConflictsAdapter(getContext());
        mConflictsAdapter.setConflictRecordings(getArguments().<ConflictRecording>getParcelableArrayList(ARG_CONFLICTS));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.recordings_conflict_horizontal, container, false);

        setupDismissableArea(v, R.id.dialog_container);

        mViewHolder = new RecordingsConflictDialogFragment.ViewHolder();
        mViewHolder.recordingsView = (ListView) v.findViewById(R.id.scheduled_recordings_list);
        mViewHolder.dialogTitle = (TextView) v.findViewById(R.id.dialog_title_text);
        mViewHolder.dialogBody = (TextView) v.findViewById(R.id.dialog_body_text);
        mViewHolder.cancelButton = (Button) v.findViewById(R.id.dialog_button_cancel);
        mViewHolder.confirmButton = (Button) v.findViewById(R.id.dialog_button_confirm);
        mViewHolder.confirmButton.setClickable(false);
        // The texts come from the keys written by newInstance; setupButtons uses mViewHolder, so
        // it must run after the view lookups above.
        setupButtons(
                getArguments().getString("TITLE"),
                getArguments().getString("BODY"),
                getArguments().getString("CONFIRM"),
                getArguments().getString("CANCEL"));

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The confirm button starts disabled and is enabled by the item listener once at least one
        // row is ticked.
        mViewHolder.recordingsView.setAdapter(mConflictsAdapter);
        mViewHolder.recordingsView.setOnItemClickListener(mOnItemClickListener);
        mViewHolder.confirmButton.setEnabled(false);
    }

    @Override
    public void onDestroyView() {
        // Releases the view references; onCreateView builds a fresh holder.
        mViewHolder = null;
        super.onDestroyView();
    }

    private void setupButtons(String title, String body, String confirm, String cancel) {
        mViewHolder.dialogTitle.setText(title);
        mViewHolder.dialogBody.setText(body);

        mViewHolder.confirmButton.setText(confirm);
        mViewHolder.confirmButton.setOnClickListener(mOnPositiveClickListener);
        mViewHolder.cancelButton.setVisibility(View.VISIBLE);
        mViewHolder.cancelButton.setText(cancel);
        mViewHolder.cancelButton.setOnClickListener(mOnNegativeClickListener);
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row's activated state is read as whether it is already ticked, so a click
            // toggles it.
            if (view.isActivated()) {
                // Integer.valueOf makes List.remove drop the value rather than the element at that
                // index: with ticks [4, 1], unticking row 1 must remove the value 1, not the
                // element at index 1.
                mConflictsAdapter.getSelectedItems().remove(Integer.valueOf(position));
            } else {
                mConflictsAdapter.getSelectedItems().add(position);
            }

            mConflictsAdapter.notifyDataSetChanged();

            // Confirm stays enabled only while at least one row is ticked.
            if (mConflictsAdapter.getSelectedItems().size() > 0) {
                mViewHolder.confirmButton.setEnabled(true);
            } else {
                mViewHolder.confirmButton.setEnabled(false);
            }
        }
    };


    private View.OnClickListener mOnPositiveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // All delete-tracking state is reset, because the same fragment can be confirmed more
            // than once.
            mIsNewDiscarded = false;
            mPendingDeletes = 0;
            mDeleteFailed = false;
            mIsDeleteRunning = false;
            boolean shouldStartLoader = false;
            long delay = 0L;

            progressDialogFragment = ProgressDialogFragment.newInstance(getString(R.string.recordings), getString(R.string.updating_scheduled_recording_information)
                    .toLowerCase());
            progressDialogFragment.show(getChildFragmentManager(), "ProgressDialogFragment");

            // Walks the ticked rows from last to first. Example: ticked rows with ids 12, 34 and
            // -1 give two posted deletes at 500 and 1000 ms, mPendingDeletes 2, and
            // mIsNewDiscarded true.
            for (int entry=mConflictsAdapter.getSelectedItems().size() - 1; entry >= 0; entry--) {
                mConflictRecording = (ConflictRecording) mConflictsAdapter.getItem(mConflictsAdapter.getSelectedItems().get(entry));

                if (mConflictRecording.getId() != WEBSERVICE_DEFAULT_VALUE) {
                    shouldStartLoader = true;
                    mPendingDeletes++;

                    delay += ASYNC_REQUEST_DELAY;
                    // Each entry gets a fresh bundle so its delayed runnable keeps its own
                    // recording, since mConflictRecording is overwritten on the next pass.
                    final Bundle args = new Bundle();
                    args.putParcelable(ARG_CONFLICTS, mConflictRecording);

                    // new Handler() binds to the looper of the current thread, which is the main
                    // thread inside a click listener.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The delete is skipped when the activity is gone or finishing by the
                            // time the delay expires.
                            if (getActivity() != null && !getActivity().isFinishing() && getActivity().getSupportLoaderManager() != null) {
                                // restartLoader drops the result of a delete still running on the
                                // same id, so that delete is no longer waited for.
                                if (mIsDeleteRunning) {
                                    mPendingDeletes--;
                                }
                                mIsDeleteRunning = true;
                                // Uses the activity's loader manager, so the loader belongs to the
                                // activity rather than to this fragment.
                                getActivity().getSupportLoaderManager().restartLoader(DELETE_SCHEDULE_RECORDINGS_LOADER, args, mDeleteScheduledTimerCallback);
                            }
                        }
                    }, delay);
                } else {
                    mIsNewDiscarded = true;
                }
            }


            // With no real-id entry ticked nothing is deleted, so the dialog closes at once and
            // reports success without scheduling anything.
            if (!shouldStartLoader) {
                customDismiss(true, false);
            }
        }
    };

    private LoaderManager.LoaderCallbacks<MasterCreateRecordingCommand> mScheduleRecordingLoaderCallback = new LoaderManager.LoaderCallbacks<MasterCreateRecordingCommand>() {
        // Set in onCreateLoader and read in onLoadFinished, so the result is reported with the
        // series flag of the most recently created loader.
        boolean isSeries;

        @Override
        public Loader<MasterCreateRecordingCommand> onCreateLoader(int id, Bundle args) {
            Loader<MasterCreateRecordingCommand> loader = null;

            // In home, the request takes the channel, the start time in whole seconds (12,345,678
            // ms sends 12,345) and the series flag, plus a box operation named after the timer and
            // stamped with the current time.
            if (BoxHelper.isInHome()) {
                isSeries = args != null && args.getBoolean(ARG_IS_SERIES, false);
                ConflictRecording conflictRecord = args.getParcelable(ARG_CONFLICTS);

                CreateScheduledRecordingRequest request = new CreateScheduledRecordingRequest();
                request.setChannelId(conflictRecord.getChannelId())
                        .setTime(conflictRecord.getStartTime().getTime() / 1000)
                        .setSeries(isSeries);

                loader = new CreateScheduledRecordingLoader(getContext(), request, new BoxOperation(conflictRecord.getTimerName(),
                        new Date().getTime(), false));
            } else if (BoxHelper.isOutOfHome()) {
                Program program = args.getParcelable(ARG_PROGRAMME);
                isSeries = args.getBoolean(ARG_IS_SERIES, false);


                CreateScheduledRecordingRequest request = new CreateScheduledRecordingRequest();
                if (program != null) {
                    request.setChannelId(program.getChannelId())
                            .setStartUtc(program.getStartTime())
                            .setEndUtc(program.getEndTime())
                            .setProgramId(program.getId())
                            .setSeries(isSeries);
                }

                loader = new CreateScheduledRecordingLoader(getContext(), request, null);

            }

            // Stays null when the box is neither in home nor out of home.
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<MasterCreateRecordingCommand> loader, MasterCreateRecordingCommand data) {
            // Only a null result is acted on. If checkResponse throws, the exception is printed
            // and the target is told the scheduling failed.
            if (data == null) {
                try {
                    ((BaseLoader) loader).checkResponse();
                    customDismiss(true, isSeries);
                }  catch (Exception e) {
                    e.printStackTrace();
                    customDismiss(false, isSeries);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<MasterCreateRecordingCommand> loader) {

        }
    };


    private LoaderManager.LoaderCallbacks<Boolean> mDeleteScheduledTimerCallback = new LoaderManager.LoaderCallbacks<Boolean>() {
        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            ConflictRecording conflictRecord = args.getParcelable(ARG_CONFLICTS);

            DeleteScheduledTimerRequest request = new DeleteScheduledTimerRequest();

            // In home the timer id is the entry id as a string; out of home, series entries are
            // deleted by series timer id and single ones by npvr id.
            if (BoxHelper.isInHome()) {
                request.setTimerId(String.valueOf(conflictRecord.getId()));
            } else if (BoxHelper.isOutOfHome()) {
                if (conflictRecord.isSeries()) {
                    request.setSeries(true).setSeriesTimerId(conflictRecord.getNpvrSeriesId());
                } else {
                    request.setSeries(false).setNpvrId(conflictRecord.getNpvrId());
                }
            }

            return new DeleteScheduledTimerLoader(getContext(), request, true);
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean isDeleted) {
            // Once the last delete reports, the pending new recording is scheduled if every delete
            // succeeded, then both dialogs close.
            mIsDeleteRunning = false;
            if (!Boolean.TRUE.equals(isDeleted)) {
                mDeleteFailed = true;
            }
            if (--mPendingDeletes > 0) {
                return;
            }
            // Scheduling starts before the dialog closes; its result arrives at
            // mScheduleRecordingLoaderCallback.
            if (!mDeleteFailed) {
                scheduleSelectedRecording();
            }
            // dismissAllowingStateLoss avoids an exception if the state has already been saved
            // when the last result arrives.
            progressDialogFragment.dismissAllowingStateLoss();
            // Reports success only when no delete failed; the series flag is always false on this
            // path.
            customDismiss(!mDeleteFailed, false);
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {

        }
    };

    /**
     * Walks all conflict entries, not just the ticked ones. Every -1 entry is scheduled unless the
     * user discarded it. The programme in the arguments supplies the out-of-home fields.
     */
    private void scheduleSelectedRecording() {
        // Example: with entries [12, -1, 34] and no default-id row ticked, the schedule loader
        // restarts once, for the -1 entry. With several -1 entries, each restart replaces the last
        // because they share one loader id.
        for (int entry=mConflictsAdapter.getConflictRecordings().size() - 1; entry >= 0; entry--) {
            mConflictRecording = mConflictsAdapter.getConflictRecordings().get(entry);

            if (mConflictRecording.getId() == WEBSERVICE_DEFAULT_VALUE  && !mIsNewDiscarded) {
                final Bundle args = new Bundle();
                args.putParcelable(ARG_CONFLICTS, mConflictRecording);
                // The programme is present only when the factory taking one was used; otherwise
                // null is stored.
                args.putParcelable(ARG_PROGRAMME, getArguments().<Program>getParcelable(ARG_PROGRAMME));
                args.putBoolean(ARG_IS_SERIES, mConflictRecording.isSeries());
                getActivity().getSupportLoaderManager().restartLoader(SCHEDULE_RECORDINGS_LOADER, args,
                        mScheduleRecordingLoaderCallback);
            }
        }
    }

    private void customDismiss(boolean successful, boolean isSeries) {
        // On success, raises the UpdateManager refresh flags and asks it to update recordings
        // before telling the target.
        if (successful) {
            UpdateManager.getInstance().setIsRecordingsRefreshNeeded(true);
            UpdateManager.getInstance().setIsRecordingsHubRefreshNeeded(true);
            UpdateManager.getInstance().setIsRecordingsDeleted(true);
            UpdateManager.getInstance().updateRecordings();
        }

        if (mTargetFragment != null) {
            ((RecordingsConflictDialogFragment.OnConflictHandling) mTargetFragment).updateVignetteAfterScheduling(successful, isSeries);
        }

        dismiss();
    }

    /**
     * Implemented by the fragment that opened the dialog; it is told whether scheduling succeeded
     * and whether it was a series.
     */
    public interface OnConflictHandling {
        void updateVignetteAfterScheduling(boolean successful, boolean isSeries);
    }

    /**
     * Reuses the base holder's title, body and button fields and adds the conflict list.
     */
    private class ViewHolder extends InformationDialogFragment.ViewHolder {
        ListView recordingsView;
    }
}
