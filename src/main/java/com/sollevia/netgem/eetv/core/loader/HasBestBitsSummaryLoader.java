/*
 * Asks the recordings API whether a best-bits summary exists for the request and returns the
 * SummaryInfo it gives, without storing it anywhere.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.model.SummaryInfo;
import com.sollevia.netgem.eetv.core.network.request.GetSummaryInfoRequest;

public class HasBestBitsSummaryLoader extends BaseLoader<SummaryInfo> {

    GetSummaryInfoRequest mRequest;

    public HasBestBitsSummaryLoader(Context context, GetSummaryInfoRequest request) {
        super(context);

        mRequest=request;
    }

    @Override
    protected SummaryInfo doLoadInBackground() throws Exception {
        return CoreManager.getInstance().getRecordingsApi().hasBestBitsSummary(mRequest);
    }
}
