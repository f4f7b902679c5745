/*
 * Wraps doLoadInBackground so any exception is caught, stored and turned into null data. After
 * delivery, checkResponse rethrows the stored exception, so callers can tell a failure from a
 * genuine null result.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

public abstract class BaseLoader<T> extends AbstractAsyncTaskLoader<T> implements ExceptionAwareLoader {

    private Exception mException;

    public BaseLoader(Context context) {
        super(context);
    }

    @Override
    public T loadInBackground() {

        // Cleared on every run, so an earlier failure isn't rethrown after a later success.
        mException = null;
        T data = null;

        try {
            data = doLoadInBackground();
        } catch (Exception e) {
            e.printStackTrace();
            mException = e;
        }

        return data;
    }

    @Override
    public void checkResponse() throws Exception {
        if (this.mException != null) {
            throw this.mException;
        }
    }

    protected abstract T doLoadInBackground() throws Exception;

}
