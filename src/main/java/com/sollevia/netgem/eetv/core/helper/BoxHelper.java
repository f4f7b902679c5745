/*
 * Static checks of the connection state of the box that BoxManager reports as active. Each check
 * reads the active box again on every call and returns false when there is none. So all three can
 * be false at once, and no more than one can be true.
 */
package com.sollevia.netgem.eetv.core.helper;

import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.model.Box;
import com.sollevia.netgem.eetv.core.model.ConnectionType;

public class BoxHelper {

    public static boolean isInHome() {
        Box activeBox = BoxManager.getInstance().getActiveBox();
        return activeBox != null && activeBox.getConnectionType() == ConnectionType.IN_HOME;
    }

    public static boolean isOutOfHome() {
        Box activeBox = BoxManager.getInstance().getActiveBox();
        return activeBox != null && activeBox.getConnectionType() == ConnectionType.OUT_OF_HOME;
    }

    /**
     * DISCOVERED and DISCONNECTED both count as disconnected here, so a box that is found but not
     * yet connected takes this branch.
     */
    public static boolean isDisconnected(){
        Box activeBox = BoxManager.getInstance().getActiveBox();
        return activeBox != null &&
                (activeBox.getConnectionType() == ConnectionType.DISCOVERED ||
                        activeBox.getConnectionType() == ConnectionType.DISCONNECTED);
    }

}
