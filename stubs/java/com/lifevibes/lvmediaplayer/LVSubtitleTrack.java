// Stand-in for the LifeVibes player's com.lifevibes.lvmediaplayer.LVSubtitleTrack (not served by any
// registry).
package com.lifevibes.lvmediaplayer;

public class LVSubtitleTrack {
    private final String mName;
    private final String mLanguage;
    private final int mSubtitleType;

    LVSubtitleTrack(String name, String language, int subtitleType) {
        mName = name;
        mLanguage = language;
        mSubtitleType = subtitleType;
    }

    public String getName() {
        return mName;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public int getSubtitleType() {
        return mSubtitleType;
    }
}
