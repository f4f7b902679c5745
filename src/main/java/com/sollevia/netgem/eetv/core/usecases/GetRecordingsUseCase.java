/*
 * Builds a recordings request in ascending order with expired entries excluded, for the type given
 * at construction, and wraps the recordings API result in a Single; an API failure comes back as
 * an error Single, not a thrown exception.
 */
package com.sollevia.netgem.eetv.core.usecases;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.helper.RecordingHelper;
import com.sollevia.netgem.eetv.core.helper.RxSchedulerHelper;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.core.network.request.GetRecordingsRequest;

import io.reactivex.Single;

import java.util.List;

public class GetRecordingsUseCase implements SingleUseCase<List<Recording>> {

    private RecordingHelper.RequestType mRequestType;

    public GetRecordingsUseCase(RecordingHelper.RequestType requestType) {
        mRequestType = requestType;
    }

    @Override
    public Single<List<Recording>> execute() {
        GetRecordingsRequest request = new GetRecordingsRequest()
                .setAscending(true)
                .setNoExpired(true)
                .setType(mRequestType.toString().toLowerCase());

        Single<List<Recording>> single;
        try {
            // Single.just takes a ready value, so the API call runs inside execute() on the
            // caller's thread; the network scheduler only governs subscription and delivery of
            // that result.
            single = Single.just(CoreManager.getInstance().getRecordingsApi().getRecordings(request))
                    .subscribeOn(RxSchedulerHelper.getNetworkScheduler())
                    .observeOn(RxSchedulerHelper.getNetworkScheduler());
        } catch (NetgemException e) {
            single = Single.error(e);
        }
        return single;
    }
}
