/*
 * Wires a toolbar view: it finds child views by id, forwards icon clicks to a single
 * OnHeaderIconsClickListener, slides the toolbar in and out vertically, fades its background
 * between two colors, and sets the home status icon from the box's home state. Tablet and phone
 * layouts take separate paths. Tablets get a breadcrumb view and companion, fetch, remote and
 * search icons, while phones get the overflow icon. The constructor does every lookup and listener
 * binding, so the view passed in must already contain the ids that its form factor uses.
 */
package com.sollevia.netgem.eetv.behavior;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.helper.BoxHelper;
import com.sollevia.netgem.eetv.helper.ToolbarHelper;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.model.BreadcrumbText;
import com.sollevia.netgem.eetv.widget.BreadcrumbView;
import com.sollevia.netgem.eetv.widget.CurrentDateTimeView;

public class ToolbarBehavior {
    private OnHeaderIconsClickListener mOnHeaderIconsClickListener;
    private TextView mPlayerTitle;
    /**
     * Assigned only on tablets; on phones it stays null and the breadcrumb methods do nothing.
     */
    private BreadcrumbView mBreadcrumbView;
    private View mToolbar;

    public BreadcrumbView getBreadcrumbView() {
        return mBreadcrumbView;
    }

    /**
     * End action of the animated hide; sets GONE once the slide-out finishes, so the view stops
     * taking space and touches.
     */
    private Runnable mHideAnimationFinishedRunnable = new Runnable() {
        @Override
        public void run() {
            mToolbar.setVisibility(View.GONE);
        }
    };

    /**
     * Start action of the animated show; makes the view visible before it slides in, so the slide
     * can be seen.
     */
    private Runnable mShowAnimationStartedRunnable = new Runnable() {
        @Override
        public void run() {
            mToolbar.setVisibility(View.VISIBLE);
        }
    };

    private Runnable mShowAnimationFinishedRunnable = new Runnable() {
        @Override
        public void run() {
            mToolbar.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Each icon listener forwards to mOnHeaderIconsClickListener only when one is set, so clicks
     * before setOnHeaderListener are dropped.
     */
    private View.OnClickListener mOnRemoteIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnHeaderIconsClickListener != null) {
                mOnHeaderIconsClickListener.onRemoteIconClick();
            }
        }
    };

    private View.OnClickListener mOnCompanionIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnHeaderIconsClickListener != null) {
                mOnHeaderIconsClickListener.onCompanionIconClick();
            }
        }
    };

    private View.OnClickListener mOnFetchIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnHeaderIconsClickListener != null) {
                mOnHeaderIconsClickListener.onFetchIconClick();
            }
        }
    };

    private View.OnClickListener mOnHomeIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnHeaderIconsClickListener != null) {
                mOnHeaderIconsClickListener.onHomeIconClick();
            }
        }
    };
    private View.OnClickListener mOnOverflowIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnHeaderIconsClickListener != null) {
                mOnHeaderIconsClickListener.onOverflowIconClick();
            }
        }
    };

    private View.OnClickListener mOnSearchIconClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnHeaderIconsClickListener != null) {
                mOnHeaderIconsClickListener.onSearchIconClick();
            }
        }
    };

    public ToolbarBehavior(View toolbar, String activityName) {
        mToolbar = toolbar;
        // Tablet layouts carry the breadcrumb and the menu icon group; phone layouts skip both
        // lookups.
        if (AppManager.getInstance().isTablet()) {
            mBreadcrumbView = (BreadcrumbView) toolbar.findViewById(R.id.breadcrumb_layout);
            ToolbarHelper.handleToolbarButtons(toolbar.findViewById(R.id.ll_menu_icons));
        }
        // Binds clicks before the home icon image is set; the home icon listener is bound on both
        // form factors.
        setListeners();
        updateHomeIcon((ImageView) mToolbar.findViewById(R.id.iv_home_status));

        // On phones, the shadow stays only for MainActivity, SettingsActivity and StatusActivity,
        // matched by exact name. Any other name hides it, and tablets always keep it.
        if (!AppManager.getInstance().isTablet() && !activityName.contentEquals("MainActivity") && !activityName.contentEquals("SettingsActivity") && !activityName.contentEquals("StatusActivity")) {
            mToolbar.findViewById(R.id.toolbar_shadow).setVisibility(View.GONE);
        }
    }

    public void setDarkBackgroundForToolbar() {
        mToolbar.setBackgroundColor(ContextCompat.getColor(mToolbar.getContext(), R.color.toolbar_opacity_background));
    }

    public void setOnBreadcrumbStepClickListener(BreadcrumbView.OnBreadcrumbStepClickListener onBreadcrumbStepClickListener) {
        if (mBreadcrumbView != null) {
            mBreadcrumbView.setOnBreadcrumbStepClickListener(onBreadcrumbStepClickListener);
        }
    }

    public void setOnHeaderListener(OnHeaderIconsClickListener headerListener) {
        this.mOnHeaderIconsClickListener = headerListener;
    }

    /**
     * Slides up by the toolbar's current height and ends GONE; if the view has not been laid out,
     * the height is 0 and nothing moves. The non-animated path changes only visibility and leaves
     * any earlier translation in place.
     */
    public void hide(boolean withAnimation) {
        if (withAnimation) {
            mToolbar.animate()
                    .translationY(-mToolbar.getHeight())
                    .withEndAction(mHideAnimationFinishedRunnable)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .start();
        } else {
            mToolbar.setVisibility(View.GONE);
        }
    }

    /**
     * With addOpacity true, the background fades from the transparent color to the opaque color
     * over 500 ms; false runs the reverse. ArgbEvaluator blends each channel and yields an Integer
     * color per frame.
     */
    public void updateAlpha(boolean addOpacity) {
        int transparentBackground = ContextCompat.getColor(mToolbar.getContext(), R.color.toolbar_transparent_background);
        int opacityBackground = ContextCompat.getColor(mToolbar.getContext(), R.color.toolbar_opacity_background);
        int colorFrom = addOpacity ? transparentBackground : opacityBackground;
        int colorTo = (addOpacity ? opacityBackground : transparentBackground);

        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(500);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                mToolbar.setBackgroundColor((Integer) animator.getAnimatedValue());
            }

        });
        colorAnimation.start();
    }

    /**
     * The title view is looked up again on each call; a null type or a missing view leaves the
     * text unchanged.
     */
    public void setToolbarPlayerText(BreadcrumbText type) {
        mPlayerTitle = (TextView) mToolbar.findViewById(R.id.player_special_title);
        if (mPlayerTitle != null && type != null) {
            mPlayerTitle.setText(type.getName());
        }
    }

    public void updateBreadcrumb() {
        if (mBreadcrumbView != null) {
            mBreadcrumbView.updateBreadcrumb();
        }
    }

    /**
     * Moves the date-time view from the center to the left of the search icon on tablets, or of
     * the overflow icon on phones. addRule with 0 clears CENTER_IN_PARENT, and phones also hide
     * the shadow.
     */
    public void setVideoPlayerLayout() {
        CurrentDateTimeView currentDateTimeView = (CurrentDateTimeView) mToolbar.findViewById(R.id.toolbar_datetime);
        View overflowMenu = mToolbar.findViewById(AppManager.getInstance().isTablet() ? R.id.iv_search : R.id.iv_overflow_menu);
        if (!AppManager.getInstance().isTablet()) {
            mToolbar.findViewById(R.id.toolbar_shadow).setVisibility(View.GONE);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) currentDateTimeView.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        params.addRule(RelativeLayout.LEFT_OF, overflowMenu.getId());
        currentDateTimeView.setVideoPlayerLayout();
    }

    /**
     * translationY(0) brings the view back from the offset left by an animated hide; the
     * non-animated path changes only visibility, so any such offset stays.
     */
    public void show(boolean withAnimation) {
        if (withAnimation) {
            mToolbar.animate()
                    .translationY(0)
                    .withStartAction(mShowAnimationStartedRunnable)
                    .withEndAction(mShowAnimationFinishedRunnable)
                    .setInterpolator(new AccelerateDecelerateInterpolator()).start();
        } else {
            mToolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tablets bind companion, fetch, remote and search; phones bind only the overflow icon, so the
     * layout must contain those ids.
     */
    private void setListeners() {
        if (AppManager.getInstance().isTablet()) {
            mToolbar.findViewById(R.id.iv_companion).setOnClickListener(mOnCompanionIconClickListener);
            mToolbar.findViewById(R.id.iv_fetch).setOnClickListener(mOnFetchIconClickListener);
            mToolbar.findViewById(R.id.iv_remote_icon).setOnClickListener(mOnRemoteIconClickListener);
            mToolbar.findViewById(R.id.iv_search).setOnClickListener(mOnSearchIconClick);
        } else {
            mToolbar.findViewById(R.id.iv_overflow_menu).setOnClickListener(mOnOverflowIconClickListener);
        }
        mToolbar.findViewById(R.id.iv_home_status).setOnClickListener(mOnHomeIconClickListener);
    }

    public interface OnHeaderIconsClickListener {
        void onRemoteIconClick();

        void onCompanionIconClick();

        void onFetchIconClick();

        void onHomeIconClick();

        void onOverflowIconClick();

        void onSearchIconClick();

    }

    /**
     * Shows the overflow icon if the layout has one. The home icon then takes one of three images:
     * in home, out of home, or not connected when neither state holds.
     */
    private void updateHomeIcon(ImageView view) {
        View v = mToolbar.findViewById(R.id.iv_overflow_menu);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }

        if (BoxHelper.isInHome()) {
            view.setImageDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.in_home_icon));
        } else if (BoxHelper.isOutOfHome()) {
            view.setImageDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.out_of_home_icon));
        } else {
            view.setImageDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.not_conn_icon));
        }
    }
}
