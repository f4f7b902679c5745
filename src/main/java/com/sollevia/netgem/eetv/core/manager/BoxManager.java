/*
 * Keeps the in-memory list of known boxes and the active box, and runs a periodic refresh. start
 * posts an immediate message; the callback asks UpdateManager to update paired devices, then
 * schedules itself again. stop removes pending messages and drops the handler, so a later start
 * begins a new cycle. init and the save and load methods hand persistence to PreferencesHelper.
 */
package com.sollevia.netgem.eetv.core.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sollevia.netgem.eetv.core.helper.PreferencesHelper;
import com.sollevia.netgem.eetv.core.model.Box;
import com.sollevia.netgem.eetv.core.model.ConnectionType;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.Duration;

public class BoxManager {

    /**
     * This is the fallback delay, one hour, used when there is no active box or its polling delay
     * cannot be read.
     */
    private static final int REFRESH_TIME_IN_MILLIS = (int) Duration.standardHours(1).getMillis();

    private static BoxManager ourInstance = new BoxManager();

    private List<Box> mListBox = new ArrayList<Box>();
    private Box mActiveBox;

    private Handler mHandler;
    private Handler.Callback mHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            UpdateManager.getInstance().updatePairedDevices();
            int refreshTime = REFRESH_TIME_IN_MILLIS;
            try {
                Box activeBox = getActiveBox();
                if (activeBox != null) {
                    // The polling delay is read as seconds and turned into milliseconds, so "30"
                    // gives 30000. A null anywhere in the chain, or a non-numeric string, throws
                    // and leaves the one-hour default.
                    refreshTime = Integer.parseInt(activeBox.getInfo().getOohConfig().getConfiguration().getStblistpollingdelay()) * 1000;
                }
            }catch (Exception e) {
                // keep the default refresh time
            }
            // Scheduling again on every run keeps the cycle going until stop clears the pending
            // messages.
            mHandler.sendEmptyMessageDelayed(0, refreshTime);
            return true;
        }
    };

    public void init(Context context) {
        loadConfigs(context);
    }

    public void start() {
        if(mHandler == null) {
            // The Handler binds to the calling thread's Looper, so start must be called on a
            // thread that has one, and the callbacks run on that thread.
            mHandler = new Handler(mHandlerCallback);
            mHandler.sendEmptyMessage(0);
        }
    }

    public void stop() {
        if(mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    public static BoxManager getInstance() {
        return ourInstance;
    }

    public boolean isPairedBox() {
        return mActiveBox != null;
    }

    public void addBox(Box box) {
        if (box != null && !mListBox.contains(box)) {
            mListBox.add(box);
        } else if (box != null) {
            // A box already in the list (by equals) is not replaced; the stored instance is marked
            // IN_HOME instead.
            mListBox.get(mListBox.indexOf(box)).setConnectionType(ConnectionType.IN_HOME);
        }
    }

    public List<Box> getListBox() {
        return new ArrayList<Box>(mListBox);
    }

    public void setListBox(List<Box> listBox) {
        mListBox = listBox;
    }

    public void removeBox(Box box) {
        if (mListBox.contains(box)) {
            mListBox.remove(box);
        }
    }

    public Box getActiveBox() {
        return mActiveBox;
    }

    public void setActiveBox(Box activeBox) {
        if(activeBox != null) {
            activeBox.setPaired(true);
        }
        mActiveBox = activeBox;
    }

    public void saveCurrentConfig(Context ctx) {
        PreferencesHelper.saveBoxConfigs(ctx);
    }

    public void loadConfigs(Context ctx) {
        PreferencesHelper.LoadLastBoxConfigs(ctx);
    }

    public Box findBoxByIp(String ip) {
        if(mListBox != null) {
            for (Box box : mListBox) {
                if (box.getBaseUrl().equals(ip)) {
                    return box;
                }
            }
        }

        return null;
    }
}
