/*
 * Reads PVR status information and checks a pin code on the box through MiscInfoBoxService. Both
 * calls run synchronously and map the box reply into app models.
 */
package com.sollevia.netgem.eetv.core.network.box;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.model.MiscInfoPackage;
import com.sollevia.netgem.eetv.core.model.SuccessCheck;
import com.sollevia.netgem.eetv.core.network.BaseApi;
import com.sollevia.netgem.eetv.core.network.MiscInfoApi;
import com.sollevia.netgem.eetv.core.network.box.request.CheckPinCodeBoxRequest;
import com.sollevia.netgem.eetv.core.network.box.request.PinWrapperRequest;
import com.sollevia.netgem.eetv.core.network.box.response.MiscInfoPackageBoxResponse;
import com.sollevia.netgem.eetv.core.network.box.response.SuccessCheckBoxResponse;

import java.io.IOException;

import retrofit2.Call;

public class MiscInfoBoxApi extends BaseApi implements MiscInfoApi {
    @Override
    public MiscInfoPackage getMiscInformations() throws NetgemException {
        try {
            MiscInfoBoxService miscInfoBoxService = BoxRetrofitManager.getInstance().getMiscInfoBoxService();
            Call<MiscInfoPackageBoxResponse> responseCall = miscInfoBoxService.getMiscInformations();
            retrofit2.Response<MiscInfoPackageBoxResponse> response = responseCall.execute();
            // The body is read before the status check, but it is used only when the status is a
            // success. Any other status returns null.
            MiscInfoPackageBoxResponse body = response.body();
            return response.isSuccessful() ? body.toMiscInfoPackage() : null;
        } catch (Exception e) {
            throw convertToNetgemException(e);
        }
    }

    /**
     * Only IOException is converted to NetgemException. Any other exception reaches the caller as
     * it was thrown.
     */
    @Override
    public SuccessCheck checkPinCode(PinWrapperRequest request) throws NetgemException {
        try {
            MiscInfoBoxService miscInfoBoxService = BoxRetrofitManager.getInstance().getMiscInfoBoxService();
            Call<SuccessCheckBoxResponse> responseCall = miscInfoBoxService.checkPinCode(CheckPinCodeBoxRequest.create(request));
            retrofit2.Response<SuccessCheckBoxResponse> response = responseCall.execute();
            // The body is converted whatever the HTTP status was.
            return response.body().toSuccessCheck();
        } catch (IOException e) {
            throw convertToNetgemException(e);
        }
    }
}
