/*
 * Wraps a Program as a favorite entry. It tracks the program's upcoming occurrences and moves the
 * wrapped program's start time to the first one that has not started. It turns the program into a
 * FavoriteProgramRequest, keyed either by series id or by a program id built here. It also asks
 * ProgramHelper for the program's recordings and replays, which it uses to set the descriptor
 * type, count distinct ready-to-watch programs and pick one representative recording.
 * SavedProgramsInfo classifies recordings by watched position, writing the state back onto each
 * Recording, and then ranks them with part-watched first, watched second and everything else last.
 */
package com.sollevia.netgem.eetv.core.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.helper.RecordingHelper;
import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.manager.WatchedTimeManager;
import com.sollevia.netgem.eetv.core.model.GridItem.DescriptorType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.sollevia.netgem.eetv.core.model.Recording.WatchedState.PART_WATCHED;
import static com.sollevia.netgem.eetv.core.model.Recording.WatchedState.UNWATCHED;
import static com.sollevia.netgem.eetv.core.model.Recording.WatchedState.WATCHED;

/**
 * A wrapper for programs to handle the various programs states and the actions
 */
public class FavoriteProgram extends ProgramWrapper implements android.os.Parcelable {

    /**
     * Set only by setNextOccurrences and walked in list order by
     * updateProgramWithDateOfNextOccurrence. It is not written by writeToParcel, so a copy read
     * from a parcel has it null until it is set again.
     */
    private List<Program> mNextOccurrences;

    public String getSerieId() {
        return mProgram.getSerieId();
    }

    public String getProgramId() {
        return mProgram.getId();
    }

    public String getChannelId() {
        return mProgram.getChannelId();
    }

    public int getChannelZap() {
        return mProgram.getChannelZap();
    }

    public FavoriteProgram(Program program) {
        super(program);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public String getProgramName() {
        return mProgram.getName();
    }

    public Program getProgram() {
        return mProgram;
    }

    /**
     * Only the wrapped program is written. The Parcel constructor hands the whole parcel to
     * ProgramWrapper, so that reading has to match this single writeParcelable call.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mProgram, flags);
    }

    protected FavoriteProgram(Parcel in) {
        super(in);
    }

    public static final Creator<FavoriteProgram> CREATOR = new Creator<FavoriteProgram>() {
        @Override
        public FavoriteProgram createFromParcel(Parcel source) {
            return new FavoriteProgram(source);
        }

        @Override
        public FavoriteProgram[] newArray(int size) {
            return new FavoriteProgram[size];
        }
    };

    @Override
    public String toString() {
        return "FavoriteProgram{" +
                "mProgram=" + mProgram +
                '}';
    }

    /**
     * Overwrites the start time on the wrapped Program object itself, so anything else holding
     * that same Program sees the new time.
     */
    public void setNextStartTime(Date nextStartTime) {
        mProgram.setStartTime(nextStartTime);
    }

    public void setNextOccurrences(List<Program> nextOccurrences) {
        mNextOccurrences = nextOccurrences;
    }

    public List<Program> getNextOccurences() {
        return mNextOccurrences;
    }

    /**
     * Looks up the recordings and replays of the wrapped program and keeps the one with the
     * strongest watched state.
     *
     * @return The {@link Recording} found, as a {@link FavoriteProgram.FavoriteRecording} with its watched state.
     * @throws NotFavoriteRecordingOrReplayFoundException if no recording or replay is found
     */
    public FavoriteRecording prepareRecordingAnReplayFilterByWatching() throws NotFavoriteRecordingOrReplayFoundException {
        // A fresh local SavedProgramsInfo is used on each call, so the id sets it fills are
        // dropped on return. The lasting effect is the watched state written onto each Recording.
        FavoriteProgram.SavedProgramsInfo savedProgramsInfo = new FavoriteProgram.SavedProgramsInfo();
        savedProgramsInfo.clearRecordingAndReplays();
        List<Recording> recordings;
        ArrayList<Recording> recordingAndReplayFound = new ArrayList<>();
        Recording recording;
        recordings = ProgramHelper.getRecordingsFromProgram(getProgram());
        if (recordings != null && recordings.size() != 0) {
            // Must run before the ranking on the next line, because getRecordingWithStrongerState
            // reads the watched state this call writes onto each recording.
            savedProgramsInfo.updateAndfilterByWatchingState(recordings);
            recording = savedProgramsInfo.getRecordingWithStrongerState(recordings);
            recordingAndReplayFound.add(recording);
        }
        recordings = ProgramHelper.getReplaysFromProgram(getProgram());
        if (recordings != null && recordings.size() != 0) {
            savedProgramsInfo.updateAndfilterByWatchingState(recordings);
            Recording replay = savedProgramsInfo.getRecordingWithStrongerState(recordings);
            recordingAndReplayFound.add(replay);
        }
        // Ranks the two winners by the states already set above, so no second classification is
        // needed. With one list present its winner comes back as is; with neither, the list is
        // empty, the result is null and the exception is thrown. E.g. a WATCHED recording winner
        // against a PART_WATCHED replay winner returns the replay.
        Recording recordingsOrReplay = savedProgramsInfo.getRecordingWithStrongerState(recordingAndReplayFound);
        if(recordingsOrReplay == null) {
            throw new NotFavoriteRecordingOrReplayFoundException(this);
        }
        return new FavoriteRecording(recordingsOrReplay);
    }

    /**
     * Does nothing for a null or empty list. Otherwise it walks the list in its given order and
     * stops at the first occurrence that has not started, or at the last index, whose start is
     * then taken without a check. E.g. for [started A, started B, later C], i goes 0, 1, 2 and C's
     * start is set. For [started A, started B], B's start is set. A single occurrence is always
     * used.
     */
    public void updateProgramWithDateOfNextOccurrence(){
        if(mNextOccurrences != null && mNextOccurrences.size() > 0) {
            Date now = new Date(System.currentTimeMillis());
            Date startTime = mNextOccurrences.get(0).getStartTime();
            int size = mNextOccurrences.size();
            int i = 0;
            // skip the occurrences that already started, keeping the last one if all did
            boolean lastDateBeforeNow = true;
            while(lastDateBeforeNow && i + 1 < size){
                lastDateBeforeNow = startTime.before(now);
                if(lastDateBeforeNow){
                    i++;
                    startTime = mNextOccurrences.get(i).getStartTime();
                }
            }
            setNextStartTime(startTime);
        }
    }

    /**
     * Returns 0 unless the descriptor is RECORDING_OR_REPLAY, which
     * updateDescriptionTypeWithRecordingAndReplayInfo sets, so that method should run first.
     */
    @Override
    public int getReadyToWatchCount() {
        int count = 0;
        if(getDescriptorType() == DescriptorType.RECORDING_OR_REPLAY) {
            Set<Program> noDuplicateList = new HashSet<>();
            // Recordings and replays are mapped to their programs and merged into one HashSet. A
            // program behind both a recording and a replay therefore counts once, by Program's
            // equals and hashCode.
            List<Program> recordingsSet = RecordingHelper.getProgramsFromRecordings(ProgramHelper.getRecordingsFromProgram(mProgram));
            noDuplicateList.addAll(recordingsSet);
            List<Program> replaySet = RecordingHelper.getProgramsFromRecordings(ProgramHelper.getReplaysFromProgram(mProgram));
            noDuplicateList.addAll(replaySet);
            count = noDuplicateList.size();
        }
        return count;
    }

    /**
     * Sets RECORDING_OR_REPLAY when either ProgramHelper list is non-null and non-empty, and NONE
     * otherwise. This choice gates getReadyToWatchCount and the descriptor that GridItemStatus
     * picks.
     */
    public void updateDescriptionTypeWithRecordingAndReplayInfo () {
        boolean isRecording = false;
        boolean isReplay = false;
        List<Recording> currentRecordingsOccurrence = ProgramHelper.getRecordingsFromProgram(mProgram);
        List<Recording> currentReplayOccurrence = ProgramHelper.getReplaysFromProgram(mProgram);
        if (currentRecordingsOccurrence != null && currentRecordingsOccurrence.size() != 0) {
            isRecording = true;
        }
        if (currentReplayOccurrence != null && currentReplayOccurrence.size() != 0){
            isReplay  =true;
        }
        if(isReplay || isRecording){
            setDescriptorType(DescriptorType.RECORDING_OR_REPLAY);
        } else {
            setDescriptorType(DescriptorType.NONE);
        }
    }

    // removes the four characters following the first '.'
    private String cleanDvbUrl(String dvbUrl) {
        StringBuilder builder = new StringBuilder(dvbUrl);
        char[] tmpDvb = dvbUrl.toCharArray();
        for (int i = 0; i < tmpDvb.length; i++) {
            if(tmpDvb[i] == '.') {
                // delete clamps its end to the length, so when fewer than four characters follow
                // the dot, all of them are removed. E.g. "ab.cdefg" becomes "ab.g" and "ab.cd"
                // becomes "ab.".
                return builder.delete(i+1,i+5).toString();
            }
        }
        // A string with no dot is returned unchanged.
        return builder.toString();
    }

    /**
     * A non-empty series id is sent alone as serieId. Otherwise programId joins three parts with
     * '/': the cleaned channel DVB URL, the current date as yyyyMMdd in the default time zone, and
     * the program id. The channel is looked up by zap number and used only in that second branch.
     * The channel name is set in both cases.
     */
    public FavoriteProgramRequest toFavoriteProgramRequest() {
        FavoriteProgramRequest request = new FavoriteProgramRequest();
        ChannelsManager manager = ChannelsManager.INSTANCE;
        Channel channel = manager.getChannelByZap(mProgram.getChannelZap());
        if (!TextUtils.isEmpty(mProgram.getSerieId())) {
            request.setSerieId(mProgram.getSerieId());
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd"); // the format of Date
            String dateOfTheDay = sdf.format(new Date());
            String progId = cleanDvbUrl(channel.getDvbUrl()) + "/"
                    + dateOfTheDay + "/" + mProgram.getId();
            request.setProgramId(progId);
        }
        request.setChannelName(mProgram.getChannelName());
        return request;
    }


    /**
     * Holds the ids of the last classified recordings in one set per watched state, plus an
     * optional list of favorite recordings. Each classification clears the three sets first, so
     * they reflect only the most recent list. Each shouldEnable method reports whether its set is
     * non-empty.
     */
    public static class SavedProgramsInfo {
        public HashSet<String> savedProgramsUnwatched = new HashSet<>();
        public HashSet<String> savedProgramsWatched = new HashSet<>();
        public HashSet<String> savedProgramsPartWatched = new HashSet<>();
        /**
         * Null until addRecordingOrReplay creates it, and null again after
         * clearRecordingAndReplays. hasRecordingsOrReplaysFavorite and
         * filterRecordingAndReplaysByWatchingState depend on that null.
         */
        private List<Recording> recordingOrReplayFavorites = null;


        public boolean shouldEnableUnWatchedFilters() {
            return savedProgramsUnwatched.size() > 0;
        }

        public boolean shouldEnablePartWatchedFilters() {
            return savedProgramsPartWatched.size() > 0;
        }

        public boolean shouldEnableWatchedFilters() {
            return savedProgramsWatched.size() > 0;
        }

        /**
         * The position comes from WatchedTimeManager's map when it holds the recording id, and
         * from the recording otherwise. Position 0 is UNWATCHED, a position exactly equal to
         * duration times 1000 is WATCHED, and any other value, including one past the end, is
         * PART_WATCHED. E.g. with duration 60, positions 0, 60000 and 30000 give those three
         * states in that order.
         */
        private void updateAndfilterByWatchingState(List<Recording> recordings){
            savedProgramsUnwatched.clear();
            savedProgramsWatched.clear();
            savedProgramsPartWatched.clear();
            if(recordings!=null) {
                for (int i = 0; i < recordings.size(); i++) {
                    Recording recording = recordings.get(i);
                    long lastWatchedPosition;
                    if(WatchedTimeManager.INSTANCE.getWatchedTimeMap().containsKey(recording.getId())){
                        lastWatchedPosition = WatchedTimeManager.INSTANCE.getWatchedTimeMap().get(recording.getId());
                    }else{
                        lastWatchedPosition = recording.getLastUsePosition();
                    }
                    long fullTime = recording.getDuration() * 1000;
                    if (lastWatchedPosition == 0) {
                        recording.setWatchedState(UNWATCHED);
                        savedProgramsUnwatched.add(recording.getId());
                    }
                    else if (lastWatchedPosition == fullTime) {
                        recording.setWatchedState(WATCHED);
                        savedProgramsWatched.add(recording.getId());
                    }
                    else {
                        recording.setWatchedState(PART_WATCHED);
                        savedProgramsPartWatched.add(recording.getId());
                    }
                }
            }
        }

        public List<Recording> getRecordingOrReplayFavorites() {
            return recordingOrReplayFavorites;
        }

        /**
         * Creates the list lazily, so the first add makes hasRecordingsOrReplaysFavorite return
         * true.
         */
        public void addRecordingOrReplay(FavoriteRecording recordingOrReplay) {
            if (recordingOrReplayFavorites == null) {
                recordingOrReplayFavorites = new ArrayList<>();
            }
            recordingOrReplayFavorites.add(recordingOrReplay);
        }

        /**
         * Throws until addRecordingOrReplay has been called since the last clear.
         */
        public void filterRecordingAndReplaysByWatchingState() {
            if (recordingOrReplayFavorites == null) {
                throw new IllegalArgumentException("The collection of records/replays is null. " +
                        "Before call this method, call addRecordingOrReplay(Replay) method.");
            }
            updateAndfilterByWatchingState(recordingOrReplayFavorites);
        }

        public void clearRecordingAndReplays() {
            if (recordingOrReplayFavorites != null) {
                recordingOrReplayFavorites.clear();
                recordingOrReplayFavorites = null;
            }
            savedProgramsUnwatched.clear();
            savedProgramsWatched.clear();
            savedProgramsPartWatched.clear();
        }

        public boolean hasRecordingsOrReplaysFavorite() {
            return recordingOrReplayFavorites != null;
        }

        /**
         * Returns null for null or empty input. From index 1 on, the first PART_WATCHED found is
         * returned at once; a PART_WATCHED at index 0 is kept unless a later one appears. Among
         * the rest, the last WATCHED wins, and with none, the last element wins. E.g. [UNWATCHED,
         * WATCHED, UNWATCHED] gives the WATCHED one, and [WATCHED, PART_WATCHED] gives the second.
         */
        public Recording getRecordingWithStrongerState(List<Recording> recordings) {
            if(recordings == null || recordings.size() ==0){
                return null;
            }

            Recording representingRecordingOrReplay = recordings.get(0);
            for(int i=1; i<recordings.size(); i++){
                Recording occurence = recordings.get(i);
                if(PART_WATCHED == occurence.getWatchedState()){
                    representingRecordingOrReplay = occurence;
                    return representingRecordingOrReplay;
                }
                if(WATCHED == occurence.getWatchedState() && PART_WATCHED != representingRecordingOrReplay.getWatchedState()){
                    representingRecordingOrReplay = occurence;
                }else {
                    if(PART_WATCHED != representingRecordingOrReplay.getWatchedState() && WATCHED != representingRecordingOrReplay.getWatchedState()){
                        representingRecordingOrReplay = occurence;
                    }
                }
            }
            return representingRecordingOrReplay;
        }

        /**
         * Compares only the three id sets. The favorites list is ignored here and in hashCode.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SavedProgramsInfo that = (SavedProgramsInfo) o;

            if (savedProgramsUnwatched != null ? !savedProgramsUnwatched.equals(that.savedProgramsUnwatched) : that.savedProgramsUnwatched != null)
                return false;
            if (savedProgramsWatched != null ? !savedProgramsWatched.equals(that.savedProgramsWatched) : that.savedProgramsWatched != null)
                return false;
            return savedProgramsPartWatched != null ? savedProgramsPartWatched.equals(that.savedProgramsPartWatched) : that.savedProgramsPartWatched == null;
        }

        @Override
        public int hashCode() {
            int result = savedProgramsUnwatched != null ? savedProgramsUnwatched.hashCode() : 0;
            result = 31 * result + (savedProgramsWatched != null ? savedProgramsWatched.hashCode() : 0);
            result = 31 * result + (savedProgramsPartWatched != null ? savedProgramsPartWatched.hashCode() : 0);
            return result;
        }

    }

    /**
     * Thrown by prepareRecordingAnReplayFilterByWatching. Its message embeds the favorite's
     * toString, which prints the wrapped program.
     */
    public static class NotFavoriteRecordingOrReplayFoundException extends Exception{

        private FavoriteProgram mFavoriteProgram;

        public NotFavoriteRecordingOrReplayFoundException(FavoriteProgram favoriteProgram) {
            super();
            mFavoriteProgram = favoriteProgram;
        }


        @Override
        public String getMessage() {
            return "No recording/replay found for this favorite : " + mFavoriteProgram;
        }
    }

    /**
     * Copies each listed field from the given Recording, so object-typed fields share the source's
     * objects. getDescriptorType always returns RECORDING_OR_REPLAY, whatever the source is.
     */
    public static class FavoriteRecording extends Recording {
        public FavoriteRecording(Recording recordingsOrReplay) {
            super();
            mId = recordingsOrReplay.mId;
            mName = recordingsOrReplay.mName;
            mUrl = recordingsOrReplay.mUrl;
            mDuration = recordingsOrReplay.mDuration;
            mStartTime = recordingsOrReplay.mStartTime;
            mEndTime = recordingsOrReplay.mEndTime;
            mState = recordingsOrReplay.mState;
            mIsHD = recordingsOrReplay.mIsHD;
            mPrio = recordingsOrReplay.mPrio;
            mDrive = recordingsOrReplay.mDrive;
            mIsCatchup = recordingsOrReplay.mIsCatchup;
            mDeviceName = recordingsOrReplay.mDeviceName;
            mNetworkId = recordingsOrReplay.mNetworkId;
            mLastUsePosition = recordingsOrReplay.mLastUsePosition;
            mWatchedState = recordingsOrReplay.mWatchedState;
            mGroupId = recordingsOrReplay.mGroupId;
            mProgram = recordingsOrReplay.mProgram;
            mOriginalProgram = recordingsOrReplay.mOriginalProgram;
        }

        @Override
        public DescriptorType getDescriptorType() {
            return DescriptorType.RECORDING_OR_REPLAY;
        }

    }
}
