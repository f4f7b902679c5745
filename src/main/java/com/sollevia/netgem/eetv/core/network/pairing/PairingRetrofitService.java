/*
 * Retrofit interface for the pairing endpoints. Every method takes its full URL through @Url, so
 * one service built on the box address also reaches the CRM and authdevice hosts named in the
 * preregister reply. Bodies and replies go through the Gson converter set up by
 * PairingRetrofitManager.
 */
package com.sollevia.netgem.eetv.core.network.pairing;

import com.sollevia.netgem.eetv.core.network.pairing.request.PairingAuthenticateRequest;
import com.sollevia.netgem.eetv.core.network.pairing.request.PairingTokenRequest;
import com.sollevia.netgem.eetv.core.network.pairing.request.PinRequest;
import com.sollevia.netgem.eetv.core.network.pairing.request.RegisterRequest;
import com.sollevia.netgem.eetv.core.network.pairing.response.ChannelResponse;
import com.sollevia.netgem.eetv.core.network.pairing.response.PairingAuthenticateResponse;
import com.sollevia.netgem.eetv.core.network.pairing.response.PairingResponse;
import com.sollevia.netgem.eetv.core.network.pairing.response.PairingTokenResponse;
import com.sollevia.netgem.eetv.core.network.pairing.response.RegisterResponse;
import com.sollevia.netgem.eetv.core.network.pairing.response.SecretResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface PairingRetrofitService {

    /**
     * Connection: close makes the connection end after the preregister reply instead of staying in
     * the pool.
     */
    @Headers("Connection: close")
    @POST
    Call<PairingResponse> pairDevice(@Url String url, @Body PinRequest request);

    @POST
    Call<PairingAuthenticateResponse> authenticate(@Url String url, @Body PairingAuthenticateRequest request);

    @POST
    Call<PairingTokenResponse> token(@Url String url, @Body PairingTokenRequest request);

    /**
     * This is a bodiless GET, and PairingBoxApi stores the reply's challenge as the box secret.
     */
    @GET
    Call<SecretResponse> retrieveSecret(@Url String url);

    @POST
    Call<RegisterResponse> register(@Url String url, @Body RegisterRequest request);

    @GET
    Call<ChannelResponse> getLiveChannels(@Url String getLiveChannelsURL);
}
