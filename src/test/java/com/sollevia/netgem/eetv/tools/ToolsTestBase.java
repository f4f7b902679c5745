package com.sollevia.netgem.eetv.tools;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.sollevia.netgem.eetv.testing.StandInTest;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the tools, status, out-of-home and push tests. */
abstract class ToolsTestBase extends StandInTest {

    /** Starts the activity an intent of the app's own makeIntent names. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    static DialogFragment dialog(FragmentActivity activity, String tag) throws Exception {
        final FragmentActivity a = activity;
        final String t = tag;
        waitFor("dialog " + tag, () -> a.getSupportFragmentManager().findFragmentByTag(t) != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T find(FragmentManager fm, Class<T> c) {
        for (Fragment f : fm.getFragments()) {
            if (c.isInstance(f)) return (T) f;
            T child = f.getHost() == null ? null : find(f.getChildFragmentManager(), c);
            if (child != null) return child;
        }
        return null;
    }

    static View view(DialogFragment dialog, int id) {
        return dialog.getDialog().findViewById(id);
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
