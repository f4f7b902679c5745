/*
 * Hosts a full-screen video player fragment for a live program or a recording, using only what the
 * makeIntent overloads put into the intent extras. The program type extra chooses both the toolbar
 * label and which VideoPlayerFragment factory builds the player. Live playback reads the program
 * extra, while recordings and summaries read the recording extra and a start offset in
 * milliseconds. updateContent pushes new media into a player already on screen without
 * relaunching, and back presses go first to any fragment that implements OnBackPressed.
 */
package com.sollevia.netgem.eetv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;

import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.ProgramType;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.fragment.OnBackPressed;
import com.sollevia.netgem.eetv.fragment.VideoPlayerFragment;
import com.sollevia.netgem.eetv.manager.BreadcrumbManager;
import com.sollevia.netgem.eetv.model.BreadcrumbText;

import java.util.List;

public class LocalMediaPlayerActivity extends AbstractNavigationActivity {

    /**
     * Extra keys shared by the makeIntent writers and the readers below. A program intent carries
     * no recording or position, and a recording intent carries no program.
     */
    private static final String EXTRA_PROGRAM = "EXTRA_PROGRAM";
    private static final String EXTRA_RECORDING = "EXTRA_RECORDING";
    private static final String EXTRA_PROGRAM_TYPE = "EXTRA_PROGRAM_TYPE";
    private static final String EXTRA_INITIAL_POSITION = "EXTRA_INITIAL_POSITION";

    public static Intent makeIntent(Context context, ProgramType programType, Program program) {
        Intent intent = new Intent(context, LocalMediaPlayerActivity.class);
        // The cast selects the Parcelable overload of putExtra for the program type.
        intent.putExtra(EXTRA_PROGRAM_TYPE, (Parcelable) programType);
        intent.putExtra(EXTRA_PROGRAM, program);
        return intent;
    }

    public static Intent makeIntent(Context context, ProgramType programType, Recording recording) {
        // Starts the recording at offset 0, the same value getContentFragment falls back to when
        // the position extra is absent.
        return makeIntent(context, programType, recording, 0L);
    }

    public static Intent makeIntent(Context context, ProgramType programType, Recording recording, long initialPositionInMillis) {
        Intent intent = new Intent(context, LocalMediaPlayerActivity.class);
        intent.putExtra(EXTRA_PROGRAM_TYPE, (Parcelable) programType);
        intent.putExtra(EXTRA_RECORDING, recording);
        intent.putExtra(EXTRA_INITIAL_POSITION, initialPositionInMillis);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player fragment is built from the intent extras and handed to setFragment, then the
        // status bar is hidden for full-screen playback.
        setFragment(getContentFragment());
        hideStatusBar();
    }

    @Override
    protected void updateBreadcrumbManager() {
        // Reads back the type written by makeIntent. Only LIVE, RECORDING, REPLAY and SUMMARY map
        // to a label, and any other value leaves mBreadcrumbText null.
        final ProgramType programType = (ProgramType) getIntent().getSerializableExtra(EXTRA_PROGRAM_TYPE);

        switch (programType) {
            case LIVE:
                mBreadcrumbText = BreadcrumbText.LIVE;
                break;
            case RECORDING:
                mBreadcrumbText = BreadcrumbText.RECORDING;
                break;
            case REPLAY:
                mBreadcrumbText = BreadcrumbText.REPLAY;
                break;
            case SUMMARY:
                mBreadcrumbText = BreadcrumbText.SUMMARY;
                break;
            default:
                mBreadcrumbText = null;
                break;
        }
        // The label goes to the toolbar's player text rather than onto the breadcrumb stack, which
        // is only emptied, so the stack holds no entries while the player is open.
        mToolbarBehavior.setToolbarPlayerText(mBreadcrumbText);

        BreadcrumbManager.INSTANCE.emptyStack();
    }

    @Override
    protected Fragment getContentFragment() {
        // Only one of program and recording is set, depending on which makeIntent overload built
        // the intent. A missing position reads as 0.
        final ProgramType programType = (ProgramType) getIntent().getSerializableExtra(EXTRA_PROGRAM_TYPE);
        final Program program = getIntent().getParcelableExtra(EXTRA_PROGRAM);
        final Recording recording = getIntent().getParcelableExtra(EXTRA_RECORDING);
        final long initialPositionInMillis = getIntent().getLongExtra(EXTRA_INITIAL_POSITION, 0);

        VideoPlayerFragment playerFragment = null;
        // LIVE plays the program. RECORDING and SUMMARY share one branch that plays the recording
        // from the start offset.
        switch (programType) {
            case LIVE:
                playerFragment = VideoPlayerFragment.newInstance(programType, program);
                break;
            case RECORDING:
            case SUMMARY:
                playerFragment = VideoPlayerFragment.newInstance(programType, recording, initialPositionInMillis);
                break;
            default:
        }

        return playerFragment;
    }

    /**
     * Swaps the media of a player already on screen. Every attached VideoPlayerFragment receives
     * the new type, program, recording and offset through its update method, and nothing happens
     * when the fragment manager reports no fragments. The intent extras keep their original
     * values.
     */
    public void updateContent(ProgramType programType, @Nullable Program program, @Nullable Recording recording, long initialPositionInMillis) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof VideoPlayerFragment) {
                    ((VideoPlayerFragment) fragment).update(programType, program, recording, initialPositionInMillis);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first fragment that implements OnBackPressed handles the press and the activity's
        // own back handling is skipped. Only when no fragment implements it is super called.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof OnBackPressed) {
                ((OnBackPressed) fragment).onBackPressed();
                return;
            }
        }

        super.onBackPressed();
    }

    private void hideStatusBar() {
        // SYSTEM_UI_FLAG_FULLSCREEN exists only from API 16, so earlier versions fall back to the
        // window's FLAG_FULLSCREEN.
        if (Build.VERSION.SDK_INT < 16){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

}
