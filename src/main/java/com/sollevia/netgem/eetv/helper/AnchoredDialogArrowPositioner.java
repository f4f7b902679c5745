/*
 * Places the pointer arrow of a dialog shown next to an anchor view. The entry method picks an
 * arrow from AppManager's tablet flag: on tablets the vertical arrow is shown and moved along Y,
 * otherwise the horizontal arrow is shown and moved along X. Each move is posted to the arrow
 * view's queue, so the arrow's measured size is read later rather than during the call. Offsets
 * are the anchor's screen position minus dialogLocation, which gives coordinates inside the
 * dialog.
 */
package com.sollevia.netgem.eetv.helper;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.sollevia.netgem.eetv.manager.AppManager;

public class AnchoredDialogArrowPositioner {

    public static void positionArrowsIndicatorsAccordingToDeviceType(final View verticalArrow,
                                                                     final View horizontalArrow,
                                                                     final Rect anchoredViewPosition,
                                                                     final Point dialogLocation,
                                                                     final int dialogWidth,
                                                                     final Point screenSize) {
        // Exactly one arrow ends up VISIBLE and the other GONE, so the layout never shows both.
        final boolean isDialogHavingArrowOnLeft = AppManager.getInstance().isTablet();
        verticalArrow.setVisibility(isDialogHavingArrowOnLeft ? View.VISIBLE : View.GONE);
        horizontalArrow.setVisibility(!isDialogHavingArrowOnLeft ? View.VISIBLE : View.GONE);

        if (isDialogHavingArrowOnLeft) {
            positionVerticalArrowIndicator(verticalArrow, anchoredViewPosition, dialogLocation);
        } else {
            positionHorizontalArrowIndicator(horizontalArrow, anchoredViewPosition, dialogLocation, dialogWidth, screenSize);
        }
    }

    /**
     * Public entry that sets Y only and leaves visibility alone, for callers that choose the arrow
     * themselves.
     */
    public static void positionVerticalArrowIndicator(final View verticalArrow,
                                                      final Rect anchoredViewPosition,
                                                      final Point dialogLocation) {
        setupPositionOfVerticalArrow(verticalArrow, anchoredViewPosition, dialogLocation);
    }

    public static void positionHorizontalArrowIndicator(final View horizontalArrow,
                                                        final Rect anchoredViewPosition,
                                                        final Point dialogLocation,
                                                        final int dialogWidth,
                                                        final Point screenSize) {
        setupPositionOfHorizontalArrow(horizontalArrow, anchoredViewPosition, dialogLocation, dialogWidth, screenSize);
    }

    private static void setupPositionOfHorizontalArrow(final View horizontalArrow,
                                                       final Rect anchoredViewPosition,
                                                       final Point dialogLocation,
                                                       final int dialogWidth,
                                                       final Point screenSize) {
        // Posted so that getWidth runs after the view has been laid out; read immediately, an
        // unmeasured arrow could report 0 and shift the centering.
        horizontalArrow.post(new Runnable() {
            @Override
            public void run() {
                // Worked example: anchor centerX 500, dialog x 300, arrow width 40 gives 500 - 300
                // - 20 = 180, which puts the arrow's centre under the anchor's centre.
                int xHorizontalArrow = calculateXPositionOfHorizontalArrow(dialogLocation,
                        anchoredViewPosition,
                        screenSize,
                        dialogWidth,
                        horizontalArrow.getWidth() / 2);

                // The arrow is kept only if both its edges stay within 0 and dialogWidth;
                // otherwise it is hidden rather than drawn outside the dialog.
                final boolean isArrowFitInDialog = xHorizontalArrow >= 0
                        && horizontalArrow.getWidth() + xHorizontalArrow <= dialogWidth;

                if (isArrowFitInDialog) {
                    // Example of the fit check: dialogWidth 200, arrow width 40 and x 180 gives a
                    // right edge of 220, which fails, so the arrow is hidden instead of moved.
                    horizontalArrow.setX(xHorizontalArrow);
                } else {
                    Log.w("Arrow Positioner", "Position of dialog isn't well computed - dialog and anchor view don't overlap. Hiding arrow.");
                    horizontalArrow.setVisibility(View.GONE);
                }

            }
        });
    }

    private static void setupPositionOfVerticalArrow(final View verticalArrow,
                                                     final Rect anchoredViewPosition,
                                                     final Point dialogLocation) {
        verticalArrow.post(new Runnable() {
            @Override
            public void run() {
                int yVerticalArrow = calculateYPositionOfVerticalArrow(dialogLocation,
                        anchoredViewPosition,
                        verticalArrow.getHeight() / 2);

                // No bounds check here, unlike the horizontal case, so the computed Y is applied
                // even if it falls outside the dialog.
                verticalArrow.setY(yVerticalArrow);
            }
        });
    }

    /**
     * Returns the arrow's left edge relative to the dialog's left edge; the result is negative
     * when the anchor's centre lies left of the dialog origin plus half the arrow width.
     */
    private static int calculateXPositionOfHorizontalArrow(final Point dialogLocation,
                                                           final Rect anchoredViewPosition,
                                                           final Point screenSize,
                                                           final int dialogWidth,
                                                           final int horizontalArrowHalfWidth) {

        return anchoredViewPosition.centerX() - dialogLocation.x - horizontalArrowHalfWidth;
    }

    /**
     * Example: anchor top 400, dialog y 350, arrow height 30 gives 400 - 350 + 15 = 65, which is
     * the arrow's Y inside the dialog.
     */
    private static int calculateYPositionOfVerticalArrow(final Point dialogLocation,
                                                         final Rect anchoredViewPosition,
                                                         final int verticalArrowHalfHeight) {

        return anchoredViewPosition.top - dialogLocation.y + verticalArrowHalfHeight;
    }

}
