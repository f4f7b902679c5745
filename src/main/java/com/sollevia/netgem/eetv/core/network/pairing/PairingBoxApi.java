/*
 * Pairs the phone with a set-top box on the home network and manages UPnP event subscriptions to
 * it. pairToBox drives a chain in which each step calls the next only on success: preregister with
 * the PIN on the box, fetch a secret from the CRM host, register the device, authenticate, then
 * fetch a token. The steps share the box, the Retrofit service and the context held in fields,
 * which pairToBox sets first, so the later steps work only after it. Static helpers send raw
 * SUBSCRIBE and UNSUBSCRIBE requests, and an instance method probes whether a box answers.
 */
package com.sollevia.netgem.eetv.core.network.pairing;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.helper.PreferencesHelper;
import com.sollevia.netgem.eetv.core.helper.Sha1Helper;
import com.sollevia.netgem.eetv.core.log.CoreLogger;
import com.sollevia.netgem.eetv.core.manager.BlackListManager;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.manager.UUIDManager;
import com.sollevia.netgem.eetv.core.manager.UpdateManager;
import com.sollevia.netgem.eetv.core.model.Box;
import com.sollevia.netgem.eetv.core.model.BoxService;
import com.sollevia.netgem.eetv.core.model.ConnectionType;
import com.sollevia.netgem.eetv.core.network.BaseApi;
import com.sollevia.netgem.eetv.core.network.PairingApi;
import com.sollevia.netgem.eetv.core.network.box.response.InfoBoxResponse;
import com.sollevia.netgem.eetv.core.network.pairing.request.PairingAuthenticateRequest;
import com.sollevia.netgem.eetv.core.network.pairing.request.PairingTokenRequest;
import com.sollevia.netgem.eetv.core.network.pairing.request.PinRequest;
import com.sollevia.netgem.eetv.core.network.pairing.request.RegisterRequest;
import com.sollevia.netgem.eetv.core.network.pairing.response.PairingAuthenticateResponse;
import com.sollevia.netgem.eetv.core.network.pairing.response.PairingResponse;
import com.sollevia.netgem.eetv.core.network.pairing.response.PairingTokenResponse;
import com.sollevia.netgem.eetv.core.network.pairing.response.RegisterResponse;
import com.sollevia.netgem.eetv.core.network.pairing.response.SecretResponse;
import com.sollevia.netgem.eetv.core.util.DeviceUtils;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;

public class PairingBoxApi extends BaseApi implements PairingApi {

    public static final String ERROR_PIN_KEY = "pin";
    public static final String ERROR_MAX_BOXES_REACHED_KEY = "10503";

    private Box mCurrentlyProcessedBox = null;
    private PairingRetrofitService mPairingService = null;
    private Context mPairingContext;

    /**
     * Sends a UPnP SUBSCRIBE to the box, so a timeout of "1800" becomes the header "Second-1800".
     * Any failure, including a bad URL, is printed and yields null. The response is returned open,
     * so the caller must close it.
     */
    public static okhttp3.Response SubscribeToBoxEvent(String boxBaseUrl, String timeout, String callbackUrl) {
        Response response = null;
        try {
            Request request = new Request.Builder()
                    .url(boxBaseUrl)
                    .method("SUBSCRIBE", null)
                    .addHeader("TIMEOUT", "Second-" + timeout)
                    .addHeader("NT", "upnp:event")
                    .addHeader("CALLBACK", callbackUrl)
                    .build();

            OkHttpClient client = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .connectTimeout(3, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build();

            response = client.newCall(request).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Unsubscribes every service of the active box that has an event URL, then unregisters this
     * device from the box in the cloud. A failure on one service is logged inside
     * tryUnsubscribeBoxService, so the loop goes on. An exception while reading the active box or
     * while unregistering is logged and ends the method. It always returns null.
     */
    public static okhttp3.Response UnsubscribeToBoxEvents() {
        try {
            final List<BoxService> boxService = BoxManager.getInstance().getActiveBox().getBoxServices();

            for (final BoxService service : boxService) {
                if (!service.getEventSubURL().isEmpty()) {
                    tryUnsubscribeBoxService(service);
                }
            }

            CoreManager.getInstance().getPairedDevicesCloudApi().unregisterCurrentDeviceFromBox();

        } catch (Exception e) {
            CoreLogger.error(e);
        }
        return null;
    }

    /**
     * The response is closed at once because only the request matters. The SID header names the
     * subscription that the box granted on SUBSCRIBE.
     */
    private static void tryUnsubscribeBoxService(final BoxService boxService) throws IOException {
        try {
            Request request = new Request.Builder()
                    .url(boxService.getEventSubURL())
                    .method("UNSUBSCRIBE", null)
                    .addHeader("SID", boxService.getSID())
                    .build();

            OkHttpClient client = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .connectTimeout(3, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build();
            client.newCall(request).execute().close();
        } catch (Exception e) {
            CoreLogger.error(e);
        }
    }

    /**
     * Example: manufacturer "acme" with model "X1" gives "Acme X1", and model "acme X1" starts
     * with the manufacturer, so it gives "Acme X1" alone. The prefix test is case-sensitive, so
     * "Acme" with "acme X1" gives "Acme acme X1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Uppercases the first letter after the start or after any whitespace. A non-letter before
     * that letter keeps the flag set, so "9x box" gives "9X Box". "tv-box" gives "Tv-box" because
     * a hyphen is not whitespace. Null or empty input comes back unchanged.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }

    /**
     * Probes the box with a GET on its volume endpoint. Any 2xx counts as reachable. Any
     * exception, such as hitting the 3-second connect limit, counts as not reachable. The method
     * never returns null.
     */
    public Boolean isBoxReachable(String boxBaseUrl) {
        Boolean responseStatus;
        try {
            Request request = new Request.Builder()
                    .url(boxBaseUrl + "/RemoteControl/Volume/get")
                    .method("GET", null)
                    .build();

            OkHttpClient client = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .connectTimeout(3, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build();

            okhttp3.Response response = client.newCall(request).execute();
            CoreLogger.debug("BOX, reachable status: " + response.isSuccessful() + ", code: " + response.code());
            responseStatus = response.isSuccessful();
            response.close();
        } catch (Exception e) {
            CoreLogger.debug("BOX, reachable status not reachable - error: " + e.getMessage());
            responseStatus = false;
        }
        return responseStatus;
    }

    /**
     * An ip not found among known boxes returns a fresh PairingResponse without sending any
     * request. A missing body keeps the fresh response with only a reason set. If preregister
     * succeeds, the box gets its hosts and subscriber id, and the rest of the chain decides the
     * final success flag. On failure the box's pairing settings are reset. On success the box is
     * stamped with network name and time, made the active box, and a startup update runs.
     */
    @Override
    public PairingResponse pairToBox(Context context, String ip, PinRequest request, String gcmToken) {
        mPairingContext = context;
        PairingResponse response = new PairingResponse();

        try {
            final BoxManager boxManager = BoxManager.getInstance();

            mCurrentlyProcessedBox = boxManager.findBoxByIp(ip);

            if (mCurrentlyProcessedBox != null) {
                // ip serves both as the Retrofit base URL and as the prefix of each full URL, so
                // it must be an absolute http or https URL. Otherwise Retrofit throws and the
                // catch below reports failure.
                mPairingService = PairingRetrofitManager.getInstance().getPairingService(ip);

                Call<PairingResponse> call = mPairingService.pairDevice(ip + "/Subscription/Pair/Preregister", request);
                retrofit2.Response<PairingResponse> retrofitResponse = call.execute();

                PairingResponse responseBody = retrofitResponse.body();

                if (responseBody == null) {
                    response.setReason("An error was occured please see log okhttp response : " + retrofitResponse);
                    return response;
                }

                response = responseBody;

                if (response.isSuccess()) {
                    mCurrentlyProcessedBox.setHosts(responseBody.getHosts());
                    mCurrentlyProcessedBox.setSubscriberId(responseBody.getSubscriberId());

                    // retrieveSecret turns any exception from the later steps into false, so such
                    // failures reach the reset below rather than the outer catch.
                    boolean pairingSuccess = retrieveSecret(gcmToken);
                    response.setSuccess(pairingSuccess);

                    if (!response.isSuccess()) {
                        mCurrentlyProcessedBox.resetPairingSettings();
                    } else {
                        NetworkInfo networkInfo = DeviceUtils.getCurrentNetworkInfo(context);
                        mCurrentlyProcessedBox.setNetworkName(networkInfo.getExtraInfo());
                        mCurrentlyProcessedBox.setConnectionDate(new Date().getTime());
                        mCurrentlyProcessedBox.setConnectionType(ConnectionType.IN_HOME);

                        InfoBoxResponse info = mCurrentlyProcessedBox.getInfo();
                        if (info != null)
                            BlackListManager.INSTANCE.setBlackList(info.getEpg().getWarningWords());

                        // Network name, date, connection type and blacklist are all set before the
                        // box becomes active and before the startup update starts.
                        boxManager.setActiveBox(mCurrentlyProcessedBox);
                        UpdateManager.getInstance().updateForStartup();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including a null network info or EPG, resets a box found earlier and
            // reports failure with the exception's message.
            CoreLogger.error(e);
            if (mCurrentlyProcessedBox != null) {
                mCurrentlyProcessedBox.resetPairingSettings();
            }
            response.setSuccess(false);
            response.setReason(e.getMessage());
        }
        return response;
    }

    /**
     * Step two GETs a challenge from the CRM host returned by preregister, stores it as the box
     * secret, and only then calls register. An unsuccessful status or any exception, including one
     * from a null body, gives false.
     */
    private boolean retrieveSecret(String gcmToken) {
        boolean isSuccess = false;
        try {
            Call<SecretResponse> call = mPairingService.retrieveSecret(mCurrentlyProcessedBox.getHosts().getCrm() + "/device/challenge");
            retrofit2.Response<SecretResponse> retrofitResponse = call.execute();
            if (retrofitResponse.isSuccessful()) {
                SecretResponse body = retrofitResponse.body();
                mCurrentlyProcessedBox.setSecret(body.getChallenge());

                isSuccess = register(gcmToken);
            }
        } catch (Exception e) {
        }
        return isSuccess;
    }

    /**
     * Step three registers the device with the CRM using the subscriber id, the device UUID, the
     * secret, an HMAC-SHA1 derived from the secret and a fixed string, the platform, the model,
     * the readable device name and the push token. The returned device key is kept on the box and
     * saved to preferences before authenticate runs.
     */
    private boolean register(String gcmToken) throws NetgemException {
        try {
            RegisterRequest request = new RegisterRequest(mCurrentlyProcessedBox.getSubscriberId(), UUIDManager.getInstance().getDeviceUuid().toString(), mCurrentlyProcessedBox.getSecret(), "chips", Sha1Helper.hmacSha1(mCurrentlyProcessedBox.getSecret(), "YOUR_REGISTER_SECRET"), "android", android.os.Build.MODEL, getDeviceName(), gcmToken);

            Call<RegisterResponse> call = mPairingService.register(mCurrentlyProcessedBox.getHosts().getCrm() + "/device/register", request);
            retrofit2.Response<RegisterResponse> retrofitResponse = call.execute();

            boolean isSuccess = false;
            if (retrofitResponse.isSuccessful()) {
                RegisterResponse body = retrofitResponse.body();
                mCurrentlyProcessedBox.setDeviceKey(body.getDeviceKey());

                PreferencesHelper.updateLastPairedBox(mPairingContext, body.getDeviceKey());

                isSuccess = authenticate();
            }
            return isSuccess;
        } catch (Exception e) {
            throw convertToNetgemException(e);
        }
    }

    /**
     * Step four posts the device UUID and subscriber id to the authdevice host, and stores the
     * returned challenge before calling token. It reads fields set during pairToBox and register.
     * Called on its own before them, it fails with an exception that is converted to
     * NetgemException.
     */
    public boolean authenticate() throws NetgemException {
        try {
            PairingAuthenticateRequest request = new PairingAuthenticateRequest(UUIDManager.getInstance().getDeviceUuid().toString(), mCurrentlyProcessedBox.getSubscriberId());

            Call<PairingAuthenticateResponse> call = mPairingService.authenticate(mCurrentlyProcessedBox.getHosts().getAuthdevice() + "/authenticate", request);
            retrofit2.Response<PairingAuthenticateResponse> retrofitResponse = call.execute();

            boolean isSuccess = false;
            if (retrofitResponse.isSuccessful()) {
                PairingAuthenticateResponse body = retrofitResponse.body();
                mCurrentlyProcessedBox.setAuthenticateChallenge(body.getChallenge());
                isSuccess = token();
            }
            return isSuccess;
        } catch (Exception e) {
            throw convertToNetgemException(e);
        }
    }

    /**
     * Final step: sends an HMAC-SHA1 computed from the authentication challenge and the device
     * key. A successful reply stores the token on the box and ends the chain with true.
     */
    public boolean token() throws NetgemException {
        try {
            PairingTokenRequest request = new PairingTokenRequest(UUIDManager.getInstance().getDeviceUuid().toString(), mCurrentlyProcessedBox.getSubscriberId(), Sha1Helper.hmacSha1(mCurrentlyProcessedBox.getAuthenticateChallenge(), mCurrentlyProcessedBox.getDeviceKey()));

            Call<PairingTokenResponse> call = mPairingService.token(mCurrentlyProcessedBox.getHosts().getAuthdevice() + "/challenge", request);
            retrofit2.Response<PairingTokenResponse> retrofitResponse = call.execute();

            boolean isSuccess = false;
            if (retrofitResponse.isSuccessful()) {
                PairingTokenResponse body = retrofitResponse.body();
                mCurrentlyProcessedBox.setToken(body.getToken());
                isSuccess = true;
            }
            return isSuccess;
        } catch (Exception e) {
            throw convertToNetgemException(e);
        }
    }
}
