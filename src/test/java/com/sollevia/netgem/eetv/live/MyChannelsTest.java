/*
 * Drives the favourite-channel screen after pairing with three channels. Each pick in the add
 * dialog toggles a channel, and the grid, the saved preference and the channel manager follow it.
 * The first favourite also brings an offer to name the TV. The switcher's displayed child tells
 * the states apart: 2 while there are no favourites and 1 once the grid shows some. The add dialog
 * is looked up again by its tag before every choice.
 */
package com.sollevia.netgem.eetv.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ViewAnimator;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.MyChannelsActivity;
import com.sollevia.netgem.eetv.core.helper.PreferencesHelper;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** Job 2 on the phone (MyChannelsTabletTest runs it on the tablet): favourites added and removed in the add dialog, the first one offers to name the TV. */
public class MyChannelsTest extends LiveTestBase {

    @Test
    public void addsNamesAndRemovesFavouriteChannel() throws Exception {
        pairWithLive();
        FragmentActivity a = start(MyChannelsActivity.makeIntent(context()));
        Fragment f = content(a);
        ViewAnimator switcher = f.getView().findViewById(R.id.switcher);
        waitFor("empty view", () -> switcher.getDisplayedChild() == 2);

        f.getView().findViewById(R.id.add_button).performClick();
        choose(dialog(f, "AddDialogFragment"), R.id.list, "Two HD");
        // The grid holds only channel 2 after Two HD is picked, and the saved id list holds its
        // id.
        waitFor("favourite channel in the grid", () -> zaps(f).equals(Collections.singletonList(2)));
        assertEquals(1, switcher.getDisplayedChild());
        assertTrue(context().getSharedPreferences("FavoriteChannelsManager.dat", Context.MODE_PRIVATE)
                .getString("PREF_FAVORITE_CHANNEL_IDS_KEY", "").contains("2"));

        // the first favourite offers to name the TV
        DialogFragment offer = dialog(f, "Dialog");
        offer.getDialog().findViewById(R.id.dialog_button_confirm).performClick();
        DialogFragment name = dialog(f, "nameDialog");
        ((EditText) name.getDialog().findViewById(R.id.et_settings_tv_name)).setText("den tv");
        name.getDialog().findViewById(R.id.btn_name_save).performClick();
        String id = PreferencesHelper.getLastPairedBox(context());
        // The saved name is upper-cased, so "den tv" reads back as "DEN TV"; with no last paired
        // box id, the name is read from the undefined-box slot instead.
        assertEquals("DEN TV", id == null ? PreferencesHelper.getUndefinedBoxName(context()) : PreferencesHelper.getBoxNameFromId(context(), id));

        f.getView().findViewById(R.id.add_button).performClick();
        choose(dialog(f, "AddDialogFragment"), R.id.list, "One");
        // The grid goes by channel number, not by the order of adding: One was added after Two HD
        // yet comes first.
        waitFor("two favourites", () -> zaps(f).equals(Arrays.asList(1, 2)));
        assertNull("the offer to name the TV comes once", f.getFragmentManager().findFragmentByTag("Dialog"));
        // Picking a channel that is already a favourite removes it, so picking both again empties
        // the screen and the manager.
        choose(dialog(f, "AddDialogFragment"), R.id.list, "Two HD");
        choose(dialog(f, "AddDialogFragment"), R.id.list, "One");
        waitFor("empty again", () -> switcher.getDisplayedChild() == 2);
        assertTrue(com.sollevia.netgem.eetv.core.manager.ChannelsManager.INSTANCE.getFavoriteChannelZaps().isEmpty());
    }
}
