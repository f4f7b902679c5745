/*
 * Tests the phone companion screen against a box whose first channel the test edits: restart stops
 * the old box, starts a new one on the edited data, and points the app's discovery and Twitter
 * URLs at it. The static helpers, which the tablet and flick tests also call, load the live and
 * trending programmes, advance the main looper, and find fragments and their texts. The tests
 * cover the tweets page and its zoom for a trending programme with a hashtag, no tweets page when
 * the programme has no trend or no hashtag, buttons that arrive once the TV changes channel from
 * showing nothing, and the error view on a radio channel.
 */
package com.sollevia.netgem.eetv.remote;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.CompanionScreenActivity;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.manager.CurrentTrendingProgramsManager;
import com.sollevia.netgem.eetv.core.manager.EpgCurrentProgramsManager;
import com.sollevia.netgem.eetv.core.manager.UpdateManager;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.fragment.CompanionMainFragment;
import com.sollevia.netgem.eetv.fragment.TweetFragment;
import com.sollevia.netgem.eetv.fragment.TwitterCompanionFragment;
import com.sollevia.netgem.eetv.fragment.TwitterZoomFragment;
import com.sollevia.netgem.eetv.standin.StandInBox;
import com.sollevia.netgem.eetv.testing.StandInTest;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Companion screen (phone) on what the stand-in's TV shows: channel 1, whose programmes the data edit sets. */
public class CompanionScreenTest extends StandInTest {

    /** Channel 1 shows only its trending programme, tagged #OneTV (channel) and #GardenRescue. */
    static final Consumer<JsonObject> TRENDING = ch -> keepSlot(ch, 1);

    /**
     * Replaces the channel's slots with a one-element array that holds only the slot at the given
     * index, so index 1 keeps the second programme; the index must exist in the data, or get
     * throws.
     */
    static void keepSlot(JsonObject ch, int slot) {
        JsonArray slots = new JsonArray();
        slots.add(ch.getAsJsonArray("slots").get(slot));
        ch.add("slots", slots);
    }

    /** Restarts the stand-in with its data file's first channel edited. */
    static StandInBox restart(StandInBox old, Consumer<JsonObject> channelOne) throws Exception {
        // The old box is stopped first, and the two system properties are set only after the new
        // box has started, so they carry its addresses; each caller must store the returned box
        // back into its box field.
        old.stop();
        StandInBox box = StandInBox.start(0, 0, editedData(d -> channelOne.accept(d.getAsJsonArray("channels").get(0).getAsJsonObject())));
        System.setProperty("eetv.ssdp.address", box.ssdpAddress());
        System.setProperty("twitter.api.url", box.baseUrl() + "/");
        return box;
    }

    /** Opens the companion screen on what the TV shows, as the toolbar's companion icon does (after pair()). */
    static Activity openOnCurrentContent() throws Exception {
        loadTrending();
        // This needs a current event: with empty slots getEvent is null, which is why the test for
        // that case builds the screen without a programme.
        Program p = CoreManager.getInstance().getLiveApi().getCurrentProgram().getInfo().getEvent().toProgram();
        return Robolectric.buildActivity(CompanionScreenActivity.class, CompanionScreenActivity.makeIntent(context(), p)).setup().get();
    }

    /** The live and trending programmes, which the companion screen reads. */
    static void loadTrending() throws Exception {
        waitFor("live programmes", () -> EpgCurrentProgramsManager.getInstance().hasLivePrograms());
        // The wait ends when the manager holds a different map object than it held before the
        // update; this is a check of the reference, not of the map's contents.
        HashMap<?, ?> before = CurrentTrendingProgramsManager.getInstance().getTrendingEventsMap();
        UpdateManager.getInstance().updateTrendingPrograms();
        waitFor("trending programmes", () -> CurrentTrendingProgramsManager.getInstance().getTrendingEventsMap() != before);
    }

    /** Lets the app's one-second content poll and its Twitter refreshes run. */
    static boolean tick() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Returns true so that it can lead a waitFor condition with &&, advancing the looper on
        // every poll of the wait.
        return true;
    }

    static Fragment find(Activity a, Class<?> type) {
        // Returns the first fragment of the given type among the activity's top-level fragments,
        // or null; child fragments are not searched, which is why the zoom's tweet is looked up
        // through the zoom's own child manager.
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        return null;
    }

    static String text(Fragment f, int id) {
        // Gives null while the fragment or its view is absent, so it can be polled before the
        // fragment exists; the id must name a TextView.
        return f == null || f.getView() == null ? null : ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    static RecyclerView liveTweets(Activity a) throws Exception {
        // Garden Rescue is the trending programme that TRENDING keeps on channel 1.
        waitFor("now on TV", () -> tick() && "Garden Rescue".equals(text(find(a, CompanionMainFragment.class), R.id.program_name)));
        Fragment twitter = find(a, TwitterCompanionFragment.class);
        RecyclerView tweets = twitter.getView().findViewById(R.id.tweets);
        // Both the adapter's items and laid-out child rows are required, so the height check and
        // the later tap on the first row find real views.
        waitFor("tweets", () -> tick() && tweets.getAdapter().getItemCount() > 0 && tweets.getChildCount() > 0);
        assertTrue("the tweets list has a height", tweets.getHeight() > 0);
        assertEquals("#OneTV", text(twitter, R.id.hash_tag));
        // Two pager pages means that the tweets page is present.
        assertEquals(2, ((ViewPager) a.findViewById(R.id.companion_pager)).getAdapter().getCount());
        return tweets;
    }

    @Test
    public void showsCurrentContentLiveTweetsAndZoomedTweet() throws Exception {
        // Each test reassigns box, because restart has stopped the old one.
        box = restart(box, TRENDING);
        pair();
        Activity a = openOnCurrentContent();
        RecyclerView tweets = liveTweets(a);
        // the stand-in's search for the hashtag gives the same tweets
        String search = IOUtils.toString(new URL(box.baseUrl() + "/1.1/search/tweets.json?q=%23OneTV"), StandardCharsets.UTF_8);
        // The list shows as many tweets as the box's search returns statuses for the hashtag.
        assertEquals(tweets.getAdapter().getItemCount(), JsonParser.parseString(search).getAsJsonObject().getAsJsonArray("statuses").size());

        // Tapping the tweet view of the first row opens the zoom.
        tweets.getChildAt(0).findViewById(R.id.tw__tweet_view).performClick();
        // the zoom's pages are fragments of the zoom itself
        waitFor("zoom", () -> tick() && find(a, TwitterZoomFragment.class) != null
                && text(find(find(a, TwitterZoomFragment.class).getChildFragmentManager(), TweetFragment.class), R.id.tw__tweet_text) != null);
        // The zoom must be visible and show the box's tweet text.
        assertTrue(find(a, TwitterZoomFragment.class).isVisible());
        assertTrue(text(find(find(a, TwitterZoomFragment.class).getChildFragmentManager(), TweetFragment.class), R.id.tw__tweet_text).contains("#OneTV news was sharp today"));
    }

    /** With nothing on the TV as the screen opens, the buttons come with the programme that the TV shows next. */
    @Test
    public void buttonsComeWithTheProgrammeShownNext() throws Exception {
        // Emptying channel 1's slots leaves nothing on the TV, which the null event check
        // confirms.
        box = restart(box, ch -> ch.add("slots", new JsonArray()));
        pair();
        loadTrending();
        assertNull(CoreManager.getInstance().getLiveApi().getCurrentProgram().getInfo().getEvent());
        // With no current programme, the screen is built from the intent that carries no
        // programme.
        Activity a = Robolectric.buildActivity(CompanionScreenActivity.class, CompanionScreenActivity.makeIntent(context())).setup().get();
        CompanionMainFragment main = (CompanionMainFragment) find(a, CompanionMainFragment.class);
        // goToChannel only reports that the live API accepted the switch; the buttons are then
        // waited for while ticks let the screen pick up channel 2's programme.
        assertTrue(CoreManager.getInstance().getLiveApi().goToChannel(2));
        waitFor("buttons", () -> tick() && main.getButtonsFragment() != null && main.getButtonsFragment().getView() != null);
    }

    @Test
    public void programmeNotTrendingShowsNoTweetsPage() throws Exception {
        // Keeping slot 0 puts Morning News on channel 1, so the pager has one page and there is no
        // tweets fragment.
        box = restart(box, ch -> keepSlot(ch, 0));
        pair();
        Activity a = openOnCurrentContent();
        waitFor("now on TV", () -> tick() && "Morning News".equals(text(find(a, CompanionMainFragment.class), R.id.program_name)));
        assertEquals(1, ((ViewPager) a.findViewById(R.id.companion_pager)).getAdapter().getCount());
        assertNull(find(a, TwitterCompanionFragment.class));
    }

    @Test
    public void trendingWithoutHashtagShowsNoTweetsPage() throws Exception {
        // Both the channel's hashtags and those of the kept programme are emptied, so neither can
        // supply one.
        box = restart(box, ch -> {
            keepSlot(ch, 1);
            ch.add("hashtags", new JsonArray());
            ch.getAsJsonArray("slots").get(0).getAsJsonObject().add("hashtags", new JsonArray());
        });
        pair();
        Activity a = openOnCurrentContent();
        waitFor("now on TV", () -> tick() && "Garden Rescue".equals(text(find(a, CompanionMainFragment.class), R.id.program_name)));
        // Twelve ticks move the looper twelve seconds forward so that the refreshes have run; a
        // wait would not help here, because the expected state already holds before them.
        for (int i = 0; i < 12; i++) tick();
        // The hashtag view exists but shows an empty text, not null.
        assertEquals("", text(find(a, CompanionMainFragment.class), R.id.companion_twitter_hashtag));
        assertNull(find(a, TwitterCompanionFragment.class));
    }

    @Test
    public void radioOnTvShowsErrorAfterThreePolls() throws Exception {
        box = restart(box, TRENDING);
        pair();
        Activity a = openOnCurrentContent();
        liveTweets(a);
        ViewAnimator switcher = a.findViewById(R.id.companion_error_switcher);
        // Child 2 of the switcher is what shows along with the tweets; the test later waits for
        // child 1, the error view.
        assertEquals(2, switcher.getDisplayedChild());
        // Channel 701 is the radio channel, as the channelId of the zap request shows.
        assertTrue(CoreManager.getInstance().getLiveApi().goToChannel(701));
        assertEquals("ch-radio", received("zap").get(0).get("channelId"));
        // Ticks let the polls that notice the radio channel run until the error view shows.
        waitFor("error view", () -> tick() && switcher.getDisplayedChild() == 1);
    }
}
