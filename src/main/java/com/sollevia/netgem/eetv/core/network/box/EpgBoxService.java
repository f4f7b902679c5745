/*
 * Declares the box's EPG endpoints: a per-channel program query, a batched collection query, a
 * search, and a favorites update. The collection query posts a JSON list of per-channel requests
 * and gets back a list of program lists. The search sends its criteria as query parameters. The
 * favorites update returns no body.
 */
package com.sollevia.netgem.eetv.core.network.box;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.network.box.request.GetProgramBoxRequest;
import com.sollevia.netgem.eetv.core.network.box.request.SetFavoriteProgramsBoxRequest;
import com.sollevia.netgem.eetv.core.network.box.response.ProgramBoxResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface EpgBoxService {

    /**
     * The channel id travels in the query string, while the remaining criteria are serialized into
     * the JSON body.
     */
    @POST("EPG/Programs/getProgram")
    Call<List<ProgramBoxResponse>> getPrograms(@Query("channelId") final String channelId, @Body final GetProgramBoxRequest request);

    @POST("EPG/Programs/getProgramCollection")
    Call<List<List<ProgramBoxResponse>>> getProgramsCollection(@Body final List<GetProgramBoxRequest> request);

    /**
     * The leading "/" makes Retrofit resolve this path against the host root, dropping any path
     * part of the box's base URL, unlike the relative paths beside it.
     */
    @GET("/EPG/Programs/find")
    Call<List<ProgramBoxResponse>> getFoundPrograms(@QueryMap Map<String,String> request) throws NetgemException;

    @POST("EPG/Programs/setFavorites")
    Call<Void> setFavoritePrograms(@Body final SetFavoriteProgramsBoxRequest request);

}
