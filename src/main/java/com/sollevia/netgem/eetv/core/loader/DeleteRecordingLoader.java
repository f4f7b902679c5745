/*
 * Deletes one recording through the recordings API in the loader's background step. When the
 * returned status reports success, it asks UpdateManager to refresh the recording list so the
 * removal shows up.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.helper.RecordingHelper;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.manager.UpdateManager;
import com.sollevia.netgem.eetv.core.model.RecordingDeletedStatus;
import com.sollevia.netgem.eetv.core.network.request.DeleteRecordingRequest;

public class DeleteRecordingLoader extends BaseLoader<RecordingDeletedStatus> {

    private DeleteRecordingRequest mRequest;

    public DeleteRecordingLoader(final Context context, final DeleteRecordingRequest request) {

        super(context);
        mRequest = request;
    }

    @Override
    protected RecordingDeletedStatus doLoadInBackground() throws Exception {
        RecordingDeletedStatus recordingDeletedStatus = CoreManager.getInstance().getRecordingsApi().deleteRecording(mRequest);

        // A null status or a failed one skips the refresh, but the status is still returned for
        // the caller to inspect, even when it is null.
        if (recordingDeletedStatus != null && recordingDeletedStatus.isSuccess()) {
            UpdateManager.getInstance().updateRecordings(true, RecordingHelper.RequestType.REGULAR);
        }

        return recordingDeletedStatus;
    }
}
