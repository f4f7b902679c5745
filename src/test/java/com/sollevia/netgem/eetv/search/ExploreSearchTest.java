package com.sollevia.netgem.eetv.search;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.SettingsActivity;
import com.sollevia.netgem.eetv.core.manager.RecordingsManager;
import com.sollevia.netgem.eetv.fragment.dialogs.SearchDialogFragment;
import com.sollevia.netgem.eetv.testing.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class ExploreSearchTest extends StandInTest {
    @Test
    public void explore() throws Exception {
        pair();
        waitFor("recordings", () -> !RecordingsManager.INSTANCE.getUniqueRecordings().isEmpty());
        Intent i = SettingsActivity.makeIntent(context());
        FragmentActivity a = (FragmentActivity) Robolectric.buildActivity((Class) Class.forName(i.getComponent().getClassName()), i).setup().get();
        a.getSupportFragmentManager().findFragmentByTag(com.sollevia.netgem.eetv.fragment.OverflowMenuFragment.TAG).getView().findViewById(R.id.iv_search).performClick();
        waitFor("dialog", () -> a.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        SearchDialogFragment d = (SearchDialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
        waitFor("dialog view", () -> d.getView() != null);
        TextView t = d.getView().findViewById(R.id.auto_complete_textview);
        t.setText("Gar");
        waitFor("x", () -> true);
        android.widget.AutoCompleteTextView ac = (android.widget.AutoCompleteTextView) t;
        System.out.println("ADAPTER count " + ac.getAdapter().getCount());
        d.getView().findViewById(R.id.search_dialog_button).performClick();
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        System.out.println("NEXT " + next);
        FragmentActivity s = (FragmentActivity) Robolectric.buildActivity((Class) Class.forName(next.getComponent().getClassName()), next).setup().get();
        Fragment f = s.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        System.out.println("FRAG " + f);
        RecyclerView list = f.getView().findViewById(R.id.list);
        waitFor("grid", () -> list.getAdapter().getItemCount() > 0);
        System.out.println("COUNT " + list.getAdapter().getItemCount());
        System.out.println("INFO " + ((TextView) f.getView().findViewById(R.id.search_info)).getText());
    }
}
