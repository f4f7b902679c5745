/*
 * Drives the phone series card through deleting the watched episodes of a series. The class setup
 * adds recording 505, of the same series s-garden as 501, to the data through a system property,
 * and the teardown clears that property again. Each test opens the card from recording 501, waits
 * for its episode list, taps delete and picks the middle button of the multi-delete dialog, then
 * polls the box's recording ids. The favourite test first marks the series as a favourite, which
 * puts a confirm dialog and a PIN pad before the delete, and it unmarks the series at the end.
 */
package com.sollevia.netgem.eetv.recordings;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.SeriesCardActivity;
import com.sollevia.netgem.eetv.adapter.SeriesCardRecyclerViewAdapter;
import com.sollevia.netgem.eetv.core.manager.FavoriteProgramsManager;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.fragment.SeriesCardPhoneMainFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.DialRequestDialogFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.MultiDeleteWatchedRecordingsDialogFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.PicturedInformationDialogFragment;

import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Series card (phone): deleting the watched recordings of a series through the multi-delete dialog. */
public class SeriesCardDeleteWatchedTest extends RecordingsTestBase {

    /** The stand-in's data plus an episode of the same series that is recorded and not watched. */
    @BeforeClass
    public static void data() throws Exception {
        // The added episode shares serieId s-garden with 501, so a delete of watched episodes must
        // leave it on the box. It is set in @BeforeClass so the edited data is in place before any
        // test of this class runs.
        System.setProperty("standin.data", editedData(d -> d.getAsJsonArray("recordings").add(JsonParser.parseString(
                "{\"id\": \"505\", \"channelId\": \"ch-one\", \"name\": \"Garden Rescue\", \"serieId\": \"s-garden\", "
                + "\"seasonName\": \"Series 3\", \"episodeNum\": \"3\", \"startMinutes\": -1440, \"minutes\": 30}"))).getPath());
    }

    @AfterClass
    public static void defaultData() {
        // Clearing the property keeps the extra episode out of test classes that run later in the
        // same JVM.
        System.clearProperty("standin.data");
    }

    /** Opens the card of the recording's series, as a tap on the recording does, once it lists the episodes. */
    private static SeriesCardPhoneMainFragment openCard(Recording recording) throws Exception {
        // The card is started from the recording's program, as a tap on the recording would start
        // it, not from the recording itself.
        FragmentActivity activity = start(SeriesCardActivity.makeIntent(context(), recording.getProgram()));
        SeriesCardPhoneMainFragment main = find(activity.getSupportFragmentManager(), SeriesCardPhoneMainFragment.class);
        RecyclerView episodes = main.getView().findViewById(R.id.episodes_list);
        // The adapter must be set and hold more than one item before the caller reads the list;
        // reading it sooner would find no adapter or a list that is still filling.
        waitFor("episodes", () -> episodes.getAdapter() != null && episodes.getAdapter().getItemCount() > 1);
        return main;
    }

    @Test
    public void deletesWatchedEpisodes() throws Exception {
        // Recording 501 is the watched episode of s-garden, which is the episode the delete must
        // remove.
        Recording watched = pairAndGet("501");
        SeriesCardPhoneMainFragment main = openCard(watched);
        FragmentActivity activity = main.getActivity();
        SeriesCardRecyclerViewAdapter adapter = (SeriesCardRecyclerViewAdapter) ((RecyclerView) main.getView().findViewById(R.id.episodes_list)).getAdapter();
        // The program must be listed before the delete, or the later wait for it to leave the list
        // would pass without any delete.
        assertTrue(adapter.getItems().contains(watched.getProgram()));

        click(main.getView().findViewById(R.id.delete_button));
        // The dialog is looked up only after the delete tap, because that tap is what shows it.
        MultiDeleteWatchedRecordingsDialogFragment dialog = find(activity.getSupportFragmentManager(), MultiDeleteWatchedRecordingsDialogFragment.class);
        click(dialog.getView().findViewById(R.id.dialog_button_middle));

        // The box losing 501 shows that the request went out, and the adapter losing the program
        // shows that the card refreshed its list; after that the card must still be open.
        waitFor("deleted at the box", () -> !boxRecordingIds().contains("501"));
        waitFor("gone from the list", () -> !adapter.getItems().contains(watched.getProgram()));
        assertFalse(activity.isFinishing());
    }

    /** A favourite series asks for the PIN first, and then still deletes only the watched episodes. */
    @Test
    public void favouriteSeriesDeletesOnlyWatchedEpisodesAfterThePin() throws Exception {
        Recording watched = pairAndGet("501");
        SeriesCardPhoneMainFragment main = openCard(watched);
        FragmentActivity activity = main.getActivity();
        // The button is pressed only once it has a listener, since a click before then does
        // nothing and the favourite wait would time out.
        waitFor("favourite button", () -> main.getView().findViewById(R.id.favorite_button).hasOnClickListeners());
        main.getView().findViewById(R.id.favorite_button).performClick(); // as MyProgramsTest does
        // s-garden is the serieId of both 501 and 505.
        waitFor("favourite", () -> FavoriteProgramsManager.INSTANCE.isFavoriteProgramOrSerie("s-garden"));

        click(main.getView().findViewById(R.id.delete_button));
        // For a favourite series, the multi-delete choice is followed by a pictured confirm
        // dialog, and only after that dialog's confirm button does the PIN pad appear.
        click(find(activity.getSupportFragmentManager(), MultiDeleteWatchedRecordingsDialogFragment.class).getView().findViewById(R.id.dialog_button_middle));
        click(find(activity.getSupportFragmentManager(), PicturedInformationDialogFragment.class).getView().findViewById(R.id.dialog_button_confirm));
        android.view.View pad = find(activity.getSupportFragmentManager(), DialRequestDialogFragment.class).getView();
        // The PIN is entered as four presses of the 0 key, then OK.
        for (int i = 0; i < 4; i++) click(pad.findViewById(R.id.pin_request_kb_0));
        click(pad.findViewById(R.id.pin_request_kb_ok));

        waitFor("deleted at the box", () -> !boxRecordingIds().contains("501"));
        // 505 is the unwatched episode added in data(), so it must still be on the box after the
        // delete.
        assertTrue(boxRecordingIds().contains("505"));
        main.getView().findViewById(R.id.favorite_button).performClick(); // the app keeps favourites from test to test
        // Waiting for the unmark means the next test does not start on a favourite series, which
        // would add the PIN step to the plain delete.
        waitFor("no longer a favourite", () -> !FavoriteProgramsManager.INSTANCE.isFavoriteProgramOrSerie("s-garden"));
    }
}
