package com.sollevia.netgem.eetv.recordings;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.SeriesCardActivity;
import com.sollevia.netgem.eetv.adapter.SeriesCardRecyclerViewAdapter;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.fragment.SeriesCardPhoneMainFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.MultiDeleteWatchedRecordingsDialogFragment;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Series card (phone): deleting the watched recordings of a series through the multi-delete dialog. */
public class SeriesCardDeleteWatchedTest extends RecordingsTestBase {

    @Test
    public void deletesWatchedEpisodes() throws Exception {
        Recording watched = pairAndGet("501");
        FragmentActivity activity = start(SeriesCardActivity.makeIntent(context(), watched.getProgram()));
        SeriesCardPhoneMainFragment main = find(activity.getSupportFragmentManager(), SeriesCardPhoneMainFragment.class);
        RecyclerView episodes = main.getView().findViewById(R.id.episodes_list);
        waitFor("episodes", () -> episodes.getAdapter() != null && episodes.getAdapter().getItemCount() > 1);
        SeriesCardRecyclerViewAdapter adapter = (SeriesCardRecyclerViewAdapter) episodes.getAdapter();
        assertTrue(adapter.getItems().contains(watched.getProgram()));

        click(main.getView().findViewById(R.id.delete_button));
        MultiDeleteWatchedRecordingsDialogFragment dialog = find(activity.getSupportFragmentManager(), MultiDeleteWatchedRecordingsDialogFragment.class);
        click(dialog.getView().findViewById(R.id.dialog_button_middle));

        waitFor("deleted at the box", () -> !boxRecordingIds().contains("501"));
        waitFor("gone from the list", () -> !adapter.getItems().contains(watched.getProgram()));
        assertFalse(activity.isFinishing());
    }
}
