package scratch;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AllActivitiesScratch {
    static final String[] NAMES = {"MainActivity","EpgActivity","LiveChannelsActivity","MyChannelsActivity","MyProgramsActivity","RecordingsActivity","ReplayActivity","SearchActivity","SettingsActivity","StatusActivity","RemoteControlActivity","CompanionScreenActivity","MyPhotosAndVideosActivity","SeriesCardActivity","VideoPlayerActivity","LocalMediaPlayerActivity"};
    void run(String suffix) {
        StringBuilder sb = new StringBuilder();
        for (String n : NAMES) {
            String cn = "com.sollevia.netgem.eetv.activity." + n;
            try {
                Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cn);
                Robolectric.buildActivity(c).setup();
                ShadowLooper.idleMainLooper();
                sb.append("OK   ").append(n).append(suffix).append('\n');
            } catch (Throwable t) {
                Throwable r = t; while (r.getCause()!=null) r = r.getCause();
                StackTraceElement[] st = r.getStackTrace();
                String where = "";
                for (StackTraceElement e : st) if (e.getClassName().startsWith("com.sollevia")) { where = e.toString(); break; }
                sb.append("FAIL ").append(n).append(suffix).append(": ").append(r).append(" @ ").append(where).append('\n');
            }
        }
        System.out.println(sb);
    }
    @Test public void phone() { run(""); }
    @org.junit.After public void reset() throws Exception { java.lang.reflect.Field f = com.squareup.picasso.Picasso.class.getDeclaredField("singleton"); f.setAccessible(true); f.set(null, null); }
    @Test @Config(qualifiers = "sw720dp-land") public void tablet() { run(" (tablet)"); }
}
