// Stand-in for the LifeVibes player's com.lifevibes.lvmediaplayer.LVAudioTrack (not served by any registry).
package com.lifevibes.lvmediaplayer;

public class LVAudioTrack {
    private final String mName;
    private final String mLanguage;
    boolean mSelected;

    LVAudioTrack(String name, String language) {
        mName = name;
        mLanguage = language;
    }

    public String getName() {
        return mName;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public boolean IsSelected() {
        return mSelected;
    }
}
