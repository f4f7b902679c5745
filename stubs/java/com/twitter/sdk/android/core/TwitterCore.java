// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterCore (not served by any registry): the kit
// holding the app's Twitter credentials.
package com.twitter.sdk.android.core;

import io.fabric.sdk.android.Kit;

public class TwitterCore extends Kit {
    private final TwitterAuthConfig mAuthConfig;

    public TwitterCore(TwitterAuthConfig authConfig) {
        mAuthConfig = authConfig;
    }
}
