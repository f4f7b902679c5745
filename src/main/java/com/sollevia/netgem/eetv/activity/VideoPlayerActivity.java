/*
 * Plays live channels, replays, recordings, summaries, start-over programmes and local media files
 * in one activity. Each makeIntent overload writes a ProgramType plus the extras that case needs,
 * and getContentFragment reads them back to pick a VideoPlayerFragment or, for local media, a
 * LocalMediaPlayerFragment built from a filtered and sorted list. The intent also drives the
 * toolbar text: updateBreadcrumbManager derives it from the restart flag and the type, and
 * setIsRestart and updateBreadCrumbTitle rewrite the intent before calling it. updateContent and
 * onBackPressed pass work to fragments that are already attached.
 */
package com.sollevia.netgem.eetv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.helper.DebugLog;
import com.sollevia.netgem.eetv.core.helper.PreferencesHelper;
import com.sollevia.netgem.eetv.core.model.LocalMedia;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.ProgramType;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.core.util.LocalMediaUtils;
import com.sollevia.netgem.eetv.fragment.BaseFragment;
import com.sollevia.netgem.eetv.fragment.LocalMediaPlayerFragment;
import com.sollevia.netgem.eetv.fragment.OnBackPressed;
import com.sollevia.netgem.eetv.fragment.VideoPlayerFragment;
import com.sollevia.netgem.eetv.helper.GridHelper;
import com.sollevia.netgem.eetv.log.Logger;
import com.sollevia.netgem.eetv.manager.BreadcrumbManager;
import com.sollevia.netgem.eetv.model.BreadcrumbText;
import com.sollevia.netgem.eetv.model.SortType;

import java.util.List;

public class VideoPlayerActivity extends AbstractNavigationActivity {

    /**
     * These keys are shared by the makeIntent builders and by the readers in getContentFragment,
     * getSortedMediaType and updateBreadcrumbManager.
     */
    private static final String EXTRA_PROGRAM_TYPE = "EXTRA_PROGRAM_TYPE";
    private static final String EXTRA_PROGRAM = "EXTRA_PROGRAM";
    private static final String EXTRA_RECORDING = "EXTRA_RECORDING";
    private static final String EXTRA_INITIAL_POSITION = "EXTRA_INITIAL_POSITION";
    private static final String EXTRA_IS_RESTART = "EXTRA_IS_RESTART";
    private static final String EXTRA_LOCAL_MEDIAS = "EXTRA_LOCAL_MEDIAS";
    private static final String EXTRA_LOCAL_MEDIAS_INDEX = "EXTRA_LOCAL_MEDIAS_INDEX";
    private static final String EXTRA_LOCAL_MEDIAS_SORT_TYPE = "EXTRA_LOCAL_MEDIAS_SORT_TYPE";

	public static Intent makeIntent(final Context context, final ProgramType programType, final Program program) {
		// Delegates with isRestart set to false, so the toolbar shows the type's own text rather
		// than RESTART.
		return makeIntent(context, programType, program, false);
	}

	public static Intent makeIntent(final Context context, final ProgramType programType, final Program program, final boolean isRestart) {
		final Intent intent = new Intent(context, VideoPlayerActivity.class);
		// The cast selects the Parcelable overload of putExtra. The readers fetch the value with
		// getSerializableExtra, which works because ProgramType is switched on as an enum and Java
		// enums are Serializable.
		intent.putExtra(EXTRA_PROGRAM_TYPE, (Parcelable) programType);
		intent.putExtra(EXTRA_PROGRAM, program);
        intent.putExtra(EXTRA_IS_RESTART, isRestart);
		return intent;
	}

	public static Intent makeIntent(final Context context, final ProgramType programType, final Recording recording, final long initialPositionInMillis) {
		final Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra(EXTRA_PROGRAM_TYPE, (Parcelable) programType);
		intent.putExtra(EXTRA_RECORDING, recording);
		intent.putExtra(EXTRA_INITIAL_POSITION, initialPositionInMillis);
		// START_OVER also sets the restart flag, so updateBreadcrumbManager shows RESTART; other
		// types leave the flag absent, which reads as false.
		if (programType == ProgramType.START_OVER) {
			intent.putExtra(EXTRA_IS_RESTART, true);
		}
		return intent;
	}

    /**
     * For local media only the file index is sent; the list itself is rebuilt in
     * getContentFragment from the filter saved in preferences.
     */
    public static Intent makeIntent(final Context context, final ProgramType programType, final int filesPosition) { // For Local Media Files
        final Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(EXTRA_PROGRAM_TYPE, (Parcelable) programType);
        intent.putExtra(EXTRA_LOCAL_MEDIAS_INDEX, filesPosition);
        return intent;
    }

    public static Intent makeIntent(final Context context, final ProgramType programType, final int filesPosition, final SortType sortType) { // For Local Media Files
        final Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(EXTRA_PROGRAM_TYPE, (Parcelable) programType);
        intent.putExtra(EXTRA_LOCAL_MEDIAS_INDEX, filesPosition);
        // The sort type is sent as an integer, and getSortedMediaType turns it back into a
        // SortType with fromInteger, treating 0 as no sorting.
        intent.putExtra(EXTRA_LOCAL_MEDIAS_SORT_TYPE, SortType.toInteger(sortType));
        return intent;
    }

    public static Intent makeIntent(final Context context, final ProgramType programType, final Recording recording) {
        // Starts the recording at position 0 through the four-argument overload, which still sets
        // the restart flag for START_OVER.
        return makeIntent(context, programType, recording, 0);
	}

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        DebugLog.d("VideoPlayerActivity onNewIntent because the activity is singleTask");
    }

    public void setIsRestart(boolean isRestart) {
        // Writes the flag into the current intent so later reads see it, then refreshes the
        // toolbar text straight away.
        getIntent().putExtra(EXTRA_IS_RESTART,isRestart);
        updateBreadcrumbManager();
    }

    @Override
    protected void updateBreadcrumbManager() {
        // The restart flag takes priority over the type; for example, a LIVE intent with isRestart
        // true shows RESTART, not LIVE_TV.
        if (getIntent().getBooleanExtra(EXTRA_IS_RESTART, false)) {
            mBreadcrumbText = BreadcrumbText.RESTART;
        } else {
            final ProgramType type = (ProgramType) getIntent().getSerializableExtra(EXTRA_PROGRAM_TYPE);
            switch (type) {
                case LIVE:
                    mBreadcrumbText = BreadcrumbText.LIVE_TV;
                    break;
                case REPLAY:
                    mBreadcrumbText = BreadcrumbText.REPLAY;
                    break;
                case TIMESHIFT:
                    mBreadcrumbText = BreadcrumbText.HISTORY;
                    break;
                case RECORDING:
                    mBreadcrumbText = BreadcrumbText.RECORDING;
                    break;
                case SUMMARY:
                    mBreadcrumbText = BreadcrumbText.SUMMARY;
                    break;
                case START_OVER:
                    mBreadcrumbText = BreadcrumbText.RESTART;
                    break;
                case LOCALMEDIA:
                    mBreadcrumbText = null;
                    // Local media has no breadcrumb text and switches the toolbar to the player
                    // layout instead.
                    mToolbarBehavior.setVideoPlayerLayout();
                    break;
                default:
                    mBreadcrumbText = null;
                    break;
            }
        }
        mToolbarBehavior.setToolbarPlayerText(mBreadcrumbText);
        // The player keeps no breadcrumb trail, because both branches end up emptying the stack
        // here.
        BreadcrumbManager.INSTANCE.emptyStack();
    }

    @Override
    protected Fragment getContentFragment() {
        final ProgramType type = (ProgramType) getIntent().getSerializableExtra(EXTRA_PROGRAM_TYPE);
        final Program program = getIntent().getParcelableExtra(EXTRA_PROGRAM);
        final Recording recording = getIntent().getParcelableExtra(EXTRA_RECORDING);
        // Extras not set by the chosen makeIntent overload fall back to defaults: position 0,
        // restart false, index 0, and a null program or recording.
        final long initialPositionInMillis = getIntent().getLongExtra(EXTRA_INITIAL_POSITION , 0);
        final boolean isRestart = getIntent().getBooleanExtra(EXTRA_IS_RESTART, false);
        final int filesPosition = getIntent().getIntExtra(EXTRA_LOCAL_MEDIAS_INDEX, 0);

        final BaseFragment fragment;
        switch (type) {
            case LIVE:
                // LIVE is the only case that uses the program extra; the recording extra is not
                // set by the program overloads.
                fragment = VideoPlayerFragment.newInstance( type, program, isRestart);
                break;
            case REPLAY:
            case RECORDING:
            case SUMMARY:
                // These types play the recording from the stored position, which is 0 when none
                // was given.
                fragment = VideoPlayerFragment.newInstance(type, recording, initialPositionInMillis);
                break;
            case START_OVER:
                // START_OVER passes true explicitly, whatever the restart extra holds.
                fragment = VideoPlayerFragment.newInstance(type, recording, initialPositionInMillis, true);
                break;
            case LOCALMEDIA:
                // filesPosition is used as an index into this rebuilt list, so the caller's list
                // needs the same filter and sort order for the index to select the same file.
                final int current = PreferencesHelper.getLocalContentCurrentFilter(this);
                List<LocalMedia> localMediaList = getSortedMediaType(current);
                fragment = LocalMediaPlayerFragment.newInstance(localMediaList, filesPosition);
                break;
            default:
                // Types without a case here, such as TIMESHIFT, give no fragment.
                fragment = null;
                break;
        }
        return fragment;
    }

    private List<LocalMedia> getSortedMediaType(int current) {
        // The localised "today" and "this month" labels are passed along with the filter.
        List<LocalMedia> localMediaList = LocalMediaUtils.getLocalMedias(current, getString(R.string.today_date_text), getString(R.string.this_month_date_text));
        try {
            int defaultSorting = PreferencesHelper.getLocalContentCurrentSortType(this);
            // The intent's sort type wins, and the saved preference is used only when the extra is
            // absent, as with the three-argument local media overload.
            int sortType = getIntent().getIntExtra(EXTRA_LOCAL_MEDIAS_SORT_TYPE, defaultSorting);
            // A value of 0 keeps the order that getLocalMedias returned, and a type that matches
            // none of the three cases also leaves the list as it is.
            if (sortType != 0) {
                SortType sortTypeEnum = SortType.fromInteger(sortType);
                switch (sortTypeEnum) {
                    case DATE:
                        localMediaList = GridHelper.sortLocalMediaByDate(localMediaList);
                        break;
                    case ALBUM:
                        localMediaList = GridHelper.sortLocalMediaByAlbum(localMediaList);
                        break;
                    case ALPHABETIC:
                        localMediaList = GridHelper.sortLocalMediaAlphabetically(localMediaList);
                        break;
                }
            }
        } catch (final Exception e) {
            // A failure while reading or applying the sort is logged, and the list as it stood is
            // still returned.
            Logger.error(e);
        }
        return localMediaList;
    }

    public void updateContent(final ProgramType programType, @Nullable final Program program, @Nullable final Recording recording, final long initialPositionInMillis) {
        // Updates each attached VideoPlayerFragment in place rather than replacing it; the null
        // check covers a manager that returns no fragment list.
        final List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof VideoPlayerFragment) {
                    ((VideoPlayerFragment) fragment).update(programType, program, recording, initialPositionInMillis);
                }
            }
        }
    }

    public void updateBreadCrumbTitle(ProgramType type) {
        // Replaces the whole intent with one that holds only the type, so the program, recording,
        // position and restart extras are dropped and the restart flag reads false afterwards.
        final Intent intent = new Intent(this, VideoPlayerActivity.class);
        intent.putExtra(EXTRA_PROGRAM_TYPE, (Parcelable) type);
        setIntent(intent);
        updateBreadcrumbManager();
    }

    public void updateBreadCrumbManager(ProgramType type) {
        // Uses the same mapping as the type switch in updateBreadcrumbManager, but takes the type
        // from the argument and leaves the intent and restart flag untouched.
        switch (type) {
            case LIVE:
                mBreadcrumbText = BreadcrumbText.LIVE_TV;
                break;
            case REPLAY:
                mBreadcrumbText = BreadcrumbText.REPLAY;
                break;
            case TIMESHIFT:
                mBreadcrumbText = BreadcrumbText.HISTORY;
                break;
            case RECORDING:
                mBreadcrumbText = BreadcrumbText.RECORDING;
                break;
            case SUMMARY:
                mBreadcrumbText = BreadcrumbText.SUMMARY;
                break;
            case START_OVER:
                mBreadcrumbText = BreadcrumbText.RESTART;
                break;
            case LOCALMEDIA:
                mBreadcrumbText = null;
                mToolbarBehavior.setVideoPlayerLayout();
                break;
            default:
                mBreadcrumbText = null;
                break;
        }
        mToolbarBehavior.setToolbarPlayerText(mBreadcrumbText);
        BreadcrumbManager.INSTANCE.emptyStack();
    }

    @Override
    public void onBackPressed() {
        // Only the first fragment that implements OnBackPressed receives the event, and once it
        // does the default back handling is skipped, so that fragment has to close or navigate by
        // itself.
        final List<Fragment> fragments = getSupportFragmentManager().getFragments();
        boolean handled = false;
        if (fragments != null) {
            for (final Fragment fragment : fragments) {
                if (fragment instanceof OnBackPressed) {
                    ((OnBackPressed) fragment).onBackPressed();
                    handled = true;
                    break;
                }
            }
        }
        if (!handled) {
            super.onBackPressed();
        }
    }

}
