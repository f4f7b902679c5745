/*
 * Pending image view preset with favourite drawables: each constructor calls init, which stores
 * the favourite icon as the normal state, the pending icon as the pending state and the
 * unfavourite icon as the success state.
 */
package com.sollevia.netgem.eetv.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.sollevia.netgem.eetv.R;

public class FavoritePendingImageView extends GenericPendingImageView {

    public FavoritePendingImageView(Context context) {
        super(context);
        init();
    }

    public FavoritePendingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FavoritePendingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setNormalState(R.drawable.favorite_3d_icon);
        setPendingState(R.drawable.pending_acqua_3d);
        setSuccessState(R.drawable.unfavorite_3d_icon);
    }
}
