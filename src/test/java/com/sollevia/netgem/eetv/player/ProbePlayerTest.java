package com.sollevia.netgem.eetv.player;

import android.view.View;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.VideoPlayerActivity;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.manager.EpgCurrentProgramsManager;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.ProgramType;
import com.sollevia.netgem.eetv.manager.PlayerManager;
import com.sollevia.netgem.eetv.testing.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ProbePlayerTest extends StandInTest {

    @Test
    public void live() throws Exception {
        pair();
        waitFor("live programmes", () -> EpgCurrentProgramsManager.getInstance().hasLivePrograms());
        Program p = ProgramHelper.getLiveProgramForGivenChannel(2);
        ActivityController<VideoPlayerActivity> c = Robolectric.buildActivity(VideoPlayerActivity.class,
                VideoPlayerActivity.makeIntent(context(), ProgramType.LIVE, p)).setup();
        VideoPlayerActivity a = c.get();
        waitFor("playing", () -> PlayerManager.getInstance().getPlayer() != null && PlayerManager.getInstance().getPlayer().getStatus() == Player.Status.PLAYING);
        System.out.println("LOG " + box.log());
        c.pause().stop().destroy();
    }
}
