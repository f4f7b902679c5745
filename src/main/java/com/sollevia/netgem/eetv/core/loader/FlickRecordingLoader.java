/*
 * Sends a flick-recording request through the live API, not the recordings API, and returns the
 * boolean it reports; no cached state is updated.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.network.request.FlickRecordingRequest;

public class FlickRecordingLoader extends BaseLoader<Boolean> {

    FlickRecordingRequest mRequest;

    public FlickRecordingLoader(Context context, FlickRecordingRequest recordingRequest) {
        super(context);

        mRequest=recordingRequest;
    }

    @Override
    protected Boolean doLoadInBackground() throws Exception {
        return CoreManager.getInstance().getLiveApi().flickRecording(mRequest);
    }
}
