/*
 * Exception that carries an ErrorType, which defaults to UNKNOWN when none is given.
 * convertToNetgemException turns any Throwable into this type so callers can handle failures
 * through getErrorType alone.
 */
package com.sollevia.netgem.eetv.core.exception;

import com.sollevia.netgem.eetv.core.model.ErrorType;
import com.sollevia.netgem.eetv.core.network.cloud.exception.RetrofitException;

public class NetgemException extends Exception {

    private ErrorType mErrorType;

    public NetgemException(ErrorType errorType) {
        mErrorType = errorType;
    }

    public NetgemException() {
        this(ErrorType.UNKNOWN);
    }

    /**
     * A RetrofitException keeps its own ErrorType. Anything else has its stack trace printed and
     * becomes UNKNOWN. A null argument fails the instanceof test and then throws
     * NullPointerException at printStackTrace.
     */
    public static NetgemException convertToNetgemException(Throwable throwable) {
        NetgemException netgemException;

        if (throwable instanceof RetrofitException) {

            RetrofitException retrofitException = (RetrofitException) throwable;
            netgemException = new NetgemException(retrofitException.getErrorType());

        } else {
            throwable.printStackTrace();
            netgemException = new NetgemException();
        }
        return netgemException;
    }

    public ErrorType getErrorType() {
        return mErrorType;
    }
}
