/*
 * Holds playback controls whose lower section and seek bar fold away when the header text is
 * tapped. It keeps the companion main fragment's background in step: transparent when open, opaque
 * when folded. The folded state is not stored separately but read from the collapsible part's
 * visibility, so collapse and uncollapse are the only places that change it. The fragment is
 * looked up in the hosting activity's fragment manager on every toggle.
 */
package com.sollevia.netgem.eetv.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.fragment.CompanionMainFragment;

public class CollapsibleControlsView extends LinearLayout {

    private View mCollapsiblePart;
    private View mCustomSeekBar;
    private View collapsibleWrapper;
    private Button mCollapserButton;

    public CollapsibleControlsView(Context context) {
        super(context);
        init();
    }

    public CollapsibleControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CollapsibleControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.collapsible_controls, this);

        mCollapserButton = (Button) findViewById(R.id.collapser);
        mCollapsiblePart = findViewById(R.id.collapsible_part);
        mCustomSeekBar = findViewById(R.id.program_bar);

        collapsibleWrapper = findViewById(R.id.control_tv_text);
        // Tapping the header text toggles between the two states; the button gets no listener here
        // and only shows the matching icon.
        collapsibleWrapper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCollapsed())
                    uncollapse();
                else
                    collapse();
            }
        });
    }

    public boolean isCollapsed() {
        // Only View.GONE counts as collapsed; INVISIBLE would read as open.
        return mCollapsiblePart.getVisibility() == View.GONE;
    }

    public void uncollapse() {
        mCustomSeekBar.setVisibility(View.VISIBLE);
        mCollapsiblePart.setVisibility(View.VISIBLE);
        mCollapserButton.setBackgroundResource(R.drawable.ic_collapse_normal);
        CompanionMainFragment companionMainFragment = getCompanionMainFragment();
        if (companionMainFragment != null) {
            // This is skipped when no added companion fragment exists, so the view also works
            // outside that screen.
            companionMainFragment.setTransparent();
        }
    }

    public void collapse() {
        mCustomSeekBar.setVisibility(View.GONE);
        mCollapsiblePart.setVisibility(View.GONE);
        mCollapserButton.setBackgroundResource(R.drawable.ic_uncollapse);
        mCustomSeekBar.setVisibility(View.GONE);
        CompanionMainFragment companionMainFragment = getCompanionMainFragment();
        if (companionMainFragment != null) {
            companionMainFragment.setOpaque();
        }
    }

    private void previousNextLiveBehavior() {
    }

    /**
     * Returns the first added CompanionMainFragment among the manager's fragments, or null when
     * the context is not an Activity or nothing matches. An Activity host is cast to
     * FragmentActivity to reach the support fragment manager.
     */
    private CompanionMainFragment getCompanionMainFragment() {
        if (getContext() instanceof Activity) {
            FragmentManager fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
            if (fragmentManager != null && fragmentManager.getFragments() != null) {
                for (Fragment fragment : fragmentManager.getFragments()) {
                    if (fragment instanceof CompanionMainFragment && fragment.isAdded()) {
                        return ((CompanionMainFragment) fragment);
                    }
                }
            }
        }
        return null;
    }
}
