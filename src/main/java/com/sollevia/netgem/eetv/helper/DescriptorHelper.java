/*
 * Picks the corner badge images that show how much of a recording has been watched. A private step
 * first updates the recording's watched state and last position from WatchedTimeManager's map,
 * then reduces that state to a level from 0 to 4. The two filling methods turn that level into an
 * image: one from fixed resource ids for last-chance or incomplete items, the other by building a
 * drawable name from replay mode and device type. Working out the level changes the Recording
 * passed in. The smaller methods toggle restart and reminder icons and apply uniform padding.
 */
package com.sollevia.netgem.eetv.helper;

import android.view.View;
import android.widget.ImageView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.application.EETVApplication;
import com.sollevia.netgem.eetv.core.manager.WatchedTimeManager;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.util.ConverterUtils;
import com.sollevia.netgem.eetv.util.DrawableUtils;

public class DescriptorHelper {

    public static void setIncompleteOrLastChanceDescriptorFilling(Recording recording,
                                                                  ImageView imageView,
                                                                  boolean isReplay) {

        // A null recording leaves the ImageView's current image untouched.
        if (recording != null) {

            int cornerFillingState = setCornerFillingLevel(recording);

            // There is no default branch; the level helper only ever returns values 0 through 4,
            // and each one is covered here.
            switch (cornerFillingState) {
                case 0:
                    if (isReplay) {
                        imageView.setImageResource(R.drawable.ic_last_chance_0_4);
                    } else {
                        imageView.setImageResource(R.drawable.ic_incomplete_recording_0_4);
                    }
                    break;
                case 1:
                    if (isReplay) {
                        imageView.setImageResource(R.drawable.ic_last_chance_1_4);
                    } else {
                        imageView.setImageResource(R.drawable.ic_incomplete_recording_1_4);
                    }
                    break;
                case 2:
                    if (isReplay) {
                        imageView.setImageResource(R.drawable.ic_last_chance_2_4);
                    } else {
                        imageView.setImageResource(R.drawable.ic_incomplete_recording_2_4);
                    }
                    break;
                case 3:
                    if (isReplay) {
                        imageView.setImageResource(R.drawable.ic_last_chance_3_4);
                    } else {
                        imageView.setImageResource(R.drawable.ic_incomplete_recording_3_4);
                    }
                    break;
                case 4:
                    if (isReplay) {
                        imageView.setImageResource(R.drawable.ic_last_chance_4_4);
                    }else {
                        imageView.setImageResource(R.drawable.ic_incomplete_recording_4_4);
                    }
                    break;
            }
        }
    }
    public static void setPadding(View v) {
        // The dimension comes from the application's resources and is already in pixels.
        int padding = EETVApplication.getContext().getResources().getDimensionPixelSize(R.dimen.general_extra_mini_margin);
        v.setPadding(padding, padding, padding, padding);
    }

    public static void setRecordingDescriptorFilling(Recording recording,
                                                     ImageView imageView,
                                                     boolean isReplay) {
        // As above, a null recording changes nothing.
        if (recording != null) {

            //  If replay we use different drawables
            String state;
            String phone;
            if (isReplay) {
                state = "catchup";
            } else {
                state = "recording";
            }
            // Tablets use no suffix and other devices append "_phone"; for example, a replay at
            // level 2 on a phone loads "catchup_2_corner_phone".
            if (AppManager.getInstance().isTablet()) {
                phone = "";
            } else {
                phone = "_phone";
            }

            // Get corner state
            int cornerFillingState = setCornerFillingLevel(recording);

            // Set corner state
            switch (cornerFillingState) {
                case 0:
                    imageView.setImageDrawable(DrawableUtils.getDrawableFromName(state + "_0_corner" + phone));
                    break;
                case 1:
                    imageView.setImageDrawable(DrawableUtils.getDrawableFromName(state + "_1_corner" + phone));
                    break;
                case 2:
                    imageView.setImageDrawable(DrawableUtils.getDrawableFromName(state + "_2_corner" + phone));
                    break;
                case 3:
                    imageView.setImageDrawable(DrawableUtils.getDrawableFromName(state + "_3_corner" + phone));
                    break;
                // Reached only for level 4, the single value not matched by the cases above.
                default:
                    imageView.setImageDrawable(DrawableUtils.getDrawableFromName(state + "_4_corner" + phone));
                    break;
            }
        }
    }

    /**
     * Despite the name, this computes and returns the level, and it may overwrite the recording's
     * watched state and last position first.
     */
    private static int setCornerFillingLevel(Recording recording) {
        if (WatchedTimeManager.INSTANCE.getWatchedTimeMap().containsKey(recording.getId())) {
            Long watchedTime = WatchedTimeManager.INSTANCE.getWatchedTimeMap().get(recording.getId());
            // Duration is scaled by 1000 to match the watched-time unit. Example: duration 3600
            // becomes 3,600,000, so the 90% threshold is 3,240,000, and a watched time of
            // 3,300,000 marks the recording WATCHED. A watched time of 0 or less leaves the stored
            // state alone.
            if (watchedTime > 0 && watchedTime > recording.getDuration() * 1000 * 0.9f) {
                recording.setWatchedState(Recording.WatchedState.WATCHED);
            } else if (watchedTime > 0) {
                recording.setWatchedState(Recording.WatchedState.PART_WATCHED);
                // The stored position feeds the PART_WATCHED branch below, so the level reflects
                // the map value rather than any older position.
                recording.setLastUsePosition(watchedTime.intValue());
            }
        }

        int cornerFillingState = 0;
        Recording.WatchedState watchedState = recording.getWatchedState();
        switch (watchedState) {
            case UNWATCHED:
                break;
            case PART_WATCHED:
                int progress = recording.getLastUsePosition();
                long duration = recording.getDuration() * 1000;
                // A zero or negative duration skips the division, so a part-watched item then
                // shows level 0.
                if (duration > 0) {
                    // The share of four quarters is rounded and then clamped to 1..3, so a
                    // part-watched item never looks empty or full. With a duration of 3,600,000:
                    // progress 1,000,000 gives 1.11, which becomes 1; progress 2,000,000 gives
                    // 2.22, which becomes 2; and progress 3,500,000 gives 3.89, which rounds to 4
                    // and is clamped to 3.
                    int barPercentage = Math.round(4 * ((float) progress / duration));
                    if (barPercentage > 2) {
                        barPercentage = 3;
                    } else if (barPercentage < 2) {
                        barPercentage = 1;
                    }
                    cornerFillingState = barPercentage;
                }
                break;
            case WATCHED:
                cornerFillingState = 4;
                break;
        }
        return cornerFillingState;
    }

    /**
     * GONE rather than INVISIBLE, so a non-catch-up item frees the icon's space in the layout.
     */
    public static void toggleRestartDescriptorVisibility(ImageView restart, boolean isCatchup){
        if (isCatchup) {
            restart.setVisibility(View.VISIBLE);
        } else {
            restart.setVisibility(View.GONE);
        }
    }

    public static void setReminderFlag(ImageView reminderFlag, boolean isReminder) {
        if (isReminder) {
            reminderFlag.setVisibility(View.VISIBLE);
        } else {
            reminderFlag.setVisibility(View.GONE);
        }
    }
}
