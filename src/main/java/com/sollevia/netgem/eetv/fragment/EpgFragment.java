/*
 * Shows a programme guide grid under a strip of day tabs. It loads each visible channel's
 * programmes for the selected day through a queue, and opens a side pane when a programme is
 * clicked. mSelectedDate holds the selected day and can be changed by tabs, arrow buttons, the
 * grid's day callback and reset. Each change re-colours and centres the tabs, and most changes
 * queue loads for channels that lack that day. Work is paired across the lifecycle: receivers run
 * from onStart to onStop, the 20-second current-programme refresh and live observer from onResume
 * to onPause, and the other observers and the queue from onActivityCreated to onDestroyView.
 * Observer updates refresh catch-up URLs, then re-set the grid on the UI thread.
 */
package com.sollevia.netgem.eetv.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.AbstractNavigationActivity;
import com.sollevia.netgem.eetv.core.helper.BoxHelper;
import com.sollevia.netgem.eetv.core.helper.ChannelHelper;
import com.sollevia.netgem.eetv.core.helper.DateHelper;
import com.sollevia.netgem.eetv.core.helper.PreferencesHelper;
import com.sollevia.netgem.eetv.core.loader.DateRangeLoader;
import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.manager.EpgCurrentProgramsManager;
import com.sollevia.netgem.eetv.core.manager.RecordingsManager;
import com.sollevia.netgem.eetv.core.manager.ReplayManager;
import com.sollevia.netgem.eetv.core.manager.TimersManager;
import com.sollevia.netgem.eetv.core.manager.UpdateManager;
import com.sollevia.netgem.eetv.core.model.Channel;
import com.sollevia.netgem.eetv.core.model.DateRange;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.fragment.dialogs.EditNameDialogFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.InformationDialogFragment;
import com.sollevia.netgem.eetv.listener.EpgViewContentLoadingScrollListener;
import com.sollevia.netgem.eetv.log.Logger;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.manager.EpgManager;
import com.sollevia.netgem.eetv.manager.EpgQueueManager;
import com.sollevia.netgem.eetv.util.ViewUtils;
import com.sollevia.netgem.eetv.widget.EpgView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.joda.time.Duration;

public class EpgFragment extends BaseFragment implements OnBackPressed, InformationDialogFragment.OnDialogButtonClickListener, EditNameDialogFragment.OnSaveTvNameListener, Observer {

    /**
     * Delay in milliseconds (10 s) between grid redraws done by mRefreshEpgRunnable, first posted
     * from onStart.
     */
    private static final long EPG_REFRESH_DELAY = 10 * 1000;
    /**
     * Request code given to the information dialog so onPositiveButtonClick can tell which dialog
     * answered.
     */
    private static final int ASK_FOR_CUSTOM_NAME = 67;
    /**
     * Child indices of the switcher: 0 shows the grid and 1 the empty favourites view;
     * refreshEpgView picks one and onBackPressed checks it.
     */
    private static final int VIEW_EPG = 0;
    private static final int VIEW_MY_CHANNELS_EMPTY = 1;
    /**
     * Caption format for the tabs after tomorrow, fixed to US English so day and month names do
     * not follow the device language.
     */
    private static final SimpleDateFormat TAB_DATE_FORMAT = new SimpleDateFormat("EEE dd MMM", Locale.US);
    /**
     * Id of the date range loader, restarted in onActivityCreated only when out of home.
     */
    private static final int DATE_RANGE_LOADER_ID = 110;

    /**
     * Holds the views found in onCreateView; onDestroyView sets the holder to null, which is why
     * callbacks test mViewHolder before touching views.
     */
    private static class ViewHolder {

        HorizontalScrollView tabsScrollView;
        LinearLayout tabsContainer;
        ViewAnimator switcher;
        EpgView epgView;
        TextView myChannelsButton;
        View clickableZone;
        View rightFragmentContainer;
    }

    /**
     * True from openRightPane until closeRightPane; onBackPressed uses it to close the pane
     * instead of resetting the grid.
     */
    private boolean rightPaneOpened = false;
    /**
     * The program or list of programs marked selected when the pane opened; closeRightPane clears
     * their flag and nulls these fields.
     */
    private Program selectedProgram = null;
    private List<Program> selectedPrograms = null;


    /**
     * Name and preference key for the name dialog, filled by updateTvName; the key is the last
     * paired box id or the fixed undefined-box key.
     */
    private String mTvName;
    private String mIdentifier;
    /**
     * Reused by goTo to step from the grid's current time; created in onStart, so the arrows rely
     * on onStart having run.
     */
    private Calendar mArrowCalendar;
    /**
     * Range from DateRangeLoader, passed on to EpgManager once loaded.
     */
    private DateRange mDateRange;
    /**
     * Day of the latest loadEpgForDate call, replayed by loadEpgForLastDate when the visible
     * channel set may have changed; null before the first load.
     */
    private Long lastEpgLoadData;

    /**
     * Start-of-day millis of the selected day; refreshTabs compares it with each tab's tag by
     * equality, so it must equal a tag exactly for a tab to show as selected.
     */
    private long mSelectedDate;

    private ViewHolder mViewHolder;

    /**
     * Queues per-channel loads into the grid; built in onActivityCreated and torn down in
     * onDestroyView.
     */
    private EpgQueueManager mEpgQueueManager;

    /**
     * Scheduler for current-programme refreshes; a new one is made in onResume and shut down in
     * onPause.
     */
    private ScheduledExecutorService executor;

    public static EpgFragment newInstance() {
        return new EpgFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands the channel list to EpgManager before any view exists, so the grid has rows to
        // show at first layout.
        EpgManager.getInstance().setChannels(ChannelsManager.INSTANCE.getChannels());
        // The initial selection is the start of today by server time.
        mSelectedDate = DateHelper.convertToStartOfDay(DateHelper.getServerTimeMillis());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.epg_fragment, container, false);

        mViewHolder = new ViewHolder();

        mViewHolder.tabsScrollView = (HorizontalScrollView) v.findViewById(R.id.tabs_scroll_view);
        mViewHolder.tabsContainer = (LinearLayout) v.findViewById(R.id.tabs_container);
        mViewHolder.switcher = (ViewAnimator) v.findViewById(R.id.switcher);
        mViewHolder.epgView = (EpgView) v.findViewById(R.id.epg_view);
        mViewHolder.myChannelsButton = (TextView) v.findViewById(R.id.my_channels_button);
        mViewHolder.clickableZone = v.findViewById(R.id.clickable_zone);
        mViewHolder.rightFragmentContainer = v.findViewById(R.id.right_fragment_container);

        return v;
    }


    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_TIMERS_UPDATED");
        intentFilter.addAction("BROADCAST_REMINDERS_UPDATED");
        intentFilter.addAction("BROADCAST_EVENTS_UPDATED_RECORDING");
        intentFilter.addAction("BROADCAST_EVENTS_DELETE_RECORDING");
        // Timer, reminder and recording events trigger a replay update and a redraw. The recording
        // events also reach onRecordingUpdatedBroadcastReceiver, registered below once per action.
        // The single unregister call for that receiver in onStop removes both of its filters.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mOnRemindersAndTimersUpdatedBroadcastReceiver, intentFilter);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mOnPendingTimersUpdated, new IntentFilter("BROADCAST_PENDING_TIMERS_UPDATED"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(onRecordingUpdatedBroadcastReceiver, new IntentFilter("BROADCAST_EVENTS_UPDATED_RECORDING"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(onRecordingUpdatedBroadcastReceiver, new IntentFilter("BROADCAST_EVENTS_DELETE_RECORDING"));

        // Starts the redraw loop, which re-posts itself for as long as mViewHolder is set.
        getHandler().postDelayed(mRefreshEpgRunnable, EPG_REFRESH_DELAY);

        // Tabs are rebuilt on each start, so their dates follow the current server day.
        configureTabs();
        // mEpgQueueManager already exists here because onActivityCreated runs before onStart; if
        // the grid has no visible channels yet, the first-layout listener replays this day through
        // lastEpgLoadData.
        loadEpgForDate(mSelectedDate);
        mArrowCalendar = new GregorianCalendar();

        mViewHolder.epgView.setPreviousListener(mOnPreviousClicked);
        mViewHolder.epgView.setNextListener(mOnNextClicked);
        mViewHolder.epgView.setScrollListener(new EpgViewContentLoadingScrollListener(this));

        // Waits 500 ms so the freshly added tabs have been laid out; centerTab reads their left
        // edge and width, which are still zero before layout.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshTabs();
            }
        }, 500L);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The queue is bound to the grid view, so it needs the holder made in onCreateView.
        mEpgQueueManager = new EpgQueueManager(mViewHolder.epgView);
        mViewHolder.epgView.setOnEpgClickListener(mOnEpgClickListener);
        mViewHolder.epgView.setOnDayChangeListener(mOnDayChangeListener);
        mViewHolder.myChannelsButton.setOnClickListener(mOnMyChannelsClickListener);
        // The caption names the mode a tap switches to: the all-channels label while only
        // favourites are shown, and the my-channels label otherwise.
        mViewHolder.myChannelsButton.setText(getString(EpgManager.getInstance().displayFavoriteChannelsOnly() ? R.string.epg_all_channels : R.string.epg_my_channels));
        mViewHolder.clickableZone.setOnClickListener(mOnClickableZoneClickListener);
        if (BoxHelper.isOutOfHome()) {
            getLoaderManager().restartLoader(DATE_RANGE_LOADER_ID, null, mDateRangeLoaderCallbacks);
        }
        // Left padding of half the screen width lets centerTab scroll even the first tab into the
        // middle of the strip.
        mViewHolder.tabsContainer.setPadding(ViewUtils.getScreenSize(getActivity()).x / 2, 0, 0, 0);
        if (BoxHelper.isInHome()) {
        }

        // These observers call update, which refreshes programme data and then re-sets the grid on
        // the UI thread.
        RecordingsManager.INSTANCE.getRecordingsObservable().addObserver(this);
        ReplayManager.INSTANCE.getReplayObservable().addObserver(this);
        TimersManager.INSTANCE.getTimerObservable().addObserver(this);

        // Runs once after the grid's first layout, removing itself at once; the grid then gets its
        // data, and loadEpgForLastDate queues the day stored by onStart for the channels now
        // visible.
        mViewHolder.epgView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                mViewHolder.epgView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mViewHolder.epgView.setEpg(EpgManager.getInstance().getEpg());
                loadEpgForLastDate();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The previous and next arrows move the grid's time back or forward through goTo.
     */
    private final View.OnClickListener mOnPreviousClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            goTo(false);
        }
    };

    private final View.OnClickListener mOnNextClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            goTo(true);
        }
    };

    private final EpgView.OnEpgClickListener mOnEpgClickListener = new EpgView.OnEpgClickListener() {
        @Override
        public void onChannelClicked(int channelPosition, Channel channel) {
        }

        @Override
        public void onChannelLongClicked(int channelPosition, Channel channel) {
            // A long press toggles the favourite state. The first time a channel is added, a
            // one-off naming pop-up is shown, and a preference flag records that it has been
            // shown.
            boolean somethingChanged = false;
            if (ChannelHelper.isFavorite(channel)) {
                somethingChanged = ChannelsManager.INSTANCE.removeFavoriteChannelZap(channel.getZap());
            } else {
                if (!PreferencesHelper.isPrivateNamePopUpShowed(getContext(), "PREFS_SET_NAME_POPUP_SHOWED")) {
                    showFirstTimePopUp();
                    PreferencesHelper.setPrivateNamePopUpState(getContext(), "PREFS_SET_NAME_POPUP_SHOWED", true);
                }
                if (channel != null) {
                    somethingChanged = ChannelsManager.INSTANCE.addFavoriteChannelZap(channel.getZap());
                }
            }
            // In favourites-only mode the set of rows has changed, so the grid gets fresh data and
            // recalculates; otherwise the rows stay the same and a redraw is enough.
            if (somethingChanged) {
                if (EpgManager.getInstance().displayFavoriteChannelsOnly()) {
                    mViewHolder.epgView.setEpg(EpgManager.getInstance().getEpg());
                    mViewHolder.epgView.recalculateAndRedraw(true);
                } else {
                    mViewHolder.epgView.redraw();
                }
            }
        }

        @Override
        public void onProgramClicked(int channelPosition, int programPosition, Program program) {
            // The flag lets the grid highlight the program; closeRightPane clears it again.
            selectedProgram = program;
            program.setmIsSelected(true);
            openRightPane(program);
        }

        @Override
        public void onProgramsClicked(int channelPosition, int programPosition, List<Program> programs) {
            // Several programs from one cell are all marked, and the pane shows them as a list.
            selectedPrograms = programs;
            for (Program p : programs) {
                p.setmIsSelected(true);
            }
            openRightPane(programs);
        }

        @Override
        public void onResetButtonClicked(boolean animation) {
            // Returns the selection to today and recalculates the grid; unlike tab taps it does
            // not queue loads itself.
            mSelectedDate = DateHelper.convertToStartOfDay(DateHelper.getServerTimeMillis());
            refreshTabs();
            mViewHolder.epgView.recalculateAndRedraw(animation, true);
        }
    };

    private final EpgView.OnDayChangeListener mOnDayChangeListener = new EpgView.OnDayChangeListener() {
        @Override
        public void onDayChange(long dateInMillis) {
            // The grid reports the day it has scrolled into; the value is cut to the start of that
            // day so it can match a tab tag.
            mSelectedDate = DateHelper.convertToStartOfDay(dateInMillis);
            refreshTabs();
            loadEpgForDate(mSelectedDate);
        }
    };

    private final View.OnClickListener mOnMyChannelsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The my-channels button toggles favourites-only mode through refreshEpgView.
            refreshEpgView();
        }
    };

    private final View.OnClickListener mOnClickableZoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The zone is visible only while the pane is open, so a tap outside the pane closes
            // it.
            closeRightPane();
        }
    };

    private final LoaderManager.LoaderCallbacks<DateRange> mDateRangeLoaderCallbacks = new LoaderManager.LoaderCallbacks<DateRange>() {
        @Override
        public Loader<DateRange> onCreateLoader(int id, Bundle args) {
            return new DateRangeLoader(getContext());
        }

        @Override
        public void onLoadFinished(Loader<DateRange> loader, DateRange data) {
            // A null result keeps the previous range.
            if (data != null) {
                mDateRange = data;
                EpgManager.getInstance().setEpgRange(mDateRange);
            }
        }

        @Override
        public void onLoaderReset(Loader<DateRange> loader) {

        }
    };

    //Periodically redraws the EPG while the view exists
    private final Runnable mRefreshEpgRunnable = new Runnable() {
        @Override
        public void run() {
            // Once onDestroyView has nulled the holder, the runnable stops re-posting and the loop
            // ends.
            if (mViewHolder != null) {
                mViewHolder.epgView.redraw();
                getHandler().postDelayed(this, EPG_REFRESH_DELAY);
            }
        }
    };

    private void configureTabs() {
        fillTabs();
    }

    private void fillTabs() {
        // Old tabs are removed first, so repeated onStart calls do not stack duplicates.
        mViewHolder.tabsContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(DateHelper.getServerTimeMillis());
        // Cuts the server time down to local midnight, so every tab tag is a start-of-day value.
        calendar.set(GregorianCalendar.MILLISECOND, 0);
        calendar.set(GregorianCalendar.SECOND, 0);
        calendar.set(GregorianCalendar.MINUTE, 0);
        calendar.set(GregorianCalendar.HOUR_OF_DAY, 0);


        // In home the strip begins with yesterday, giving nine tabs (yesterday, today, tomorrow,
        // six more); out of home it has eight.
        if (BoxHelper.isInHome()) {
            calendar.add(GregorianCalendar.DAY_OF_MONTH, -1);
            mViewHolder.tabsContainer.addView(createTabView(inflater, getString(R.string.epg_yesterday), calendar.getTimeInMillis()));
            // Undoes the step back above, so the today tab gets today's start again.
            calendar.add(GregorianCalendar.DAY_OF_MONTH, 1);
        }

        View v = createTabView(inflater, getString(R.string.epg_today), calendar.getTimeInMillis());
        // Out of home the today tab gets an extra 300 px left padding.
        if(BoxHelper.isOutOfHome())
            v.setPadding(300,0,0,0);

        mViewHolder.tabsContainer.addView(v);

        calendar.add(GregorianCalendar.DAY_OF_MONTH, 1);
        mViewHolder.tabsContainer.addView(createTabView(inflater, getString(R.string.epg_tomorrow), calendar.getTimeInMillis()));

        // Each pass moves one more day on, so the last tab is seven days after today.
        for (int i = 0; i < 6; i++) {//6 more days after tomorrow
            calendar.add(GregorianCalendar.DAY_OF_MONTH, 1);
            //format like "Wed 12 Mar", "Thu 13 Mar" etc.
            mViewHolder.tabsContainer.addView(createTabView(inflater, TAB_DATE_FORMAT.format(calendar.getTime()), calendar.getTimeInMillis()));
        }
    }

    /**
     * One arrow press moves 60 minutes on tablets and 30 on phones. If the step lands on another
     * day, the selected day, the tabs and the loads follow it.
     */
    private void goTo(boolean add) {
        Calendar now = new GregorianCalendar();
        mArrowCalendar.setTimeInMillis(mViewHolder.epgView.getCurrentDateInMs());
        // When the grid sits at midnight of today, counting starts from the clock instead.
        // Example: the grid is at 00:00 and it is 14:20, so forward on a phone goes to 14:50.
        if (mArrowCalendar.get(Calendar.HOUR_OF_DAY) == 0 && now.get(Calendar.DAY_OF_YEAR) == mArrowCalendar.get(Calendar.DAY_OF_YEAR)) {
            mArrowCalendar.set(Calendar.SECOND, now.get(Calendar.SECOND));
            mArrowCalendar.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
            mArrowCalendar.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
        }
        Calendar selectedCalendar = new GregorianCalendar();
        selectedCalendar.setTimeInMillis(mSelectedDate);
        int amountInMinutes;

        if (AppManager.getInstance().isTablet()) {
            amountInMinutes = 60;
        } else {
            amountInMinutes = 30;
        }
        if (add) {
            mArrowCalendar.add(Calendar.MINUTE, amountInMinutes);
        } else {
            mArrowCalendar.add(Calendar.MINUTE, -amountInMinutes);
        }

        mViewHolder.epgView.scrollToDate(mArrowCalendar.getTimeInMillis(), 400);
        // Only the day of year is compared. Example: from 23:45, forward 30 minutes gives 00:15
        // the next day, which differs, so that day becomes selected at midnight.
        if (mArrowCalendar.get(GregorianCalendar.DAY_OF_YEAR) != selectedCalendar.get(GregorianCalendar.DAY_OF_YEAR)) {
            // The year is set along with the day, so a step past the new year selects the new
            // year's day rather than the same day number of the old year.
            selectedCalendar.set(Calendar.YEAR, mArrowCalendar.get(Calendar.YEAR));
            selectedCalendar.set(Calendar.DAY_OF_YEAR, mArrowCalendar.get(Calendar.DAY_OF_YEAR));
            mSelectedDate = selectedCalendar.getTimeInMillis();
            refreshTabs();
            loadEpgForDate(mSelectedDate);
        }
    }

    private View createTabView(LayoutInflater inflater, String caption, final long date) {
        TextView v = (TextView) inflater.inflate(R.layout.epg_tab, mViewHolder.tabsContainer, false);
        v.setText(caption);
        // The tag holds the tab's start-of-day millis; refreshTabs reads it back as a long.
        v.setTag(date);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects the tapped day, queues its loads, then scrolls the grid to the current
                // clock time on that day, e.g. 14:20 today goes to 14:20 on the tapped day.
                mSelectedDate = date;
                refreshTabs();
                loadEpgForDate(date);

                final Calendar now = new GregorianCalendar();

                Calendar calendar = new GregorianCalendar();
                calendar.setTimeInMillis(date);
                calendar.set(Calendar.SECOND, now.get(Calendar.SECOND));
                calendar.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
                calendar.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));

                mViewHolder.epgView.scrollToDate(calendar.getTimeInMillis(), 400);

            }
        });
        return v;
    }

    /**
     * The matching tab gets the selected colour and text size and every other tab the unselected
     * ones; if no tag matches, the position stays 0 and the first tab is centred.
     */
    private void refreshTabs() {
        if (mViewHolder != null && mViewHolder.tabsContainer != null) {
            int selectedPosition = 0;
            for (int i = 0; i < mViewHolder.tabsContainer.getChildCount(); i++) {
                TextView tab = (TextView) mViewHolder.tabsContainer.getChildAt(i);
                if (tab.getTag() != null) {
                    long date = (long) tab.getTag();
                    boolean isSelected = (mSelectedDate == date);
                    tab.setTextColor(ContextCompat.getColor(getContext(), isSelected ? R.color.epg_tab_selected : R.color.epg_tab_unselected));
                    tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(isSelected ? R.dimen.epg_tab : R.dimen.epg_tab_unselected));
                    if (isSelected)
                        selectedPosition = i;
                }
            }
            centerTab(selectedPosition);
        }
    }

    private void centerTab(int position) {
        View v = mViewHolder.tabsContainer.getChildAt(position);
        // Scrolls to the tab's left edge minus half of (screen width minus tab width), putting the
        // tab's centre at screen centre: screen 1080, left 900, width 200 gives 900 - 440 = 460.
        mViewHolder.tabsScrollView.smoothScrollTo(v.getLeft() - (ViewUtils.getScreenSize(getActivity()).x - v.getWidth()) / 2, 0);
    }


    /**
     * Replays the last requested day, for example after the visible channels change; does nothing
     * before the first loadEpgForDate.
     */
    public void loadEpgForLastDate() {
        if (lastEpgLoadData != null) {
            loadEpgForDate(lastEpgLoadData);
        }
    }

    private void loadEpgForDate(long date) {
        // Recorded even when the view is gone, so a later replay still knows the day.
        lastEpgLoadData = date;
        if (mViewHolder != null && mViewHolder.epgView != null) {
            // Only channels the grid reports as visible are queued here; others are not requested
            // by this call.
            List<Channel> visibleChannels = mViewHolder.epgView.getVisibleChannels();
            Logger.debug("Channels, visible channels count " + visibleChannels.size());
            for (Channel channel : visibleChannels) {
                // The hasData check skips channels already loaded for this day, so repeated calls
                // queue only the missing ones.
                if (!EpgManager.getInstance().hasData(channel.getZap(), date))
                    mEpgQueueManager.loadEpgForDate(channel, date);
            }
        }
    }

    private void showFirstTimePopUp() {
        // ASK_FOR_CUSTOM_NAME makes the dialog's positive button lead to updateTvName.
        InformationDialogFragment.newInstance(this, getString(R.string.my_tv_lower), getString(R.string.set_tv_name_text),
                getString(R.string.set_tv_name_btn), getString(R.string.close), ASK_FOR_CUSTOM_NAME)
                .show(getFragmentManager(), "Dialog");
    }

    /**
     * Replaces any child already in the container, hides the toolbar, slides the pane to
     * translation 0 and shows the zone that closes it.
     */
    private void openRightPane(Program p) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.right_fragment_container, EpgProgramDetailsFragment.newInstance(p));
        ft.commit();

        ((AbstractNavigationActivity) getActivity()).getToolbarBehavior().hide(true);

        mViewHolder.rightFragmentContainer.animate().translationX(0.0f).start();

        mViewHolder.clickableZone.setVisibility(View.VISIBLE);
        rightPaneOpened = true;
    }

    /**
     * Same steps as the single-program version, with the details built from the whole list.
     */
    private void openRightPane(List<Program> programs) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.right_fragment_container, EpgProgramDetailsFragment.newInstance(programs));
        ft.commit();

        ((AbstractNavigationActivity) getActivity()).getToolbarBehavior().hide(true);

        mViewHolder.rightFragmentContainer.animate().translationX(0.0f).start();

        mViewHolder.clickableZone.setVisibility(View.VISIBLE);
        rightPaneOpened = true;
    }

    /**
     * Also runs from onStop whether or not the pane is open. It clears the selection flags, shows
     * the toolbar and slides the pane right by its own width. It then recalculates the grid
     * without animation.
     */
    private void closeRightPane() {
        if (selectedProgram != null) {
            selectedProgram.setmIsSelected(false);
            selectedProgram = null;
        }
        if (selectedPrograms != null) {
            for (Program p : selectedPrograms) {
                p.setmIsSelected(false);
            }
            selectedPrograms = null;
        }

        ((AbstractNavigationActivity) getActivity()).getToolbarBehavior().show(true);

        mViewHolder.rightFragmentContainer.animate().translationX(mViewHolder.rightFragmentContainer.getWidth()).start();

        mViewHolder.clickableZone.setVisibility(View.GONE);

        mViewHolder.epgView.recalculateAndRedraw(false);

        rightPaneOpened = false;

    }

    //Dialog on click handling
    @Override
    public void onPositiveButtonClick(int requestCode, @Nullable Bundle args) {
        // Only the naming dialog's positive button does anything.
        switch (requestCode) {
            case ASK_FOR_CUSTOM_NAME:
                updateTvName();
                break;

        }
    }

    @Override
    public void onNegativeButtonClick(int requestCode, @Nullable Bundle args) {

    }

    @Override
    public void onMiddleButtonClick(int requestCode, @Nullable Bundle args) {

    }

    /**
     * Without a paired box, it uses the stored undefined-box name under the fixed undefined key.
     * With a paired box, it uses the name stored for that box id. In both cases it falls back to
     * the default TV string when no name is stored.
     */
    private void updateTvName() {
        String lastBoxId = PreferencesHelper.getLastPairedBox(getActivity());
        if (lastBoxId == null) {
            String BoxName = PreferencesHelper.getUndefinedBoxName(getActivity());
            if (BoxName == null) {
                mTvName = getResources().getString(R.string.my_tv);
            } else {
                mTvName = BoxName;
            }
            mIdentifier = "PREFS_UNDEFINED_BOX";
        } else {
            mIdentifier = lastBoxId;
            String BoxName = PreferencesHelper.getBoxNameFromId(getActivity(), lastBoxId);
            if (BoxName == null) {
                mTvName = getResources().getString(R.string.my_tv);
            } else {
                mTvName = BoxName;
            }
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        EditNameDialogFragment.newInstance(this, mTvName, mIdentifier).show(ft, "nameDialog");
    }

    @Override
    public void onSaveTvName(String newName, String identifier) {
        mTvName = newName;
        // Stores the name under the identifier the dialog returns, the one passed to it in
        // updateTvName.
        PreferencesHelper.updateBoxNameForId(getActivity(), identifier, mTvName);
    }


    //Unregister local broadcast receivers
    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mOnRemindersAndTimersUpdatedBroadcastReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mOnPendingTimersUpdated);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(onRecordingUpdatedBroadcastReceiver);
        // Closing here resets the selection flags and shows the toolbar before the fragment leaves
        // the screen.
        closeRightPane();
    }

    @Override
    public boolean onBackPressed() {
        boolean handled = false;
        // Child fragments such as the details pane get the first chance to handle back.
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        if (fragmentList != null) {
            // only the first child that handles back presses is asked
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof OnBackPressed) {
                    handled = ((OnBackPressed) fragment).onBackPressed();
                    break;
                }
            }
        }
        // If no child handled back, an open pane is closed; otherwise the grid's own reset
        // decides.
        if (!handled) {
            if (rightPaneOpened) {
                closeRightPane();
                return true;
            } else {
                handled = mViewHolder.epgView.resetEpg();
            }
        }
        // While the empty favourites view is shown, back toggles the mode again and always counts
        // as handled, even if a child already handled it.
        if (mViewHolder.switcher.getDisplayedChild() == VIEW_MY_CHANNELS_EMPTY) {
            refreshEpgView();
            return true;
        } else {
            return handled;
        }
    }

    @Override
    public void onDestroyView() {
        // Pending loads are cancelled before the view they fill is dropped.
        if (mEpgQueueManager != null) {
            mEpgQueueManager.cancelAllTasksAndDestroyThreadPool();
        }
        RecordingsManager.INSTANCE.getRecordingsObservable().deleteObserver(this);
        ReplayManager.INSTANCE.getReplayObservable().deleteObserver(this);
        TimersManager.INSTANCE.getTimerObservable().deleteObserver(this);

        mEpgQueueManager = null;
        // With the holder null, the redraw loop, the receivers and update stop touching views.
        mViewHolder = null;
        super.onDestroyView();
    }


    //Receiver for updating epg and timers/reminders
    private BroadcastReceiver mOnRemindersAndTimersUpdatedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mViewHolder != null) {
                // Reminder and timer changes also refresh replay data before the redraw.
                UpdateManager.getInstance().updateReplays();
                mViewHolder.epgView.redraw();
            }
        }
    };

    private BroadcastReceiver mOnPendingTimersUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mViewHolder != null) {
                mViewHolder.epgView.redraw();
            }
        }
    };

    //==================EPG===================

    private void refreshEpgView() {

        // Flips the mode first, then shows the empty view if favourites-only mode has no favourite
        // zaps. Scroll Y is stored on entering favourites and restored on leaving, so the full
        // list comes back where it was. The last day is then reloaded for the new set of visible
        // channels.
        EpgManager.getInstance().toggleShouldDisplayFavoriteChannelsOnly();
        boolean shouldDisplayFavoriteChannelsOnly = EpgManager.getInstance().displayFavoriteChannelsOnly();

        if (shouldDisplayFavoriteChannelsOnly && ChannelsManager.INSTANCE.getFavoriteChannelZaps().isEmpty()) {
            mViewHolder.switcher.setDisplayedChild(VIEW_MY_CHANNELS_EMPTY);
        } else {
            mViewHolder.switcher.setDisplayedChild(VIEW_EPG);
        }
        if (shouldDisplayFavoriteChannelsOnly) {
            mViewHolder.epgView.storeCurrentScrollY();
        }
        mViewHolder.epgView.setEpg(EpgManager.getInstance().getEpg());
        mViewHolder.epgView.recalculateAndRedraw(true);

        if (!shouldDisplayFavoriteChannelsOnly) {
            mViewHolder.epgView.restoreScrollY();
        }
        mViewHolder.myChannelsButton.setText(getString(shouldDisplayFavoriteChannelsOnly ? R.string.epg_all_channels : R.string.epg_my_channels));
        loadEpgForLastDate();
    }

    //Receiver for updating recordings
    private BroadcastReceiver onRecordingUpdatedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only recordings data is refreshed here; no redraw is requested directly.
            UpdateManager.getInstance().updateRecordings();

        }
    };

    //================Refresh manager Live and others========================

    private final Duration currentProgramRefreshInterval = Duration.standardSeconds(20);

    @Override
    public void onResume() {
        super.onResume();
        startRefreshingPrograms();
        EpgCurrentProgramsManager.getInstance().getLiveObservable().addObserver(this);
    }

    private void startRefreshingPrograms() {
        // A fresh executor on each resume runs the update off the UI thread, first after 20 s and
        // then every 20 s.
        executor = Executors.newSingleThreadScheduledExecutor();
        executor.scheduleAtFixedRate(new Runnable() {

            @Override
            public void run() {
                UpdateManager.getInstance().updateCurrentPrograms();
            }
        }, currentProgramRefreshInterval.getMillis(), currentProgramRefreshInterval.getMillis(), TimeUnit.MILLISECONDS);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRefreshingPrograms();
        EpgCurrentProgramsManager.getInstance().getLiveObservable().deleteObserver(this);
    }


    private void stopRefreshingPrograms() {
        try {
            // shutdown stops further runs but lets a running update finish; any exception is
            // logged.
            executor.shutdown();

            executor = null;
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public void update(Observable o, Object arg) {

        updateProgramDataInEpgManager();

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mViewHolder != null) {
                    mViewHolder.epgView.setEpg(EpgManager.getInstance().getEpg());
                    loadEpgForLastDate();
                }
            }
        });

    }

    private void updateProgramDataInEpgManager() {
        try {
            // Copies catch-up URLs from every current programme into EpgManager; null lists are
            // skipped, and an exception stops the pass and is logged.
            for (List<Program> programList : EpgCurrentProgramsManager.getInstance().getProgramsMap().values()) {
                if (programList != null) {
                    for (Program program : programList) {
                        EpgManager.getInstance().updateCatchupUrls(program);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

    }

    /**
     * Computes a pixel scroll offset for the grid. The grid height is the screen height minus
     * fixed bars, margins and the tab height, and the row height is (height minus margin times
     * rows) divided by rows, plus one margin.
     */
    private int calculateScrollPossition() {
        int mFlatTabHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.epg_tab),
                getContext().getResources().getDisplayMetrics());
        int mEpgHeight = getResources().getDisplayMetrics().heightPixels - getResources().getDimensionPixelSize(R.dimen.buttons_3d_size)
                - getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin) - getResources().getDimensionPixelSize(R.dimen.epg_time_bar_height)
                - getResources().getDimensionPixelSize(R.dimen.epg_channel_layout_margin) - getResources().getDimensionPixelSize(R.dimen.toolbar_height)
                - getResources().getDimensionPixelSize(R.dimen.general_margin) - mFlatTabHeight;
        int mChannelHeight = (mEpgHeight - getResources().getDimensionPixelSize(R.dimen.epg_channel_layout_margin) * mViewHolder.epgView.getmChannelsOnScreen()) / mViewHolder.epgView.getmChannelsOnScreen() + getResources().getDimensionPixelSize(R.dimen.epg_channel_layout_margin);
        int liveChannelPossitionOnEpgGrid = EpgManager.getInstance().getChannelPosition(ChannelsManager.INSTANCE.getCurrentLiveChannelZap());
        // Puts the live channel mid-screen, clamped to the list. With 8 rows on screen and 40
        // channels: live at 10 gives 6, live at 2 gives 0, live at 38 gives 32.
        int channelsBeforeLiveChannel = Math.max(0, Math.min(liveChannelPossitionOnEpgGrid - mViewHolder.epgView.getmChannelsOnScreen() / 2, EpgManager.getInstance().getChannelsNumber() - mViewHolder.epgView.getmChannelsOnScreen()));
        int scrollPossition = channelsBeforeLiveChannel * mChannelHeight;

        return scrollPossition;

    }


}
