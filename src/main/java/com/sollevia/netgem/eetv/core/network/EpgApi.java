/*
 * Declares the programme-guide calls: live and scheduled programs, series programs, search
 * results, favourites and the available date range. One GetProgramsRequest type drives three calls
 * that differ only in result shape, FindProgramsRequest drives two, and every call throws
 * NetgemException.
 */
package com.sollevia.netgem.eetv.core.network;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.model.Channel;
import com.sollevia.netgem.eetv.core.model.DateRange;
import com.sollevia.netgem.eetv.core.model.LiveProgram;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.ProgramWrapper;
import com.sollevia.netgem.eetv.core.network.request.FindProgramsRequest;
import com.sollevia.netgem.eetv.core.network.request.GetLiveProgramsRequest;
import com.sollevia.netgem.eetv.core.network.request.GetProgramsRequest;
import com.sollevia.netgem.eetv.core.network.request.SetFavoriteProgramsRequest;

import java.util.List;
import java.util.TreeMap;

public interface EpgApi {

    List<LiveProgram> getLivePrograms(GetLiveProgramsRequest getLiveProgramsRequest)
            throws NetgemException;

    List<Program> getPrograms(GetProgramsRequest getProgramsRequest) throws NetgemException;

    /**
     * Returns a TreeMap, so callers iterate channels in the map's key order, which needs Channel
     * to be comparable or the map to carry a comparator.
     */
    TreeMap<Channel, List<Program>> getProgramsSortedByChannels(GetProgramsRequest getProgramsRequest)
            throws NetgemException;

    List<Program> getSeriesPrograms(GetProgramsRequest getProgramsRequest) throws NetgemException;

    List<ProgramWrapper> getFoundProgramWrappers(FindProgramsRequest findProgramsRequest)
            throws NetgemException;

    /**
     * Same request as getFoundProgramWrappers, but yields plain Program values and adds a
     * filterBanned flag.
     */
    List<Program> getFoundPrograms(FindProgramsRequest findProgramsRequest, boolean filterBanned) throws NetgemException;

    boolean setFavoritePrograms(SetFavoriteProgramsRequest setFavoriteProgramsRequest) throws NetgemException;

    DateRange getDateRange() throws NetgemException;
}
