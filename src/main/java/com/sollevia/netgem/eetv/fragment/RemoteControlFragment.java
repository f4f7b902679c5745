/*
 * Turns remote-control input into requests run by loaders on the activity's LoaderManager: tapped
 * buttons send the key name held in their view tag, held arrows start a repeating key and keep it
 * alive, the seek bar sets the volume, and soft-keyboard keys go out as key names or characters.
 * Each request restarts a fixed loader id, so a new request replaces a pending one with the same
 * id. A held arrow runs ACTION_DOWN, then the start-repeat result, then mSessionRefresher, which
 * reads mIsPressed and mKeyId on each pass. Volume flows both ways through mVolume: a one-second
 * poll writes it into the seek bar, and bar moves send it back.
 */
package com.sollevia.netgem.eetv.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.res.ResourcesCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.adapter.RemoteViewPagerAdapter;
import com.sollevia.netgem.eetv.core.loader.GetVolumeLoader;
import com.sollevia.netgem.eetv.core.loader.KeepKeySessionAliveLoader;
import com.sollevia.netgem.eetv.core.loader.SendKeyLoader;
import com.sollevia.netgem.eetv.core.loader.SendKeyboardKeyLoader;
import com.sollevia.netgem.eetv.core.loader.SetVolumeLoader;
import com.sollevia.netgem.eetv.core.loader.StartRepeatKeyLoader;
import com.sollevia.netgem.eetv.core.loader.StopRepeatKeyLoader;
import com.sollevia.netgem.eetv.core.model.KeyId;
import com.sollevia.netgem.eetv.core.model.Volume;
import com.sollevia.netgem.eetv.core.network.request.KeyIdRequest;
import com.sollevia.netgem.eetv.core.network.request.SendKeyRequest;
import com.sollevia.netgem.eetv.core.network.request.SendKeyboardRequest;
import com.sollevia.netgem.eetv.core.network.request.SetVolumeRequest;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.widget.NonSwipableViewPager;

import java.util.ArrayList;
import java.util.List;

public class RemoteControlFragment extends BaseFragment {

    public static final String TAG = RemoteControlFragment.class.getSimpleName();
    // LOADER IDS
    public static final int SEND_KEY_CODE = 927;
    public static final int SEND_KEYBOARD_CODE = 929;
    public static final int GET_VOLUME_CODE = 415;
    public static final int SET_VOLUME_CODE = 413;
    public static final int START_REPEAT_KEY_CODE = 284;
    public static final int STOP_REPEAT_KEY_CODE = 287;
    public static final int KEEP_SESSION_ALIVE_CODE = 411;
    /**
     * Tag strings of the arrow buttons, matched in setupButtonListeners to give those buttons
     * hold-to-repeat; OK and DELETE are also the key names sent by handleKeyboardInput.
     */
    public static final String UP = "up";
    public static final String DOWN = "down";
    public static final String LEFT = "left";
    public static final String RIGHT = "right";
    public static final String OK = "ok";
    public static final String DELETE = "delete";
    public static final String ARG_VOLUME = "ARG_VOLUME";
    public static final String ARG_KEYBOARD_KEY = "ARG_KEYBOARD_KEY";
    public static final String ARG_KEY = "ARG_KEY";
    public static final String ARG_ID = "ARG_ID";
    /**
     * Compared against KeyEvent.getKeyCode in handleKeyboardInput to pick named keys or special
     * handling instead of sending a character.
     */
    public static final int DELETE_KEY = 67;
    public static final int OK_KEY = 66;
    public static final int SHIFT_KEY = 59;
    public static final int BACK_KEY = 4;
    /**
     * Read once in the constructor; decides whether the phone tab buttons are wired and whether
     * the seek bar is bound at once.
     */
    private final boolean isTablet;
    private ViewHolder mViewHolder;
    private RemoteViewPagerAdapter mRemoteViewPagerAdapter;
    /**
     * True from an arrow's ACTION_DOWN until its ACTION_UP or ACTION_CANCEL; it blocks a second
     * start while held and tells mSessionRefresher whether to keep alive or stop.
     */
    private volatile boolean mIsPressed;
    /**
     * Id returned by the start-repeat request and used by the keep-alive and stop requests; null
     * until the first start result arrives.
     */
    private volatile KeyId mKeyId;
    /**
     * Last known device volume; the seek bar listener sends only when the bar differs from it, and
     * a failed set is resent with it.
     */
    private volatile int mVolume;
    /**
     * Restarts the volume read and then reposts itself after 1000 ms, so the volume is polled once
     * a second until stopVolumePull removes it.
     */
    private Runnable getVolumeRunnable = new Runnable() {
        @Override public void run() {
            getActivity().getSupportLoaderManager().restartLoader(GET_VOLUME_CODE, null, mGetVolumeLoaderCallback);
            getHandler().postDelayed(this, 1000);
        }
    };
    private SeekBar.OnSeekBarChangeListener mOnVolumeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Skips sends for progress this class set itself: if the bar shows 25 and a poll
            // returns 30, mVolume becomes 30 before setProgress(30), so the listener sees equal
            // values and sends nothing.
            if (mVolume != seekBar.getProgress()) {
                mVolume = seekBar.getProgress();
                final Bundle args = new Bundle();
                args.putInt(ARG_VOLUME, mVolume);
                // Restarting the same id while the user drags lets the newest level replace a
                // still pending request.
                getActivity().getSupportLoaderManager().restartLoader(SET_VOLUME_CODE, args, mSetVolumeLoaderCallback);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    private View.OnClickListener mOnRemoteButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Bundle args = new Bundle();
            // The tag is never null here because setupButtonListeners attaches this listener only
            // to views with a tag.
            args.putString(ARG_KEY, v.getTag().toString());
            getActivity().getSupportLoaderManager().restartLoader(SEND_KEY_CODE, args, mSendKeyLoaderCallback);
        }
    };
    private LoaderManager.LoaderCallbacks<Volume> mGetVolumeLoaderCallback = new LoaderManager.LoaderCallbacks<Volume>() {
        @Override
        public Loader<Volume> onCreateLoader(final int id, final Bundle args) {
            return new GetVolumeLoader(getContext());
        }

        @Override
        public void onLoadFinished(final Loader<Volume> loader, final Volume data) {
            if (data != null) {
                // While muted the bar shows 0 but mVolume keeps the real level. mVolume holds the
                // shown level during setProgress, so the 0 is not sent back. The bar is null
                // until setSeekBar has run, which on phones happens only after the program tab is
                // chosen.
                mVolume = data.isMuted() ? 0 : data.getVolume();
                if (mViewHolder != null && mViewHolder.volumeBar != null) mViewHolder.volumeBar.setProgress(mVolume);
                mVolume = data.getVolume();
            }
        }

        @Override
        public void onLoaderReset(final Loader<Volume> loader) {
        }
    };
    private LoaderManager.LoaderCallbacks<Boolean> mSendKeyboardKeyLoaderCallback = new LoaderManager.LoaderCallbacks<Boolean>() {
        @Override
        public Loader<Boolean> onCreateLoader(final int id, final Bundle args) {
            final SendKeyboardRequest request = new SendKeyboardRequest();
            // The character code goes out as a decimal string, for example typing 'a' gives code
            // 97 and sends "97".
            request.setKeyCode(String.valueOf(args.getInt(ARG_KEYBOARD_KEY)));
            return new SendKeyboardKeyLoader(getContext(), request);
        }

        @Override
        public void onLoadFinished(final Loader<Boolean> loader, final Boolean data) {
        }

        @Override
        public void onLoaderReset(final Loader<Boolean> loader) {
        }
    };
    private LoaderManager.LoaderCallbacks<Boolean> mSetVolumeLoaderCallback = new LoaderManager.LoaderCallbacks<Boolean>() {
        @Override
        public Loader<Boolean> onCreateLoader(final int id, final Bundle args) {
            final SetVolumeRequest request = new SetVolumeRequest();
            request.setVolume(args.getInt(ARG_VOLUME));
            return new SetVolumeLoader(getContext(), request);
        }

        @Override
        public void onLoadFinished(final Loader<Boolean> loader, final Boolean data) {
            // A null result is ignored; each false result starts another set using the current
            // mVolume, which may be newer than the level that failed.
            if (data != null) {
                if (!data) {
                    final Bundle args = new Bundle();
                    args.putInt(ARG_VOLUME, mVolume);
                    getActivity().getSupportLoaderManager().restartLoader(SET_VOLUME_CODE, args, mSetVolumeLoaderCallback);
                }
            }
        }

        @Override
        public void onLoaderReset(final Loader<Boolean> loader) {
        }
    };
    private LoaderManager.LoaderCallbacks<KeyId> mStartRepeatKeyLoaderCallback = new LoaderManager.LoaderCallbacks<KeyId>() {
        @Override
        public Loader<KeyId> onCreateLoader(final int id, final Bundle args) {
            final SendKeyRequest request = new SendKeyRequest();
            request.setKey(args.getString(ARG_KEY));
            return new StartRepeatKeyLoader(getContext(), request);
        }

        @Override
        public void onLoadFinished(final Loader<KeyId> loader, final KeyId data) {
            // A null result leaves mKeyId unchanged and starts no refresh loop; a key id posts
            // mSessionRefresher to run at once.
            if (data != null) {
                mKeyId = data;
                getHandler().post(mSessionRefresher);
            }
        }

        @Override
        public void onLoaderReset(final Loader<KeyId> loader) {

        }
    };
    private LoaderManager.LoaderCallbacks<Boolean> mStopRepeatKeyLoaderCallback = new LoaderManager.LoaderCallbacks<Boolean>() {
        @Override
        public Loader<Boolean> onCreateLoader(final int id, final Bundle args) {
            // With no key id received yet, this returns null instead of a loader.
            StopRepeatKeyLoader loader = null;
            if (mKeyId != null) {
                final KeyIdRequest request = new KeyIdRequest();
                request.setId(mKeyId.getId());
                loader = new StopRepeatKeyLoader(getContext(), request);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(final Loader<Boolean> loader, final Boolean data) {

        }

        @Override
        public void onLoaderReset(final Loader<Boolean> loader) {

        }
    };
    /**
     * Runs on the fragment's handler; while the arrow is held it restarts the keep-alive request
     * every 250 ms, and once released it restarts the stop-repeat request and posts nothing
     * further, which ends the chain.
     */
    private Runnable mSessionRefresher = new Runnable() {
        @Override
        public void run() {
            final Bundle args = new Bundle();
            args.putString(ARG_ID, mKeyId.getId());
            if (mIsPressed) {
                if (mKeyId != null) {
                    getActivity().getSupportLoaderManager().restartLoader(KEEP_SESSION_ALIVE_CODE, args, mKeepKeySessionAlive);
                }
                // About four keep-alive requests per second, so a one-second hold sends roughly
                // four of them.
                getHandler().postDelayed(mSessionRefresher, 250);
            } else {
                getActivity().getSupportLoaderManager().restartLoader(STOP_REPEAT_KEY_CODE, args, mStopRepeatKeyLoaderCallback);
                // The chain already ends because this branch does not repost.
                getHandler().removeCallbacksAndMessages(mSessionRefresher);
            }
        }
    };
    private LoaderManager.LoaderCallbacks<Boolean> mKeepKeySessionAlive = new LoaderManager.LoaderCallbacks<Boolean>() {
        @Override
        public Loader<Boolean> onCreateLoader(final int id, final Bundle args) {
            final KeyIdRequest request = new KeyIdRequest();
            // The id is read when the loader is created, so it uses the key id current at that
            // moment.
            request.setId(mKeyId.getId());
            return new KeepKeySessionAliveLoader(getContext(), request);
        }

        @Override
        public void onLoadFinished(final Loader<Boolean> loader, final Boolean data) {
        }

        @Override
        public void onLoaderReset(final Loader<Boolean> loader) {
        }
    };
    private LoaderManager.LoaderCallbacks<Boolean> mSendKeyLoaderCallback = new LoaderManager.LoaderCallbacks<Boolean>() {
        // Set by each onCreateLoader and read in onLoadFinished; since restarting replaces older
        // requests, it holds the key of the latest send.
        String key;

        @Override
        public Loader<Boolean> onCreateLoader(final int id, final Bundle args) {
            final SendKeyRequest request = new SendKeyRequest();
            key = args.getString(ARG_KEY);
            request.setKey(key)
                    .setAvoidLongPress(true);
            return new SendKeyLoader(getContext(), request);
        }

        @Override
        public void onLoadFinished(final Loader<Boolean> loader, final Boolean data) {
            // Volume keys change the level on the device, so a read is started at once to update
            // the bar without waiting for the next poll.
            if (key.equals("volume_up") || key.equals("volume_down")) {
                getActivity().getSupportLoaderManager().restartLoader(GET_VOLUME_CODE, null, mGetVolumeLoaderCallback);
            }
        }

        @Override
        public void onLoaderReset(final Loader<Boolean> loader) {
        }
    };
    /**
     * Returning false for ACTION_DOWN lets the view run its own press handling; returning true for
     * ACTION_UP and ACTION_CANCEL consumes the release, so the click listener also attached to
     * arrows does not fire and no single key is sent on top of the repeat.
     */
    private View.OnTouchListener mOnArrowTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean onTouchState = false;
            final Bundle args = new Bundle();
            args.putString(ARG_KEY, v.getTag().toString());

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    // Ignores a further ACTION_DOWN while a press is already active, for example
                    // from a second finger on another arrow.
                    if (!mIsPressed) {
                        // Drops any earlier start loader before starting a new one for this press,
                        // so only this press's result reaches mStartRepeatKeyLoaderCallback.
                        getActivity().getSupportLoaderManager().destroyLoader(START_REPEAT_KEY_CODE);
                        getActivity().getSupportLoaderManager().restartLoader(START_REPEAT_KEY_CODE, args, mStartRepeatKeyLoaderCallback);
                        mIsPressed = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mIsPressed = false;
                    onTouchState = true;
                    break;
                default:
                    onTouchState = true;
                    break;
            }

            return onTouchState;
        }
    };

    public RemoteControlFragment() {
        // Taken from the AppManager singleton at construction, before any view exists.
        isTablet = AppManager.getInstance().isTablet();
    }

    public static RemoteControlFragment newInstance() {
        return new RemoteControlFragment();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built with the child fragment manager so the pager pages have this fragment as their
        // parent; the pages cast getParentFragment to this class to call setupButtonListeners.
        mRemoteViewPagerAdapter = new RemoteViewPagerAdapter(getChildFragmentManager());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.remote_control_fragment, container, false);
        mViewHolder = new ViewHolder();

        mViewHolder.numericView = (RadioButton) v.findViewById(R.id.remote_numbers_btn);
        mViewHolder.keyboardView = (RadioButton) v.findViewById(R.id.remote_keyboard_btn);
        mViewHolder.viewPager = (NonSwipableViewPager) v.findViewById(R.id.remote_pager);

        // Phones switch pages with radio buttons: arrows show page 0 and stop polling, programs
        // show page 1, start polling and bind the seek bar, numbers show page 2; tablets bind the
        // seek bar right away.
        if (!isTablet) {
            mViewHolder.arrowView = (RadioButton) v.findViewById(R.id.remote_arrow_btn);
            mViewHolder.programView = (RadioButton) v.findViewById(R.id.remote_program_btn);
            mViewHolder.arrowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    mViewHolder.viewPager.setCurrentItem(0);
                    stopVolumePull();
                }
            });
            mViewHolder.programView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    mViewHolder.viewPager.setCurrentItem(1);
                    startVolumePull();
                    // Called on every program tap, rebinding the bar to this root and showing the
                    // last known mVolume.
                    setSeekBar(v, mVolume);
                }
            });
        } else {
            setSeekBar(v, mVolume);
        }

        mViewHolder.viewPager.setAdapter(mRemoteViewPagerAdapter);
        mViewHolder.numericView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!isTablet) {
                    mViewHolder.viewPager.setCurrentItem(2);
                    stopVolumePull();
                } else {

                    // Tablets use this one button to toggle between pages 0 and 1; it swaps its
                    // icon on each tap and is unchecked again so it acts as a toggle rather than a
                    // radio choice.
                    if (mViewHolder.viewPager.getCurrentItem() == 0) {
                        mViewHolder.numericView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.remote_arrow_icon, null));
                        mViewHolder.numericView.setChecked(false);
                        mViewHolder.viewPager.setCurrentItem(1);
                    } else {
                        mViewHolder.numericView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.remote_number_icon, null));
                        mViewHolder.numericView.setChecked(false);
                        mViewHolder.viewPager.setCurrentItem(0);
                    }
                }
            }
        });

        mViewHolder.keyboardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Each tap shows or hides the soft keyboard; typed keys are handled by
                // handleKeyboardInput.
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        });
        // Buttons live both in this layout and in the pager pages, so each page calls this method
        // on its own view as well.
        setupButtonListeners(v);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Looks up every known button id in the given root; ids absent from this layout give null and
     * are skipped, as are views with no tag. Every tagged view sends its tag as a key on click,
     * and those tagged up, down, left or right also get the hold-to-repeat touch listener.
     */
    public void setupButtonListeners(final View v) {
        final List<View> buttonList = new ArrayList<>();
        buttonList.add(v.findViewById(R.id.on_off_btn));
        buttonList.add(v.findViewById(R.id.channel_up_btn));
        buttonList.add(v.findViewById(R.id.channel_down_btn));
        buttonList.add(v.findViewById(R.id.volume_up_btn));
        buttonList.add(v.findViewById(R.id.volume_down_btn));
        buttonList.add(v.findViewById(R.id.previous_btn));
        buttonList.add(v.findViewById(R.id.next_btn));
        buttonList.add(v.findViewById(R.id.rec_btn));
        buttonList.add(v.findViewById(R.id.remote_play_btn));
        buttonList.add(v.findViewById(R.id.info_btn));
        buttonList.add(v.findViewById(R.id.arrow_up_btn));
        buttonList.add(v.findViewById(R.id.arrow_down_btn));
        buttonList.add(v.findViewById(R.id.arrow_left_btn));
        buttonList.add(v.findViewById(R.id.arrow_right_btn));
        buttonList.add(v.findViewById(R.id.ok_btn));
        buttonList.add(v.findViewById(R.id.back_btn));
        buttonList.add(v.findViewById(R.id.menu_btn));
        buttonList.add(v.findViewById(R.id.delete_btn));
        buttonList.add(v.findViewById(R.id.text_btn));
        buttonList.add(v.findViewById(R.id.guide_btn));
        buttonList.add(v.findViewById(R.id.red_btn));
        buttonList.add(v.findViewById(R.id.green_btn));
        buttonList.add(v.findViewById(R.id.yellow_btn));
        buttonList.add(v.findViewById(R.id.blue_btn));
        buttonList.add(v.findViewById(R.id.zero_btn));
        buttonList.add(v.findViewById(R.id.one_btn));
        buttonList.add(v.findViewById(R.id.two_btn));
        buttonList.add(v.findViewById(R.id.three_btn));
        buttonList.add(v.findViewById(R.id.four_btn));
        buttonList.add(v.findViewById(R.id.five_btn));
        buttonList.add(v.findViewById(R.id.six_btn));
        buttonList.add(v.findViewById(R.id.seven_btn));
        buttonList.add(v.findViewById(R.id.eight_btn));
        buttonList.add(v.findViewById(R.id.nine_btn));

        for (final View view : buttonList) {
            if (view != null && view.getTag() != null) {
                switch (view.getTag().toString()) {

                    case UP:
                    case DOWN:
                    case LEFT:
                    case RIGHT:
                        view.setOnTouchListener(mOnArrowTouch);
                        break;
                    default:
                        break;
                }
                view.setOnClickListener(mOnRemoteButtonClick);
            }
        }
    }

    /**
     * handle the input from the soft keyboard.
     */
    public void handleKeyboardInput(final KeyEvent keyEvent) {

        final Bundle args = new Bundle();

        // Back leaves the screen on phones only, delete and OK go out as named keys, shift is
        // dropped, and every other key sends its Unicode character; a key with no character gives
        // 0, which is sent as "0".
        switch (keyEvent.getKeyCode()) {

            case BACK_KEY:
                if (!AppManager.getInstance().isTablet()) {
                    getActivity().onBackPressed();
                }
                break;

            case DELETE_KEY:
                args.putString(ARG_KEY, DELETE);
                getActivity().getSupportLoaderManager().restartLoader(SEND_KEY_CODE, args, mSendKeyLoaderCallback);
                break;

            case OK_KEY:
                args.putString(ARG_KEY, OK);
                getActivity().getSupportLoaderManager().restartLoader(SEND_KEY_CODE, args, mSendKeyLoaderCallback);
                break;

            //shift key is ignored
            case SHIFT_KEY:
                break;

            default:
                args.putInt(ARG_KEYBOARD_KEY, keyEvent.getUnicodeChar());
                getActivity().getSupportLoaderManager().restartLoader(SEND_KEYBOARD_CODE, args, mSendKeyboardKeyLoaderCallback);
                break;
        }
    }

    /**
     * Must run after onCreateView has set mViewHolder. The listener is attached before
     * setProgress, but the value passed is mVolume, so the listener sees no change and sends
     * nothing.
     */
    private void setSeekBar(View v, int volume) {
        mViewHolder.volumeBar = (SeekBar) v.findViewById(R.id.volume_bar);
        mViewHolder.volumeBar.setOnSeekBarChangeListener(mOnVolumeChangeListener);
        mViewHolder.volumeBar.setProgress(volume);
    }

    @Override
    public void onDestroyView() {
        //don't hold onto these fields
        mViewHolder = null;
        super.onDestroyView();

    }

    /**
     * Posts the poll to run at once; stopVolumePull removes every pending post of the runnable,
     * ending the chain.
     */
    public void startVolumePull() {
        getHandler().post(getVolumeRunnable);
    }

    public void stopVolumePull() {
        getHandler().removeCallbacks(getVolumeRunnable);
    }

    /**
     * Filled in onCreateView; arrowView and programView are set only on phones, volumeBar only
     * after setSeekBar, and the whole holder is dropped in onDestroyView, so late callbacks must
     * check it for null.
     */
    private static final class ViewHolder {
        RadioButton arrowView;
        RadioButton numericView;
        RadioButton keyboardView;
        RadioButton programView;
        SeekBar volumeBar;
        NonSwipableViewPager viewPager;
    }
}
