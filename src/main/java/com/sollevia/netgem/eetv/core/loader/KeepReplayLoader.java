/*
 * Asks the recordings API to keep the replay described by the stored request and, only when that
 * call reports success, triggers a recordings update through the update manager; the loader's
 * result is the API's success flag.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.manager.UpdateManager;
import com.sollevia.netgem.eetv.core.network.request.KeepReplayRequest;

public class KeepReplayLoader extends BaseLoader<Boolean> {

    KeepReplayRequest mRequest;

    public KeepReplayLoader(Context context, KeepReplayRequest request) {
        super(context);
        mRequest = request;
    }

    @Override
    protected Boolean doLoadInBackground() throws Exception {

        Boolean isSuccess = CoreManager.getInstance().getRecordingsApi().keepReplay(mRequest);

        if (isSuccess){
            UpdateManager.getInstance().updateRecordings(false);
        }

        return isSuccess;
    }

}
