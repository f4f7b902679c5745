/*
 * Implements the remote-control API against the box: key presses, keyboard input, repeated keys
 * and volume. Each method builds query parameters from the generic request through a matching box
 * request class. It then runs the RemoteBoxService call synchronously on the calling thread and
 * either reports whether the status was successful or converts the body into a model object. Only
 * IOException is caught and passed to convertToNetgemException, so runtime exceptions leave the
 * method as they are.
 */
package com.sollevia.netgem.eetv.core.network.box;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.model.KeyId;
import com.sollevia.netgem.eetv.core.model.Volume;
import com.sollevia.netgem.eetv.core.network.BaseApi;
import com.sollevia.netgem.eetv.core.network.RemoteApi;
import com.sollevia.netgem.eetv.core.network.box.request.KeyIdBoxRequest;
import com.sollevia.netgem.eetv.core.network.box.request.SendKeyBoxRequest;
import com.sollevia.netgem.eetv.core.network.box.request.SendKeyboardBoxRequest;
import com.sollevia.netgem.eetv.core.network.box.request.SetVolumeBoxRequest;
import com.sollevia.netgem.eetv.core.network.box.response.KeyIdBoxResponse;
import com.sollevia.netgem.eetv.core.network.box.response.VolumeBoxResponse;
import com.sollevia.netgem.eetv.core.network.request.KeyIdRequest;
import com.sollevia.netgem.eetv.core.network.request.SendKeyRequest;
import com.sollevia.netgem.eetv.core.network.request.SendKeyboardRequest;
import com.sollevia.netgem.eetv.core.network.request.SetVolumeRequest;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class RemoteBoxApi extends BaseApi implements RemoteApi {


    @Override
    public boolean sendKey(SendKeyRequest request) throws NetgemException {
        try {
            Call<Void> call = BoxRetrofitManager.getInstance().getRemoteBoxService().sendKey(SendKeyBoxRequest.create(request));
            Response<Void> response = call.execute();

            return response.isSuccessful();
        } catch (IOException e) {
            throw convertToNetgemException(e);
        }
    }

    @Override
    public boolean sendKeyboardKey(SendKeyboardRequest request) throws NetgemException {
        try {
            Call<Void> call = BoxRetrofitManager.getInstance().getRemoteBoxService().sendKeyboardKey(SendKeyboardBoxRequest.create(request));
            Response<Void> response = call.execute();

            return response.isSuccessful();
        } catch (IOException e) {
            throw convertToNetgemException(e);
        }
    }

    @Override
    public KeyId startRepeatKey(SendKeyRequest request) throws NetgemException {
        try {
            Call<KeyIdBoxResponse> call = BoxRetrofitManager.getInstance().getRemoteBoxService().startRepeatKey(SendKeyBoxRequest.create(request));
            Response<KeyIdBoxResponse> response = call.execute();

            return response.body().toKeyId();
        } catch (IOException e) {
            throw convertToNetgemException(e);
        }
    }

    @Override
    public boolean stopRepeatKey(KeyIdRequest request) throws NetgemException {
        try {
            Call<Void> call = BoxRetrofitManager.getInstance().getRemoteBoxService().stopRepeatKey(KeyIdBoxRequest.create(request));
            Response<Void> response = call.execute();

            return response.isSuccessful();
        } catch (IOException e) {
            throw convertToNetgemException(e);
        }
    }

    @Override
    public boolean keepAliveRepeatKey(KeyIdRequest request) throws NetgemException {
        try {
            Call<Void> call = BoxRetrofitManager.getInstance().getRemoteBoxService().keepAliveRepeatKey(KeyIdBoxRequest.create(request));
            Response<Void> response = call.execute();

            return response.isSuccessful();
        } catch (IOException e) {
            throw convertToNetgemException(e);
        }
    }

    @Override
    public Volume getVolume() throws NetgemException {
        try {
            Call<VolumeBoxResponse> call = BoxRetrofitManager.getInstance().getRemoteBoxService().getVolume();
            Response<VolumeBoxResponse> response = call.execute();

            return response.body().toVolume();
        } catch (IOException e) {
            throw convertToNetgemException(e);
        }
    }

    @Override
    public boolean setVolume(SetVolumeRequest request) throws NetgemException {
        try {
            Call<Void> call = BoxRetrofitManager.getInstance().getRemoteBoxService().setVolume(SetVolumeBoxRequest.create(request));
            Response<Void> response = call.execute();

            return response.isSuccessful();
        } catch (IOException e) {
            throw convertToNetgemException(e);
        }
    }

}
