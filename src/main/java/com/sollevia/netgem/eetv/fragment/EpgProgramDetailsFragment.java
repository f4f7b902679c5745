/*
 * Shows details either for one programme or for a list of programmes, depending on the argument
 * given at creation, and a ViewAnimator switches between the two views. Picking a list entry binds
 * that programme and notes that back should return to the list, and onBackPressed handles back
 * only in that case. Each bind replaces the child ButtonsFragment and commits at once; after
 * layout, the view is widened if the buttons are wider. While its view exists the fragment
 * observes recordings and refreshes the buttons on the UI thread.
 */
package com.sollevia.netgem.eetv.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.adapter.EpgCombinedProgrammesAdapter;
import com.sollevia.netgem.eetv.core.helper.ImageLoaderHelper;
import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.manager.RecordingsManager;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.widget.ChannelLogoView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class EpgProgramDetailsFragment extends BaseFragment
        implements OnBackPressed, EpgCombinedProgrammesAdapter.OnProgramClickListener, ButtonsFragment.Listener, Observer {

    private static final String ARG_PROGRAM = "ARG_PROGRAM";

    private static final String ARG_PROGRAMS = "ARG_PROGRAMS";

    /**
     * Joins start and end times, e.g. "09:05 - 10:30".
     */
    private static final String DATE_STRING_FORMAT = "%s - %s";

    /**
     * 24-hour hours:minutes.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * Child indices in the switcher: the single-programme view and the list view.
     */
    public static final int VIEW_PROGRAM = 0;

    public static final int VIEW_PROGRAMS = 1;

    private Program mProgram;

    private List<Program> mPrograms;

    /**
     * True only while the single view was reached by picking from the list, so back returns to the
     * list.
     */
    private boolean mIsComingFromProgramsView;

    private ViewHolder mViewHolder;

    private EpgCombinedProgrammesAdapter mAdapter;

    /**
     * The ButtonsFragment made by the latest bind; update refreshes it.
     */
    private ButtonsFragment buttonsFragment;

    public static EpgProgramDetailsFragment newInstance(final Program program) {
        final EpgProgramDetailsFragment fragment = new EpgProgramDetailsFragment();
        final Bundle args = new Bundle();
        args.putParcelable(ARG_PROGRAM, program);
        fragment.setArguments(args);
        return fragment;
    }

    public static EpgProgramDetailsFragment newInstance(final List<Program> programs) {
        final EpgProgramDetailsFragment fragment = new EpgProgramDetailsFragment();
        final Bundle args = new Bundle();
        // The cast needs the caller to pass an ArrayList; any other List type throws
        // ClassCastException.
        args.putParcelableArrayList(ARG_PROGRAMS, (ArrayList<? extends Parcelable>) programs);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsComingFromProgramsView = false;
        mAdapter = new EpgCombinedProgrammesAdapter(getActivity());
        mAdapter.setOnProgramClickListener(this);

        // A list argument wins; exactly one of mPrograms and mProgram is set.
        if (getArguments().containsKey(ARG_PROGRAMS)) {
            mPrograms = getArguments().getParcelableArrayList(ARG_PROGRAMS);
        } else {
            mProgram = getArguments().getParcelable(ARG_PROGRAM);
        }


        buttonsFragment = null;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.epg_program_details_fragment, container, false);

        mViewHolder = new ViewHolder();

        mViewHolder.switcher = (ViewAnimator) v.findViewById(R.id.switcher);
        mViewHolder.image = (ImageView) v.findViewById(R.id.image);
        mViewHolder.image.setTag(this.getClass().getSimpleName());
        mViewHolder.title = (TextView) v.findViewById(R.id.title);
        mViewHolder.date = (TextView) v.findViewById(R.id.date);
        mViewHolder.channelLogoView = (ChannelLogoView) v.findViewById(R.id.channel_logo_view);
        mViewHolder.lockedProgramReasonContainer = v.findViewById(R.id.locked_program_reason_container);
        mViewHolder.lockedProgramReason = (TextView) v.findViewById(R.id.locked_program_reason);
        mViewHolder.description = (TextView) v.findViewById(R.id.description);
        mViewHolder.programmes = (RecyclerView) v.findViewById(R.id.programmes);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no single programme the fragment starts in list mode; picking an entry binds it
        // later.
        if (mProgram != null) {
            bindProgram(mProgram);
            mViewHolder.switcher.setDisplayedChild(VIEW_PROGRAM);
        } else {
            mViewHolder.programmes.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            mViewHolder.programmes.setAdapter(mAdapter);

            mAdapter.setItems(mPrograms);

            mViewHolder.switcher.setDisplayedChild(VIEW_PROGRAMS);
        }

        // Registered here and removed in onDestroyView, so observation lasts exactly as long as
        // the view.
        RecordingsManager.INSTANCE.getRecordingsObservable().addObserver(this);
    }

    private void bindProgram(final Program program) {
        ImageLoaderHelper.loadProgramImage(getContext(), program, mViewHolder.image);
        mViewHolder.title.setText(program.getName());
        mViewHolder.date.setText(
                String.format(DATE_STRING_FORMAT,
                        DATE_FORMAT.format(program.getStartTime()),
                        DATE_FORMAT.format(program.getEndTime())));

        mViewHolder.channelLogoView.bind(ChannelsManager.INSTANCE.getChannelByZap(program.getChannelZap()));

        mViewHolder.lockedProgramReasonContainer.setVisibility(program.getmGuidance() == null ? View.GONE : View.VISIBLE);

        mViewHolder.lockedProgramReason.setText(program.getmGuidance() != null ? program.getmGuidance() : "");

        mViewHolder.description.setText(program.getDescription() != null ? program.getDescription().trim() : "");

        // Any old buttons child is removed in the same transaction that adds the new one.
        // commitNow attaches it before the method returns, so a later resize can find it.
        final Fragment oldFragment = getChildFragmentManager().findFragmentById(R.id.buttons_fragment_container);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

        if (oldFragment != null) {
            fragmentTransaction.remove(oldFragment);
            buttonsFragment = null;
        }

        buttonsFragment = ButtonsFragment.newInstance(program, ButtonsFragment.ButtonsLocation.EPG_PROGRAM_DETAILS, this, program.getProgramType());

        fragmentTransaction.replace(R.id.buttons_fragment_container, buttonsFragment)
                .commitNow();
    }

    @Override
    public void onStart() {
        super.onStart();
        postResizeIfSixButtons();
    }

    private void postResizeIfSixButtons() {
        final View view = getView();
        if (view != null) {
            // post runs after the pending layout, when widths are measured; the identity check
            // skips the resize if the view was destroyed or replaced in between.
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (getView() == view) {
                        resizeIfSixButtons();
                    }
                }
            });
        }
    }

    /**
     * Example: own width 500 and buttons width 620 set the layout width to 620. The cast needs the
     * parent to be a FrameLayout.
     */
    private void resizeIfSixButtons() {

        final Fragment fragment = getChildFragmentManager().findFragmentById(R.id.buttons_fragment_container);

        if (fragment != null) {
            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) getView().getLayoutParams();


            int ownWidth = getView().getWidth();
            int buttonsWidth = fragment.getView().getWidth();

            if (ownWidth < buttonsWidth) {
                frameParams.width = buttonsWidth;
                getView().setLayoutParams(frameParams);
            }
        }
    }


    @Override
    public void onProgramClick(final Program program) {
        bindProgram(program);
        // Set after binding so a later back press switches to the list instead of leaving.
        mIsComingFromProgramsView = true;
        mViewHolder.switcher.setDisplayedChild(VIEW_PROGRAM);
        postResizeIfSixButtons();
    }

    @Override
    public boolean onBackPressed() {
        boolean handled = true;

        if (mIsComingFromProgramsView) {
            mViewHolder.switcher.setDisplayedChild(VIEW_PROGRAMS);
            mIsComingFromProgramsView = false;
        } else {
            handled = false;
        }

        return handled;
    }

    @Override
    public void onDestroyView() {
        mViewHolder = null;
        mIsComingFromProgramsView = false;
        // Balances the addObserver in onActivityCreated.
        RecordingsManager.INSTANCE.getRecordingsObservable().deleteObserver(this);
        super.onDestroyView();
    }


    @Override
    public void onProgramScheduleChanged(Program program, boolean scheduled) {

    }

    @Override
    public void onReminderChanged(Program program, boolean scheduled) {

    }

    @Override
    public boolean onLiveButtonClicked(Program program) {
        return false;
    }


    @Override
    public boolean onPlayButtonClicked(Recording recording, long startTimeInMillis) {
        return false;
    }


    @Override
    public void update(Observable observable, Object programType) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (buttonsFragment != null) {
                        buttonsFragment.refresh();
                    }


                }
            });

    }

    @Override
    public void onRecordingDeleted() {

    }

    private static class ViewHolder {
        ViewAnimator switcher;
        ImageView image;
        TextView title;
        TextView date;
        ChannelLogoView channelLogoView;
        View lockedProgramReasonContainer;
        TextView lockedProgramReason;
        TextView description;
        RecyclerView programmes;
    }
}
