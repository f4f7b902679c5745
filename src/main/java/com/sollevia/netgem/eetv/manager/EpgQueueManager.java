/*
 * Fetches one day of programme listings per channel and start time on a pool of background threads
 * and merges the results into the EPG shown by an EpgView. loadEpgForDate records a channel/time
 * key in currentlyLoadedChannels, builds a GetProgramsRequest and submits a LoadEpgRunnable. The
 * runnable posts its programmes to a main-looper Handler, whose callback adds them to EpgManager,
 * refreshes the view and clears the key. Empty or failed fetches are retried after a delay through
 * mHandler, up to a per-key limit, and cancelAllTasksAndDestroyThreadPool releases handlers, view
 * and pool.
 */
package com.sollevia.netgem.eetv.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.sollevia.netgem.eetv.core.helper.BoxHelper;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.model.Channel;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.network.request.GetProgramsRequest;
import com.sollevia.netgem.eetv.log.Logger;
import com.sollevia.netgem.eetv.widget.EpgView;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.joda.time.DateTime;

public class EpgQueueManager {

    /**
     * Retries allowed per zap/start key after the first attempt, so one key gets at most six
     * fetches; the count lives in mNbOfRetry.
     */
    private static final int MAX_NB_OF_RETRY = 5;
    private static final long RETRY_DELAY = 10000; //in millis
    /**
     * 86,400,000 ms; the factors are ints, but the product stays below Integer.MAX_VALUE, so
     * nothing overflows before it is widened to long.
     */
    private static final long ONE_DAY_IN_MILLIS = 1000 * 60 * 60 * 24;
    private WeakReference<EpgView> mEpgView;
    private ThreadPoolExecutor mThreadPoolExecutor;
    private Handler mHandler; //its looper is originate from the thread where it is instanced (here it should be from the UI thread)
    private Handler mMainLooperHandler; //its looper is always the one from the UI thread
    /**
     * Failure counts keyed by LoadEpgRunnable's zap#start key; read and updated only while
     * synchronized on this map, because pool threads can retry at the same time.
     */
    private HashMap<String, Integer> mNbOfRetry;

    /**
     * Holds a channel/start-time key from just before its task is submitted until its programmes
     * reach the main thread or its retries run out.
     */
    private Set<String> currentlyLoadedChannels = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Size of the fixed pool; loads beyond eight wait in the executor's queue until a thread is
     * free.
     */
    private static int NUMBER_OF_THREADS = 8;

    /**
     * Runs on the main thread for each message a LoadEpgRunnable sends. If the view has been
     * collected or released, the message is dropped and its key stays in currentlyLoadedChannels.
     * Returning true marks every message as handled.
     */
    private Handler.Callback mHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {

            if (mEpgView != null) {
                final EpgView epgView = mEpgView.get();

                if (epgView != null && msg.obj instanceof ProgramsTask) {

                    ProgramsTask programsTask = (ProgramsTask) msg.obj;

                    // Programmes are merged by zap and start time, and the view then receives the
                    // whole EPG, not just this batch.
                    EpgManager.getInstance().addPrograms(programsTask.getChannel().getZap(), programsTask.getStartTimeMillis(), programsTask.getPrograms());
                    epgView.setEpg(EpgManager.getInstance().getEpg());

                    // The key is cleared only after the merge, so a later loadEpgForDate for the
                    // same channel and time can start a fresh fetch.
                    markChannelLoadingDone(getChannelTimeKey(programsTask.getChannel(), programsTask.getStartTimeMillis()));

                    Logger.debug("Channels: done loading: " + programsTask.getChannel().getId() +
                            ", " + programsTask.getChannel().getName() + ", date: " + new DateTime(programsTask.getStartTimeMillis()).toString());
                    epgView.recalculateAndRedraw(true);
                }
            }

            return true;
        }
    };

    public EpgQueueManager(EpgView epgView) {

        mEpgView = new WeakReference<>(epgView);
        init();
    }

    private void init() {

        mMainLooperHandler = new Handler(Looper.getMainLooper(), mHandlerCallback);
        mHandler = new Handler();
        // newFixedThreadPool returns a ThreadPoolExecutor, so the cast holds;
        // cancelAllTasksAndDestroyThreadPool relies on its getQueue.
        mThreadPoolExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(NUMBER_OF_THREADS);
        mNbOfRetry = new HashMap<>();
    }

    public void loadEpgForDate(Channel channel, long startTimeInMillis) {
        loadEpgForDate(channel, startTimeInMillis, false);
    }

    private class LoadEpgRunnable implements Runnable {

        private GetProgramsRequest mRequest;
        private Channel mChannel;
        private long mStartTimeInMillis;
        private Thread mRunningThread;
        private String mKey;
        private List<Program> mPrograms;

        LoadEpgRunnable(GetProgramsRequest request, Channel channel, long startTimeInMillis) {
            mRequest = request;
            mChannel = channel;
            mStartTimeInMillis = startTimeInMillis;
            // This key indexes retry counts only, e.g. zap 101 and start 1000 give "101#1000";
            // currentlyLoadedChannels uses getChannelTimeKey instead.
            mKey = String.format("%s#%s", mChannel.getZap(), mStartTimeInMillis);
        }

        @Override
        public void run() {
            // Set only once a pool thread starts the task; a task still waiting in the queue has
            // no thread yet.
            mRunningThread = Thread.currentThread();
            try {
                // In home the series id is not consulted; out of home a non-empty series id
                // switches to the series listing call.
                if (BoxHelper.isInHome()) {
                    mPrograms = CoreManager.getInstance().getEpgApi().getPrograms(mRequest);
                } else if (!TextUtils.isEmpty(mRequest.getSeriesId())) {
                    mPrograms = CoreManager.getInstance().getEpgApi().getSeriesPrograms(mRequest);
                } else {
                    mPrograms = CoreManager.getInstance().getEpgApi().getPrograms(mRequest);
                }

                // A null or empty list counts as a failure and goes to retry, just as an exception
                // does.
                if (mPrograms != null && !mPrograms.isEmpty()) {
                    Message message = new Message();
                    message.obj = new ProgramsTask(mPrograms, mChannel, mStartTimeInMillis);
                    // Null after cancelAllTasksAndDestroyThreadPool, in which case the result is
                    // dropped.
                    if (mMainLooperHandler != null) {
                        mMainLooperHandler.sendMessage(message);
                    }
                } else {
                    retry();
                }
            } catch (Exception e) {
                Logger.error(e);

                // if any exception/error occurred, try again
                retry();
            }
        }

        private void retry() {
            // handler already released, nothing to retry
            final Handler handler = mHandler;
            // Copying the field first keeps a concurrent cancel from nulling it between this check
            // and postDelayed.
            if (handler == null) return;

            int nb = 0;
            // Example: the first failure reads 0, stores 1 and posts a retry; the failure that
            // reads 5 posts nothing and releases the key. The count is not reset on success, so
            // the limit covers every load of that key for this manager's life.
            synchronized (mNbOfRetry) {
                if (mNbOfRetry.containsKey(mKey)) {
                    nb = mNbOfRetry.get(mKey);
                }
                if (nb < MAX_NB_OF_RETRY) {
                    mNbOfRetry.put(mKey, nb + 1);
                }
            }
            if (nb < MAX_NB_OF_RETRY) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Rechecked because the manager may be cancelled during the ten-second
                        // wait.
                        if (mHandler == null) return;
                        // force is true because the key is still in currentlyLoadedChannels, which
                        // would otherwise make the retry look like a duplicate request.
                        loadEpgForDate(mChannel, mStartTimeInMillis, true);
                    }
                }, RETRY_DELAY);
            } else {
                // Retries are exhausted, so the key is released and a later call may start over.
                markChannelLoadingDone(getChannelTimeKey(mChannel, mStartTimeInMillis));
            }
        }

        public Thread getRunningThread() {
            return mRunningThread;
        }
    }

    /**
     * Carries one fetch result from a pool thread to the main-thread callback as a Message's obj.
     */
    private class ProgramsTask {

        private List<Program> mPrograms;
        private Channel mChannel;
        private long mStartTimeMillis;

        ProgramsTask(List<Program> programs, Channel channel, long startTimeMillis) {

            mPrograms = programs;
            mChannel = channel;
            mStartTimeMillis = startTimeMillis;
        }

        public List<Program> getPrograms() {
            return mPrograms;
        }

        public Channel getChannel() {
            return mChannel;
        }

        public long getStartTimeMillis() {
            return mStartTimeMillis;
        }
    }

    private void loadEpgForDate(Channel channel, long startTimeInMillis, boolean force) {

        String channelTimeKey = getChannelTimeKey(channel, startTimeInMillis);
        // Unless force is set, a key already in currentlyLoadedChannels makes the call do nothing
        // but log.
        if (!force && isChannelBeingLoaded(channelTimeKey)) {
            Logger.debug("Channel: already in queue: " + channel.getId() +
                    ", " + channel.getName() + ", date: " + new DateTime(startTimeInMillis).toString());

        } else {
            // Marked before submission, so a second call arriving while this fetch runs is turned
            // away by the check above.
            markChannelLoadingStart(channelTimeKey);

            Logger.debug("Channels, starting to load: " + channel.getId() +
                    ", " + channel.getName() + ", date: " + new DateTime(startTimeInMillis).toString());

            GetProgramsRequest request = null;
            // In home the request spans startTimeInMillis to one day later; out of home it spans
            // the current time to one day after startTimeInMillis and names the channel by its DVB
            // URL. If neither state holds, request stays null and is passed on as is.
            if (BoxHelper.isInHome()) {
                request = new GetProgramsRequest()
                        .setChannelZap(channel.getZap())
                        .setChannelId(channel.getId())
                        .setStartTime(new Date(startTimeInMillis))
                        .setEndTime(new Date(startTimeInMillis + ONE_DAY_IN_MILLIS));
            } else if (BoxHelper.isOutOfHome()) {
                request = new GetProgramsRequest()
                        .setChannelsIds(Collections.singletonList(channel.getDvbUrl()))
                        .setStartTime(new Date())
                        .setEndTime(new Date(startTimeInMillis + ONE_DAY_IN_MILLIS))
                        .setEETVTemplate();
            }
            LoadEpgRunnable loadEpgRunnable = new LoadEpgRunnable(request, channel, startTimeInMillis);
            mThreadPoolExecutor.execute(loadEpgRunnable);
        }
    }

    /**
     * Afterwards the pool, handlers and view reference are null, so loadEpgForDate must not be
     * called again. Handlers are emptied before being nulled so pending results and scheduled
     * retries never run, and shutdown lets running tasks finish; their null checks on the handlers
     * make them drop their output.
     */
    public void cancelAllTasksAndDestroyThreadPool() {
        BlockingQueue<Runnable> queue = mThreadPoolExecutor.getQueue();
        if (queue != null && !queue.isEmpty()) {
            LoadEpgRunnable[] loadEpgRunnables = new LoadEpgRunnable[queue.size()];
            queue.toArray(loadEpgRunnables);
            for (LoadEpgRunnable task : loadEpgRunnables) {
                if (task != null && task.getRunningThread() != null) {
                    task.getRunningThread().interrupt();
                }
            }
        }
        mMainLooperHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        mMainLooperHandler = null;
        mHandler = null;
        mEpgView.clear();
        mEpgView = null;
        mThreadPoolExecutor.shutdown();
        mThreadPoolExecutor = null;
    }

    /**
     * Example: composite id "abc" and time 1000 give "abc-1000"; this is the form stored in
     * currentlyLoadedChannels.
     */
    public String getChannelTimeKey(Channel channel, long time) {
        return channel.getCompositeId() + "-" + time;
    }

    private synchronized boolean isChannelBeingLoaded(String channelTimeKey) {
        return this.currentlyLoadedChannels.contains(channelTimeKey);
    }

    private synchronized void markChannelLoadingStart(String channelTimeKey) {
        this.currentlyLoadedChannels.add(channelTimeKey);
    }

    private synchronized void markChannelLoadingDone(String channelTimeKey) {
        this.currentlyLoadedChannels.remove(channelTimeKey);
    }
}
