package com.sollevia.netgem.eetv.core.model;

/**
 * A plain success flag, such as the result of a PIN check.
 */
public class SuccessCheck {

    private boolean mSuccess;

    public boolean isSuccess() {
        return mSuccess;
    }

    public void setSuccess(boolean success) {
        mSuccess = success;
    }
}
