/*
 * Shows a dialog at a computed pixel position next to an anchor view instead of centred on screen.
 * Subclasses supply the content view, the width, an optional height and the top-left point. The
 * base removes the title and background in onCreateView, then in onActivityCreated pins the window
 * to the top-start corner at that point, with that size and no dimming. The static helpers turn an
 * anchor's position in its window into such a point for common placements, and AddDialogFragment
 * calls them in newInstance, before the dialog exists.
 */
package com.sollevia.netgem.eetv.fragment.dialogs;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.util.ViewUtils;

public abstract class AbstractAnchoredDialogFragment extends DialogFragment {

    private static final int SMALL_MARGIN = 10;
    private static final int BIG_MARGIN = 40;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // The title feature is requested before DialogFragment puts the content into the dialog,
        // since window features can only be requested before content is set. The transparent
        // background lets the inflated layout alone define the visible shape.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after super, where DialogFragment has placed the view in the dialog, so
        // subclass state read by getLocation and getDialogWidth has been set up.
        configureWindow();
    }

    @Nullable
    protected abstract View createView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState);

    /**
     * Top-left position in pixels; it must not be null because configureWindow reads its x and y
     * directly.
     */
    protected abstract Point getLocation();

    protected abstract int getDialogWidth();

    protected int getDialogHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    protected void configureWindow() {
        final Window window = getDialog().getWindow();
        final WindowManager.LayoutParams attrs = window.getAttributes();
        // Top-start gravity makes x and y offsets from the top-left corner rather than from the
        // centre.
        attrs.gravity = Gravity.TOP | GravityCompat.START;
        attrs.width = getDialogWidth();
        attrs.height = getDialogHeight();
        final Point pos = getLocation();
        attrs.x = pos.x;
        attrs.y = pos.y;
        // Zero dim leaves the content behind the dialog at full brightness.
        attrs.dimAmount = 0.0f;
        window.setAttributes(attrs);
    }

    /**
     * The dialog's left edge goes at the anchor's right edge, level with the anchor's top. For
     * example, an anchor at (20, 300) in its window that is 80 px wide gives (100, 300). Measured
     * width is used, so the anchor must already have been measured.
     */
    protected static Point computeDefaultLeftLocation(View anchorView) {
        final Point result = new Point();
        final int[] loc = new int[2];
        anchorView.getLocationInWindow(loc);

        result.x = loc[0] + anchorView.getMeasuredWidth();
        result.y = loc[1];
        return result;
    }

    /**
     * Same x as computeDefaultLeftLocation, but the top sits SMALL_MARGIN (10 px) below the status
     * bar whatever the anchor's vertical position.
     */
    protected static Point computeRightFullHeightLocation(View anchorView) {
        final Point result = new Point();
        final int[] loc = new int[2];
        anchorView.getLocationInWindow(loc);

        result.x = loc[0] + anchorView.getMeasuredWidth();
        result.y = ViewUtils.getStatusBarHeight() + SMALL_MARGIN;
        return result;
    }

    protected static Point computeTopAlignCenterLocation(View anchorView, int dialogWidth, int dialogHeight) {
        final Point result = new Point();
        final int[] loc = new int[2];
        anchorView.getLocationInWindow(loc);

        // Centres the dialog over the anchor with its bottom on the anchor's top. An anchor at x
        // 100 that is 60 wide, with a dialog 300 wide, gives 100 + 30 - 150 = -20.
        if (AppManager.getInstance().isTablet()) {
            result.x = loc[0] + anchorView.getWidth() / 2 - dialogWidth / 2;
            result.y = loc[1] - dialogHeight;
        } else {
            int x = loc[0] + anchorView.getWidth() / 2 - dialogWidth / 2;
            // Phones only: a negative x such as -20 becomes 5 (half of SMALL_MARGIN). A tablet
            // keeps -20.
            if (x < 0) {
                x = SMALL_MARGIN / 2;
            }

            result.x = x;
            result.y = loc[1] - dialogHeight;
        }

        return result;
    }

    protected static Point computeBottomAlignRightLocation(final View anchorView, final int dialogWidth, final int screenWidth) {
        final Point result = new Point();
        final int[] loc = new int[2];
        anchorView.getLocationInWindow(loc);

        // x ignores the anchor and puts the dialog's right edge half a SMALL_MARGIN inside the
        // screen, for example 1080 - 600 - 5 = 475. y is the anchor's bottom edge.
        result.x = screenWidth - dialogWidth - SMALL_MARGIN / 2;
        result.y = loc[1] + anchorView.getMeasuredHeight();

        return result;
    }
}
