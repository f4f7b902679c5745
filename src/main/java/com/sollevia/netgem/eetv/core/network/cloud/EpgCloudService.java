/*
 * Retrofit endpoints on the EPG host set by getEpgService: get and series POST a
 * GetProgramsCloudRequest body written by its registered adapter and return program lists, while
 * getdaterange is a GET with no body that returns the guide's date range.
 */
package com.sollevia.netgem.eetv.core.network.cloud;

import com.sollevia.netgem.eetv.core.network.cloud.request.GetProgramsCloudRequest;
import com.sollevia.netgem.eetv.core.network.cloud.response.DateRangeResponse;
import com.sollevia.netgem.eetv.core.network.cloud.response.ProgramCloudResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface EpgCloudService {
    @POST("get")
    Call<List<ProgramCloudResponse>> getPrograms(@Body GetProgramsCloudRequest request);

    @POST("series")
    Call<List<ProgramCloudResponse>> getSeriesPrograms(@Body GetProgramsCloudRequest request);

    @GET("getdaterange")
    Call<DateRangeResponse> getDateRange();
}
