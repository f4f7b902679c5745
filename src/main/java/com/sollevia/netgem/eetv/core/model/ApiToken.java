package com.sollevia.netgem.eetv.core.model;

import java.util.Date;

/**
 * Cloud API token and the date it stops being valid.
 */
public class ApiToken {

    private String mToken;
    private Date mExpirationDate;

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public Date getExpirationDate() {
        return mExpirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        mExpirationDate = expirationDate;
    }
}
