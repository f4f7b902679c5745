/*
 * Keeps the device's registration details and API token in a SecurePreferences store, with a copy
 * of each value in a field. Each getter calls ensureData, which re-reads every string from the
 * store but reads the token only while its field is null. Each setter updates its field, then
 * calls saveData, which writes all fields back in one editor. The singleton is built when the
 * class loads, and the constructor asks CoreManager for the application context, so CoreManager
 * must be ready before getInstance is first used.
 */
package com.sollevia.netgem.eetv.core.manager;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.securepreferences.SecurePreferences;
import com.sollevia.netgem.eetv.core.R;
import com.sollevia.netgem.eetv.core.model.ApiToken;
import com.sollevia.netgem.eetv.core.util.DeviceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Locale;

public class AuthenticationManager {

    private static final String PREF_KEY_API_TOKEN = "PREF_KEY_API_TOKEN";
    private static final String PREF_KEY_DEVICE_KEY = "PREF_KEY_DEVICE_KEY";
    private static final String PREF_KEY_SUBSCRIBER_ID = "PREF_KEY_SUBSCRIBER_ID";
    private static final String PREF_KEY_APPLICATION_ID = "PREF_KEY_APPLICATION_ID";
    private static final String PREF_KEY_SUBSCRIBER_NAME = "PREF_KEY_SUBSCRIBER_NAME";
    private static final String PREF_KEY_ACCOUNT_DETAILS_URL = "PREF_KEY_ACCOUNT_DETAILS_URL";
    private static final String PREF_KEY_DEVICE_MANAGEMENT_URL = "PREF_KEY_DEVICE_MANAGEMENT_URL";

    private static AuthenticationManager ourInstance = new AuthenticationManager();

    private SharedPreferences mPreferences;
    private Gson mGson;

    private ApiToken mApiToken;
    private String mDeviceKey;
    private String mSubscriberId;
    private String mApplicationId;
    private String mSubscriberName;
    private String mAccountDetailsURL;
    private String mDeviceManagementURL;

    public static AuthenticationManager getInstance() {
        return ourInstance;
    }

    private AuthenticationManager() {
        mPreferences = new SecurePreferences(CoreManager.getInstance().getApplicationContext());
        mGson = new Gson();
        ensureData();
    }

    public String createAuthenticationUrl() {
        // The base comes from the ws_base_url_device_registration resource and must not already
        // hold a query string, because the first parameter is added with "?". Parameters follow in
        // a fixed order, each URL-encoded: deviceid, devicename, devicemodel, deviceos,
        // deviceosversion, appversion.
        StringBuilder url = new StringBuilder(CoreManager.getInstance().getApplicationContext().getString(R.string.ws_base_url_device_registration));
        try {
            url.append(String.format(Locale.getDefault(), "?deviceid=%s", URLEncoder.encode(DeviceUtils.getDeviceId(), "UTF-8")));
            url.append(String.format(Locale.getDefault(), "&devicename=%s", URLEncoder.encode(DeviceUtils.getDeviceName(), "UTF-8")));
            url.append(String.format(Locale.getDefault(), "&devicemodel=%s", URLEncoder.encode(DeviceUtils.getDeviceModel(), "UTF-8")));
            url.append(String.format(Locale.getDefault(), "&deviceos=%s", URLEncoder.encode(DeviceUtils.getDeviceOS(), "UTF-8")));
            url.append(String.format(Locale.getDefault(), "&deviceosversion=%s", URLEncoder.encode(DeviceUtils.getDeviceOSVersion(), "UTF-8")));
            url.append(String.format(Locale.getDefault(), "&appversion=%s", URLEncoder.encode(DeviceUtils.getAppVersion(), "UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url.toString();
    }

    /**
     * The token is valid only when it exists, its token string is not empty and its expiration
     * date is strictly after now. A token with no expiration date counts as invalid.
     */
    public boolean isApiTokenValid() {
        ensureData();
        boolean isApiTokenValid = false;
        if (mApiToken != null && !TextUtils.isEmpty(mApiToken.getToken())) {
            if (mApiToken.getExpirationDate() != null) {
                Date now = new Date();
                isApiTokenValid = mApiToken.getExpirationDate().after(now);
            }
        }
        return isApiTokenValid;
    }

    public boolean isLoggedIn() {
        ensureData();
        // Logged in means the device key, subscriber id and application id are all non-empty. The
        // token is not checked, so this can return true while the token has expired.
        return !TextUtils.isEmpty(mDeviceKey) && !TextUtils.isEmpty(mSubscriberId) && !TextUtils.isEmpty(mApplicationId);
    }

    public ApiToken getApiToken() {
        ensureData();
        return mApiToken;
    }

    public void setApiToken(final ApiToken apiToken) {
        // Passing null clears only the field: saveData skips the token key when the field is null,
        // so the stored token stays, and ensureData reloads it on the next getter call.
        mApiToken = apiToken;
        saveData();
    }

    public String getDeviceKey() {
        ensureData();
        return mDeviceKey;
    }

    public void setDeviceKey(final String deviceKey) {
        mDeviceKey = deviceKey;
        saveData();
    }

    public String getSubscriberId() {
        ensureData();
        return mSubscriberId;
    }

    public void setSubscriberId(final String subscriberId) {
        mSubscriberId = subscriberId;
        saveData();
    }

    public String getApplicationId() {
        ensureData();
        return mApplicationId;
    }

    public void setApplicationId(final String applicationId) {
        mApplicationId = applicationId;
        saveData();
    }

    public void setSubscriberName(String subscriberName) {
        mSubscriberName = subscriberName;
        saveData();
    }

    public void setAccountDetailsURL(String accountDetailsURL) {
        mAccountDetailsURL = accountDetailsURL;
        saveData();
    }

    public void setDeviceManagementUrl(String deviceManagementURL) {
        mDeviceManagementURL = deviceManagementURL;
        saveData();
    }

    public void clear() {
        mApiToken = null;
        mDeviceKey = null;
        mSubscriberId = null;
        mApplicationId = null;
        mSubscriberName = null;
        mAccountDetailsURL = null;
        mDeviceManagementURL = null;
        saveData();
        // saveData leaves the token key alone when the field is null, so this remove is what
        // deletes the stored token; without it, the next ensureData would restore it.
        mPreferences.edit().remove(PREF_KEY_API_TOKEN).apply();
    }

    private void ensureData() {
        // The token is read from the store only once and then kept, while the strings below are
        // re-read on every call.
        if (mApiToken == null) {
            String apiTokenJson = mPreferences.getString(PREF_KEY_API_TOKEN, null);
            if (!TextUtils.isEmpty(apiTokenJson)) {
                mApiToken = mGson.fromJson(apiTokenJson, ApiToken.class);
            }
        }

        mDeviceKey = mPreferences.getString(PREF_KEY_DEVICE_KEY, null);
        mSubscriberId = mPreferences.getString(PREF_KEY_SUBSCRIBER_ID, null);
        mApplicationId = mPreferences.getString(PREF_KEY_APPLICATION_ID, null);
        mSubscriberName = mPreferences.getString(PREF_KEY_SUBSCRIBER_NAME, null);
        mAccountDetailsURL = mPreferences.getString(PREF_KEY_ACCOUNT_DETAILS_URL, null);
        mDeviceManagementURL = mPreferences.getString(PREF_KEY_DEVICE_MANAGEMENT_URL, null);
    }

    private void saveData() {
        SharedPreferences.Editor editor = mPreferences.edit();
        if (mApiToken != null) {
            String apiTokenJson = mGson.toJson(mApiToken);
            editor.putString(PREF_KEY_API_TOKEN, apiTokenJson);
        }
        // Null fields are passed to putString here, and Android treats a null value as removing
        // the key; this is how clear empties these entries.
        editor.putString(PREF_KEY_DEVICE_KEY, mDeviceKey);
        editor.putString(PREF_KEY_SUBSCRIBER_ID, mSubscriberId);
        editor.putString(PREF_KEY_APPLICATION_ID, mApplicationId);
        editor.putString(PREF_KEY_SUBSCRIBER_NAME, mSubscriberName);
        editor.putString(PREF_KEY_ACCOUNT_DETAILS_URL, mAccountDetailsURL);
        editor.putString(PREF_KEY_DEVICE_MANAGEMENT_URL, mDeviceManagementURL);
        editor.apply();
    }

}
