/*
 * Auto-refreshing EPG loader that picks between the plain programs query and the series query. The
 * choice depends on home state and on whether the request carries a series id.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;
import android.text.TextUtils;

import com.sollevia.netgem.eetv.core.helper.BoxHelper;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.network.request.GetProgramsRequest;

import java.util.List;

public class GetProgramsLoader extends AutoRefreshLoader<List<Program>> {

    private GetProgramsRequest mRequest;

    public GetProgramsLoader(final Context context, final GetProgramsRequest request) {
        this(context, request, 0);
    }

    public GetProgramsLoader(final Context context, final GetProgramsRequest request, final long refreshDelay) {

        super(context, refreshDelay);

        mRequest = request;
    }

    @Override
    protected List<Program> doLoadInBackground() throws Exception {

        List<Program> programs = null;

        // In home the series id is ignored and getPrograms is always used; out of home a non-empty
        // series id selects getSeriesPrograms. Example: away with a series id set uses the series
        // call, while an empty or null id falls back to getPrograms.
        if (BoxHelper.isInHome()) {
            programs = CoreManager.getInstance().getEpgApi().getPrograms(mRequest);
        } else {
            if (!TextUtils.isEmpty(mRequest.getSeriesId())) {
                programs = CoreManager.getInstance().getEpgApi().getSeriesPrograms(mRequest);
            } else {
                programs = CoreManager.getInstance().getEpgApi().getPrograms(mRequest);
            }
        }

        return programs;
    }
}
