/*
 * Auto-refreshing loader that fetches a video session from the live API or the recordings API,
 * depending on the request's program type, and records it in VideoSessionsManager.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.manager.VideoSessionsManager;
import com.sollevia.netgem.eetv.core.model.VideoSession;
import com.sollevia.netgem.eetv.core.network.request.GetVideoSessionRequest;

public class GetVideoSessionLoader extends AutoRefreshLoader<VideoSession> {

    private GetVideoSessionRequest mRequest;
    /**
     * Only stored and exposed through the getter; the background step never reads it.
     */
    private final boolean retryIfProgramDidNotChange;

    public GetVideoSessionLoader(final Context context, final GetVideoSessionRequest request, final long refreshDelay,
            boolean retryIfProgramDidNotChange) {
        super(context, refreshDelay);

        mRequest = request;
        this.retryIfProgramDidNotChange = retryIfProgramDidNotChange;
    }

    @Override
    protected VideoSession doLoadInBackground() throws Exception {

        VideoSession videoSession = null;

        // A null program type would throw NullPointerException at this switch. Types other than
        // LIVE and RECORDING leave the session null.
        switch (mRequest.getProgramType()) {
            case LIVE:
                videoSession = CoreManager.getInstance().getLiveApi().getVideoSession(mRequest);
                break;

            case RECORDING:
                videoSession = CoreManager.getInstance().getRecordingsApi().getVideoSession(mRequest);
                break;

            default:
                // Nothing to do
                break;
        }

        // Runs for every outcome, so a recording session or a null result is also stored as the
        // current live session.
        VideoSessionsManager.getInstance().setCurrentLiveVideoSession(videoSession);

        return videoSession;
    }

    public boolean isRetryIfProgramDidNotChange() {
        return retryIfProgramDidNotChange;
    }
}
