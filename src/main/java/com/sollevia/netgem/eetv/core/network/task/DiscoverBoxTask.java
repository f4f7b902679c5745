/*
 * Searches the local network for boxes over SSDP until the task is cancelled, and reports each
 * usable box on the main thread. After one discovery broadcast it polls the helper for responding
 * boxes and loads each box's info and description. It keeps a box only when its OOH configuration
 * has an application id and a configuration. Kept boxes are added to BoxManager before the
 * listener hears of them, and after cancellation the listener gets one search-ended call.
 */
package com.sollevia.netgem.eetv.core.network.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.sollevia.netgem.eetv.core.helper.SSDPHelper;
import com.sollevia.netgem.eetv.core.interfaces.BoxSearchListener;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.model.Box;
import com.sollevia.netgem.eetv.core.network.box.response.InfoBoxResponse;
import com.sollevia.netgem.eetv.core.network.box.response.InfoOohConfiguration;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Discover NetGem box with UPnP/SSDP
 */
public class DiscoverBoxTask extends AsyncTask<Void, Void, Void> {

    /**
     * Weak so a running search does not keep the listener alive; each callback checks for null.
     */
    private WeakReference<BoxSearchListener> mListener;

    public DiscoverBoxTask(BoxSearchListener listener) {
        mListener = new WeakReference<>(listener);
    }

    @Override
    protected Void doInBackground(Void... params) {
        SSDPHelper ssdpHelper = new SSDPHelper();

        try {
            ssdpHelper.sendDiscoveryBroacast();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cancellation is checked only after each attempt, so the body runs at least once.
        do {
            Box box = null;
            try {
                box = ssdpHelper.findIpForBox();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Skips null results, including those after an IOException, and boxes whose
            // description URL does not answer.
            if (box != null && SSDPHelper.checkUrlReachable(box.getDescriptionUrl())) {
                try {
                    box.updateWithInfo();
                    box.updateWithDescriptionXML();
                    InfoBoxResponse infos = box.getInfo();

                    if (infos != null) {
                        InfoOohConfiguration config = infos.getOohConfig();
                        if (config != null && config.getApplicationId() != null && config.getConfiguration() != null) {
                            BoxManager.getInstance().addBox(box);
                            // CustomRunnable is static and reaches the listener only through the
                            // shared weak reference.
                            new Handler(Looper.getMainLooper()).post(new CustomRunnable(box,mListener));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } while (!isCancelled());

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BoxSearchListener listener = mListener.get();
                if (listener != null) {
                    listener.onBoxSearchEnded();
                }
            }
        });
        return null;
    }

    private static class CustomRunnable implements Runnable {

        private Box mBox;
        private WeakReference<BoxSearchListener> listenerWeakReference;

        public CustomRunnable(Box box, WeakReference<BoxSearchListener> listener) {
            mBox = box;
            listenerWeakReference = listener;
        }

        @Override
        public void run() {
            BoxSearchListener listener = listenerWeakReference.get();
            if (listener != null) {
                listener.onBoxFound(mBox);
            }
        }
    }
}
