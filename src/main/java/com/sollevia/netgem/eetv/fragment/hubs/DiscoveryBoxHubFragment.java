/*
 * Lists set-top boxes found on the local network, merged with boxes already stored in BoxManager,
 * and pairs the phone with the one the user picks. Searching runs in a loop: a DiscoverBoxTask is
 * cancelled after 15 s, its end calls onBoxSearchEnded, which merges cached boxes and posts a
 * restart 1 s later; onStop breaks the loop and onStart resumes it. mDiscoveryTask is the shared
 * state that keeps only one search running. Picking a paired box opens the app at once, while an
 * unpaired box asks for a PIN. The PIN then goes through a token loader and a pairing loader,
 * ending in a ready view or an error view.
 */
package com.sollevia.netgem.eetv.fragment.hubs;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.MainActivity;
import com.sollevia.netgem.eetv.adapter.BoxesListAdapter;
import com.sollevia.netgem.eetv.core.helper.PreferencesHelper;
import com.sollevia.netgem.eetv.core.helper.Sha1Helper;
import com.sollevia.netgem.eetv.core.interfaces.BoxSearchListener;
import com.sollevia.netgem.eetv.core.loader.GcmTokenLoader;
import com.sollevia.netgem.eetv.core.loader.PairingLoader;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.manager.UUIDManager;
import com.sollevia.netgem.eetv.core.manager.UpdateManager;
import com.sollevia.netgem.eetv.core.model.Box;
import com.sollevia.netgem.eetv.core.model.ConnectionType;
import com.sollevia.netgem.eetv.core.network.pairing.request.PinRequest;
import com.sollevia.netgem.eetv.core.network.pairing.response.PairingResponse;
import com.sollevia.netgem.eetv.core.network.task.DiscoverBoxTask;
import com.sollevia.netgem.eetv.core.service.PairingService;
import com.sollevia.netgem.eetv.core.util.DeviceUtils;
import com.sollevia.netgem.eetv.fragment.AbstractHubsFragment;
import com.sollevia.netgem.eetv.fragment.BaseFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.DialRequestDialogFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.InformationDialogFragment;
import com.sollevia.netgem.eetv.loader.LiveProgramLoader;
import com.sollevia.netgem.eetv.log.Logger;
import com.sollevia.netgem.eetv.manager.AppManager;

import java.util.ArrayList;
import java.util.Iterator;

public class DiscoveryBoxHubFragment extends BaseFragment implements InformationDialogFragment.OnDialogButtonClickListener, BoxSearchListener, DialRequestDialogFragment.OnDialPressedListener{

    private static final String TAG = "DiscoveryBoxHubFragment";
    /**
     * Indices of the children of the discovery ViewAnimator passed to setDisplayedChild, so their
     * values must follow the child order in discovery_box_layout.
     */
    private static final int BOXES_FOUND = 0, NO_CONNEXION_FOUND = 1, NO_BOX_FOUND = 2;
    /**
     * Request code given to the info dialog and matched again in the dialog button callbacks.
     */
    private static final int DISCOVERY_BOX_CODE = 1;
    /**
     * Bundle keys for one pairing attempt: the IP and PIN request are put in onDialPressed, the
     * token is added by the token loader, and all three are read by the pairing loader.
     */
    private static final String ARGS_BOX_IP = "ARGS_BOX_IP";
    private static final String ARGS_PIN_REQUEST = "ARGS_PIN_REQUEST";
    private static final String ARGS_GCM_TOKEN = "ARGS_GCM_TOKEN";
    /**
     * IDs for the activity's loader manager; restartLoader with the same ID drops any earlier
     * loader, so a new PIN always starts a fresh token and pairing load.
     */
    private static final int GCM_TOKEN_LOADER_ID = 0, PAIRING_LOADER_ID = 2, BOX_REACHABLE_LOADER_ID = 100;
    /**
     * Milliseconds a search may run before mCancelDiscoveryTaskRunnable cancels it.
     */
    private static final long DISCOVERY_TASK_TIMEOUT = 15000L;
    /**
     * Milliseconds between the end of one search and the start of the next.
     */
    private static final long RESTART_DISCOVERY_TASK_DELAY = 1000L;

    /**
     * Non-null only while a search runs; the cancel runnable and onStop set it back to null, and
     * the restart runnable and onStart start a task only when it is null.
     */
    private DiscoverBoxTask mDiscoveryTask;
    /**
     * Null from onDestroyView until the next onCreateView, so delayed callbacks test it before
     * touching views.
     */
    private ViewHolder mViewHolder;
    private BoxesListAdapter mBoxesAdapter;
    /**
     * Holds only the drawable started last by setPendingAnimation, which is the one
     * stopPendingAnimation stops.
     */
    private AnimationDrawable mAnimationDrawable;
    /**
     * Starts empty, the same value stored when there is no connection, so a first check without a
     * network reports no change.
     */
    private String mLastNetworkName = "";
    /**
     * Paired boxes added from the BoxManager cache that have not yet been found on the local
     * network.
     */
    private final ArrayList<Box> mOutOfHomeBoxes = new ArrayList<Box>();

    public static DiscoveryBoxHubFragment newInstance(){
        return new DiscoveryBoxHubFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is made here rather than with the view, so boxes found before a view is
        // rebuilt stay listed.
        mBoxesAdapter = new BoxesListAdapter(getContext());
        // force the fragment layout margins
        if (getParentFragment() instanceof AbstractHubsFragment)
            ((AbstractHubsFragment) getParentFragment()).updateLayoutMargin(0,
                    -1,
                    0,
                    -1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.discovery_box_layout, container, false);
        mViewHolder = new ViewHolder();
        mViewHolder.boxListView = (ListView) root.findViewById(R.id.boxes_list);
        mViewHolder.infoButton = (Button) root.findViewById(R.id.discovery_box_info_btn);
        mViewHolder.dottedPendingView = (ImageView) root.findViewById(R.id.dotted_pending);
        mViewHolder.discoveryAnimator = (ViewAnimator) root.findViewById(R.id.discovery_animator);
        mViewHolder.pairingContainer = (ViewGroup) root.findViewById(R.id.pairing_container);
        mViewHolder.title = (TextView) root.findViewById(R.id.pairing_title);
        mViewHolder.subTitle = (TextView) root.findViewById(R.id.pairing_subtitle);
        mViewHolder.boxesForPairingMain = root.findViewById(R.id.boxes_for_paring_main);
        mViewHolder.pairingErrorMain = root.findViewById(R.id.error_pairing_main);
        mViewHolder.pairingErrorMessage = (TextView) root.findViewById(R.id.error_paring_message);
        mViewHolder.maxPairingReachedBackButton = (Button) root.findViewById(R.id.error_paring_back_button);
        // The back button on the error content returns to the box list content, and pairing can be
        // tried again from the list.
        mViewHolder.maxPairingReachedBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayBoxesForPairingContent();
            }
        });

        // A new view always opens on the box list content, because the error layout is inflated
        // only after a pairing fails.
        displayBoxesForPairingContent();

        return root;
    }

    private void displayBoxesForPairingContent() {
        mViewHolder.title.setText(R.string.connect_to_ee_tv);
        mViewHolder.subTitle.setText(R.string.looking_for_your_ee_tv);

        mViewHolder.boxesForPairingMain.setVisibility(View.VISIBLE);
        mViewHolder.pairingErrorMain.setVisibility(View.INVISIBLE);
    }

    private void displayMaxParingReachedContent() {
        // Pairing results can arrive after onDestroyView has cleared the holder, so the message is
        // skipped then.
        if (mViewHolder == null) return;
        mViewHolder.pairingErrorMessage.setText(R.string.max_pairing_reached_message);
        displayErrorView();
    }

    private void displayErrorParingContent() {
        if (mViewHolder == null) return;
        mViewHolder.pairingErrorMessage.setText(R.string.pairing_interrupted_message);
        displayErrorView();
    }

    private void displayErrorView() {
        mViewHolder.title.setText(R.string.pairing_error_title);
        mViewHolder.subTitle.setText(R.string.pairing_error_subtitle);

        mViewHolder.boxesForPairingMain.setVisibility(View.INVISIBLE);
        mViewHolder.pairingErrorMain.setVisibility(View.VISIBLE);

        // The error layout is inflated into the pairing container only the first time; later
        // errors reuse it and change only the message text that the caller set.
        if (mViewHolder.errorPairingLayout == null) {
            View errorPairingLayout = getActivity().getLayoutInflater().inflate(R.layout.error_paring_layout, null);
            mViewHolder.pairingContainer.addView(errorPairingLayout);
            mViewHolder.errorPairingLayout = errorPairingLayout;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Here checking that the user is connected to a network
        NetworkInfo activeNetwork = DeviceUtils.getCurrentNetworkInfo(getActivity());

        // A connection that is still connecting counts as connected. The name is the network's
        // extra info, or the Wi-Fi SSID when there is none, and later searches compare against it.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()){
            // we set the current network SSID (Operator name if LTE)
            mLastNetworkName = activeNetwork.getExtraInfo() != null ? activeNetwork.getExtraInfo() :
                    ((WifiManager)CoreManager.getInstance().getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
        } else {
            // Discovery still starts below without a connection; the animator moves to the list
            // once a box is found.
            mLastNetworkName = "";
            // If the user is not connected at all, show the information view
            mViewHolder.discoveryAnimator.setDisplayedChild(NO_CONNEXION_FOUND);
        }

        // The adapter may already hold boxes from an earlier view, so the list shows them again at
        // once.
        mViewHolder.boxListView.setAdapter(mBoxesAdapter);
        mViewHolder.boxListView.setOnItemClickListener(mOnItemClickListener);
        mViewHolder.infoButton.setOnClickListener(mInfoClickListener);
        // The dotted pending animation loops until stopPendingAnimation or a later
        // setPendingAnimation replaces it.
        setPendingAnimation(mViewHolder.dottedPendingView, R.drawable.pending_dotted);

        // 2 tasks at startup:
        //  - notify the adapter to refresh the view
        //  - run the discovery task to find new boxes

        mBoxesAdapter.notifyDataSetChanged();
        // The first search of the loop. Its end calls onBoxSearchEnded, which schedules the next
        // search.
        mDiscoveryTask = new DiscoverBoxTask(this);
        mDiscoveryTask.execute();
        getHandler().postDelayed(mCancelDiscoveryTaskRunnable, DISCOVERY_TASK_TIMEOUT);
    }

    /**
     * Adds each box stored in BoxManager that the adapter does not yet hold, using Box.equals to
     * compare. Paired ones become OUT_OF_HOME and are tracked in mOutOfHomeBoxes so that
     * onBoxFound can promote them; unpaired ones become DISCOVERED.
     */
    private void updateCachedBoxes() {
        // we add all the available box in the manager
        if (BoxManager.getInstance().getListBox() != null) {

            for (Box box : BoxManager.getInstance().getListBox()) {
                if (!mBoxesAdapter.getBoxes().contains(box)) {
                    // A paired box that the last search did not find is shown as reachable from
                    // outside the home.
                    if (box.isPaired()) {
                        box.setConnectionType(ConnectionType.OUT_OF_HOME);
                        mOutOfHomeBoxes.add(box);
                    } else {
                        box.setConnectionType(ConnectionType.DISCOVERED);
                    }
                    mBoxesAdapter.addBox(box);
                }
            }

        }
    }

    /**
     * A Wi-Fi network is named by its SSID and another connection by its extra info. No
     * connection, or one without extra info, is stored as an empty name.
     * Returns true when the name differs from the one stored before, and keeps the new one as a
     * side effect.
     */
    private boolean checkLastNetworkNameChanged() {
        // check if current SSID is still the same as the one stored
        String initialName = mLastNetworkName;
        // Wi-Fi and other connection types are handled apart, because only Wi-Fi can fall back to
        // the SSID from WifiManager.
        int status = DeviceUtils.getConnectivityStatus(getActivity());
        if (status == DeviceUtils.TYPE_WIFI) {
            NetworkInfo activeNetwork = DeviceUtils.getCurrentNetworkInfo(getActivity());
            mLastNetworkName = activeNetwork.getExtraInfo() != null ? activeNetwork.getExtraInfo() :
                    ((WifiManager)CoreManager.getInstance().getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
        } else {
            NetworkInfo activeNetwork = DeviceUtils.getCurrentNetworkInfo(getActivity());
            mLastNetworkName = activeNetwork != null && activeNetwork.isConnectedOrConnecting()
                    && activeNetwork.getExtraInfo() != null ? activeNetwork.getExtraInfo() : "";
        }

        // Example: the stored name is "Home" and the phone moves to mobile data with no extra
        // info, so the new name is "" and the method returns true.
        return !mLastNetworkName.equals(initialName);
    }

    /**
     * Sets the animation as the view background, then starts it looping if the background is an
     * AnimationDrawable.
     */
    private void setPendingAnimation(ImageView imageView, int id) {
        imageView.setBackgroundResource(id);
        mAnimationDrawable = (AnimationDrawable) imageView.getBackground();
        if(mAnimationDrawable != null) {
            mAnimationDrawable.setOneShot(false);
            mAnimationDrawable.start();
        }
    }

    private void stopPendingAnimation() {
        if (mAnimationDrawable != null)
            mAnimationDrawable.stop();
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so that callbacks posted earlier find no holder and skip their view
        // work.
        mViewHolder = null;
        super.onDestroyView();
    }

    /**
     * The error flag tells the dialog to show its error state; the dialog reports the entered PIN
     * back through onDialPressed.
     */
    private void showPinPopup(boolean error, String title, String message){
        DialRequestDialogFragment dialog = DialRequestDialogFragment.newInstance(this, title, message, error);
        dialog.show(getFragmentManager(), "DialRequestDialogFragment");
    }

    /**
     * List clicks store the selection, which onDialPressed reads later to know which box the PIN
     * is for.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mBoxesAdapter.setSelectedPosition(position);
            mBoxesAdapter.notifyDataSetChanged();
            Box box = mBoxesAdapter.getBoxes().get(position);

            // a paired box is used directly, otherwise the PIN is requested
            if (box.isPaired()){
                // Order matters: the box becomes active before recordings update and the config is
                // saved, and launchInHome then starts MainActivity on the box API.
                BoxManager.getInstance().setActiveBox(box);
                UpdateManager.getInstance().updateRecordings();
                BoxManager.getInstance().saveCurrentConfig(getActivity());
                launchInHome();
                // Clear 'lastBox' data
                PreferencesHelper.clearLastPairedBox(getActivity());
            } else {
                // An unpaired box needs a PIN; pairing continues in onDialPressed once it is
                // dialled.
                showPinPopup(false, getString(R.string.pin_request_pairing_title),
                        getString(R.string.pin_request_pairing_body));
            }

        }
    };

    private View.OnClickListener mInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens an information dialog with only a confirm button, since the negative label is
            // null.
            Resources res = DiscoveryBoxHubFragment.this.getResources();
            showDialog(res.getString(R.string.discovery_dialog_title),
                    res.getString(R.string.discovery_dialog_body),
                    res.getString(R.string.discovery_dialog_confirm),
                    null,
                    DISCOVERY_BOX_CODE);
        }
    };

    /**
     * Holds the views of the current layout; errorPairingLayout stays null until the first pairing
     * error inflates it.
     */
    private static class ViewHolder {
        private ListView boxListView;
        private Button infoButton;
        private ImageView dottedPendingView;
        private ViewAnimator discoveryAnimator;
        public Button maxPairingReachedBackButton;

        public ViewGroup pairingContainer;
        public TextView title;
        public TextView subTitle;
        public View boxesForPairingMain;
        public View pairingErrorMain;
        public TextView pairingErrorMessage;
        public View errorPairingLayout;
    }

    /**
     * Switches the animator to the list once a box is found, and does nothing if the view was
     * destroyed before the post ran.
     */
    private Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            // show list view if box found
            if (mViewHolder != null && mViewHolder.discoveryAnimator != null) {
                mViewHolder.discoveryAnimator.setDisplayedChild(BOXES_FOUND);
            }
        }
    };
    /**
     * Posted from the pairing result so that the PIN dialog opens again in its error state after
     * the loader callback returns.
     */
    private Runnable mPinErrorRunnable = new Runnable() {
        @Override
        public void run() {
            showPinPopup(true, getString(R.string.pin_request_pairing_title), getString(R.string.pin_request_pairing_body));
        }
    };

    /**
     * Restart half of the discovery loop. onBoxSearchEnded posts this 1 s after a search ends, and
     * it starts a new task with a fresh 15 s timeout, so searching repeats until onStop removes
     * the pending callbacks. Nothing runs once the view is destroyed, or while a search runs.
     */
    private Runnable mRestartDiscoveryRunnable = new Runnable() {
        @Override
        public void run() {
            if (mViewHolder != null && mDiscoveryTask == null){

                // Example: Wi-Fi changes from "Home" to "Office", so boxes found on the old
                // network are dropped before searching again.
                if (checkLastNetworkNameChanged())
                    // if the SSID has changed, we reset the list of found boxes
                    mBoxesAdapter.updateList(new ArrayList<Box>());

                // With an empty list the animator shows the no-box child while the new search
                // runs.
                if (mBoxesAdapter.getCount() == 0)
                    mViewHolder.discoveryAnimator.setDisplayedChild(NO_BOX_FOUND);

                mDiscoveryTask = new DiscoverBoxTask(DiscoveryBoxHubFragment.this);
                mDiscoveryTask.execute();
                getHandler().postDelayed(mCancelDiscoveryTaskRunnable, DISCOVERY_TASK_TIMEOUT);
            }
        }
    };

    /**
     * Runs after DISCOVERY_TASK_TIMEOUT. Clearing mDiscoveryTask here is what lets
     * onBoxSearchEnded go on and schedule the next search.
     */
    private Runnable mCancelDiscoveryTaskRunnable = new Runnable() {
        @Override
        public void run() {
            if (mDiscoveryTask != null) {
                mDiscoveryTask.cancel(true);
                mDiscoveryTask = null;
            }
        }
    };

    @Override
    public void onPositiveButtonClick(int requestCode, @Nullable Bundle args) {
        // No action follows either button of the info dialog.
        switch (requestCode) {
            case DISCOVERY_BOX_CODE:

                break;
        }
    }

    @Override
    public void onMiddleButtonClick(int requestCode, @Nullable Bundle args) {

    }

    @Override
    public void onNegativeButtonClick(int requestCode, @Nullable Bundle args) {
        switch (requestCode) {
            case DISCOVERY_BOX_CODE:

                break;
        }
    }

    /**
     * Shows an InformationDialogFragment tagged "dialog" that reports its buttons back to this
     * fragment with the given code.
     */
    public void showDialog(final String titleStr,
                           final String bodyStr,
                           final String btnPositive,
                           @Nullable final String btnNegative,
                           final int code) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Any dialog already shown under the same tag is removed in the same transaction, so only
        // one stays on screen.
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null)
            ft.remove(prev);
        ft.addToBackStack(null);

        // Create and show the dialog.
        InformationDialogFragment fragment = InformationDialogFragment.newInstance(this,
                titleStr,
                bodyStr,
                btnPositive,
                btnNegative,
                code);

        fragment.show(ft, "dialog");
    }

    /**
     * Called for each box the search finds. A new box is listed, preferring the BoxManager copy so
     * its stored pairing state is kept. A box already listed as out of home becomes IN_HOME. If
     * the found box is the active one, the config is saved and the app opens on it.
     */
    @Override
    public void onBoxFound(Box box) {

        // Box.equals decides whether the box is already listed.
        if (!mBoxesAdapter.getBoxes().contains(box)) {
            // A network change clears the adapter but not mOutOfHomeBoxes, so an entry may still
            // be there; removing it keeps the two lists in step.
            mOutOfHomeBoxes.remove(box);
            boolean finded = false;
            if(BoxManager.getInstance().getListBox() != null) {
                // Example: a stored paired box is found, so its stored copy is added as IN_HOME; a
                // stored unpaired box is added as DISCOVERED.
                for (Box boxManager : BoxManager.getInstance().getListBox()) {
                    if (boxManager.equals(box)) {
                        finded = true;
                        if (boxManager.isPaired()) {
                            boxManager.setConnectionType(ConnectionType.IN_HOME);
                        } else {
                            boxManager.setConnectionType(ConnectionType.DISCOVERED);
                        }
                        mBoxesAdapter.addBox(boxManager);
                        break;
                    }
                }
            }
            // A box that BoxManager does not know is listed as found and unpaired.
            if (! finded){
                mBoxesAdapter.addBox(box);
                box.setConnectionType(ConnectionType.DISCOVERED);
            }
            // The view switch goes through the handler, so it runs from the handler's queue and is
            // skipped if the view is gone by then.
            getHandler().post(mUpdateRunnable);

            // Finding the active box on the local network opens the app on it straight away.
            Box activeBox = BoxManager.getInstance().getActiveBox();
            if (activeBox != null && activeBox.equals(box)) {
                activeBox.setConnectionType(ConnectionType.IN_HOME);
                BoxManager.getInstance().saveCurrentConfig(getActivity());
                launchInHome();
            }
        } else {
            // The box is already listed; only an out-of-home entry changes, and it is removed from
            // the tracking list so later finds of it do nothing.
            int outOfHomeIndex = mOutOfHomeBoxes.indexOf(box);
            if (outOfHomeIndex >= 0) {
                mOutOfHomeBoxes.remove(outOfHomeIndex).setConnectionType(ConnectionType.IN_HOME);
                Box activeBox = BoxManager.getInstance().getActiveBox();
                if (activeBox != null && activeBox.equals(box)) {
                    activeBox.setConnectionType(ConnectionType.IN_HOME);
                    BoxManager.getInstance().saveCurrentConfig(getActivity());
                    launchInHome();
                }
            }
            // Redraws the list so a changed connection type shows.
            mBoxesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called when a search ends; it lists cached boxes that this search did not find and then
     * schedules the next search.
     */
    @Override
    public void onBoxSearchEnded() {
        // A search ends only once cancelled, and each cancel clears mDiscoveryTask, so a task set
        // here is a newer search that onStart started; it keeps running and this end is ignored.
        if (mDiscoveryTask != null) return;

        // we update the cached nearby box
        updateCachedBoxes();

        // then we restart the discovery task
        getHandler().postDelayed(mRestartDiscoveryRunnable, RESTART_DISCOVERY_TASK_DELAY);

        if (mDiscoveryTask != null) {
            mDiscoveryTask.cancel(true);
            mDiscoveryTask = null;
        }
    }

    /**
     * Scans the running services for one whose class name matches; it returns false when the
     * fragment has no activity.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        if (getActivity() != null) {
            ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            if(manager != null) {
                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (serviceClass.getName().equals(service.service.getClassName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Replaces the main content with the intro view and sets the in-home icon on the activity; its
     * next button leads to startLiveLoading.
     */
    private void showReadyView() {
        if(getView() != null) {
            ((ImageView) getActivity().findViewById(R.id.iv_home_status)).setImageDrawable(ContextCompat.getDrawable(getView().getContext(), R.drawable.in_home_icon));
            getView().findViewById(R.id.view_start_intro).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.main_content).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.pairing_next).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startLiveLoading();
                }
            });
        }
    }

    /**
     * On tablets the live loader shows, and the app opens only once live programs have loaded; on
     * other devices, or without a view, it opens at once.
     */
    private void startLiveLoading() {
        if(AppManager.getInstance().isTablet() && getView() != null) {
            final View liveLoader = getView().findViewById(R.id.view_live_loading);
            if(liveLoader != null) {
                getView().findViewById(R.id.view_start_intro).setVisibility(View.INVISIBLE);
                liveLoader.setVisibility(View.VISIBLE);
                setPendingAnimation((ImageView) liveLoader.findViewById(R.id.dotted_pending), R.drawable.pending_dotted);
            }
            LiveProgramLoader.startLiveProgramLoading(new LiveProgramLoader.OnLiveProgramLoadedListener() {
                @Override
                public void loadFinished() {
                    launchInHome();
                }
            });
        } else {
            launchInHome();
        }
    }

    /**
     * Does nothing without an activity. Otherwise it makes sure PairingService runs, moves the
     * core to the box API, runs the startup update and opens MainActivity.
     */
    private void launchInHome() {
        if (getActivity() != null) {
            Intent pairingService = new Intent(CoreManager.getInstance().getApplicationContext(), PairingService.class);

            // The check keeps the service from being started again when it already runs.
            if (!isServiceRunning(PairingService.class)) {
                Log.d(TAG, "Starting service ...");
                tryStartService(pairingService);
            } else {
                Log.d(TAG, "Service was already started");
            }

            // The box API flag is stored before the core switches, so it is already saved when
            // MainActivity starts.
            PreferencesHelper.setUseBoxApi(getActivity(), true);
            CoreManager.getInstance().switchToBoxApi();
            UpdateManager.getInstance().updateForStartup();

            startActivity(MainActivity.makeIntent(getActivity()));
        }
    }

    /**
     * An exception from startService is logged and dropped, so launchInHome still opens
     * MainActivity.
     */
    private void tryStartService(Intent intent) {
        try {
            getActivity().startService(intent);
        } catch (Exception exception) {
            Logger.error(exception);
        }
    }

    /**
     * Builds the pairing request for the box selected in the list, then shows progress and chains
     * the token loader into the pairing loader.
     */
    @Override
    public void onDialPressed(String pin, int requestCode) {
        // Nothing happens when the stored selection is at or past the end of the list.
        if (mBoxesAdapter.getBoxes() != null && mBoxesAdapter.getSelectedPosition() < mBoxesAdapter.getBoxes().size()) {
            Bundle args = new Bundle();
            Box box = mBoxesAdapter.getBoxes().get(mBoxesAdapter.getSelectedPosition());
            String chal = new String();
            // The device UUID names this app to the box, and the challenge is Sha1Helper.hmacSha1
            // of the UUID and the PIN.
            String appId = UUIDManager.getInstance().getDeviceUuid().toString();
            try {
                chal = Sha1Helper.hmacSha1(appId, pin);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String boxIp = box.getBaseUrl();
            PinRequest pinRequest = new PinRequest(appId, chal);
            args.putString(ARGS_BOX_IP, boxIp);
            args.putParcelable(ARGS_PIN_REQUEST, pinRequest);
            showProgress(getString(R.string.pairing_ongoing),getString(R.string.pairing_description));
            // The bundle goes to the token loader, whose callback adds the token and hands the
            // same bundle to the pairing loader.
            getActivity().getSupportLoaderManager().restartLoader(GCM_TOKEN_LOADER_ID, args, mGcmTokenLoaderCallbacks);
        }
    }

    /**
     * First step of pairing: it fetches the token, then restarts the pairing loader with the
     * bundle from onDialPressed.
     */
    private LoaderManager.LoaderCallbacks<String> mGcmTokenLoaderCallbacks = new LoaderManager.LoaderCallbacks<String>() {

        private Bundle mArgs;

        @Override
        public Loader<String> onCreateLoader(int id, Bundle args) {
            // Kept here because onLoadFinished gets no bundle; restartLoader always creates a new
            // loader, so this holds the latest attempt's bundle.
            mArgs = args;
            return new GcmTokenLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<String> loader, String gcmToken) {
            // The token is added to the same bundle, so the pairing loader receives the IP, the
            // PIN request and the token together.
            mArgs.putString(ARGS_GCM_TOKEN, gcmToken);
            getActivity().getSupportLoaderManager().restartLoader(PAIRING_LOADER_ID, mArgs, mPairingCallBacks);
        }

        @Override
        public void onLoaderReset(Loader<String> loader) { }
    };

    /**
     * Second step of pairing: it sends the PIN request and token to the box and picks the view
     * from the response.
     */
    private LoaderManager.LoaderCallbacks<PairingResponse> mPairingCallBacks = new LoaderManager.LoaderCallbacks<PairingResponse>() {
        @Override
        public Loader<PairingResponse> onCreateLoader(int id, Bundle args) {
            String boxIp = args.getString(ARGS_BOX_IP);
            PinRequest pinRequest = args.getParcelable(ARGS_PIN_REQUEST);
            String gcmToken = args.getString(ARGS_GCM_TOKEN);
            return new PairingLoader(getActivity(), boxIp, pinRequest, gcmToken);
        }

        @Override
        public void onLoadFinished(Loader<PairingResponse> loader, PairingResponse pairingResponse) {

            // Progress is dismissed first because every branch below ends the attempt.
            dismissProgress();

            if (pairingResponse.isSuccess()) {
                BoxManager.getInstance().saveCurrentConfig(getActivity());
                // Display view indicating that the box is paired and can now be used
                showReadyView();
                // Clear 'lastBox' data
                PreferencesHelper.clearLastPairedBox(getActivity());
            } else {
                // A reason of "pin" reopens the PIN dialog in its error state; the numeric reason
                // code compared next shows the maximum-pairings message; any other failure shows
                // the interrupted message.
                if ("pin".equals(pairingResponse.getReason())) { // if reason is wrong pin, display dial pad
                    // handle request pin popup
                    getHandler().post(mPinErrorRunnable);
                } else if ("10503".equals(pairingResponse.getReason())) {
                    displayMaxParingReachedContent();
                } else {
                    displayErrorParingContent();
                    // A non-empty reason is logged under the class name.
                    if (!TextUtils.isEmpty(pairingResponse.getReason())) {
                        Log.e(getClass().getSimpleName(), pairingResponse.getReason());
                    }
                }
            }
        }

        // A reset also ends any progress shown for the attempt.
        @Override
        public void onLoaderReset(Loader<PairingResponse> loader) {
            dismissProgress();
        }
    };

    /**
     * After onActivityCreated a search is already running, so the first onStart posts nothing.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Searching ended by onStop starts again here.
        if (mDiscoveryTask == null)
            getHandler().post(mRestartDiscoveryRunnable);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A null token removes every pending callback and message, including the cancel timeout
        // and a pending restart, so onStart has to restart searching.
        getHandler().removeCallbacksAndMessages(null);

        // The running search is cancelled and cleared, so onStart sees no task and starts a new
        // one.
        if (mDiscoveryTask != null) {
            mDiscoveryTask.cancel(true);
            mDiscoveryTask = null;
        }
    }

}
