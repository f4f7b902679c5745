/*
 * Builds Retrofit clients for the cloud EPG, pairing-list, channel, recording, authentication,
 * timer, command, push and tweet endpoints. All of them share one OkHttp client, whose interceptor
 * adds the active box's token and fixed headers to every request. Most getters read the active box
 * at call time and build a new Retrofit, so the next call after a box switch uses the new box's
 * hosts. On a 401, or a 400 with a certain status message, the interceptor runs the two-step
 * pairing handshake (authenticate, then token), stores the fresh token on the box and replays the
 * request. getRefreshedApiToken runs a separate challenge exchange and returns an ApiToken instead
 * of storing it.
 */
package com.sollevia.netgem.eetv.core.network.cloud;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sollevia.netgem.eetv.core.helper.DebugLog;
import com.sollevia.netgem.eetv.core.helper.Sha1Helper;
import com.sollevia.netgem.eetv.core.log.CoreLogger;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.manager.UUIDManager;
import com.sollevia.netgem.eetv.core.model.ApiToken;
import com.sollevia.netgem.eetv.core.model.Box;
import com.sollevia.netgem.eetv.core.model.CommandType;
import com.sollevia.netgem.eetv.core.network.cloud.request.AuthenticateCloudRequest;
import com.sollevia.netgem.eetv.core.network.cloud.request.ChallengeCloudRequest;
import com.sollevia.netgem.eetv.core.network.cloud.request.CreateScheduledRecordingCloudRequest;
import com.sollevia.netgem.eetv.core.network.cloud.request.CreateScheduledSeriesRecordingCloudRequest;
import com.sollevia.netgem.eetv.core.network.cloud.request.DeleteScheduledRecordingCloudRequest;
import com.sollevia.netgem.eetv.core.network.cloud.request.DeleteSeriesScheduledRecordingCloudRequest;
import com.sollevia.netgem.eetv.core.network.cloud.request.GetCommandsCloudRequest;
import com.sollevia.netgem.eetv.core.network.cloud.request.GetProgramsCloudRequest;
import com.sollevia.netgem.eetv.core.network.cloud.request.GetTimersCloudRequest;
import com.sollevia.netgem.eetv.core.network.cloud.response.AuthenticateResponse;
import com.sollevia.netgem.eetv.core.network.cloud.response.ChallengeResponse;
import com.sollevia.netgem.eetv.core.network.pairing.PairingRetrofitManager;
import com.sollevia.netgem.eetv.core.network.pairing.PairingRetrofitService;
import com.sollevia.netgem.eetv.core.network.pairing.request.PairingAuthenticateRequest;
import com.sollevia.netgem.eetv.core.network.pairing.request.PairingTokenRequest;
import com.sollevia.netgem.eetv.core.network.pairing.response.PairingAuthenticateResponse;
import com.sollevia.netgem.eetv.core.network.pairing.response.PairingTokenResponse;
import com.sollevia.netgem.eetv.core.network.request.ApiTokenRequest;
import com.sollevia.netgem.eetv.core.typeadapter.CreateScheduledRecordingTypeAdapter;
import com.sollevia.netgem.eetv.core.typeadapter.CreateSeriesScheduledRecordingTypeAdapter;
import com.sollevia.netgem.eetv.core.typeadapter.DeleteScheduledRecordingTypeAdapter;
import com.sollevia.netgem.eetv.core.typeadapter.DeleteSeriesScheduledRecordingTypeAdapter;
import com.sollevia.netgem.eetv.core.typeadapter.GetCommandsTypeAdapter;
import com.sollevia.netgem.eetv.core.typeadapter.GetProgramsTypeAdapter;
import com.sollevia.netgem.eetv.core.typeadapter.GetTimersTypeAdapter;
import com.sollevia.netgem.eetv.core.util.CryptographyUtils;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CloudRetrofitManager {
    /**
     * Created eagerly when the class loads, and the constructor is private, so every service built
     * here shares the same client and interceptor.
     */
    private static CloudRetrofitManager ourInstance = new CloudRetrofitManager();
    /**
     * Built once in the constructor and passed to every Retrofit.Builder in this class, so the
     * interceptor and the timeouts apply to all services, including the authentication calls.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * Field initialisers run before the constructor body, so this is already non-null when the
     * constructor adds it to the client builder.
     */
    private Interceptor mInterceptor = new Interceptor() {
        @Override
        public Response intercept(final Chain chain) throws IOException {
            Request request = chain.request();
            // Re-authenticate and replay the request up to 5 times when the token is rejected
            int retry = 0;
            // Timer commands get the same headers plus a forced Content-Type of application/json;
            // isRequestFromTimerService decides which set applies by looking for timer command
            // names in the body's string form.
            if (isRequestFromTimerService(request)) {
                request = updateTimerRequest(request);
            } else {
                request = updateRequest(request);
            }
            // Authentication only reacts to failures: it runs only after the server rejects this
            // first attempt.
            Response response = chain.proceed(request);

            // retry grows by one on every pass, whether authenticate returns true, returns false
            // or throws, so at most five rounds run; if every round returns false, the loop stops
            // at retry 5 and the first rejected response is returned.
            while (shouldRetry(response) && retry < 5) {
                try {
                    if (authenticate()) {
                        // Releases the rejected response and its connection before the request
                        // goes out again.
                        response.close();
                        // updateRequest reads the token again from the active box, which token()
                        // has just replaced, so the replay carries the new token; the replay
                        // always uses the non-timer header set.
                        response = chain.proceed(updateRequest(request));
                    }
                    retry++;
                } catch (Exception e) {
                    e.printStackTrace();
                    // A thrown exception also uses up an attempt, so an authentication step that
                    // keeps failing cannot make the loop spin forever.
                    retry++;
                }
            }

            // This is the first response that was not rejected, or otherwise the last one
            // received.
            return response;
        }
    };

    public static CloudRetrofitManager getInstance() {
        return ourInstance;
    }

    /**
     * retryOnConnectionFailure lets OkHttp retry connection-level failures on its own, separately
     * from the token-driven replay; connects time out after 10 s and reads after 30 s.
     */
    private CloudRetrofitManager() {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                .addInterceptor(mInterceptor)
                .retryOnConnectionFailure(true)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);
        mOkHttpClient = okHttpClientBuilder.build();
    }

    /**
     * Retrofit asks converter factories in order and uses the first that returns a converter; the
     * first Gson here carries GetProgramsTypeAdapter, so GetProgramsCloudRequest bodies are
     * written by that adapter. The base URL is the active box's EPG host.
     */
    public EpgCloudService getEpgService() {
        Gson epgGson = new GsonBuilder()
                .registerTypeAdapter(GetProgramsCloudRequest.class, new GetProgramsTypeAdapter())
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .client(mOkHttpClient)
                .baseUrl(BoxManager.getInstance().getActiveBox().getHosts().getEpg())
                .addConverterFactory(GsonConverterFactory.create(epgGson))
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();
        return retrofit.create(EpgCloudService.class);
    }

    /**
     * Unlike the other host-based getters, this one checks for a missing active box or hosts and
     * returns null in that case, so callers must check for null.
     */
    public PairingListCloudService getPairingListService() {
        Box activeBox = BoxManager.getInstance().getActiveBox();
        PairingListCloudService pairingListCloudService = null;
        if (activeBox != null && activeBox.getHosts() != null) {
            Retrofit retrofit = createCommonRetrofitBuilder()
                    .baseUrl(activeBox.getHosts().getCrm())
                    .build();
            pairingListCloudService = retrofit.create(PairingListCloudService.class);
        }
        return pairingListCloudService;
    }

    /**
     * Uses the PVR host and a default Gson through the common builder; getRecordingService builds
     * the same setup for a different interface.
     */
    public ChannelCloudService getChannelService() {
        Retrofit retrofit = createCommonRetrofitBuilder()
                .baseUrl(BoxManager.getInstance().getActiveBox().getHosts().getPvr())
                .build();
        return retrofit.create(ChannelCloudService.class);
    }

    public RecordingCloudService getRecordingService() {
        Retrofit retrofit = createCommonRetrofitBuilder()
                .baseUrl(BoxManager.getInstance().getActiveBox().getHosts().getPvr())
                .build();
        return retrofit.create(RecordingCloudService.class);
    }

    /**
     * Used by getRefreshedApiToken. Its calls still pass through the shared interceptor, so they
     * carry the box token header and can set off the re-authentication loop.
     */
    public AuthenticationCloudService getAuthenticationService() {
        Retrofit retrofit = new Retrofit.Builder()
                .client(mOkHttpClient)
                .baseUrl(BoxManager.getInstance().getActiveBox().getHosts().getAuthdevice())
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();
        return retrofit.create(AuthenticationCloudService.class);
    }

    /**
     * Returns null when the box has no tweet info or URL, when the URL is empty, or when building
     * the client throws; in the last case the message is logged.
     */
    public TwitterCloudService getTwitterService() {
        try {
            String url = null;
            if (BoxManager.getInstance().getActiveBox().getInfo() != null
                    && BoxManager.getInstance().getActiveBox().getInfo().getTwitterInfo() != null) {
                url = BoxManager.getInstance().getActiveBox().getInfo().getTwitterInfo().getUrl();
            }

            // Retrofit rejects a base URL whose path does not end in '/', so one is added:
            // host/api becomes host/api/.
            if (!TextUtils.isEmpty(url) && !url.endsWith("/")) {
                url = String.format(Locale.getDefault(), "%s/", url);
            }

            if (!TextUtils.isEmpty(url)) {
                Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
                retrofitBuilder
                        .client(mOkHttpClient)
                        .baseUrl(url)
                        .addConverterFactory(GsonConverterFactory.create(new Gson()));

                Retrofit retrofit = retrofitBuilder.build();
                return retrofit.create(TwitterCloudService.class);
            }
        } catch (Exception e) {
            CoreLogger.error(e.getMessage());
        }
        return null;
    }

    /**
     * singleScheduledRecordingGson registers adapters for all five timer request types and is the
     * first converter factory added below. Under Retrofit's first-match lookup it handles timer
     * request bodies, because a GsonConverterFactory returns a converter for any type.
     */
    public TimersCloudService getTimerService() {
        Gson singleScheduledRecordingGson = new GsonBuilder()
                .registerTypeAdapter(CreateScheduledRecordingCloudRequest.class, new CreateScheduledRecordingTypeAdapter())
                .registerTypeAdapter(CreateScheduledSeriesRecordingCloudRequest.class, new CreateSeriesScheduledRecordingTypeAdapter())
                .registerTypeAdapter(DeleteScheduledRecordingCloudRequest.class, new DeleteScheduledRecordingTypeAdapter())
                .registerTypeAdapter(DeleteSeriesScheduledRecordingCloudRequest.class, new DeleteSeriesScheduledRecordingTypeAdapter())
                .registerTypeAdapter(GetTimersCloudRequest.class, new GetTimersTypeAdapter())
                .create();
        Gson seriesScheduledRecordingGson = new GsonBuilder()
                .registerTypeAdapter(CreateScheduledSeriesRecordingCloudRequest.class, new CreateSeriesScheduledRecordingTypeAdapter())
                .create();
        Gson singleDeleteScheduledRecordingGson = new GsonBuilder()
                .registerTypeAdapter(DeleteScheduledRecordingCloudRequest.class, new DeleteScheduledRecordingTypeAdapter())
                .create();
        Gson seriesDeleteScheduledRecordingGson = new GsonBuilder()
                .registerTypeAdapter(DeleteSeriesScheduledRecordingCloudRequest.class, new DeleteSeriesScheduledRecordingTypeAdapter())
                .create();
        Gson getTimersGson = new GsonBuilder()
                .registerTypeAdapter(GetTimersCloudRequest.class, new GetTimersTypeAdapter())
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .client(mOkHttpClient)
                .baseUrl(BoxManager.getInstance().getActiveBox().getHosts().getPvr())
                .addConverterFactory(GsonConverterFactory.create(singleScheduledRecordingGson))
                .addConverterFactory(GsonConverterFactory.create(getTimersGson))
                .addConverterFactory(GsonConverterFactory.create(seriesScheduledRecordingGson))
                .addConverterFactory(GsonConverterFactory.create(singleDeleteScheduledRecordingGson))
                .addConverterFactory(GsonConverterFactory.create(seriesDeleteScheduledRecordingGson))
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();
        return retrofit.create(TimersCloudService.class);
    }

    public CommandCloudService getCommandService() {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(GetCommandsCloudRequest.class, new GetCommandsTypeAdapter())
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .client(mOkHttpClient)
                .baseUrl(BoxManager.getInstance().getActiveBox().getHosts().getCmd() + "/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();
        return retrofit.create(CommandCloudService.class);
    }

    /**
     * The caller supplies baseUrl, which must end in '/', or Retrofit.Builder.baseUrl throws
     * IllegalArgumentException.
     */
    public PushCloudService getPushService(final String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder()
                .client(mOkHttpClient)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();
        return retrofit.create(PushCloudService.class);
    }

    /**
     * Shared by the pairing-list, channel and recording getters: the shared client plus a default
     * Gson, with the base URL left for the caller to set before build().
     */
    private Retrofit.Builder createCommonRetrofitBuilder() {
        return new Retrofit.Builder()
                .client(mOkHttpClient)
                .addConverterFactory(GsonConverterFactory.create(new Gson()));
    }

    /**
     * Decides whether the interceptor re-authenticates: true for 401, or for 400 whose reason
     * phrase is exactly the string 10021. Any other status, such as 403 or a 400 with a different
     * message, goes back to the caller unchanged.
     */
    private boolean shouldRetry(final Response response) {
        return response.code() == HttpsURLConnection.HTTP_UNAUTHORIZED
                || (response.code() == HttpsURLConnection.HTTP_BAD_REQUEST && "10021".equals(response.message()));
    }

    /**
     * Matches the names of CREATE_SERIES_TIMER, CREATE_TIMER, REMOVE_TIMER, REMOVE_SERIES_TIMER
     * and UNSKIP_TIMER against the body's toString(); a request with no body, such as a GET, is
     * never treated as a timer request.
     */
    private boolean isRequestFromTimerService(final Request request) {
        return request.body() != null
                && (request.body().toString().contains(CommandType.CREATE_SERIES_TIMER.getName())
                || request.body().toString().contains(CommandType.CREATE_TIMER.getName())
                || request.body().toString().contains(CommandType.REMOVE_TIMER.getName())
                || request.body().toString().contains(CommandType.REMOVE_SERIES_TIMER.getName())
                || request.body().toString().contains(CommandType.UNSKIP_TIMER.getName()));
    }

    /**
     * Each header is removed before it is added because addHeader appends rather than replaces;
     * without the removal, a replayed request would carry two Ntg-Auth-Token values, the old one
     * and the new one.
     */
    private Request updateRequest(final Request request) {
        return request.newBuilder()
                .removeHeader("Ntg-Auth-Token")
                .removeHeader("Accept-Language")
                .removeHeader("Accept")
                .addHeader("Ntg-Auth-Token", BoxManager.getInstance().getActiveBox().getToken())
                .addHeader("Accept-Language", "en-us")
                .addHeader("Accept", "*/*")
                .build();
    }

    /**
     * Same header rewrite as updateRequest, with Content-Type also replaced by application/json.
     */
    private Request updateTimerRequest(final Request request) {
        return request.newBuilder()
                .removeHeader("Ntg-Auth-Token")
                .removeHeader("Accept-Language")
                .removeHeader("Accept")
                .removeHeader("Content-Type")
                .addHeader("Ntg-Auth-Token", BoxManager.getInstance().getActiveBox().getToken())
                .addHeader("Accept-Language", "en-us")
                .addHeader("Accept", "*/*")
                .addHeader("Content-Type", "application/json")
                .build();
    }

    /**
     * Two round trips: authenticate with the application and subscriber ids returns a challenge.
     * CryptographyUtils then computes an HMAC-SHA1 from that challenge and the device key, and
     * sends it to the challenge endpoint; a successful answer becomes the ApiToken. A failure at
     * either step logs the error body and returns null, and I/O or key errors propagate as the
     * declared exceptions.
     */
    public ApiToken getRefreshedApiToken(ApiTokenRequest apiTokenRequest) throws IOException, InvalidKeyException, NoSuchAlgorithmException {
        Call<AuthenticateResponse> call = getAuthenticationService().authenticate(AuthenticateCloudRequest.create(
                apiTokenRequest.getApplicationId(),
                apiTokenRequest.getSubscriberId()));
        // execute() is synchronous and blocks the calling thread until the response arrives.
        retrofit2.Response<AuthenticateResponse> authenticateResponseResponse = call.execute();
        if (authenticateResponseResponse.isSuccessful()) {
            String challengeAuth = authenticateResponseResponse.body().getChallenge();
            String hmacSha1Key = CryptographyUtils.hmacSha1(challengeAuth, apiTokenRequest.getDeviceKey());
            Call<ChallengeResponse> callAuth = getAuthenticationService().challenge(ChallengeCloudRequest.create(
                    apiTokenRequest.getApplicationId(),
                    apiTokenRequest.getSubscriberId(),
                    hmacSha1Key));
            retrofit2.Response<ChallengeResponse> responseChallnge = callAuth.execute();
            if (responseChallnge.isSuccessful()) {
                return responseChallnge.body().toApiToken();
            } else {
                DebugLog.e("Fail challenge : " + responseChallnge.errorBody().string());
            }
        } else {
            DebugLog.e("Fail authenticate : " + authenticateResponseResponse.errorBody().string());
        }
        return null;
    }
    /**
     * Step 1 of the pairing handshake the interceptor uses. It posts the device UUID and
     * subscriber id to the authdevice host's /authenticate path through the pairing service at the
     * box's base URL, and on success hands over to token(). Returns false if the response is
     * rejected, if token fails or if anything throws.
     */
    private boolean authenticate() {
        boolean tokenOk = false;
        try {
            Box box = BoxManager.getInstance().getActiveBox();

            PairingAuthenticateRequest req = new PairingAuthenticateRequest(
                    UUIDManager.getInstance().getDeviceUuid().toString(), box.getSubscriberId());

            //Prepare service
            PairingRetrofitService service = PairingRetrofitManager.getInstance().getPairingService(box.getBaseUrl());
            Call<PairingAuthenticateResponse> callAuth = service.authenticate(box.getHosts().getAuthdevice() + "/authenticate", req);
            retrofit2.Response<PairingAuthenticateResponse> responseAuth = callAuth.execute();
            if (responseAuth.isSuccessful()) {
                PairingAuthenticateResponse resp = responseAuth.body();

                // Must be stored before token() runs, because token computes its HMAC from
                // box.getAuthenticateChallenge().
                box.setAuthenticateChallenge(resp.getChallenge());
                //Step 2 : Get Token
                tokenOk = token(service);
            } else {
                // Marks the box as not authenticated so other code reading the flag sees the
                // failure.
                box.setCloudApiAuthenticationSuccessful(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tokenOk;
    }

    /**
     * Step 2: Sha1Helper computes an HMAC-SHA1 from the stored challenge and the device key, and
     * sends it with the device UUID and subscriber id to /challenge. On success the new token,
     * which updateRequest reads for the replay, and a success flag are saved on the box. authOk
     * starts true and is cleared on a rejected response or any exception. It is public, so a call
     * without a prior authenticate uses whatever challenge the box already holds.
     */
    public boolean token(PairingRetrofitService service) {
        boolean authOk = true;
        try {
            Box box = BoxManager.getInstance().getActiveBox();
            String deviceUuid = UUIDManager.getInstance().getDeviceUuid().toString();
            String subscriberId = box.getSubscriberId();
            String sha = Sha1Helper.hmacSha1(
                    box.getAuthenticateChallenge(), box.getDeviceKey());
            PairingTokenRequest req = new PairingTokenRequest(deviceUuid, subscriberId, sha);

            Call<PairingTokenResponse> callAuth = service.token(box.getHosts().getAuthdevice() + "/challenge", req);
            retrofit2.Response<PairingTokenResponse> responseAuth = callAuth.execute();
            if (responseAuth.isSuccessful()) {
                PairingTokenResponse resp = responseAuth.body();

                // Save token information.
                box.setToken(resp.getToken());
                box.setCloudApiAuthenticationSuccessful(true);
            } else {
                box.setCloudApiAuthenticationSuccessful(false);
                authOk = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            authOk = false;
        }
        return authOk;
    }
}
