/*
 * Loader that fetches the EPG date range from CoreManager's EPG API. A thrown exception yields
 * null data and is kept for checkResponse.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.model.DateRange;

public class DateRangeLoader extends BaseLoader<DateRange>  {

    public DateRangeLoader(Context context) {
        super(context);
    }

    @Override
    protected DateRange doLoadInBackground() throws Exception {
        return CoreManager.getInstance().getEpgApi().getDateRange();
    }
}
