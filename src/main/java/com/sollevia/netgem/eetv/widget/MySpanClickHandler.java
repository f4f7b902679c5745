/*
 * Hit-tests touches against a TextView's ClickableSpans by hand. enableClicksOnSpans installs a
 * listener that asks findSpan which span lies under the finger. If there is one, it consumes the
 * gesture and clicks on release; otherwise it returns false so the touch falls through.
 */
package com.sollevia.netgem.eetv.widget;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Makes the ClickableSpans of a TextView (links, mentions, hashtags) clickable without a
 * LinkMovementMethod, so touches outside a span still reach the views around the text.
 */
public final class MySpanClickHandler {

    private MySpanClickHandler() {
    }

    public static void enableClicksOnSpans(TextView textView) {
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final TextView tv = (TextView) v;
                final ClickableSpan span = findSpan(tv, event);
                if (span == null) {
                    return false;
                }
                // The span is looked up anew on every event, so a finger that slides off the span
                // before release does not click it.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    span.onClick(tv);
                }
                return true;
            }
        });
    }

    private static ClickableSpan findSpan(TextView textView, MotionEvent event) {
        final CharSequence text = textView.getText();
        final Layout layout = textView.getLayout();
        if (!(text instanceof Spanned) || layout == null) {
            return null;
        }
        // Removing the total padding and adding the scroll puts x and y in the Layout's own
        // coordinates.
        final int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
        final int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();
        final int line = layout.getLineForVertical(y);
        // getOffsetForHorizontal would snap to the nearest character, so touches in the blank
        // space beside a short line are rejected here.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        final int offset = layout.getOffsetForHorizontal(line, x);
        final ClickableSpan[] spans = ((Spanned) text).getSpans(offset, offset, ClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
