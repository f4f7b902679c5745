/*
 * Sends a list of batch delete requests to the recordings API in one call and returns the
 * per-batch statuses unchanged.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.model.RecordingBatchDeletedStatus;
import com.sollevia.netgem.eetv.core.network.request.DeleteRecordingsRequest;

import java.util.List;

public class DeleteRecordingsLoader extends BaseLoader<List<RecordingBatchDeletedStatus>> {


    private List<DeleteRecordingsRequest> mDeleteRecordingsRequests;

    public DeleteRecordingsLoader(Context context, List<DeleteRecordingsRequest> requests) {
        super(context);
        mDeleteRecordingsRequests = requests;
    }

    @Override
    protected List<RecordingBatchDeletedStatus> doLoadInBackground() throws Exception {
        // Unlike the single-recording delete, nothing here refreshes the recording list, so any
        // refresh is left to the caller.
        return CoreManager.getInstance().getRecordingsApi().deleteRecordings(mDeleteRecordingsRequests);
    }
}
