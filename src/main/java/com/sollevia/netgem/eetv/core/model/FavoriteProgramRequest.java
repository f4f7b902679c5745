/*
 * Holds one favorite for Gson serialization under the JSON keys serieId, programId and
 * channelName. FavoriteProgram.toFavoriteProgramRequest fills either serieId or programId, and
 * always the channel name.
 */
package com.sollevia.netgem.eetv.core.model;

import com.google.gson.annotations.SerializedName;

public class FavoriteProgramRequest {

    @SerializedName("serieId")
    private String mSerieId;

    @SerializedName("programId")
    private String mProgramId;

    @SerializedName("channelName")
    private String mChannelName;

    public String getSerieId() {
        return mSerieId;
    }

    public void setSerieId(String serieId) {
        mSerieId = serieId;
    }

    public String getProgramId() {
        return mProgramId;
    }

    public void setProgramId(String programId) {
        mProgramId = programId;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public void setChannelName(String channelName) {
        mChannelName = channelName;
    }
}
