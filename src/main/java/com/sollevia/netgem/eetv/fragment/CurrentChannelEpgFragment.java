/*
 * Shows one channel's programme schedule in a sliding layer. A loader fetches it in twelve-hour
 * windows, starting at the current server time and stopping seven days ahead, and the endless
 * adapter asks for each further window. loadData resets the window cursor, onCreateLoader reads
 * the cursor and moves it forward, and onLoadFinished adds programmes and decides whether another
 * page exists. The first page also seeds this channel's recent recordings and replays and starts a
 * handler loop that runs every 20 seconds. A quick tap left of the handle area closes the layer,
 * and opening the layer scrolls to the live programme.
 */
package com.sollevia.netgem.eetv.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brandongogetap.stickyheaders.StickyLayoutManager;
import com.rockerhieu.rvadapter.AnimatedBottomEndlessRecyclerViewAdapter;
import com.rockerhieu.rvadapter.EndlessRecyclerViewAdapter;
import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.adapter.CurrentChannelEpgAdapter;
import com.sollevia.netgem.eetv.adapter.LiveLayerAdapter;
import com.sollevia.netgem.eetv.adapter.viewholder.LiveLayerViewHolder;
import com.sollevia.netgem.eetv.core.helper.DateHelper;
import com.sollevia.netgem.eetv.core.helper.SizeHelper;
import com.sollevia.netgem.eetv.core.loader.BaseLoader;
import com.sollevia.netgem.eetv.core.loader.GetProgramsLoader;
import com.sollevia.netgem.eetv.core.manager.RecordingsManager;
import com.sollevia.netgem.eetv.core.manager.ReplayManager;
import com.sollevia.netgem.eetv.core.model.Channel;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.core.network.request.GetProgramsRequest;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.util.ConverterUtils;
import com.sollevia.netgem.eetv.widget.ChannelLogoView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

public class CurrentChannelEpgFragment extends SlidingLayerFragment
                implements EndlessRecyclerViewAdapter.RequestToLoadMoreListener {


    public static final String TAG = CurrentChannelEpgFragment.class.getSimpleName();

    public static final String EXTRA_CHANNEL = "EXTRA_CHANNEL";

    public static final int GET_PROGRAMS_LOADER_ID = 1;

    /**
     * Width of each loader window; each onCreateLoader call moves the cursor forward by this many
     * hours.
     */
    private static final int HOURS_TO_LOAD = 12;

    /**
     * Paging stops once the next window would end at or past server time plus this many days.
     */
    private static final int FUTURE_LIMIT_IN_DAYS = 7;

    /**
     * Delay between refresh ticks, 20000 ms = 20 s.
     */
    public static final int REFRESH_TIME_IN_MILLIS = 20000;
    public static final int HANDLER_MSG_REFRESH = 0;

    private Channel mChannel;

    /**
     * Cursor holding the start of the next window to request; onLoadFinished moves it ahead only
     * briefly and puts it back.
     */
    private Calendar mLastCalendarQueried;
    /**
     * Set on reload to server time plus seven days; a page gets a successor only if the following
     * window ends strictly before it.
     */
    private Date mLimitDate;
    /**
     * Scroll offset for centring the live item; -1 means not yet computed, and it is computed at
     * most once, after the adapter knows its item height.
     */
    private int mOffsetToCenterLiveProgram = -1;
    /**
     * True from a reload until that reload's first result is handled; it gates clearing, seeding
     * recordings and starting the refresh loop.
     */
    private boolean mIsFirstPage;

    private ViewHolder mViewHolder;
    private Handler mHandler;

    private CurrentChannelEpgAdapter mAdapter;
    private AnimatedBottomEndlessRecyclerViewAdapter mEndlessRecyclerViewAdapter;

    private StickyLayoutManager mLayoutManager;



    /**
     * Static, so every instance shares it; holds the time of the last ACTION_DOWN for tap
     * detection.
     */
    private static long mLastTouchDown;
    /**
     * Largest gap in ms between down and up that still counts as a tap.
     */
    private static int CLICK_ACTION_THRESHHOLD = 200;

    /**
     * The channel goes into the arguments so it comes back with the fragment; the target fragment
     * is set with request code 1000.
     */
    public static CurrentChannelEpgFragment newInstance(final Fragment targetFragment, final Channel channel) {
        final CurrentChannelEpgFragment fragment = new CurrentChannelEpgFragment();
        final Bundle args = new Bundle();
        args.putParcelable(EXTRA_CHANNEL, channel);
        fragment.setArguments(args);
        fragment.setTargetFragment(targetFragment, 1000);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new CurrentChannelEpgAdapter(getActivity(), getItemWidth());
        // The endless wrapper sits around mAdapter and calls this fragment's onLoadMoreRequested
        // when more rows are wanted.
        mEndlessRecyclerViewAdapter = new AnimatedBottomEndlessRecyclerViewAdapter(getActivity(), mAdapter, this,
                R.layout.item_pending_dotted, R.id.dotted_pending, false);
        mChannel = getArguments().getParcelable(EXTRA_CHANNEL);
        mHandler = new Handler(mHandlerCallback);
        // With -1, an ACTION_UP that has no ACTION_DOWN gives a huge time gap, so it never counts
        // as a tap.
        mLastTouchDown = -1;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        if(mViewHolder.channelLogo != null){
            mViewHolder.channelLogo
                .setTypeFace(getString(R.string.font_nobblee_light));
            mViewHolder.channelLogo
                .setTextSize(getResources().getDimensionPixelSize(R.dimen.current_channel_layer_channel_name_size));
        }


        mViewHolder.list.setAdapter(mEndlessRecyclerViewAdapter);

        // The sticky layout manager gets the inner adapter, not the endless wrapper the list
        // displays.
        mLayoutManager = new StickyLayoutManager(getActivity(), mAdapter);
        mViewHolder.list.setLayoutManager(mLayoutManager);

        // The channel name is bound only on tablets, where bindViews makes the header visible.
        if(AppManager.getInstance().isTablet()){
            refreshChannelName();
        }


        loadData(true);
    }

    /**
     * Switches channel without recreating the fragment: items are cleared and paging restarts from
     * current server time, while the computed centring offset is kept.
     */
    public void updateSelectedChannel(final Channel newSelectedChannel) {
        mChannel = newSelectedChannel;
        refreshChannelName();
        mAdapter.clearItems();
        loadData(true);
    }

    private void loadData(final boolean reload) {
        if (reload) {
            final Calendar startTime = Calendar.getInstance();
            startTime.setTime(DateHelper.getServerTime());
            // Example: server time 10:00 Monday gives a limit of 10:00 the next Monday, then the
            // calendar goes back to 10:00 Monday and becomes the cursor.
            startTime.add(Calendar.DATE, FUTURE_LIMIT_IN_DAYS);
            mLimitDate = startTime.getTime();

            startTime.add(Calendar.DATE, -FUTURE_LIMIT_IN_DAYS);

            mLastCalendarQueried = startTime;
            mIsFirstPage = true;
        }

        // restartLoader drops any running loader and calls onCreateLoader again, so every call
        // uses up one window from the cursor.
        getLoaderManager().restartLoader(GET_PROGRAMS_LOADER_ID, null, mGetProgramsLoaderCallbacks);
    }

    private void refreshTime() {
        if (mViewHolder != null && mViewHolder.time != null) {
            mViewHolder.time.setText(ConverterUtils.convertTimeToString(DateHelper.getServerTime()));
        }
    }

    private void refreshChannelName() {
        if (mViewHolder != null && mViewHolder.channelLogo != null) {
            mViewHolder.channelLogo.bind(mChannel);
        }
    }

    @Override
    protected ViewHolder initViewHolder() {
        mViewHolder = new ViewHolder();
        return mViewHolder;
    }

    @Override
    protected View inflateLayout(final LayoutInflater inflater, @Nullable final ViewGroup container) {
        return inflater.inflate(R.layout.current_channel_epg_fragment, container, false);
    }

    @Override
    protected void bindViews(final View wrapper) {

        // Returns false except when it closes the layer, so scrolling and item clicks still reach
        // the list.
        mViewHolder.list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mLastTouchDown = System.currentTimeMillis();

                        break;
                    case MotionEvent.ACTION_UP:

                        if (System.currentTimeMillis() - mLastTouchDown < CLICK_ACTION_THRESHHOLD) {
                            // Click event has occurred


                            final float posx = event.getX();
                            // Example: a 1080 px screen, a 600 px item and a 60 px handle give
                            // 1080-600-60-20 = 400, so a tap at x = 350 closes the layer.
                            final float handleLeft = (SizeHelper.calculateScreenWidth(getActivity()) - getItemWidth() - getContext().getResources().getDimensionPixelSize(R.dimen.live_handle_size) - 20);

                            // A tap left of the handle area closes the layer
                            if (posx < handleLeft) {
                                closeLayer();
                                return true;
                            }
                        }


                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                }


                return false;
            }
        });

        mViewHolder.time = (TextView) wrapper.findViewById(R.id.time);
        mViewHolder.channelLogo = (ChannelLogoView) wrapper.findViewById(R.id.channel_logo_view);
        mViewHolder.header = wrapper.findViewById(R.id.channel_epg_title);
        mViewHolder.listWrapper = wrapper.findViewById(R.id.list_wrapper);

        // Tablet: the header is as wide as an item and shown. Otherwise the header is hidden and
        // the list's top margin is removed.
        if(AppManager.getInstance().isTablet()){

            ViewGroup.LayoutParams params = mViewHolder.header.getLayoutParams();
            params.width = getItemWidth();
            mViewHolder.header.setLayoutParams(params);
            mViewHolder.header.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.header.setVisibility(View.GONE);
            // The cast needs the wrapper's parent to give it margin layout params.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)mViewHolder.listWrapper.getLayoutParams();
            params.topMargin = 0;
            mViewHolder.listWrapper.setLayoutParams(params);
        }


    }

    @Override
    protected LiveLayerAdapter giveAdapter() {
        return mAdapter;
    }

    @Override
    public StickSide giveStickSide() {
        return StickSide.RIGHT;
    }

    @Override
    public void onLoadMoreRequested() {
        // Continues from the current cursor without resetting it.
        loadData(false);
    }

    @Override
    protected void onLayerOpen() {
        centerLiveProgram();
    }

    /**
     * If the adapter still reports item height -1, the offset stays -1 and the scroll uses that
     * value.
     */
    protected void centerLiveProgram() {
        if (mViewHolder != null && mViewHolder.list != null && mAdapter != null) {
            final boolean offsetIsDefined = mOffsetToCenterLiveProgram != -1;
            final boolean hasItemHeight = mAdapter.getItemHeight() != -1;
            if (!offsetIsDefined && hasItemHeight) {
                mOffsetToCenterLiveProgram = LiveLayerViewHolder.getOffsetForCenterItemInList(
                        getActivity(), mViewHolder.header, mAdapter.getItemHeight());
            }

            final int liveProgramPosition = mAdapter.getLiveProgramPosition();
            mLayoutManager.scrollToPositionWithOffset(liveProgramPosition, mOffsetToCenterLiveProgram);
        }
    }

    /**
     * Each tick schedules the next one, so a single message keeps the loop running until
     * onDestroyView removes pending messages.
     */
    private Handler.Callback mHandlerCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(final Message msg) {
            switch (msg.what) {
                case HANDLER_MSG_REFRESH:
                    if (mAdapter != null && mViewHolder != null) {
                        // While the layer is open only the live item's progress is updated; while
                        // closed the whole item list is rebuilt.
                        if (mViewHolder.layer.isOpened()) {
                            mAdapter.refreshLiveItemProgress();
                        } else {
                            mAdapter.buildItemsListAndRefresh();
                        }
                        refreshTime();

                    }

                    mHandler.sendEmptyMessageDelayed(HANDLER_MSG_REFRESH, REFRESH_TIME_IN_MILLIS);
                    break;

                default:
                    break;

            }
            return true;
        }
    };

    private LoaderManager.LoaderCallbacks<List<Program>> mGetProgramsLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<List<Program>>() {

        @Override
        public Loader<List<Program>> onCreateLoader(final int id, final Bundle args) {
            // Example: cursor 10:00 requests 10:00–22:00 and leaves the cursor at 22:00.
            final Date startTime = mLastCalendarQueried.getTime();
            mLastCalendarQueried.add(Calendar.HOUR_OF_DAY, HOURS_TO_LOAD);
            final Date endTime = mLastCalendarQueried.getTime();

            final GetProgramsRequest request = new GetProgramsRequest()
                    .setChannelId(mChannel.getId())
                    .setChannelZap(mChannel.getZap())
                    .setStartTime(startTime)
                    .setEndTime(endTime);

            return new GetProgramsLoader(getContext(), request);
        }

        @Override
        public void onLoadFinished(final Loader<List<Program>> loader, final List<Program> programs) {

            // Any exception from checkResponse or the steps after it is printed, and paging stops
            // through onDataReady(false).
            try {

                ((BaseLoader) loader).checkResponse();

                if (mIsFirstPage) {
                    mAdapter.clearItems();

                    // "Yesterday" comes from the device clock, not server time.
                    final Calendar calendarYesterday = Calendar.getInstance();
                    calendarYesterday.add(Calendar.DATE, -1);
                    final Date yesterday = calendarYesterday.getTime();

                    final List<Program> recordingsAndReplays = new ArrayList<>();

                    for (final Recording rec : RecordingsManager.INSTANCE.getRecordings()) {
                        if (rec.getWrappedProgram().getChannelZap() == mChannel.getZap()
                                && rec.getStartTime().after(yesterday)) {
                            recordingsAndReplays.add(rec.getWrappedProgram());
                        }
                    }
                    for (final Recording rep : ReplayManager.INSTANCE.getReplays()) {
                        if (rep.getWrappedProgram().getChannelZap() == mChannel.getZap()
                                && rep.getStartTime().after(yesterday)) {
                            recordingsAndReplays.add(rep.getWrappedProgram());
                        }
                    }

                    // The sort uses Program's natural order, and the LinkedHashSet keeps that
                    // order while dropping entries that compare equal.
                    Collections.sort(recordingsAndReplays);
                    mAdapter.setRecordingsAndReplays(new LinkedHashSet<>(recordingsAndReplays));
                }


                // A null or empty result ends paging.
                boolean hasMorePages = programs != null && !programs.isEmpty();
                if (hasMorePages) {
                    mAdapter.addItems(new LinkedHashSet<>(programs));
                }

                if (hasMorePages) {
                    mLastCalendarQueried.add(Calendar.HOUR_OF_DAY, HOURS_TO_LOAD);
                    // Peeks one window ahead. With the cursor at 22:00 and the limit at 10:00 the
                    // next day, the next window ends exactly at the limit, after() is false, and
                    // paging stops.
                    hasMorePages = mLimitDate.after(mLastCalendarQueried.getTime());
                    // Puts the cursor back so the next onCreateLoader starts at the unrequested
                    // window.
                    mLastCalendarQueried.add(Calendar.HOUR_OF_DAY, -HOURS_TO_LOAD);
                }

                mEndlessRecyclerViewAdapter.onDataReady(hasMorePages);


                if (mIsFirstPage) {
                    // Removing pending ticks first means a reload does not start a second loop
                    // next to the running one.
                    mHandler.removeMessages(HANDLER_MSG_REFRESH);
                    mHandler.sendEmptyMessage(HANDLER_MSG_REFRESH);
                    mIsFirstPage = false;
                }

            }catch (Exception e){
                e.printStackTrace();
                mEndlessRecyclerViewAdapter.onDataReady(false);
            }


        }

        @Override
        public void onLoaderReset(final Loader<List<Program>> loader) {
            // Do nothing
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the refresh loop before the handler and views are dropped.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        mViewHolder = null;
    }

    /**
     * Filled in bindViews on top of the base holder's fields.
     */
    private static class ViewHolder extends SlidingLayerFragment.ViewHolder {
        TextView time;
        ChannelLogoView channelLogo;
        View header;
        View listWrapper;
        RelativeLayout title;
    }
}
