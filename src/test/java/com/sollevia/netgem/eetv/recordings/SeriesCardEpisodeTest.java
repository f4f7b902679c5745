/*
 * Opens single recorded episodes of a series in the phone details page and checks the requests
 * that reach the box. Playing 502 on the TV sends one flickRecording request from position 0.
 * Deleting 502 is refused, the refusal is shown in a plain information dialog, and 502 stays on
 * the box. Deleting 503 goes through a confirm dialog and a PIN pad before both the box and the
 * app's recording list drop it. The delete dialogs are looked up in the buttons fragment's child
 * manager, not the activity's.
 */
package com.sollevia.netgem.eetv.recordings;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.SeriesCardActivity;
import com.sollevia.netgem.eetv.core.manager.RecordingsManager;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.fragment.ButtonsFragment;
import com.sollevia.netgem.eetv.fragment.SeriesCardPhoneDetailsFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.InformationDialogFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.PicturedInformationDialogFragment;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Series card (phone), one recorded episode opened in the details page: play it on the TV, and a refused delete. */
public class SeriesCardEpisodeTest extends RecordingsTestBase {

    @Test
    public void playsRecordingOnTheTv() throws Exception {
        Recording recording = pairAndGet("502");
        ButtonsFragment buttons = openFromGrid(recording);
        FragmentActivity activity = buttons.getActivity();
        // numbered in its details as the data file numbers it, the way the box's episodeInfo reads
        SeriesCardPhoneDetailsFragment details = find(activity.getSupportFragmentManager(), SeriesCardPhoneDetailsFragment.class);
        // The episode number is read from the details page that opening from the grid shows next
        // to the buttons.
        assertEquals("Episode 1", ((TextView) details.getView().findViewById(R.id.episode_infos)).getText().toString());
        click(buttons.getView().findViewById(R.id.flick_btn));
        // The request log is polled until the flick arrives; its first entry then carries the
        // recording id, and a position of 0, both as strings.
        waitFor("flicked", () -> !received("flickRecording").isEmpty());
        Map<String, Object> flick = received("flickRecording").get(0);
        assertEquals("502", flick.get("recordId"));
        assertEquals("0", flick.get("position"));
    }

    @Test
    public void refusedDeleteIsReported() throws Exception {
        Recording recording = pairAndGet("502");
        // Unlike the play test, this one starts the series card directly and then opens the
        // episode within it.
        FragmentActivity activity = start(SeriesCardActivity.makeIntent(context(), recording.getProgram()));
        ButtonsFragment buttons = openEpisode(activity, recording);
        click(buttons.getView().findViewById(R.id.delete_btn));
        // The confirm dialog belongs to the buttons fragment's child manager, so that is where it
        // is looked up.
        PicturedInformationDialogFragment confirm = find(buttons.getChildFragmentManager(), PicturedInformationDialogFragment.class);
        click(confirm.getView().findViewById(R.id.dialog_button_confirm));
        // The second check rules out the pictured confirm dialog, so the wait ends only once the
        // plain refusal dialog is there.
        waitFor("refusal shown", () -> find(buttons.getChildFragmentManager(), InformationDialogFragment.class) instanceof InformationDialogFragment
                && !(find(buttons.getChildFragmentManager(), InformationDialogFragment.class) instanceof PicturedInformationDialogFragment));
        InformationDialogFragment shown = null;
        // An exact class match picks the refusal dialog out of the child fragments and skips the
        // pictured one; if more than one matches, the last one wins.
        for (android.support.v4.app.Fragment f : buttons.getChildFragmentManager().getFragments())
            if (f.getClass() == InformationDialogFragment.class) shown = (InformationDialogFragment) f;
        assertEquals(context().getString(R.string.watched_delete_body_text),
                ((TextView) shown.getView().findViewById(R.id.dialog_body_text)).getText().toString());
        // A refused delete must leave 502 on the box.
        assertTrue(boxRecordingIds().contains("502"));
    }
    @Test
    public void lockedRecordingIsDeletedWithThePin() throws Exception {
        Recording recording = pairAndGet("503");
        FragmentActivity activity = start(SeriesCardActivity.makeIntent(context(), recording.getProgram()));
        ButtonsFragment buttons = openEpisode(activity, recording);
        click(buttons.getView().findViewById(R.id.delete_btn));
        click(find(buttons.getChildFragmentManager(), PicturedInformationDialogFragment.class).getView().findViewById(R.id.dialog_button_confirm));
        // The PIN pad is found by its tag; at this point 503 must still be on the box, which shows
        // that the delete waits for the PIN.
        waitFor("pin asked", () -> buttons.getChildFragmentManager().findFragmentByTag("DialRequestDialogFragment") != null);
        assertTrue(boxRecordingIds().contains("503"));
        android.view.View pad = buttons.getChildFragmentManager().findFragmentByTag("DialRequestDialogFragment").getView();
        // Four presses of the 0 key, then OK, send the PIN.
        for (int i = 0; i < 4; i++) click(pad.findViewById(R.id.pin_request_kb_0));
        click(pad.findViewById(R.id.pin_request_kb_ok));
        waitFor("deleted at the box", () -> !boxRecordingIds().contains("503"));
        // The app's own list is checked only after the box, so this confirms that the app drops
        // the recording once the box has deleted it.
        waitFor("deleted in the app", () -> !RecordingsManager.INSTANCE.getRecordings().contains(recording));
    }
}
