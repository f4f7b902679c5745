/*
 * Calls a supplied task until it succeeds or a try limit is reached, logging each failure. The
 * runner and limit are fixed at construction; run() resets the counter, loops, and returns the
 * first successful result or rethrows the last exception.
 */
package com.sollevia.netgem.eetv.core.network;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.log.CoreLogger;

public class RetryExecutor<T> {

    public interface RetryRunner<T> {
        T run() throws Exception;
    }

    private final RetryRunner<T> retryRunner;
    private final int maxNumberOrTries;
    /**
     * This count is reset at the start of each run(), so every run gets the full number of tries.
     */
    private int numberOfTries = 0;

    public RetryExecutor(final RetryRunner<T> retryRunner, final int maxNumberOrTries) {
        this.retryRunner = retryRunner;
        this.maxNumberOrTries = maxNumberOrTries;
    }

    public T run() throws Exception {
        Exception exceptionToThrow = null;
        numberOfTries = 0;

        // With a limit of 3, two failures then a success return on the third call; a zero or
        // negative limit skips the loop.
        while (numberOfTries < maxNumberOrTries) {
            try {
                return retryRunner.run();
            } catch (Exception e) {
                exceptionToThrow = e;
                CoreLogger.error("Runner failed times: " + (numberOfTries + 1) + ", max Tries: " + maxNumberOrTries);
                CoreLogger.error(e);
                numberOfTries++;
            }
        }

        CoreLogger.error("RUNNER FAILED " + maxNumberOrTries + ", THROWING");

        // exceptionToThrow is null only when no try was made, in which case a new NetgemException
        // is thrown instead.
        if (exceptionToThrow != null) {
            throw exceptionToThrow;
        } else {
            throw new NetgemException();
        }
    }
}
