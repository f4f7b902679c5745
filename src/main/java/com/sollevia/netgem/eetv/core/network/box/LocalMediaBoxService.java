/*
 * The leading slash makes Retrofit resolve this path from the host root, so any path part of the
 * base URL is dropped.
 */
package com.sollevia.netgem.eetv.core.network.box;

import com.sollevia.netgem.eetv.core.exception.NetgemException;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface LocalMediaBoxService {

    @GET("/Live/CurrentContent/setExternalUrl")
    Call<Void> setExternalUrl(@QueryMap Map<String, Object> request) throws NetgemException;
}
