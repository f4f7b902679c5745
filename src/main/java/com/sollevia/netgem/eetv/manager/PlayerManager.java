/*
 * Process-wide holder of the current Player, plus helpers that judge playback state from the live
 * video session, the EPG and seekbar metadata. Seekbar start and end times are in seconds and are
 * turned into millisecond Joda DateTime values; the playback position, in milliseconds, is
 * measured against them to decide whether a video has finished.
 */
package com.sollevia.netgem.eetv.manager;

import android.support.annotation.NonNull;

import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.manager.VideoSessionsManager;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.VideoSession;
import com.sollevia.netgem.eetv.log.Logger;
import com.sollevia.netgem.eetv.model.SeekbarMetadata;
import com.sollevia.netgem.eetv.player.Player;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class PlayerManager {

    /**
     * Created eagerly when the class loads; isHistory stays false until setPlayer has supplied a
     * player.
     */
    private static PlayerManager ourInstance = new PlayerManager();
    private Player mPlayer;

    public static PlayerManager getInstance() {
        return ourInstance;
    }

    private PlayerManager() {
    }

    public void setPlayer(Player player) {
        mPlayer = player;
    }

    public Player getPlayer() {
        return mPlayer;
    }

    /**
     * Applies only to live sessions, not RECORDING or CATCHUP. Returns true when the player gives
     * a UTC time for what it plays; a player without one gives 0.
     */
    public boolean isHistory() {
        boolean result = false;
        VideoSession videoSession = VideoSessionsManager.getInstance().getCurrentLiveVideoSession();
        if (mPlayer != null && videoSession != null
                && videoSession.getType() != VideoSession.Type.RECORDING
                && videoSession.getType() != VideoSession.Type.CATCHUP) {
            result = mPlayer.getUTCtime() != 0;
        }
        return result;
    }

    public boolean isNextProgramStartedOnLiveOnTheSameChannel(Program currentlyPlayingProgram) {
        // True only when the playing programme's channel has a live programme with a different id
        // that is not a placeholder; a null argument gives false.
        boolean result = false;
        if (currentlyPlayingProgram != null) {
            Program currentLiveProgram = ProgramHelper.getLiveProgramForGivenChannel(currentlyPlayingProgram.getChannelZap());
            result =
                    currentLiveProgram != null &&
                            !currentLiveProgram.getId().equals(currentlyPlayingProgram.getId()) &&
                            !ProgramHelper.isPlaceholderProgram(currentLiveProgram);
        }
        return result;
    }

    public boolean isVideoFinished(SeekbarMetadata metadata){
        // Defaults to finished when metadata is null or any step throws, for example when the
        // position string is not numeric.
        boolean result = true;
        if (metadata != null) {
            try {
                DateTime videoBeginTime = getVideoBeginDate(metadata);
                DateTime videoEndTime = getVideoEndDate(metadata);
                Duration videoDuration = getPositionSinceBegin(metadata);
                // Example: start 1000 s, end 4600 s and position "4601000" give 3,601,000 ms since
                // begin; 1,000,000 + 3,601,000 = 4,601,000 ms is after 4,600,000, so the video is
                // finished. A zero position also counts as finished.
                result =
                        videoDuration.equals(Duration.ZERO) ||
                                videoBeginTime.plus(videoDuration).isAfter(videoEndTime);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return result;
    }

    @NonNull
    public DateTime getVideoEndDate(SeekbarMetadata metadata) {
        // Seconds to milliseconds; the long literal makes the multiplication long, so large second
        // values cannot overflow int.
        return new DateTime(metadata.getEndTime()*1000L);
    }

    @NonNull
    public DateTime getVideoBeginDate(SeekbarMetadata metadata) {
        return new DateTime(metadata.getStartTime()*1000L);
    }

    public Duration getVideoDuration(SeekbarMetadata metadata) {
        DateTime start = getVideoBeginDate(metadata);
        DateTime end = getVideoEndDate(metadata);
        return new Duration(start, end);
    }

    public Duration getPositionSinceBegin(SeekbarMetadata metadata) {
        long durationInMillis;
        // position is epoch milliseconds held as a string. When it lies before the start, the
        // timestamp is used instead, and a result that is still negative is clamped to zero.
        long positionInMillis = Long.parseLong(metadata.getPosition()) - metadata.getStartTime()*1000L;
        if(positionInMillis >= 0){
            durationInMillis = positionInMillis;
        } else {
            positionInMillis = metadata.getTimestamp() - metadata.getStartTime()*1000L;
            durationInMillis = positionInMillis >= 0 ? positionInMillis : 0;
        }
        return Duration.millis(durationInMillis);
    }


}
