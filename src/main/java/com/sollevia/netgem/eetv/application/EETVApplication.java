/*
 * Sets up app-wide services when the process starts: logging, the Fabric kits for Twitter and
 * Crashlytics, the singleton managers, an API mode chosen from the box's home state, a Picasso
 * singleton that logs failed image loads, and default fonts. A static reference to the instance
 * and the start time let other code reach the application context and the launch moment. A
 * main-thread Handler reruns the UpdateManager startup update every 20 seconds for the life of the
 * process. startServices launches the connectivity service through the application context.
 */
package com.sollevia.netgem.eetv.application;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;
import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.helper.BoxHelper;
import com.sollevia.netgem.eetv.core.log.CoreLogger;
import com.sollevia.netgem.eetv.core.log.PersistentLogger;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.manager.PrimeTimeManager;
import com.sollevia.netgem.eetv.core.manager.UUIDManager;
import com.sollevia.netgem.eetv.core.manager.UpdateManager;
import com.sollevia.netgem.eetv.log.Logger;
import com.sollevia.netgem.eetv.service.ConnectivityChangedIntentService;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.tweetui.TweetUi;

import io.fabric.sdk.android.Fabric;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class EETVApplication extends MultiDexApplication {
    /**
     * Epoch milliseconds from System.currentTimeMillis, set once in onCreate; reads before that
     * return 0.
     */
    private static long mStartTime;
    private static EETVApplication sInstance;

    private Handler mHandler;
    /**
     * Self-rescheduling poll; the repost sits in finally so the next run is queued even when
     * updateForStartup throws.
     */
    private Runnable mUpdateManagers = new Runnable() {
        @Override
        public void run() {
            try {
                UpdateManager.getInstance().updateForStartup();
            } finally {
                mHandler.postDelayed(EETVApplication.this.mUpdateManagers, 20000L);
            }
        }
    };

    public static long getStartTime() {
        return mStartTime;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CoreLogger.init(false);
        PersistentLogger.init(this, false);
        // for periodically updating the managers
        mHandler = new Handler();
        mStartTime = System.currentTimeMillis();
        sInstance = this;

        // Twitter key and secret come from string resources; Crashlytics is registered in the same
        // Fabric call.
        Fabric.with(this, new TweetUi(), new TwitterCore(new TwitterAuthConfig(getString(R.string.twitter_api_key), getString(R.string.twitter_api_secret))), new Crashlytics());
        UUIDManager.getInstance().init(this);
        BoxManager.getInstance().init(this);

        // CoreManager is initialized here, before the switchToBoxApi or switchToCloudApi calls
        // below use it.
        CoreManager.getInstance().init(this);
        PrimeTimeManager.INSTANCE.init();

        // When the box is neither in home nor out of home, no switch is made and CoreManager keeps
        // the API it had after init.
        if (BoxHelper.isInHome()) {
            CoreManager.getInstance().switchToBoxApi();
        } else if (BoxHelper.isOutOfHome()) {
            CoreManager.getInstance().switchToCloudApi();
        }

        Picasso picasso = new Picasso.Builder(this)
                .listener(new Picasso.Listener() {
                    @Override
                    public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                        Logger.error("trying to load image: " + uri.toString());
                        Logger.error(e);
                    }
                })
                .build();

        // Must run before any Picasso.with call, which would create a default singleton and make
        // this call throw.
        Picasso.setSingletonInstance(picasso);
        // post rather than run, so the first update happens on a later main-loop pass after
        // onCreate returns; later runs follow every 20000 ms.
        mHandler.post(mUpdateManagers);
        configureCalligraphy();
    }


    /**
     * Relies on sInstance, so a call before onCreate assigns it ends in a NullPointerException.
     */
    public static Context getContext() {
        return sInstance.getApplicationContext();
    }

    private void configureCalligraphy() {
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_nobblee_light))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
    }

    /**
     * Any exception from building the intent or from startService is logged and swallowed, so
     * callers never see a failure.
     */
    public static void startServices(Context context) {
        try{
            Log.d("StatusTransition", "startServices: Application");
            Intent i = new Intent(context.getApplicationContext(), ConnectivityChangedIntentService.class);
            context.getApplicationContext().startService(i);
        }catch (Exception e){
            Logger.error(e);
        }
    }
}
