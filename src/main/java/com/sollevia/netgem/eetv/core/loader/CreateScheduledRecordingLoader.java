/*
 * Loader that creates a scheduled recording through the timers API, branching on BoxHelper's mode.
 * In home it passes the BoxOperation and may reload all timers into TimersManager.INSTANCE. Out of
 * home it passes a null operation and reloads nothing. In neither mode it returns null without
 * calling the API.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.helper.BoxHelper;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.manager.TimersManager;
import com.sollevia.netgem.eetv.core.model.BoxOperation;
import com.sollevia.netgem.eetv.core.model.MasterCreateRecordingCommand;
import com.sollevia.netgem.eetv.core.model.Timer;
import com.sollevia.netgem.eetv.core.network.request.CreateScheduledRecordingRequest;
import com.sollevia.netgem.eetv.core.network.request.GetTimersRequest;

import java.util.List;

public class CreateScheduledRecordingLoader extends BaseLoader<MasterCreateRecordingCommand> {

    private CreateScheduledRecordingRequest mRequest;
    private boolean mUpdateList;
    private BoxOperation mOperation;

    public CreateScheduledRecordingLoader(Context context, CreateScheduledRecordingRequest request, BoxOperation boxOperation) {
        // Defaults updateList to false.
        this(context, request, false, boxOperation);
    }

    /**
     * This constructor leaves mOperation null, so the in-home call receives a null operation.
     */
    public CreateScheduledRecordingLoader(Context context, CreateScheduledRecordingRequest request, boolean updateList) {
        super(context);
        mRequest = request;
        mUpdateList = updateList;
    }

    public CreateScheduledRecordingLoader(Context context, CreateScheduledRecordingRequest request, boolean updateList, BoxOperation boxOperation) {
        super(context);
        mRequest = request;
        mUpdateList = updateList;
        mOperation = boxOperation;
    }

    @Override
    protected MasterCreateRecordingCommand doLoadInBackground() throws Exception {
        MasterCreateRecordingCommand  result = null;
        if (BoxHelper.isInHome()) {
            result = CoreManager.getInstance().getTimersApi().createScheduledRecording(mRequest, mOperation);

            // Reloads when the response is null, or when it has no conflict data and updateList is
            // set; a response with conflicts leaves the cached timers as they were.
            if (result == null || (result.getConflictRecordingsData() == null && mUpdateList)) {
                try {
                    final List<Timer> timers = CoreManager.getInstance().getTimersApi().getTimers(new GetTimersRequest());
                    TimersManager.INSTANCE.setTimers(timers);
                } catch (Exception e) {
                    // A reload failure is only logged, so the create result is still returned.
                    e.printStackTrace();
                }
            }
        } else if (BoxHelper.isOutOfHome()) {
            result = CoreManager.getInstance().getTimersApi().createScheduledRecording(mRequest, null);
        }

        return result;
    }
}
