/*
 * Fetches the devices paired with the box and unregisters the current device from it, using the
 * pairing-list service held by CloudRetrofitManager. Each method builds a Retrofit call and runs
 * it with execute(), which blocks the calling thread until the reply arrives. Any exception is
 * passed through convertToNetgemException before it reaches the caller.
 */
package com.sollevia.netgem.eetv.core.network.cloud;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.network.BaseApi;
import com.sollevia.netgem.eetv.core.network.PairedDevicesApi;
import com.sollevia.netgem.eetv.core.network.cloud.response.DeviceListResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class PairingListCloudApi extends BaseApi implements PairedDevicesApi {

    public PairingListCloudApi() {
        super();
    }

    @Override
    public DeviceListResponse getPairedDevices() throws NetgemException {
        try {
            Call<DeviceListResponse> call = CloudRetrofitManager.getInstance().getPairingListService()
                    .getPairedDevices();
            // Retrofit leaves the body null for a non-2xx response, and no status check is made
            // here, so the caller can receive null.
            Response<DeviceListResponse> result = call.execute();

            return result.body();

        } catch (Exception e) {
            throw convertToNetgemException(e);
        }
    }

    @Override
    public void unregisterCurrentDeviceFromBox() throws NetgemException {
        try {
            Call<ResponseBody> call = CloudRetrofitManager.getInstance().getPairingListService()
                    .unregisterCurrentDeviceFromBox();
            Response<ResponseBody> result = call.execute();

            // A non-2xx status raises NetgemException. The catch below also receives it and passes
            // it through convertToNetgemException, like any other failure.
            if (!result.isSuccessful()) {
                throw new NetgemException();
            }
        } catch (Exception e) {
            throw convertToNetgemException(e);
        }
    }

}
