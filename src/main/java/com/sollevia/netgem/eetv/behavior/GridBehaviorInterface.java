/*
 * Declares a nested Filter contract that supplies a grid's filter option wrappers.
 */
package com.sollevia.netgem.eetv.behavior;

import com.sollevia.netgem.eetv.model.FilterType;

import java.util.List;

public interface GridBehaviorInterface {
    interface Filter {
        List<FilterType.Wrapper> getFilterTypes();
    }
}
