/*
 * Shows a left-docked sliding layer that lists the program now airing on each channel, with tabs
 * for all channels and favourites. onCreate builds the adapter around the channel passed in the
 * arguments. onActivityCreated wires the list and the radio header, loads the live programs and
 * starts a handler loop that reloads them every 20 seconds. Picking a program resolves its
 * channel, reports it to the target fragment when that is a SlidersContainer, and closes the
 * layer. Opening the layer scrolls the list so the selected channel sits at a computed offset.
 */
package com.sollevia.netgem.eetv.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.adapter.LiveLayerAdapter;
import com.sollevia.netgem.eetv.adapter.LiveProgramsAdapter;
import com.sollevia.netgem.eetv.adapter.viewholder.LiveLayerViewHolder;
import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.manager.EpgCurrentProgramsManager;
import com.sollevia.netgem.eetv.core.model.Channel;
import com.sollevia.netgem.eetv.core.model.Program;

public class ChannelsListFragment extends SlidingLayerFragment {

    public static final String TAG = "ChannelsListFragment";
    public static final String ARG_SELECTED_CHANNEL = "ARG_SELECTED_CHANNEL";

    /**
     * Delay between live-program reloads: 20000 ms, or 20 s. It is used both for the first post
     * and for each re-post.
     */
    public static final int REFRESH_TIME_IN_MILLIS = 20000;
    public static final int HANDLER_MSG_REFRESH = 0;
    public static final int TAB_ALL_CHANNELS = 0;
    public static final int TAB_MY_CHANNELS = 1;

    /**
     * A touch counts as a tap when ACTION_UP comes less than this many milliseconds after
     * ACTION_DOWN.
     */
    private static int CLICK_ACTION_THRESHHOLD = 200;
    /**
     * Static, so every instance shares it. onCreate resets it to -1.
     */
    private static long mLastTouchDown;

    private Channel mSelectedChannel;
    /**
     * -1 means not computed yet. centerCurrentChannel computes it once the adapter knows its item
     * height, and reuses it after that.
     */
    private int mOffsetToCenterCurrentChannel = -1;
    private LiveProgramsAdapter mLiveProgramsAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private Handler mHandler;

    public ViewHolder mViewHolder;

    /**
     * The channel goes in as a parcelable argument, which onCreate reads back. The target
     * fragment, set with request code 1000, is the one told about later channel picks.
     */
    public static ChannelsListFragment newInstance(Fragment targetFragment, Channel selectedChannel) {
        ChannelsListFragment fragment = new ChannelsListFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SELECTED_CHANNEL, selectedChannel);
        fragment.setArguments(args);
        fragment.setTargetFragment(targetFragment, 1000);
        return fragment;
    }

    /**
     * Each refresh message reloads the live programs and posts itself again, so the loop runs
     * until onDestroyView removes pending messages. The reload is skipped while a popup is open or
     * an item is being touched, but the next cycle is still scheduled. If the adapter is null,
     * nothing is re-posted and the loop stops.
     */
    private Handler.Callback mHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == HANDLER_MSG_REFRESH && mLiveProgramsAdapter != null) {
                if (!mLiveProgramsAdapter.isPopupOpen() && !mLiveProgramsAdapter.isTouchingItem()) {
                    mLiveProgramsAdapter.setItems(
                            EpgCurrentProgramsManager.getInstance().getLivePrograms(true));
                }

                mHandler.sendEmptyMessageDelayed(HANDLER_MSG_REFRESH, REFRESH_TIME_IN_MILLIS);
            }
            return true;
        }
    };

    /**
     * Restyles every radio button in the group. The checked one gets the enabled colour and the
     * selected text size, and it triggers displayContent. The others get the disabled style. When
     * nothing is checked (checkedId -1), all buttons are styled as disabled and displayContent is
     * not called.
     */
    private RadioGroup.OnCheckedChangeListener mOnRadioGroupCheckedChangedListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (mLiveProgramsAdapter != null) {
                for (int i = 0; i < group.getChildCount(); i++) {
                    final RadioButton radioButton = (RadioButton) group.getChildAt(i);

                    if (radioButton.getId() == checkedId) {
                        radioButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.live_radio_button_enabled_color));
                        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimension(R.dimen.live_radio_button_text_size_selected));
                        displayContent();
                    } else {
                        radioButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.live_radio_button_disabled_color));
                        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimension(R.dimen.live_radio_button_text_size));
                    }
                }
            }
        }
    };

    /**
     * Checking the all-channels button fires the group listener, which restyles the tabs and shows
     * the full list again.
     */
    private View.OnClickListener mOnDisplayAllChannelsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mViewHolder != null) {
                mViewHolder.header.check(R.id.all_channels);
            }
        }
    };

    private LiveProgramsAdapter.OnLiveProgramClickListener mOnLiveProgramClickListener = new LiveProgramsAdapter.OnLiveProgramClickListener() {
        @Override
        public void onLiveProgramClick(Program liveProgram) {

            // The program is mapped to its channel by zap number. That channel becomes the
            // selection used when the list is centred next time.
            mSelectedChannel = ChannelsManager.INSTANCE.getChannelByZap(liveProgram.getChannelZap());

            if (getTargetFragment() instanceof SlidersContainer) {
                ((SlidersContainer) getTargetFragment()).onSelectedChannelChange(mSelectedChannel);
            }

            closeLayer();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by newInstance. A fragment built with the bare constructor
        // has none.
        mSelectedChannel = getArguments().getParcelable(ARG_SELECTED_CHANNEL);

        mLiveProgramsAdapter = new LiveProgramsAdapter(getActivity(), mSelectedChannel, getItemWidth());
        mLiveProgramsAdapter.setOnLiveProgramClickListener(mOnLiveProgramClickListener);

        mHandler = new Handler(mHandlerCallback);
        mLastTouchDown = -1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mViewHolder.list.setLayoutManager(mLinearLayoutManager);
        mViewHolder.list.setAdapter(mLiveProgramsAdapter);

        mViewHolder.header.setOnCheckedChangeListener(mOnRadioGroupCheckedChangedListener);
        mViewHolder.allChannels.setTag(TAB_ALL_CHANNELS);
        mViewHolder.myChannels.setTag(TAB_MY_CHANNELS);

        // RadioGroup.check does nothing when the id is already checked. Clearing first makes sure
        // the listener runs, so the tab styling and displayContent are applied even if
        // all_channels was restored as checked.
        mViewHolder.header.clearCheck();
        mViewHolder.header.check(R.id.all_channels);
        mViewHolder.displayAllChannels.setOnClickListener(mOnDisplayAllChannelsClickListener);

        mLiveProgramsAdapter.setItems(EpgCurrentProgramsManager.getInstance().getLivePrograms(true));
        // Starts the refresh loop handled by mHandlerCallback.
        mHandler.sendEmptyMessageDelayed(HANDLER_MSG_REFRESH, REFRESH_TIME_IN_MILLIS);
    }

    @Override
    public void onLayerOpen() {
        super.onLayerOpen();
        centerCurrentChannel();
    }

    /**
     * The offset is computed lazily and only once. While the adapter's item height is still -1,
     * the offset stays -1 and is passed to scrollToPositionWithOffset as is. mSelectedChannel must
     * be non-null here.
     */
    private void centerCurrentChannel() {
        final boolean offsetIsDefined = mOffsetToCenterCurrentChannel != -1;
        final boolean hasItemHeight = mLiveProgramsAdapter.getItemHeight() != -1;

        if (!offsetIsDefined && hasItemHeight) {
            mOffsetToCenterCurrentChannel = LiveLayerViewHolder.getOffsetForCenterItemInList(getActivity(), mViewHolder.header, mLiveProgramsAdapter.getItemHeight());
        }

        int indexOfCurrentChannel = mLiveProgramsAdapter.getPositionForChannel(mSelectedChannel.getZap());
        mLinearLayoutManager.scrollToPositionWithOffset(indexOfCurrentChannel, mOffsetToCenterCurrentChannel);

    }

    /**
     * Applies the checked tab. Choosing favourites with an empty favourites map shows the empty
     * view and leaves the adapter's filter as it was. Any other id, such as -1 after clearCheck,
     * changes nothing.
     */
    public void displayContent() {
        int tab = mViewHolder.header.getCheckedRadioButtonId();

        switch (tab) {
            case R.id.all_channels:
                mLiveProgramsAdapter.setFilterFavoriteChannels(false);
                mViewHolder.list.setVisibility(View.VISIBLE);
                mViewHolder.myChannelsEmpty.setVisibility(View.GONE);
                break;
            case R.id.my_channels:
                if (ChannelsManager.INSTANCE.getFavoriteChannelZaps().keySet().isEmpty()) {
                    mViewHolder.list.setVisibility(View.GONE);
                    mViewHolder.myChannelsEmpty.setVisibility(View.VISIBLE);
                } else {
                    mLiveProgramsAdapter.setFilterFavoriteChannels(true);
                    mViewHolder.list.setVisibility(View.VISIBLE);
                    mViewHolder.myChannelsEmpty.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected SlidingLayerFragment.ViewHolder initViewHolder() {
        mViewHolder = new ViewHolder();
        return mViewHolder;
    }

    @Override
    protected View inflateLayout(final LayoutInflater inflater, @Nullable final ViewGroup container) {
        return inflater.inflate(R.layout.channels_list_fragment, container, false);
    }

    @Override
    protected void bindViews(View wrapper) {
        // A short tap is one shorter than CLICK_ACTION_THRESHHOLD whose x lies past the item width
        // plus the handle size plus 20 px. Such a tap closes the layer and consumes the event. For
        // example, with an item width of 600 and a handle of 40, a quick tap at x = 700 closes it.
        // Every other event returns false and passes through. ACTION_UP has no break, but nothing
        // follows it.
        mViewHolder.list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mLastTouchDown = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        if ((System.currentTimeMillis() - mLastTouchDown) < CLICK_ACTION_THRESHHOLD
                                && event.getX() > getItemWidth() + getContext().getResources().getDimensionPixelSize(R.dimen.live_handle_size) + 20) {
                            closeLayer();
                            return true;
                        }
                }
                return false;
            }
        });
        mViewHolder.header = (RadioGroup) wrapper.findViewById(R.id.channels_group);
        mViewHolder.allChannels = (RadioButton) wrapper.findViewById(R.id.all_channels);
        mViewHolder.myChannels = (RadioButton) wrapper.findViewById(R.id.my_channels);
        mViewHolder.myChannelsEmpty = wrapper.findViewById(R.id.my_channels_empty);
        mViewHolder.displayAllChannels = wrapper.findViewById(R.id.display_all_channels);
    }

    @Override
    protected LiveLayerAdapter giveAdapter() {
        return mLiveProgramsAdapter;
    }

    @Override
    public StickSide giveStickSide() {
        return StickSide.LEFT;
    }

    /**
     * Does nothing before onCreate has created the adapter.
     */
    public void updateSelectedChannel(Channel channel) {
        if (mLiveProgramsAdapter != null) {
            mLiveProgramsAdapter.updateSelectedChannel(channel);
        }
    }

    /**
     * Moves the adapter's highlight to the program's channel before the superclass handles the
     * click.
     */
    @Override
    public boolean onLiveButtonClicked(Program program) {
        mSelectedChannel = ChannelsManager.INSTANCE.getChannelByZap(program.getChannelZap());
        mLiveProgramsAdapter.updateSelectedChannel(mSelectedChannel);

        return super.onLiveButtonClicked(program);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removing every message ends the refresh loop together with the view. Clearing the holder
        // makes the all-channels click listener a no-op.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        mViewHolder = null;
    }

    /**
     * Holds the header and tab views that bindViews looks up, on top of the base holder's fields.
     */
    public static class ViewHolder extends SlidingLayerFragment.ViewHolder {
        RadioGroup header;
        RadioButton allChannels;
        RadioButton myChannels;
        View myChannelsEmpty;
        View displayAllChannels;
    }
}
