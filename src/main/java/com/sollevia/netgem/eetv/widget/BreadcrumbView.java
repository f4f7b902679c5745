/*
 * Draws a row of "> name" labels from the breadcrumb set held by a shared manager, and reports
 * taps on earlier steps to one listener. updateBreadcrumb rebuilds every child from scratch on
 * each call and tags each label with its position. The shared click handler reads that tag back
 * and passes it on as the depth. The last label is the current step: it is shown in another color
 * and gets no click handler.
 */
package com.sollevia.netgem.eetv.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.manager.BreadcrumbManager;
import com.sollevia.netgem.eetv.model.BreadcrumbText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class BreadcrumbView extends LinearLayout {

    private OnBreadcrumbStepClickListener mOnBreadcrumbStepClickListener;

    public interface OnBreadcrumbStepClickListener {
        void onBreadcrumbStepClick(int depth);
    }

    /**
     * One handler serves all labels. The tag set in updateBreadcrumb is unboxed to int, and taps
     * are ignored while no listener is set.
     */
    private View.OnClickListener mOnStepClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mOnBreadcrumbStepClickListener != null) {
                mOnBreadcrumbStepClickListener.onBreadcrumbStepClick((int) view.getTag());
            }
        }
    };

    public BreadcrumbView(Context context) {
        super(context);
    }

    public BreadcrumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BreadcrumbView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    public void updateBreadcrumb() {
        List<BreadcrumbText> hubTitles = null;
        Set<BreadcrumbText> value = BreadcrumbManager.INSTANCE.getBreadcrumbSet();

        if (value != null) {
            // The list keeps the set's iteration order, which decides the depth each label gets.
            hubTitles = new ArrayList<>(value);
        }

        // Old labels are removed first so repeated calls never stack duplicates; a null or empty
        // set leaves the bar empty.
        removeAllViews();

        if (hubTitles != null && !hubTitles.isEmpty()) {

            for (int i =0;i<hubTitles.size();i++){
                boolean isLastView = i == hubTitles.size() - 1;

                // A null entry gets no label but still uses up its index, so tags keep matching
                // positions in the set: with entries A, null, C, the labels A and C carry tags 0
                // and 2.
                if(hubTitles.get(i) != null){
                    TextView tv = createBreadcrumbTextView(hubTitles.get(i), isLastView);
                    tv.setTag(i);
                    if (!isLastView) {
                        tv.setOnClickListener(mOnStepClickListener);
                    }
                    addView(tv);
                }

            }

        }
    }

    public void setOnBreadcrumbStepClickListener(final OnBreadcrumbStepClickListener onBreadcrumbStepClickListener) {
        mOnBreadcrumbStepClickListener = onBreadcrumbStepClickListener;
    }

    @SuppressWarnings("deprecation")
    private TextView createBreadcrumbTextView(BreadcrumbText breadcrumbText, boolean isLastView) {
        // Each label reads as "> name", for example "> Movies" for a step named Movies.
        String finalText = String.format(Locale.getDefault(), "> %s", breadcrumbText.getName());
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView.setText(finalText);
        // Spacing is 12 raw pixels on the right only and text is 20 sp; the typeface asset is
        // loaded anew for each label.
        textView.setPadding(0, 0, 12, 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        textView.setTextColor(ContextCompat.getColor(getContext(), isLastView ? R.color.white : R.color.ee_acqua_light));
        textView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.font_rubrik_regular)), Typeface.NORMAL);
        return textView;
    }

}
