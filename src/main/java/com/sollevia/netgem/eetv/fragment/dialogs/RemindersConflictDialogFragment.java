/*
 * Shows a dialog in which row 0 is the new programme's reminder and each later row is a
 * conflicting reminder, and lets the user tick the rows to drop. Confirm turns the ticks into one
 * loader request: the ids of ticked conflict rows are deleted and, unless row 0 is ticked, the new
 * reminder is added from the programme. A successful response closes the dialog. Closing notifies
 * the stored target or, when there is none, the parent fragment.
 */
package com.sollevia.netgem.eetv.fragment.dialogs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.adapter.ReminderConflictAdapter;
import com.sollevia.netgem.eetv.core.loader.BaseLoader;
import com.sollevia.netgem.eetv.core.loader.ResolveReminderConflictsLoader;
import com.sollevia.netgem.eetv.core.model.ConflictReminder;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.util.ConverterUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class RemindersConflictDialogFragment extends BaseDialogFragment {

    /**
     * Formats the start time in the title as hours and minutes, using the default locale at the
     * time the class loads.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public static final String TAG = RemindersConflictDialogFragment.class.getSimpleName();

    /**
     * There is only one loader id, so a repeated confirm restarts the same loader.
     */
    private static final int RESOLVE_REMINDER_CONFLICTS_LOADER_ID = 0;

    private static final String ARG_ORIGINAL_PROGRAM = "ARG_ORIGINAL_PROGRAM";
    private static final String ARG_CONFLICT_REMINDERS = "ARG_CONFLICT_REMINDERS";
    /**
     * ARG_ORIGINAL_PROGRAM doubles as the factory key; leaving it out of a loader bundle means no
     * reminder is added.
     */
    private static final String ARG_REMINDER_IDS_TO_DELETE = "ARG_REMINDER_IDS_TO_DELETE";

    private Program mOriginalProgram;
    /**
     * Read from the arguments in onCreate; index i is shown at list row i + 1.
     */
    private List<ConflictReminder> mConflictReminders;

    private ReminderConflictAdapter mAdapter;

    private ViewHolder mViewHolder;
    // Shown in the child fragment manager of the fragment it reports to, which support library 28 refuses as a target
    private Fragment mTargetFragment;

    @Override
    public void setTargetFragment(Fragment fragment, int requestCode) {
        // super is not called, so the framework target stays unset and onDismiss reads this field
        // instead.
        mTargetFragment = fragment;
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter owns the selection; confirm is enabled only while at least one row is
            // ticked.
            mAdapter.toggleSelectedPosition(position);
            Set<Integer> selectedPositions = mAdapter.getSelectedPositions();
            mViewHolder.confirmButton.setEnabled(!selectedPositions.isEmpty());
        }
    };

    private View.OnClickListener mOnConfirmButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Copied so that changes made below leave the adapter's selection as it was.
            Set<Integer> selectedPositions = new HashSet<>(mAdapter.getSelectedPositions());
            // With reminders A and B in rows 1 and 2: ticking {1, 2} adds the new reminder and
            // deletes A and B, ticking {0, 2} deletes only B, and ticking {0} just closes the
            // dialog.
            if (selectedPositions.size() == 1 && selectedPositions.contains(0)) {
                // only the new reminder is selected
                dismiss();
            } else {
                Bundle args = new Bundle();
                if (!selectedPositions.contains(0)) {
                    // new reminder must be added, put program in arguments for loader
                    args.putParcelable(ARG_ORIGINAL_PROGRAM, mOriginalProgram);
                    selectedPositions.remove(0);
                }
                // put reminder ids to delete in arguments for loader
                List<Integer> reminderIdsToDelete = new ArrayList<>(selectedPositions.size() - 1);
                for (Integer selectedPosition : selectedPositions) {
                    // Row 0 is the new reminder, not an entry of mConflictReminders, so it is
                    // skipped; row n maps to index n - 1.
                    if (selectedPosition > 0) {
                        reminderIdsToDelete.add(mConflictReminders.get(selectedPosition - 1).getId());
                    }
                }
                // Raw cast because the variable is typed List; it was built as an ArrayList, so
                // the cast succeeds.
                args.putIntegerArrayList(ARG_REMINDER_IDS_TO_DELETE, (ArrayList) reminderIdsToDelete);

                showProgress();

                // start the loader
                getLoaderManager().restartLoader(
                        RESOLVE_REMINDER_CONFLICTS_LOADER_ID,
                        args,
                        mResolveReminderConflictsLoaderCallbacks
                );

            }
        }
    };

    private LoaderManager.LoaderCallbacks<Boolean> mResolveReminderConflictsLoaderCallbacks = new LoaderManager.LoaderCallbacks<Boolean>() {
        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            Program program = args.getParcelable(ARG_ORIGINAL_PROGRAM);
            List<Integer> reminderIdsToDelete = args.getIntegerArrayList(ARG_REMINDER_IDS_TO_DELETE);
            // program is null when row 0 was ticked, and the loader receives it as is.
            return new ResolveReminderConflictsLoader(getContext(), reminderIdsToDelete, program);
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean success) {
            // The progress indicator goes in every case; the Boolean result is not read, and only
            // checkResponse decides the outcome.
            dismissProgress();
            try {
                ((BaseLoader) loader).checkResponse();
                // Posting defers the dismiss until after onLoadFinished returns, because the
                // support library rejects fragment transactions made inside it.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            } catch (Exception e) {
                // On a failed response the error is only printed, and the dialog stays open with
                // its selection intact.
                e.printStackTrace();
            }
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {

        }
    };

    public static <T extends Fragment & OnRemindersConflictDialogDismissListener> RemindersConflictDialogFragment newInstance(
            T target,
            Program originalProgram,
            List<ConflictReminder> conflictReminders
    ) {

        RemindersConflictDialogFragment fragment = new RemindersConflictDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARG_ORIGINAL_PROGRAM, originalProgram);
        // The cast requires the caller to pass an ArrayList; any other List type throws
        // ClassCastException here.
        args.putParcelableArrayList(ARG_CONFLICT_REMINDERS, (ArrayList) conflictReminders);
        fragment.setTargetFragment(target, 0);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOriginalProgram = getArguments().getParcelable(ARG_ORIGINAL_PROGRAM);
        mConflictReminders = getArguments().getParcelableArrayList(ARG_CONFLICT_REMINDERS);

        // The adapter is built once per fragment, so the ticks survive a recreated view.
        mAdapter = new ReminderConflictAdapter(getContext());
        mAdapter.setData(mOriginalProgram, mConflictReminders);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.reminders_conflict_dialog_fragment, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.title = (TextView) v.findViewById(R.id.title);
        mViewHolder.description = (TextView) v.findViewById(R.id.description);
        mViewHolder.list = (ListView) v.findViewById(R.id.list);
        mViewHolder.confirmButton = (Button) v.findViewById(R.id.confirm_button);

        // Removes the title bar and makes the window background transparent so only the inflated
        // layout is drawn; requestFeature must run before the dialog's content is set, which is
        // why it is called here.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setup title
        mViewHolder.title.setText(
                getString(
                        R.string.reminder_conflict_title,
                        String.format(DATE_FORMAT.format(mOriginalProgram.getStartTime()))
                )
        );

        // setup description
        mViewHolder.description.setText(
                getString(
                        R.string.reminder_conflict_description,
                        ConverterUtils.getDateForConflict(mOriginalProgram.getStartTime())
                )
        );

        // setup list
        mViewHolder.list.setOnItemClickListener(mOnItemClickListener);
        mViewHolder.list.setAdapter(mAdapter);

        // setup on confirm button click
        mViewHolder.confirmButton.setOnClickListener(mOnConfirmButtonClick);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Prefers the stored target and falls back to the parent fragment; whichever is found must
        // implement the listener, or the cast throws.
        Fragment target = mTargetFragment != null ? mTargetFragment : getParentFragment();
        if (target != null) {
            ((OnRemindersConflictDialogDismissListener) target).onRemindersConflictDialogDismiss();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        // Releases the view references; onCreateView builds a fresh holder.
        mViewHolder = null;
        super.onDestroyView();
    }

    private static class ViewHolder {
        TextView title;
        TextView description;
        ListView list;
        Button confirmButton;
    }

    /**
     * Implemented by the target or parent fragment; it is called on every dismiss, whether or not
     * anything changed.
     */
    public interface OnRemindersConflictDialogDismissListener {
        void onRemindersConflictDialogDismiss();
    }
}
