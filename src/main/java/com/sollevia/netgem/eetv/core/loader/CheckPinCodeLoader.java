/*
 * Loader that sends the given PIN wrapper request to the misc-info API's PIN check and delivers
 * the SuccessCheck. A failure shows up as null data with the exception kept for checkResponse.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.model.SuccessCheck;
import com.sollevia.netgem.eetv.core.network.box.request.PinWrapperRequest;

public class CheckPinCodeLoader extends BaseLoader<SuccessCheck> {

    private PinWrapperRequest mRequest;

    public CheckPinCodeLoader(Context context, PinWrapperRequest request) {
        super(context);
        mRequest = request;
    }

    @Override
    protected SuccessCheck doLoadInBackground() throws Exception {
        return CoreManager.getInstance().getMiscInfoApi().checkPinCode(mRequest);
    }
}
