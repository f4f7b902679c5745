package com.sollevia.netgem.eetv.tools;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.sollevia.netgem.eetv.activity.MainActivity;
import com.sollevia.netgem.eetv.fragment.hubs.ToolsHubFragment;
import com.sollevia.netgem.eetv.testing.StandInTest;


import static org.robolectric.Shadows.shadowOf;

/** Helpers of the tools, status, out-of-home and push tests. */
abstract class ToolsTestBase extends StandInTest {

    static DialogFragment dialog(FragmentActivity activity, String tag) throws Exception {
        final FragmentActivity a = activity;
        final String t = tag;
        waitFor("dialog " + tag, () -> a.getSupportFragmentManager().findFragmentByTag(t) != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static View view(DialogFragment dialog, int id) {
        return dialog.getDialog().findViewById(id);
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens a screen from home as a user does: the tools hub's button, then the screen that it started. */
    static FragmentActivity openFromTools(int button) throws Exception {
        FragmentActivity main = start(MainActivity.makeIntent(context()));
        waitFor("tools hub", () -> find(main.getSupportFragmentManager(), ToolsHubFragment.class) != null);
        while (next(main) != null) ; // what home started itself (a permission request)
        tap(find(main.getSupportFragmentManager(), ToolsHubFragment.class).getView().findViewById(button));
        return start(next(main));
    }
}
