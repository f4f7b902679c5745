/*
 * Reads EPG data from the active box and turns the box's responses into app models: live programs
 * per channel, one channel's programs, programs grouped by channel, and search results. It also
 * sends favorite updates. Each method builds a box request from the app request, runs it
 * synchronously through BoxRetrofitManager's EpgBoxService and maps every ProgramBoxResponse with
 * toProgram. Failures are converted into NetgemException. The grouped query splits the collection
 * request into batches of SUB_LIST_COUNT. It fills channels with no answer from what
 * EpgCurrentProgramsManager already holds.
 */
package com.sollevia.netgem.eetv.core.network.box;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.log.CoreLogger;
import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.manager.EpgCurrentProgramsManager;
import com.sollevia.netgem.eetv.core.model.Channel;
import com.sollevia.netgem.eetv.core.model.DateRange;
import com.sollevia.netgem.eetv.core.model.LiveProgram;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.ProgramWrapper;
import com.sollevia.netgem.eetv.core.network.BaseApi;
import com.sollevia.netgem.eetv.core.network.EpgApi;
import com.sollevia.netgem.eetv.core.network.box.request.FindProgramsBoxRequest;
import com.sollevia.netgem.eetv.core.network.box.request.GetProgramBoxRequest;
import com.sollevia.netgem.eetv.core.network.box.request.GetProgramsCollectionBoxRequest;
import com.sollevia.netgem.eetv.core.network.box.request.SetFavoriteProgramsBoxRequest;
import com.sollevia.netgem.eetv.core.network.box.response.ProgramBoxResponse;
import com.sollevia.netgem.eetv.core.network.request.FindProgramsRequest;
import com.sollevia.netgem.eetv.core.network.request.GetLiveProgramsRequest;
import com.sollevia.netgem.eetv.core.network.request.GetProgramsRequest;
import com.sollevia.netgem.eetv.core.network.request.SetFavoriteProgramsRequest;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Response;

public class EpgBoxApi extends BaseApi implements EpgApi {
    private static final String TAG = "EpgBoxApi";
    /**
     * Largest number of per-channel requests sent in one getProgramCollection call by
     * getProgramsSortedByChannels.
     */
    private final static int SUB_LIST_COUNT = 40;

    @Override
    public List<LiveProgram> getLivePrograms(final GetLiveProgramsRequest request) throws NetgemException {
        try {
            final Call<List<List<ProgramBoxResponse>>> call = BoxRetrofitManager.getInstance().getEpgBoxService()
                    .getProgramsCollection(GetProgramsCollectionBoxRequest.create(request).getProgramsRequests());
            final Response<List<List<ProgramBoxResponse>>> response = call.execute();

            if (response.isSuccessful()) {
                // Capacity comes from the number of requested zaps. Only the first program of each
                // non-empty inner list is kept, and empty lists are skipped, so the result can be
                // shorter than the request.
                final List<LiveProgram> livePrograms = new ArrayList<>(request.getChannelsZaps().size());
                for (final List<ProgramBoxResponse> programBoxResponses : response.body()) {
                    if (!programBoxResponses.isEmpty()) {
                        final LiveProgram liveProgram = new LiveProgram(programBoxResponses.get(0).toProgram());
                        livePrograms.add(liveProgram);
                    }
                }

                return livePrograms;
            } else
                throw new NetgemException();
        } catch (final Throwable throwable) {
            throwable.printStackTrace();
            throw convertToNetgemException(throwable);
        }
    }

    @Override
    public List<Program> getPrograms(final GetProgramsRequest request) throws NetgemException {
        try {
            final Call<List<ProgramBoxResponse>> call = BoxRetrofitManager.getInstance().getEpgBoxService()
                    .getPrograms(request.getChannelId(), GetProgramBoxRequest.create(request));
            final Response<List<ProgramBoxResponse>> response = call.execute();

            if (response.isSuccessful()) {
                final List<ProgramBoxResponse> programBoxResponses = response.body();
                final List<Program> programs;

                // A successful call with a null body yields an empty list rather than an
                // exception.
                if (programBoxResponses == null)
                    programs = new LinkedList<>();
                else {
                    programs = new ArrayList<>(programBoxResponses.size());
                    for (final ProgramBoxResponse programBoxResponse : programBoxResponses) {
                        programs.add(programBoxResponse.toProgram());
                    }
                }

                return programs;
            } else
                throw new NetgemException();
        } catch (Exception throwable) {
            CoreLogger.error(throwable);
            throwable.printStackTrace();
            throw convertToNetgemException(throwable);
        }
    }

    @Override
    public List<Program> getSeriesPrograms(GetProgramsRequest request) throws NetgemException {
        return null;
    }

    @Override
    public TreeMap<Channel, List<Program>> getProgramsSortedByChannels(final GetProgramsRequest request) throws NetgemException {
        try {
            Response<List<List<ProgramBoxResponse>>> response = null;
            List<List<ProgramBoxResponse>> tempResponse = new ArrayList<>();
            // The full box request is built once only to count its per-channel entries; each batch
            // rebuilds it and slices out its own range.
            int requestListSize = GetProgramsCollectionBoxRequest.create(request).getProgramsRequests().size();
            int requestSubListCount;
            int sublistStart = 0;
            // Ceiling division: 95 entries give 95/40 = 2 with remainder 15, so 3 batches covering
            // [0,40), [40,80) and [80,95). With 0 entries the count is 0, but the do-while still
            // sends one batch for [0,0).
            if(requestListSize % SUB_LIST_COUNT == 0){
                requestSubListCount = requestListSize / SUB_LIST_COUNT;
            }else{
                requestSubListCount = (requestListSize / SUB_LIST_COUNT) + 1;
            }

            int currentRequestSubList = 0;
            do {
                int sublistEnd;
                // The last batch is clamped to the list size; for 95 entries, start 80 plus 40
                // exceeds 95, so the end is 95.
                if (sublistStart + SUB_LIST_COUNT > requestListSize) {
                    sublistEnd = requestListSize;
                } else {
                    sublistEnd = sublistStart + SUB_LIST_COUNT;
                }

                try {
                    final Call<List<List<ProgramBoxResponse>>> call = BoxRetrofitManager.getInstance()
                            .getEpgBoxService().getProgramsCollection(GetProgramsCollectionBoxRequest
                            .create(request).getProgramsRequests(sublistStart, sublistEnd));
                    response = call.execute();
                    // Bodies are appended in batch order, so tempResponse keeps the order of the
                    // per-channel requests.
                    if(response != null && response.body() != null ) {
                        tempResponse.addAll(response.body());
                    }

                    sublistStart += SUB_LIST_COUNT;
                    currentRequestSubList++;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Keep the collected results; skip this sub-list and request the next one
                    sublistStart += SUB_LIST_COUNT;
                    currentRequestSubList++;
                }

            } while (currentRequestSubList < requestSubListCount);

            // The status checked is that of the last batch that executed without throwing. If
            // every batch threw, response stays null and a NetgemException is raised.
            if (response != null && response.isSuccessful()) {
                final TreeMap<Channel, List<Program>> programsSortedByChannels = new TreeMap<>();

                // Every known channel is seeded with a null value so that channels the box sent
                // nothing for still appear as keys in the result.
                for (final Channel channel : ChannelsManager.INSTANCE.getChannels())
                    programsSortedByChannels.put(channel, null);

                for (final List<ProgramBoxResponse> programBoxResponses : tempResponse) {
                    if (!programBoxResponses.isEmpty()) {
                        // The whole inner list is filed under the channel found from its first
                        // program's zap, replacing the null seed.
                        final Channel channel = ChannelsManager.INSTANCE.getChannelByZap(programBoxResponses.get(0).getChannelZap());
                        final List<Program> programs = new ArrayList<>(programBoxResponses.size());

                        for (final ProgramBoxResponse programBoxResponse : programBoxResponses) {
                            programs.add(programBoxResponse.toProgram());
                        }

                        programsSortedByChannels.put(channel, programs);
                    }
                }

                // Keys still null after the merge, for example channels in a batch that threw,
                // take the list EpgCurrentProgramsManager holds for the same channel. This happens
                // only when that map is non-empty, so stale data is shown instead of none.
                TreeMap<Channel, List<Program>> oldCurrentProgramsMap = EpgCurrentProgramsManager.getInstance().getProgramsMap();
                if (oldCurrentProgramsMap != null && !oldCurrentProgramsMap.isEmpty()) {
                    for (Map.Entry<Channel, List<Program>> item : programsSortedByChannels.entrySet()) {
                        if (item.getValue() == null) {
                            item.setValue(oldCurrentProgramsMap.get(item.getKey()));
                        }
                    }
                }
                return programsSortedByChannels;
            } else
                throw new NetgemException();
        } catch (final Throwable throwable) {
            throwable.printStackTrace();
            throw convertToNetgemException(throwable);
        }
    }

    @Override
    public DateRange getDateRange() throws NetgemException {
        // This box backend has no date-range query; callers get an unchecked exception, not a
        // NetgemException.
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Program> getFoundPrograms(final FindProgramsRequest request, final boolean withRetryEpisodeNum) throws NetgemException {
        try {
            final Call<List<ProgramBoxResponse>> call = BoxRetrofitManager.getInstance().getEpgBoxService()
                    .getFoundPrograms(FindProgramsBoxRequest.create(request));
            Response<List<ProgramBoxResponse>> response = call.execute();
            List<ProgramBoxResponse> programsResponse = response.body();
            // The search is repeated while any returned program lacks an episode number. The else
            // branch is reached only after size-1 programs have been counted, so the loop stops
            // only when all of them have one. For 3 programs that all have numbers, count goes 1,
            // 2 and the third sets retry to false. A null, empty or single-item list always
            // retries. There are up to 5 extra calls, and the last body fetched is used even if
            // some episode numbers are still missing.
            if (withRetryEpisodeNum) {
                for (int i = 0; i < 5; i++) {//maximum 5 retries
                    int count = 0;
                    boolean retry = true;
                    if (programsResponse != null && programsResponse.size() > 1) {
                        for (ProgramBoxResponse prog : programsResponse) {
                            if (prog.getEpisodeNum() != null && !prog.getEpisodeNum().isEmpty()) {
                                if (count < programsResponse.size() - 1) {
                                    count++;
                                } else {
                                    retry = false;
                                    break;
                                }
                            }
                        }
                    }
                    if (!retry) {
                        break;
                    } else {
                        programsResponse = BoxRetrofitManager.getInstance().getEpgBoxService()
                                .getFoundPrograms(FindProgramsBoxRequest.create(request)).execute().body();
                    }
                }
            }
            // The status is not checked: a null body throws here and reaches the catch, which
            // converts it.
            final List<Program> programs = new ArrayList<>(programsResponse.size());
            for (final ProgramBoxResponse programsBoxResponse : programsResponse) {
                programs.add(programsBoxResponse.toProgram());
            }

            return programs;
        } catch (final Throwable throwable) {
            throw convertToNetgemException(throwable);
        }
    }

    @Override
    public List<ProgramWrapper> getFoundProgramWrappers(FindProgramsRequest request) throws NetgemException {
        try {
            final Call<List<ProgramBoxResponse>> call = BoxRetrofitManager.getInstance().getEpgBoxService()
                    .getFoundPrograms(FindProgramsBoxRequest.create(request));
            final Response<List<ProgramBoxResponse>> response = call.execute();
            final List<ProgramBoxResponse> programsResponse = response.body();

            // Same search as getFoundPrograms, without the episode-number retries; each program is
            // wrapped in a ProgramWrapper.
            final List<ProgramWrapper> programs = new ArrayList<>(programsResponse.size());
            for (final ProgramBoxResponse programsBoxResponse : programsResponse) {
                ProgramWrapper programWrapper = new ProgramWrapper(programsBoxResponse.toProgram());
                programs.add(programWrapper);
            }

            return programs;
        } catch (Throwable throwable) {
            throw convertToNetgemException(throwable);
        }
    }


    @Override
    public boolean setFavoritePrograms(final SetFavoriteProgramsRequest request) throws NetgemException {
        try {
            final Call<Void> call = BoxRetrofitManager.getInstance().getEpgBoxService()
                    .setFavoritePrograms(SetFavoriteProgramsBoxRequest.create(request));
            final Response<Void> response = call.execute();

            // A non-2xx status returns false instead of throwing; only transport or conversion
            // errors become a NetgemException.
            return response.isSuccessful();
        } catch (final Throwable throwable) {
            throwable.printStackTrace();
            throw convertToNetgemException(throwable);
        }
    }
}
