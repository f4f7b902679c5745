/*
 * Drives the two large footer buttons shown while a live programme is played back from history or
 * paused. They let the viewer step to the previous or next entry of the live session's timeline,
 * toggle play/pause or return to live. refresh stores the footer's buttons and fragment, reads the
 * current live session, copies its timeline and sets each button's visibility and label. The click
 * listener then uses this stored state to build a stream URL and move playback. All state lives in
 * one enum instance, so refresh must run before any click, and the last fragment passed to it is
 * the one clicks act on.
 */
package com.sollevia.netgem.eetv.manager;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.helper.DebugLog;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.manager.VideoSessionsManager;
import com.sollevia.netgem.eetv.core.model.Box;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.ProgramType;
import com.sollevia.netgem.eetv.core.model.TimeLine;
import com.sollevia.netgem.eetv.core.model.VideoSession;
import com.sollevia.netgem.eetv.fragment.PlayerBaseFooterFragment;
import com.sollevia.netgem.eetv.fragment.VideoPlayerFragment;
import com.sollevia.netgem.eetv.player.Player;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public enum VideoPlayerBigButtonsManager {

    /**
     * The only instance, shared by every caller of this manager.
     */
    INSTANCE;

    public static final String TAG = "BigButtonsManager";
    private Button leftButton;
    private Button rightButton;
    /**
     * Local copy of the session's timeline entries; updateTimeline replaces it only with a list at
     * least as long, unless the channel changed.
     */
    List<TimeLine> timeline = new ArrayList<>();
    private VideoSession videoSession;
    private PlayerBaseFooterFragment playerBaseFooterFragment;

    /**
     * Sticky flag: once set by refresh it stays true across later refresh calls until switchToLive
     * clears it or setDisplayButtons changes it, so the buttons remain after playback leaves the
     * paused state.
     */
    private boolean displayButtons = false;

    /**
     * Both buttons are hidden first, so each branch below only has to show what applies.
     */
    public void refresh(PlayerBaseFooterFragment aPlayerBaseFooterFragment) {
        DebugLog.d("refresh");
        leftButton = aPlayerBaseFooterFragment.mViewHolder.leftBigButton;
        rightButton = aPlayerBaseFooterFragment.mViewHolder.rightBigButton;
        playerBaseFooterFragment = aPlayerBaseFooterFragment;

        hideLeftButton();
        hideRightButton();

        videoSession = VideoSessionsManager.getInstance().getCurrentLiveVideoSession();

        // The timeline is copied before the big-footer early return, so the copy stays current
        // even when no buttons are shown.
        updateTimeline();

        // nothing more to show while the big footer is visible
        if (((VideoPlayerFragment) aPlayerBaseFooterFragment.getParentFragment()).mIsBigFooterVisible)
            return;

        final ProgramType programType = aPlayerBaseFooterFragment.getProgramType();

        final PlayerManager playerManager = PlayerManager.getInstance();
        final boolean isHistory = playerManager.isHistory();
        final boolean isPaused = playerManager.getPlayer().getStatus() == Player.Status.PAUSED;

        // && binds tighter than ||, so buttons show if they were already shown, or for a LIVE
        // programme that is in history or paused.
        if (displayButtons == true || programType == ProgramType.LIVE && (isHistory || isPaused)) {
            displayButtons = true;
            updateTimeline();

            final Program currentlyPlayingProgram = aPlayerBaseFooterFragment.getProgram();
            final boolean isNextProgramStartedOnLiveOnTheSameChannel = playerManager.isNextProgramStartedOnLiveOnTheSameChannel(currentlyPlayingProgram);
            // In history the right button is always shown: labelled next when the following
            // programme has already started on live on the same channel, otherwise live.
            if (isHistory) {
                if (isNextProgramStartedOnLiveOnTheSameChannel) {
                    enableNextButton();
                } else {
                    enableLiveButton();
                }
                showRightButton();
            }
            else if (timeline.size() == 1) {
                if (isPaused && isNextProgramStartedOnLiveOnTheSameChannel)
                    enableNextButton();
                else
                    enableLiveButton();

            }

            // Runs after the branches above and can override their result for longer timelines;
            // enableLiveButton keeps the existing text once the right button is already visible,
            // as it is after the history branch.
            if (timeline.size() > 1) {
                CurrentProgramPositionInTimeline currentProgramPositon = getProgramPositonFromTimeline();

                // The left button is hidden when the session's programme is first or differs from
                // the footer's programme, which also keeps the left click from reading index -1.
                if (currentProgramPositon == CurrentProgramPositionInTimeline.FIRST || !currentlyPlayingProgram.equals(videoSession.getProgram())) {
                    enableNextButton();
                    hideLeftButton();
                    return;
                } else {
                    if (currentProgramPositon == CurrentProgramPositionInTimeline.LAST) {
                        enableLiveButton();
                        showLeftButton();
                        return;
                    } else {
                        showLeftButton();
                        enableNextButton();
                    }


                }

            }
        }
    }

    private void handleButtonClicks(View v) {

        switch (v.getId()) {
            case R.id.left_big_button:
                int index = getProgramIndexFromTimeline();
                // Seeks to the start time, in epoch milliseconds, of the entry before the current
                // one; index must be at least 1.
                long timeShiftTimestamp = timeline.get(index - 1).getStartTime().getTime();
                Program program = timeline.get(index - 1).getProgram();
                switchToTimeShift(timeShiftTimestamp, program);
                break;
            case R.id.right_big_button:
                // At most one entry means no neighbour to step to, so the button acts as
                // play/pause and the player fragment is updated with the session's programme.
                if (timeline == null || timeline.isEmpty() || timeline.size() == 1) {
                    final Fragment parentFragment = playerBaseFooterFragment.getParentFragment();
                    if (parentFragment instanceof VideoPlayerFragment) {
                        ((VideoPlayerFragment) parentFragment).playPause();
                        ((VideoPlayerFragment) parentFragment).update(videoSession.getProgram().getProgramType(), videoSession.getProgram(), null, 0);
                    }
                } else {
                    CurrentProgramPositionInTimeline currentProgramPositon = getProgramPositonFromTimeline();

                    if (currentProgramPositon == CurrentProgramPositionInTimeline.LAST)
                        switchToLive();
                    else if (currentProgramPositon == CurrentProgramPositionInTimeline.MIDDLE || currentProgramPositon == CurrentProgramPositionInTimeline.FIRST) {
                        // When the programme is not found, index equals the list size and the
                        // bounds check below skips the switch: size 3, index 3, and 3 > 4 is
                        // false.
                        index = getProgramIndexFromTimeline();

                        if (timeline.size()>1 && timeline.size() > (index + 1)) {
                            timeShiftTimestamp = timeline.get(index + 1).getStartTime().getTime();
                            program = timeline.get(index + 1).getProgram();
                            switchToTimeShift(timeShiftTimestamp, program);
                        }

                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * i ends at the first entry matching the session's programme, or at the list size if none
     * matches. Size 3: a match at 0 gives FIRST, at 2 LAST, at 1 or no match (i = 3) MIDDLE. A
     * matching single entry gives LAST; an empty list gives FIRST.
     */
    private CurrentProgramPositionInTimeline getProgramPositonFromTimeline() {
        int i = 0;

        Program currentProgram = videoSession.getProgram();
        updateTimeline();
        for (TimeLine timeLine : timeline) {
            if (timeLine.getProgram().equals(currentProgram))
                break;
            i++;
        }

        if (i == 0&&timeline.size()!=1)
            return CurrentProgramPositionInTimeline.FIRST;
        else if (i == timeline.size() - 1)
            return CurrentProgramPositionInTimeline.LAST;
        else
            return CurrentProgramPositionInTimeline.MIDDLE;
    }

    /**
     * Same search as getProgramPositonFromTimeline; returns the match index, or the list size when
     * nothing matches.
     */
    private int getProgramIndexFromTimeline() {
        int i = 0;

        Program currentProgram = videoSession.getProgram();
        updateTimeline();
        for (TimeLine timeLine : timeline) {
            if (timeLine.getProgram().equals(currentProgram))
                break;
            i++;
        }
        return i;
    }

    /**
     * Restarts the live stream at position 0 with timeshift enabled and does nothing without an
     * active box; clearing displayButtons makes later refreshes show buttons only for a history or
     * paused live programme.
     */
    private void switchToLive() {

        final Box activeBox = BoxManager.getInstance().getActiveBox();
        if (activeBox != null) {
            // Locale.US keeps the %d digits ASCII whatever the device locale.
            String url = String.format(Locale.US, "%s/Live/Channels/get?sessionId=%s&position=%d&clientSeek=1&timeshift=1", activeBox.getBaseUrl(), videoSession.getId(), 0);

            VideoSessionsManager.getInstance().setCurrentLiveVideoSession(videoSession);
            final PlayerManager playerManager = PlayerManager.getInstance();
            playerManager.getPlayer().setUri(Uri.parse(url), 0);
            playerBaseFooterFragment.refreshUi();
            playerBaseFooterFragment.refreshFooterButtons();
            playerBaseFooterFragment.updateBreadCrumb(ProgramType.LIVE);
            videoSession.setType(VideoSession.Type.LIVE);
            displayButtons=false;

        }

    }

    private void switchToTimeShift(long timeshiftPosition, Program program) {

        final Box activeBox = BoxManager.getInstance().getActiveBox();
        if (activeBox != null) {
            String url = String.format(Locale.US, "%s/Live/Channels/get?sessionId=%s&position=%d&clientSeek=1&useDate=1", activeBox.getBaseUrl(), videoSession.getId(), timeshiftPosition);


            // Storing the target programme in the session makes later position lookups find it, so
            // the next click steps on from there.
            if (program != null)
                videoSession.setProgram(program);

            VideoSessionsManager.getInstance().setCurrentLiveVideoSession(videoSession);
            final PlayerManager playerManager = PlayerManager.getInstance();

            playerManager.getPlayer().setUri(Uri.parse(url), 0);

            playerBaseFooterFragment.updateFooter(true);
            playerBaseFooterFragment.refreshUi();
            playerBaseFooterFragment.refreshFooterButtons();

            videoSession.setType(VideoSession.Type.TIMESHIFT);
        }
    }

    /**
     * Sets the live label only while the right button is hidden, so a label already on screen is
     * kept.
     */
    private void enableLiveButton() {

        String live = CoreManager.getInstance().getApplicationContext().getString(R.string.all_live);
        if (rightButton.getVisibility() != View.VISIBLE) {
            rightButton.setText(live);
            showRightButton();
        }
    }

    private void enableNextButton() {

        String next = CoreManager.getInstance().getApplicationContext().getString(R.string.all_next);
        rightButton.setText(next);
        showRightButton();
    }

    /**
     * A channel change, detected by the first entry's zap differing from the session programme's,
     * empties the copy; otherwise a shorter session timeline is ignored. Local 4 and session 3 on
     * the same channel keeps 4; after a channel change, 3 are copied.
     */
    private void updateTimeline() {
        if (videoSession != null && videoSession.getTimeLine() != null) {
            if (!timeline.isEmpty() && timeline.get(0).getProgram().getChannelZap() != videoSession.getProgram().getChannelZap())
                timeline.clear();

            if (videoSession.getTimeLine().size() >= timeline.size()) {
                timeline = new ArrayList<>();

                for (TimeLine timeLine : videoSession.getTimeLine()) {
                    timeline.add(timeLine);
                }
            }
        }
    }

    public boolean isDisplayButtons() {
        return displayButtons;
    }

    public void setDisplayButtons(boolean displayButtons) {
        this.displayButtons = displayButtons;
    }

    private void hideLeftButton() {
        if (leftButton != null)
            leftButton.setVisibility(View.GONE);
    }

    private void showLeftButton() {
        if (leftButton != null)
            leftButton.setVisibility(View.VISIBLE);
    }

    private void hideRightButton() {
        if (rightButton != null)
            rightButton.setVisibility(View.GONE);
    }

    private void showRightButton() {
        if (rightButton != null)
            rightButton.setVisibility(View.VISIBLE);
    }

    private enum CurrentProgramPositionInTimeline {
        FIRST, MIDDLE, LAST
    }

    /**
     * One listener shared by both buttons; it dispatches on the clicked view's id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            handleButtonClicks(v);
        }
    };

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

}
