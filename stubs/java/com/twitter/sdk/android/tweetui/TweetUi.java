// Stand-in for Twitter Kit's com.twitter.sdk.android.tweetui.TweetUi kit (not served by any registry).
package com.twitter.sdk.android.tweetui;

import io.fabric.sdk.android.Kit;

public class TweetUi extends Kit {
}
