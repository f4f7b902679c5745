/*
 * Fetches the platform command list from the cloud command service. The generic GetCommandsRequest
 * is converted to the cloud request and posted synchronously, and each returned element is mapped
 * to a PlatformCommand. A null body, which Retrofit also gives for an error status, or an empty
 * list yields null rather than an empty list, so callers must check for null.
 */
package com.sollevia.netgem.eetv.core.network.cloud;

import com.google.gson.JsonSyntaxException;
import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.model.PlatformCommand;
import com.sollevia.netgem.eetv.core.network.BaseApi;
import com.sollevia.netgem.eetv.core.network.CommandApi;
import com.sollevia.netgem.eetv.core.network.cloud.request.GetCommandsCloudRequest;
import com.sollevia.netgem.eetv.core.network.cloud.response.PlatformCommandCloudResponse;
import com.sollevia.netgem.eetv.core.network.request.GetCommandsRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CommandCloudApi extends BaseApi implements CommandApi {
    @Override
    public List<PlatformCommand> getCommands(final GetCommandsRequest getCommandsRequest)
            throws NetgemException {
        try {

            Call<List<PlatformCommandCloudResponse>> call = CloudRetrofitManager.getInstance()
                    .getCommandService().getCommands(GetCommandsCloudRequest.create(getCommandsRequest));

            List<PlatformCommand> platformCommandList = null;
            Response<List<PlatformCommandCloudResponse>> listResponse = call.execute();
            if (listResponse != null) {
                List<PlatformCommandCloudResponse> platformCommandCloudList = listResponse.body();
                if (platformCommandCloudList != null && !platformCommandCloudList.isEmpty()) {
                    // Sized to the response count; the commands keep the server's order.
                    platformCommandList = new ArrayList<>(platformCommandCloudList.size());
                    for (PlatformCommandCloudResponse platformCommandCloud : platformCommandCloudList) {
                        platformCommandList.add(platformCommandCloud.toPlatformCommand());
                    }
                }
            }
            return platformCommandList;
        } catch (IOException | JsonSyntaxException e) {
            throw convertToNetgemException(e);
        }
    }
}
