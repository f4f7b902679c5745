package com.sollevia.netgem.eetv.player;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.VideoPlayerActivity;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.manager.EpgCurrentProgramsManager;
import com.sollevia.netgem.eetv.core.manager.RecordingsManager;
import com.sollevia.netgem.eetv.core.model.ProgramType;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.fragment.PlayerBaseFooterFragment;
import com.sollevia.netgem.eetv.fragment.VideoPlayerFragment;
import com.sollevia.netgem.eetv.manager.PlayerManager;
import com.sollevia.netgem.eetv.testing.StandInTest;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

/** Opens the device player after pairing, the way the app's lists do (VideoPlayerActivity.makeIntent). */
abstract class PlayerTestBase extends StandInTest {
    ActivityController<VideoPlayerActivity> controller;

    VideoPlayerActivity live(int zap) throws Exception {
        pair();
        waitFor("live programmes", () -> EpgCurrentProgramsManager.getInstance().hasLivePrograms());
        return open(VideoPlayerActivity.makeIntent(context(), ProgramType.LIVE, ProgramHelper.getLiveProgramForGivenChannel(zap)));
    }

    VideoPlayerActivity recording(String id, long positionMillis) throws Exception {
        pair();
        waitFor("recordings", () -> find(id) != null);
        return open(VideoPlayerActivity.makeIntent(context(), ProgramType.RECORDING, find(id), positionMillis));
    }

    private static Recording find(String id) {
        for (Recording r : RecordingsManager.INSTANCE.getRecordings()) {
            if (id.equals(r.getId())) {
                return r;
            }
        }
        return null;
    }

    private VideoPlayerActivity open(android.content.Intent intent) {
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        return controller.get();
    }

    static Player player() {
        return PlayerManager.getInstance().getPlayer();
    }

    static boolean is(Player.Status status) {
        return player() != null && player().getStatus() == status;
    }

    static VideoPlayerFragment playerFragment(Activity a) {
        return (VideoPlayerFragment) ((VideoPlayerActivity) a).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static PlayerBaseFooterFragment footer(Activity a) {
        return (PlayerBaseFooterFragment) playerFragment(a).getChildFragmentManager().findFragmentByTag(PlayerBaseFooterFragment.TAG);
    }

    static Fragment child(Fragment parent, String tag) {
        return parent.getChildFragmentManager().findFragmentByTag(tag);
    }

    List<Map<String, Object>> sessions() {
        return received("session");
    }
}
