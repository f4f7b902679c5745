/*
 * Callback contract for a box search: onBoxFound receives a Box, and onBoxSearchEnded carries no
 * data.
 */
package com.sollevia.netgem.eetv.core.interfaces;

import com.sollevia.netgem.eetv.core.model.Box;

public interface BoxSearchListener {
    void onBoxFound(Box box);
    void onBoxSearchEnded();
}
