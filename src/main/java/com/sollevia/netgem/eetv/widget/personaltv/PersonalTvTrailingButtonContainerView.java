package com.sollevia.netgem.eetv.widget.personaltv;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * The button closing a Personal TV row (icon above title). PersonalTvLineContainerView finds it
 * by type and gives it the width left over by the grid items; its content stays centred in it.
 */
public class PersonalTvTrailingButtonContainerView extends LinearLayout {

    public PersonalTvTrailingButtonContainerView(Context context) {
        super(context);
        init();
    }

    public PersonalTvTrailingButtonContainerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PersonalTvTrailingButtonContainerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
    }
}
