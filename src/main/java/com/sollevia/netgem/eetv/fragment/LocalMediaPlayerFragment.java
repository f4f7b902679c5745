/*
 * Shows one local photo or video at a time from a list passed in the arguments, and sends the
 * current item's URL to the set-top box through a local stream server. Paging comes from footer
 * callbacks and fling gestures, which all go through updateContent(). updateContent() draws the
 * preview, sends the item again when auto-flick is on, and refreshes the footer. A self-reposting
 * idle checker and the player click listener share mLastClickTime and mIsUIVisible to slide the
 * footers away or back. Both stream servers are stopped in onStop.
 */
package com.sollevia.netgem.eetv.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewAnimator;

import com.squareup.picasso.Picasso;
import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.AbstractNavigationActivity;
import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.model.LocalMedia;
import com.sollevia.netgem.eetv.core.network.request.SetExternalUrlRequest;
import com.sollevia.netgem.eetv.core.service.LocalMediaStreamServer;
import com.sollevia.netgem.eetv.core.service.LocalMediaStreamingServer;
import com.sollevia.netgem.eetv.core.util.DeviceUtils;
import com.sollevia.netgem.eetv.fragment.dialogs.DialRequestDialogFragment;
import com.sollevia.netgem.eetv.listener.FlickGestureListener;
import com.sollevia.netgem.eetv.log.Logger;
import com.sollevia.netgem.eetv.manager.PlayerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.xiaopan.sketch.SketchImageView;

public class LocalMediaPlayerFragment extends BaseFragment implements DialRequestDialogFragment.OnDialPressedListener,
        OnBackPressed, FlickGestureListener.OnFlickContent, LocalMediaEventListener {

    private static final String ARG_LOCAL_MEDIAS = "ARG_LOCAL_MEDIAS";
    private static final String ARG_LOCAL_MEDIA_INDEX = "ARG_LOCAL_MEDIA_INDEX";
    /**
     * Idle timeout in milliseconds. The checker runs every IDLE_TIME / 2, so footers hide between
     * 4 and 6 seconds after the last player click.
     */
    private static final long IDLE_TIME = 4000;
    private static final String PREF_FILENAME = "LocalMedia.dat";
    private static final String PREF_LOCAL_MEDIA_AUTOMATIC_FLICK = "PREF_LOCAL_MEDIA_AUTOMATIC_FLICK";

    /**
     * Loaded from preferences on each updateContent(), with true as the default. It stays false
     * until the first updateContent().
     */
    boolean isAutoFlick;
    private ArrayList<LocalMedia> mLocalMedias;
    private int mLocalMediaIndex;
    private ViewHolder mViewHolder;
    private boolean mIsUIVisible = true;
    private long mLastClickTime = System.currentTimeMillis();
    private FlickGestureListener mFlickGestureListener;
    /**
     * Filled just before each LocalMediaTask is created, and read by that task's field
     * initializer.
     */
    private SetExternalUrlRequest request;
    /**
     * Reposts itself only while mViewHolder is set, so the loop ends once onDestroyView() clears
     * it.
     */
    private Runnable mIdleChecker = new Runnable() {
        @Override
        public void run() {
            if (mViewHolder != null) {
                try {
                    // The footer is looked up by TAG. Until the footer transaction from
                    // createOrUpdateFooter() commits, this is null and nothing is hidden.
                    LocalMediaPlayerBaseFooterFragment footer = (LocalMediaPlayerBaseFooterFragment) getChildFragmentManager().findFragmentByTag(LocalMediaPlayerBaseFooterFragment.TAG);
                    if (footer != null) {
                        // Only the player click listener moves mLastClickTime, so flings do not
                        // delay the idle hide.
                        if (!footer.isFlickOptionDialogShow() && (System.currentTimeMillis() - mLastClickTime >= IDLE_TIME)) {
                            hideUIOnIdleScreen();
                        }
                    }
                } finally {
                    // This is in finally so that an exception from the footer cast or lookup does
                    // not stop the polling.
                    getHandler().postDelayed(mIdleChecker, IDLE_TIME / 2);
                }
            }
        }
    };

    /**
     * localMedias must really be an ArrayList, or the cast throws ClassCastException.
     * selectedLocalMediaIndex becomes the starting position.
     */
    public static LocalMediaPlayerFragment newInstance(List<LocalMedia> localMedias, int selectedLocalMediaIndex) {
        LocalMediaPlayerFragment fragment = new LocalMediaPlayerFragment();
        Bundle args = new Bundle();
        // The list travels through the arguments Bundle, so LocalMedia must be Parcelable.
        // onCreate reads it back.
        args.putParcelableArrayList(ARG_LOCAL_MEDIAS, (ArrayList<? extends Parcelable>) localMedias);
        args.putInt(ARG_LOCAL_MEDIA_INDEX, selectedLocalMediaIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFlickGestureListener = new FlickGestureListener(getContext(), this);
        //noinspection ConstantConditions
        mLocalMedias = getArguments().getParcelableArrayList(ARG_LOCAL_MEDIAS);
        //noinspection ConstantConditions
        mLocalMediaIndex = getArguments().getInt(ARG_LOCAL_MEDIA_INDEX);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.local_media_player_fragment, container, false);

        mViewHolder = new ViewHolder();

        mViewHolder.switcher = (ViewAnimator) v.findViewById(R.id.switcher);
        mViewHolder.summaryFadingScreen = v.findViewById(R.id.summary_fading_screen);
        mViewHolder.smallFooterContainer = v.findViewById(R.id.player_base_footer_container);
        mViewHolder.bigFooterContainer = v.findViewById(R.id.player_big_footer_container);
        mViewHolder.mediaImage = (SketchImageView) v.findViewById(R.id.media_image);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mViewHolder.switcher.setOnClickListener(mOnPlayerClickListener);
        mViewHolder.switcher.setOnTouchListener(mFlickGestureListener);

        // A move of 0 shows and sends the item at the index from the arguments, as long as the
        // list is not empty.
        updateContent(0);
        getHandler().post(mIdleChecker);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Streaming stops whenever the fragment leaves the screen, not only when it is destroyed.
        stopServer();
    }

    /**
     * Moves the index by moveTo (-1, 0 or 1) only if the result stays inside the list. With 5
     * items at index 4, a move of 1 gives 5, which is not below 5, so nothing changes, not even
     * the footer.
     */
    private void updateContent(int moveTo) {
        if ((mLocalMediaIndex + moveTo >= 0) && ((mLocalMediaIndex + moveTo) < (mLocalMedias.size()))) {
            mLocalMediaIndex += moveTo;

            if (mLocalMedias.get(mLocalMediaIndex).isImage()) {
                // Images are decoded from the file and scaled to fit within 500x500 pixels.
                Picasso.get().load(new File(mLocalMedias.get(mLocalMediaIndex).getFilePath()))
                        .resize(500, 500)
                        .centerInside()
                        .into(mViewHolder.mediaImage);
            } else {
                // Cancels any pending image load so that it cannot overwrite the video thumbnail
                // set below.
                Picasso.get().cancelRequest(mViewHolder.mediaImage);
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mLocalMedias.get(mLocalMediaIndex).getFilePath(),
                        MediaStore.Images.Thumbnails.MINI_KIND);
                // If no thumbnail can be made, the previous picture stays on screen.
                if (bitmap != null) {
                    Matrix matrix = new Matrix();
                    // Rotates the thumbnail by the media's stored orientation in degrees, for
                    // example 90 for a portrait clip.
                    matrix.setRotate(mLocalMedias.get(mLocalMediaIndex).getOrientation());
                    Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    mViewHolder.mediaImage.setImageBitmap(bmRotated);
                }
            }

            isAutoFlick = getPreferences().getBoolean(PREF_LOCAL_MEDIA_AUTOMATIC_FLICK, true);
            if (isAutoFlick) {
                sendToSTB();
            }

            createOrUpdateFooter();
            ((AbstractNavigationActivity) getActivity()).getToolbarBehavior().setDarkBackgroundForToolbar();
        }
    }

    /**
     * Always sends the item at the current index. Images and videos go through different local
     * servers.
     */
    public void sendToSTB() {
        LocalMedia gridItem = mLocalMedias.get(mLocalMediaIndex);
        if (gridItem.isImage()) {
            sendImageToSTB(gridItem);
        } else {
            sendToSTBWithNanoHttpd(gridItem);
        }
    }

    public void sendToSTBWithNanoHttpd(LocalMedia gridItem) {
        final LocalMediaStreamServer mServer = LocalMediaStreamServer.getInstance(gridItem);

        // The server is started only once, and later calls reuse the running instance.
        if (!LocalMediaStreamServer.isRunning) {
            mServer.startServer();
        }

        // The task copies the request field when it is created, so each task sends its own
        // request.
        request = new SetExternalUrlRequest(gridItem);
        request.setUrl(mServer.getFileUrl());
        new LocalMediaTask().execute();
    }

    /**
     * Both servers are stopped whichever kind of media was shown. Any exception is only logged, so
     * onStop always completes.
     */
    private void stopServer() {
        try {
            LocalMediaStreamServer.stopServer();
            LocalMediaStreamingServer.getInstance(mLocalMedias.get(mLocalMediaIndex)).stop();
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    public void sendImageToSTB(LocalMedia gridItem) {
        final LocalMediaStreamingServer mServer = LocalMediaStreamingServer.getInstance(gridItem);

        // On first use the server is bound to the device's current IP address before it starts.
        if (!LocalMediaStreamingServer.isRunning) {
            String ip = DeviceUtils.getIpAddress();
            mServer.init(ip);
            mServer.start();
        }

        request = new SetExternalUrlRequest(gridItem);
        request.setUrl(mServer.getFileUrl());
        new LocalMediaTask().execute();
    }

    @Override
    public void onNextPressed() {
        updateContent(1);
    }

    @Override
    public void onPreviousPressed() {
        updateContent(-1);
    }

    @Override
    public void onFlickPressed() {
        sendToSTB();
    }

    @Override
    public void onFlickOptionChange() {
        // Flips the value held in memory and persists it. updateContent() reads it back from
        // preferences on the next move.
        isAutoFlick = !isAutoFlick;
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(PREF_LOCAL_MEDIA_AUTOMATIC_FLICK, isAutoFlick);
        editor.apply();
    }

    private void showFragmentFromBottom(View container, float y) {
        ((AbstractNavigationActivity) getActivity()).getToolbarBehavior().show(true);
        container
                .animate()
                .translationY(y)
                .start();

    }

    /**
     * Slides the view down by its own height, so it moves fully off its laid-out position, and
     * hides the toolbar.
     */
    private void hideFragmentToBottom(View container) {
        ((AbstractNavigationActivity) getActivity()).getToolbarBehavior().hide(true);
        container
                .animate()
                .translationY(container.getHeight())
                .start();
    }

    public void hideUIOnIdleScreen() {
        if (mViewHolder != null) {
            hideFragmentToBottom(mViewHolder.smallFooterContainer);
            hideFragmentToBottom(mViewHolder.bigFooterContainer);
            mIsUIVisible = false;
        }
    }

    /**
     * Only the small footer is slid back. The big footer stays where hideUIOnIdleScreen() left it.
     */
    public void showUi() {
        showFragmentFromBottom(mViewHolder.smallFooterContainer, 0);
        mIsUIVisible = true;
    }


    @Override
    public void onPause() {
        super.onPause();
        // The player is shared through PlayerManager, so it is only paused here. onDestroy
        // releases it.
        if (PlayerManager.getInstance().getPlayer() != null) {
            PlayerManager.getInstance().getPlayer().pause();
        }
    }

    @Override
    public void onDestroy() {
        if (PlayerManager.getInstance().getPlayer() != null) {
            PlayerManager.getInstance().getPlayer().release();
            // Clears the shared reference so that later code does not reuse the released player.
            PlayerManager.getInstance().setPlayer(null);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // A null holder stops the idle checker loop and makes hideUIOnIdleScreen() do nothing.
        mViewHolder = null;
        super.onDestroyView();
    }

    @Override
    public void onDialPressed(String requestId, int requestCode) {
    }



    @Override
    public boolean onBackPressed() {
        // The first back press hides the footers, and a second press closes the activity.
        if (mIsUIVisible) {
            hideUIOnIdleScreen();
        } else {
            getActivity().finish();
        }
        return true;  // Consumes back pressing event
    }

    /**
     * The footer is added once with TAG, which the idle checker relies on. Later calls only pass
     * it the new item, index and count.
     */
    private void createOrUpdateFooter() {
        //noinspection ConstantConditions
        LocalMediaPlayerBaseFooterFragment footer = (LocalMediaPlayerBaseFooterFragment)
                getChildFragmentManager().findFragmentById(R.id.player_base_footer_container);

        if (footer == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.player_base_footer_container,
                            LocalMediaPlayerBaseFooterFragment.newInstance(mLocalMedias.get(mLocalMediaIndex),
                                    mLocalMediaIndex, mLocalMedias.size(), this),
                            LocalMediaPlayerBaseFooterFragment.TAG)
                    .commit();
        } else {
            footer.updateSession(mLocalMedias.get(mLocalMediaIndex), mLocalMediaIndex, mLocalMedias.size());
        }
    }

    @Override
    public void onFlickContent() {
        sendToSTB();
    }

    @Override
    public void onClick() {
        // Taps seen by the gesture listener go through the same click listener, so they also reset
        // the idle timer.
        mOnPlayerClickListener.onClick(mViewHolder.switcher);
    }

    @Override
    public void onLongPress() {
        //Do nothing
    }

    @Override
    public void onFlingLeft() {
        updateContent(1);
    }

    @Override
    public void onFlingRight() {
        updateContent(-1);
    }

    private View.OnClickListener mOnPlayerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Records the tap time that the idle checker measures against.
            mLastClickTime = System.currentTimeMillis();
            if (mIsUIVisible) {
                hideUIOnIdleScreen();
            } else {
                showUi();
            }
        }
    };

    /**
     * Preferences are opened from the application context, so they work even while the fragment is
     * detached.
     */
    private SharedPreferences getPreferences() {
        return CoreManager.getInstance().getApplicationContext().getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
    }

    private class LocalMediaTask extends AsyncTask<String, Void, Boolean> {
        private final SetExternalUrlRequest mRequest = request;

        @Override
        protected Boolean doInBackground(String... params) {
            // Runs off the main thread. A NetgemException is only printed, and the task still
            // returns true.
            try {
                CoreManager.getInstance().getLocalMediaApi().setExternalUrl(mRequest);
            } catch (NetgemException e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    private static class ViewHolder {

        ViewAnimator switcher;
        SketchImageView mediaImage;
        View summaryFadingScreen;
        View bigFooterContainer;
        View smallFooterContainer;

    }
}
