// Stand-in for Twitter Kit's com.twitter.sdk.android.tweetui.SearchTimeline (not served by any registry):
// only its result type is used.
package com.twitter.sdk.android.tweetui;

public class SearchTimeline {
    public enum ResultType {
        RECENT
    }
}
