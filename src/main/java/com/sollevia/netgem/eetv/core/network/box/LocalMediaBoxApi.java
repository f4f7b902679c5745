/*
 * Asks the box to play an external URL through LocalMediaBoxService. The app request is turned
 * into a query map by SetExternalUrlBoxRequest.create.
 */
package com.sollevia.netgem.eetv.core.network.box;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.network.BaseApi;
import com.sollevia.netgem.eetv.core.network.LocalMediaApi;
import com.sollevia.netgem.eetv.core.network.box.request.SetExternalUrlBoxRequest;
import com.sollevia.netgem.eetv.core.network.request.SetExternalUrlRequest;

import retrofit2.Call;
import retrofit2.Response;

public class LocalMediaBoxApi extends BaseApi implements LocalMediaApi {

    @Override
    public boolean setExternalUrl(SetExternalUrlRequest request) throws NetgemException {
        try {
            LocalMediaBoxService localMediaBoxService = BoxRetrofitManager.getInstance().getLocalMediaBoxService();
            Call<Void> responseCall = localMediaBoxService.setExternalUrl(SetExternalUrlBoxRequest.create(request));
            Response<Void> response = responseCall.execute();
            // A null or non-success response throws inside the try and is then passed through
            // convertToNetgemException. The method therefore returns true or throws, and never
            // returns false.
            if (response == null || !response.isSuccessful()) {
                throw new NetgemException();
            } else {
                return true;
            }
        } catch (Exception e) {
            throw convertToNetgemException(e);
        }
    }
}
