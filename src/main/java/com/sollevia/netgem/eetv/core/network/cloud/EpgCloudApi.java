/*
 * Reads programme guide data from the cloud EPG service. getPrograms and getSeriesPrograms share
 * one flow: convert the generic request with GetProgramsCloudRequest.create, post it synchronously
 * to the get or series endpoint, reject non-success statuses, and map each ProgramCloudResponse to
 * a Program in response order. getDateRange fetches a single DateRangeResponse and converts it.
 * Every exception in these three methods, including the NetgemException they throw themselves,
 * passes through BaseApi's convertToNetgemException.
 */
package com.sollevia.netgem.eetv.core.network.cloud;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.model.Channel;
import com.sollevia.netgem.eetv.core.model.DateRange;
import com.sollevia.netgem.eetv.core.model.LiveProgram;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.ProgramWrapper;
import com.sollevia.netgem.eetv.core.network.BaseApi;
import com.sollevia.netgem.eetv.core.network.EpgApi;
import com.sollevia.netgem.eetv.core.network.cloud.request.GetProgramsCloudRequest;
import com.sollevia.netgem.eetv.core.network.cloud.response.DateRangeResponse;
import com.sollevia.netgem.eetv.core.network.cloud.response.ProgramCloudResponse;
import com.sollevia.netgem.eetv.core.network.request.FindProgramsRequest;
import com.sollevia.netgem.eetv.core.network.request.GetLiveProgramsRequest;
import com.sollevia.netgem.eetv.core.network.request.GetProgramsRequest;
import com.sollevia.netgem.eetv.core.network.request.SetFavoriteProgramsRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Response;

public class EpgCloudApi extends BaseApi implements EpgApi {
    @Override
    public List<LiveProgram> getLivePrograms(final GetLiveProgramsRequest getLiveProgramsRequest) throws NetgemException {
        return null;
    }

    @Override
    public List<Program> getPrograms(GetProgramsRequest getProgramsRequest) throws NetgemException {
        try {
            // getEpgService builds a new Retrofit from the active box's EPG host on every call, so
            // a box switch between calls is picked up here.
            Call<List<ProgramCloudResponse>> call = CloudRetrofitManager.getInstance()
                    .getEpgService()
                    .getPrograms(GetProgramsCloudRequest.create(getProgramsRequest));

            Response<List<ProgramCloudResponse>> response = call.execute();

            if (!response.isSuccessful()) {
                // This is thrown inside the try, so the catch below also hands it to
                // convertToNetgemException.
                throw new NetgemException();
            }

            List<ProgramCloudResponse> programCloudResponses = response.body();
            // Sized to the response count; the result has one Program per element, in the server's
            // order.
            List<Program> programs = new ArrayList<>(programCloudResponses.size());

            for (ProgramCloudResponse programCloudResponse : programCloudResponses) {
                programs.add(programCloudResponse.toProgram());
            }
            return programs;
        } catch (Exception e) {
            throw convertToNetgemException(e);
        }
    }

    /**
     * Same flow as getPrograms, but posts to the series endpoint instead of get.
     */
    @Override
    public List<Program> getSeriesPrograms(GetProgramsRequest getProgramsRequest) throws NetgemException {
        try {
            Call<List<ProgramCloudResponse>> call = CloudRetrofitManager.getInstance()
                    .getEpgService()
                    .getSeriesPrograms(GetProgramsCloudRequest.create(getProgramsRequest));

            Response<List<ProgramCloudResponse>> response = call.execute();

            if (!response.isSuccessful()) {
                throw new NetgemException();
            }

            List<ProgramCloudResponse> programCloudResponses = response.body();
            List<Program> programs = new ArrayList<>(programCloudResponses.size());

            for (ProgramCloudResponse programCloudResponse : programCloudResponses) {
                programs.add(programCloudResponse.toProgram());
            }
            return programs;
        } catch (Exception e) {
            throw convertToNetgemException(e);
        }
    }

    @Override
    public TreeMap<Channel, List<Program>> getProgramsSortedByChannels(GetProgramsRequest getProgramsRequest) throws NetgemException {
        return new TreeMap<>();
    }

    @Override
    public DateRange getDateRange() throws NetgemException {
        // Unlike the program lookups, the status is not checked; any error from the call or from
        // toDateRange ends in the catch and is converted.
        try {
            Call<DateRangeResponse> call = CloudRetrofitManager.getInstance()
                    .getEpgService()
                    .getDateRange();

            Response<DateRangeResponse> response = call.execute();

            DateRangeResponse dateRangeResponse = response.body();
            return dateRangeResponse.toDateRange();
        } catch (Exception e) {
            throw convertToNetgemException(e);
        }
    }

    @Override
    public List<Program> getFoundPrograms(FindProgramsRequest findProgramsRequest, boolean withRetryEpisodeNum)
            throws NetgemException {
        return null;
    }

    @Override
    public List<ProgramWrapper> getFoundProgramWrappers(FindProgramsRequest findProgramsRequest) throws NetgemException {
        return null;
    }

    @Override
    public boolean setFavoritePrograms(final SetFavoriteProgramsRequest setFavoriteProgramsRequest)
            throws NetgemException {
        return false;
    }
}
