/*
 * Searches the EPG for programs, passing the episode-number retry flag on to the API. It filters
 * the results into a new list that keeps current and future programs, plus only those past
 * programs that have a catch-up recording.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.core.network.request.FindProgramsRequest;

import java.util.ArrayList;
import java.util.List;

public class FindProgramsLoader extends BaseLoader<List<Program>> {

    private FindProgramsRequest mRequest;
    private boolean mWithRetryEpisodeNum;

    public FindProgramsLoader(final Context context, final FindProgramsRequest request, boolean withRetryEpisodeNum) {

        super(context);

        mRequest = request;
        mWithRetryEpisodeNum = withRetryEpisodeNum;
    }

    @Override
    protected List<Program> doLoadInBackground() throws Exception {

        List<Program> programs = CoreManager.getInstance().getEpgApi().getFoundPrograms(mRequest, mWithRetryEpisodeNum);
        // A fresh list is built, so the API's list is left untouched and input order is kept.
        // Example: an upcoming show, a past show with a catch-up recording and a past show without
        // one yield a two-item result.
        List<Program> filteredPrograms = new ArrayList<>();

        for (Program program : programs) {
            if (ProgramHelper.isPast(program)) {
                // Past programs are kept only when available as catch-up
                Recording recording = ProgramHelper.getRecordingFromProgram(program);
                if (recording != null && recording.isCatchup()) {
                    filteredPrograms.add(program);
                }
            } else {
                filteredPrograms.add(program);
            }
        }

        return filteredPrograms;
    }
}
