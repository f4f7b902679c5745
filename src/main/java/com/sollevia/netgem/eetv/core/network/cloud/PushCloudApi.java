/*
 * Sends this device's push token to the cloud for the active box. When no box is active, the
 * method returns without any network call. Otherwise the token is wrapped in
 * UpdatePushTokenRequest and POSTed synchronously to the push service obtained for the active
 * box's getCrm() host. Failures are passed through convertToNetgemException.
 */
package com.sollevia.netgem.eetv.core.network.cloud;

import android.content.Context;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.network.BaseApi;
import com.sollevia.netgem.eetv.core.network.box.request.UpdatePushTokenRequest;
import com.sollevia.netgem.eetv.core.network.task.PushApi;

import retrofit2.Call;
import retrofit2.Response;

public class PushCloudApi extends BaseApi implements PushApi {

    @Override
    public void updatePushToken(Context context, String token) throws NetgemException {
        try {
            // Without an active box there is no host to send to, so the token is dropped.
            if (BoxManager.getInstance().getActiveBox() != null) {
                UpdatePushTokenRequest updatePushTokenRequest = UpdatePushTokenRequest.create(token);
                // The service is looked up per host, so the request goes to whatever getCrm()
                // returns for the active box at this moment.
                Call<Void> call = CloudRetrofitManager.getInstance().getPushService(BoxManager.getInstance()
                        .getActiveBox().getHosts().getCrm()).updatePushToken(updatePushTokenRequest);
                Response<Void> result = call.execute();
                result.isSuccessful();
            }
        } catch (Exception e) {
            throw convertToNetgemException(e);
        }
    }

}
