/*
 * Base screen that assembles the toolbar, a right-side drawer and a content fragment supplied by
 * subclasses. Both onCreate and onNewIntent run init, which adjusts the content margin and
 * rebuilds the drawer and toolbar wiring. init then calls displayContent, which places the
 * subclass fragment and chooses a drawer fragment from the device type, the box's home state and
 * the content fragment's type. Toolbar icon clicks reach one listener that opens search, the
 * remote, the companion screen, home or the drawer. A tablet-only broadcast receiver is registered
 * between onStart and onStop, breadcrumbs are reset on every start, and the companion launch guard
 * is cleared on resume.
 */
package com.sollevia.netgem.eetv.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.adapter.GridAdapter;
import com.sollevia.netgem.eetv.behavior.ToolbarBehavior;
import com.sollevia.netgem.eetv.core.helper.BoxHelper;
import com.sollevia.netgem.eetv.core.helper.DebugLog;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.fragment.AbstractGridFragment;
import com.sollevia.netgem.eetv.fragment.CompanionScreenFragment;
import com.sollevia.netgem.eetv.fragment.HorizontalHubsFragment;
import com.sollevia.netgem.eetv.fragment.LiveChannelsFragment;
import com.sollevia.netgem.eetv.fragment.MyChannelsFragment;
import com.sollevia.netgem.eetv.fragment.MyPhotosAndVideosFragment;
import com.sollevia.netgem.eetv.fragment.MyProgramsFragment;
import com.sollevia.netgem.eetv.fragment.OverflowMenuFragment;
import com.sollevia.netgem.eetv.fragment.RecordingsFragment;
import com.sollevia.netgem.eetv.fragment.RemoteControlFragment;
import com.sollevia.netgem.eetv.fragment.ReplayFragment;
import com.sollevia.netgem.eetv.fragment.VerticalHubsFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.SearchDialogFragment;
import com.sollevia.netgem.eetv.greenrobotevent.FragmentChangeEvent;
import com.sollevia.netgem.eetv.helper.ToolbarHelper;
import com.sollevia.netgem.eetv.log.Logger;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.manager.BreadcrumbManager;
import com.sollevia.netgem.eetv.model.BreadcrumbText;
import com.sollevia.netgem.eetv.widget.BreadcrumbView;
import com.sollevia.netgem.eetv.widget.CurrentDateTimeView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Base activity handling the toolbar, the right side drawer and the content fragment.
 */
public abstract class AbstractNavigationActivity extends BaseActivity implements BreadcrumbView.OnBreadcrumbStepClickListener {

    /**
     * Static, so every instance shares it; updateBreadcrumbManager nulls it on each onStart.
     */
    protected static BreadcrumbText mBreadcrumbText;
    protected ToolbarBehavior mToolbarBehavior;
    /**
     * Content fragment from the last displayContent call. The home, overflow and resume handlers
     * choose their behaviour from its runtime type.
     */
    protected Fragment fragment;
    private ViewHolder mViewHolder;
    private DrawerLayout.DrawerListener mDrawerListener;
    /**
     * Prevents a second companion screen launch. It is set when launching and cleared in onResume.
     */
    private boolean mWasCompanionScreenButtonClicked;
    /**
     * Read once when the instance is built; onResume queries AppManager again instead of using
     * this.
     */
    private boolean mIsTablet = AppManager.getInstance().isTablet();

    private ToolbarBehavior.OnHeaderIconsClickListener mOnHeaderIconsClickListener = new ToolbarBehavior.OnHeaderIconsClickListener() {
        @Override
        public void onSearchIconClick() {
            SearchDialogFragment searchDialogFragment = SearchDialogFragment.newInstance();
            searchDialogFragment.show(getSupportFragmentManager(), "dialog");
        }

        @Override
        public void onRemoteIconClick() {
            // On tablets the remote is shown in the drawer (displayContent puts
            // RemoteControlFragment there when at home). On phones the drawer is closed and a
            // separate remote activity is started.
            if (mIsTablet) {
                openDrawer();
            } else {
                closeDrawer();
                startActivity(RemoteControlActivity.makeIntent(AbstractNavigationActivity.this));
            }
        }

        @Override
        public void onFetchIconClick() {
            fetchToDevice();
        }

        @Override
        public void onCompanionIconClick() {
            // Blocks repeated launches until onResume clears the flag. The call chain below
            // expects an active box with current content; without info or event nothing opens.
            if (!mWasCompanionScreenButtonClicked
                    && !(AbstractNavigationActivity.this instanceof CompanionScreenActivity)
                    && BoxManager.getInstance().getActiveBox().getCurrentContent().getInfo() != null
                    && BoxManager.getInstance().getActiveBox().getCurrentContent().getInfo().getEvent() != null) {
                mWasCompanionScreenButtonClicked = true;
                startActivity(CompanionScreenActivity.makeIntent(AbstractNavigationActivity.this, BoxManager.getInstance().getActiveBox().getCurrentContent().getInfo().getEvent().toProgram()));
            }
        }

        @Override
        public void onHomeIconClick() {

            /*
             * To prevent MainActivity's horizontal / vertical hub to be reloaded,
             * only refresh it when it is already displayed
             */

            if (!AbstractNavigationActivity.this.getClass().equals(MainActivity.class)) {
                startActivity(MainActivity.makeIntent(AbstractNavigationActivity.this));
            } else {
                if (fragment instanceof VerticalHubsFragment) {
                    ((VerticalHubsFragment) fragment).goToHomeHub();
                }
                if (fragment instanceof HorizontalHubsFragment) {
                    ((HorizontalHubsFragment) fragment).goToHomeHub();
                }
            }

        }

        @Override
        public void onOverflowIconClick() {
            openDrawer();
            if (fragment instanceof AbstractGridFragment) {
                GridLayoutManager gridLayoutManager =
                        (GridLayoutManager) (((AbstractGridFragment) fragment)
                                .getRecyclerView().getLayoutManager());
                // Assumes the grid fragment's RecyclerView uses a GridLayoutManager and a
                // GridAdapter. The first fully visible item position is mapped by the adapter to a
                // page index, which is posted on the default EventBus.
                int pageFirstItemPosition = gridLayoutManager.findFirstCompletelyVisibleItemPosition();

                final GridAdapter adapter = (GridAdapter) (((AbstractGridFragment) fragment)
                        .getRecyclerView().getAdapter());
                int firstItemPosition = adapter.getPageIndex(pageFirstItemPosition);

                // Post the index of the currently visible page
                EventBus.getDefault().post(new FragmentChangeEvent(firstItemPosition));
            }
        }
    };
    private BroadcastReceiver mBoxIsPlayingVideoBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes the toolbar buttons. It skips the refresh when the view references have
            // already been cleared by onDestroy.
            if (mViewHolder != null && mViewHolder.mToolbar != null)
                ToolbarHelper.handleToolbarButtons(mViewHolder.mToolbar);
        }
    };

    /**
     * Method that returns Child's fragment to display at {@link R.id#fragment_container}
     */
    protected abstract Fragment getContentFragment();

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent runs first so that later getIntent calls see the new intent; then the whole
        // view setup runs again.
        setIntent(intent);
        init();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks up its views by id.
        setContentView(R.layout.navigation_activity);
        init();
    }

    private void init() {
        // If activity is not :
        //      - VideoPlayerActivity
        //      - CompanionScreenActivity
        if (!(getClass().equals(VideoPlayerActivity.class)) &&
                !(getClass().equals(CompanionScreenActivity.class))) {
            // Every screen except the video player and the companion screen gets this top margin
            // from a dimension resource. The check is an exact class match, so subclasses of those
            // two still get the margin.
            View fragmentContainer = findViewById(R.id.fragment_container);

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) fragmentContainer.getLayoutParams();
            lp.topMargin = getResources().getDimensionPixelSize(R.dimen.toolbar_shadow_height_negative);
            fragmentContainer.setLayoutParams(lp);
        }

        // A fresh holder is created on every init, so a new intent replaces the earlier view
        // references.
        mViewHolder = new ViewHolder();
        mViewHolder.mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Locked closed, so user swipes cannot open the drawer; openDrawer calls still can. The
        // transparent scrim leaves the content undimmed.
        mViewHolder.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mViewHolder.mDrawerLayout.setScrimColor(ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));
        mViewHolder.mDrawerLayout.setFocusable(false);

        // Removes the listener added by the previous init, so repeated onNewIntent calls do not
        // stack duplicate listeners on the same drawer.
        if (mDrawerListener != null) {
            mViewHolder.mDrawerLayout.removeDrawerListener(mDrawerListener);
        }
        mDrawerListener = new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // The remote fragment exists only when displayContent placed it, on a tablet at
                // home. Otherwise the tag lookup yields null, and the resulting exception is
                // logged instead of thrown. The close handler below follows the same pattern.
                try {
                    if (mIsTablet) {
                        ((RemoteControlFragment) getSupportFragmentManager()
                                .findFragmentByTag(RemoteControlFragment.TAG)).startVolumePull();
                    }
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                try {
                    if (mIsTablet) {
                        ((RemoteControlFragment) getSupportFragmentManager()
                                .findFragmentByTag(RemoteControlFragment.TAG)).stopVolumePull();
                    }
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        };
        mViewHolder.mDrawerLayout.addDrawerListener(mDrawerListener);

        // Toolbar
        mViewHolder.mToolbar = findViewById(R.id.toolbar);
        // The behaviour is keyed by this screen's simple class name, then wired to the icon
        // listener and to this activity for breadcrumb clicks.
        mToolbarBehavior = new ToolbarBehavior(mViewHolder.mToolbar, getClass().getSimpleName());
        mToolbarBehavior.setOnHeaderListener(mOnHeaderIconsClickListener);
        mToolbarBehavior.setOnBreadcrumbStepClickListener(this);

        // date view
        mViewHolder.mCurrentDateTimeView = (CurrentDateTimeView) mViewHolder.mToolbar.findViewById(R.id.toolbar_datetime);
        // On tablets when the box is away from home, the date view is aligned to the toolbar's
        // right edge.
        if (!BoxHelper.isInHome() && mIsTablet) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewHolder.mCurrentDateTimeView.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        displayContent();
    }

    /**
     * Displays the content fragment and, depending on the device type and on whether the box is at home,
     * the fragment of the right side menu.
     */
    protected void displayContent() {
        DebugLog.d("abstract navigation activity");

        // Display content
        fragment = getContentFragment();
        setFragment(fragment);

        // Display right side menu if needs to
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Branch order decides the drawer fragment. A tablet gets the remote only when at home and
        // nothing otherwise. A phone gets an overflow menu built from the content fragment when it
        // matches one of the listed types, and built with null otherwise.
        if (mIsTablet && BoxHelper.isInHome()) {
            ft.replace(R.id.right_menu_fragment_container, RemoteControlFragment.newInstance(), RemoteControlFragment.TAG);
        } else if (!mIsTablet && fragment instanceof VerticalHubsFragment) {
            ft.replace(R.id.right_menu_fragment_container, OverflowMenuFragment.newInstance((VerticalHubsFragment) fragment), OverflowMenuFragment.TAG);
        } else if (!mIsTablet && fragment instanceof CompanionScreenFragment) {
            ft.replace(R.id.right_menu_fragment_container, OverflowMenuFragment.newInstance((CompanionScreenFragment) fragment, true), OverflowMenuFragment.TAG);
        } else if (!mIsTablet && fragment instanceof LiveChannelsFragment) {
            ft.replace(R.id.right_menu_fragment_container, OverflowMenuFragment.newInstance((LiveChannelsFragment) fragment), OverflowMenuFragment.TAG);
        } else if (!mIsTablet && fragment instanceof RecordingsFragment) {
            ft.replace(R.id.right_menu_fragment_container, OverflowMenuFragment.newInstance((RecordingsFragment) fragment), OverflowMenuFragment.TAG);
        } else if (!mIsTablet && fragment instanceof ReplayFragment) {
            ft.replace(R.id.right_menu_fragment_container, OverflowMenuFragment.newInstance((ReplayFragment) fragment), OverflowMenuFragment.TAG);
        } else if (!mIsTablet && fragment instanceof MyPhotosAndVideosFragment) {
            ft.replace(R.id.right_menu_fragment_container, OverflowMenuFragment.newInstance((MyPhotosAndVideosFragment) fragment), OverflowMenuFragment.TAG);
        } else if (!mIsTablet && fragment instanceof MyChannelsFragment) {
            ft.replace(R.id.right_menu_fragment_container, OverflowMenuFragment.newInstance((MyChannelsFragment) fragment), OverflowMenuFragment.TAG);
        } else if (!mIsTablet && fragment instanceof MyProgramsFragment) {
            ft.replace(R.id.right_menu_fragment_container, OverflowMenuFragment.newInstance((MyProgramsFragment) fragment), OverflowMenuFragment.TAG);
        } else if (!mIsTablet) {
            ft.replace(R.id.right_menu_fragment_container, OverflowMenuFragment.newInstance(null), OverflowMenuFragment.TAG);
        }

        // commit schedules the transaction rather than running it at once, so the tag lookups used
        // elsewhere see the fragments only after it executes.
        ft.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the companion icon once the user is back on this screen.
        mWasCompanionScreenButtonClicked = false;
        if (AppManager.getInstance().isTablet()) {
            ToolbarHelper.handleToolbarButtons(mViewHolder.mToolbar);
        }

        // When vertical hubs are shown, an empty breadcrumb list is posted on each resume.
        if (fragment != null && fragment instanceof VerticalHubsFragment) {
            EventBus.getDefault().post(new ArrayList<BreadcrumbText>());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-up events are forwarded, and only while the remote fragment is attached. Every
        // event still goes through normal dispatch afterwards.
        if (getSupportFragmentManager().findFragmentByTag(RemoteControlFragment.TAG) != null
                && event.getAction() == KeyEvent.ACTION_UP) {
            ((RemoteControlFragment) getSupportFragmentManager()
                    .findFragmentByTag(RemoteControlFragment.TAG))
                    .handleKeyboardInput(event);
        }
        return super.dispatchKeyEvent(event);
    }

    protected void setFragment(Fragment fragment) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment the container held, so each call swaps the content
        // rather than stacking it.
        ft.replace(R.id.fragment_container, fragment);
        ft.commit();
    }

    public ToolbarBehavior getToolbarBehavior() {
        return mToolbarBehavior;
    }

    @Override
    public void onBackPressed() {
        // Back closes the end-side drawer first and only then falls through to the default
        // behaviour.
        if (mViewHolder.mDrawerLayout != null && isDrawerOpen()) {
            closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    public boolean isDrawerOpen() {
        return mViewHolder.mDrawerLayout.isDrawerOpen(GravityCompat.END);
    }

    public void openDrawer() {
        mViewHolder.mDrawerLayout.openDrawer(GravityCompat.END);
    }

    public void closeDrawer() {
        mViewHolder.mDrawerLayout.closeDrawer(GravityCompat.END);
    }

    @Override
    public void onBreadcrumbStepClick(int step) {
        // Any breadcrumb step, whatever its value, finishes this screen.
        finish();
    }

    private class ViewHolder {
        private DrawerLayout mDrawerLayout;
        private CurrentDateTimeView mCurrentDateTimeView;
        private View mToolbar;
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (mIsTablet) {
            // Registered only on tablets and unregistered in onStop under the same check.
            // mIsTablet is fixed at construction, so the register and unregister calls always
            // pair.
            LocalBroadcastManager.getInstance(AbstractNavigationActivity.this).registerReceiver(mBoxIsPlayingVideoBroadcastReceiver, new IntentFilter("BROADCAST_BOX_PLAYING_VIDEO"));
        }

        // The breadcrumb state is reset before the toolbar redraws its breadcrumb, so the toolbar
        // never shows stale steps.
        updateBreadcrumbManager();
        mToolbarBehavior.updateBreadcrumb();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mIsTablet) {
            LocalBroadcastManager.getInstance(AbstractNavigationActivity.this).unregisterReceiver(mBoxIsPlayingVideoBroadcastReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the date view, then drops the references. The drawer and toolbar methods
        // dereference mViewHolder, so they must not run after this.
        mToolbarBehavior = null;

        if (mViewHolder.mCurrentDateTimeView != null) {
            mViewHolder.mCurrentDateTimeView.cleanUp();
        }
        mViewHolder = null;
        super.onDestroy();
    }

    /**
     * Runs on every onStart. It clears the shared static text and empties the breadcrumb stack.
     */
    protected void updateBreadcrumbManager() {
        mBreadcrumbText = null;
        BreadcrumbManager.INSTANCE.emptyStack();
    }

    /**
     * Does nothing here; subclasses can override it.
     */
    public void preventGhostClicks(View view) {
    }

    public boolean shouldDisplaySeriesInformation() {
        // Defaults to false; subclasses can override it to return true.
        return false;
    }
}
