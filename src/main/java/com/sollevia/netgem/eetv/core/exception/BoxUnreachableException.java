/*
 * Exception for a box that cannot be reached, tagged with ErrorType.BOX_UNREACHABLE.
 */
package com.sollevia.netgem.eetv.core.exception;

import com.sollevia.netgem.eetv.core.model.ErrorType;

public class BoxUnreachableException extends NetgemException {

    public BoxUnreachableException() {
        super(ErrorType.BOX_UNREACHABLE);
    }

}
