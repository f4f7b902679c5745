package com.sollevia.netgem.eetv.core.helper;

import android.view.Window;
import android.view.WindowManager;

public class StatusBarHelper {

    /**
     * Makes the window full screen so the status bar is not drawn over it. A null window is ignored.
     */
    public static void hideStatusBar(Window window) {
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
