// Stand-in for the LifeVibes player's com.lifevibes.LVSurfaceView (not served by any registry): the surface
// the stand-in LVMediaPlayer is attached to.
package com.lifevibes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class LVSurfaceView extends SurfaceView {

    public LVSurfaceView(Context context) {
        super(context);
    }

    public LVSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LVSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
