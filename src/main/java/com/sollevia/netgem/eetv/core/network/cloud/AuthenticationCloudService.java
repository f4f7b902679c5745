/*
 * Retrofit service declaring two cloud authentication calls, each a POST whose request object is
 * serialized as the body; the paths are relative and resolve against the base URL of the Retrofit
 * instance that builds the service.
 */
package com.sollevia.netgem.eetv.core.network.cloud;

import com.sollevia.netgem.eetv.core.network.cloud.request.AuthenticateCloudRequest;
import com.sollevia.netgem.eetv.core.network.cloud.request.ChallengeCloudRequest;
import com.sollevia.netgem.eetv.core.network.cloud.response.AuthenticateResponse;
import com.sollevia.netgem.eetv.core.network.cloud.response.ChallengeResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AuthenticationCloudService {

	@POST("authenticate")
	Call<AuthenticateResponse> authenticate(@Body AuthenticateCloudRequest request);

	@POST("challenge")
	Call<ChallengeResponse> challenge(@Body ChallengeCloudRequest request);
}
