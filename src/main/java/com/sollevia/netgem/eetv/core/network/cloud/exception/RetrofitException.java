/*
 * Wraps an ErrorType in an IOException, so network code can throw it where I/O failures are
 * expected and callers can read the category back.
 */
package com.sollevia.netgem.eetv.core.network.cloud.exception;

import com.sollevia.netgem.eetv.core.model.ErrorType;

import java.io.IOException;

public class RetrofitException extends IOException {

    private ErrorType mErrorType;

    public RetrofitException(ErrorType errorType) {
        mErrorType = errorType;
    }

    public ErrorType getErrorType() {
        return mErrorType;
    }

}
