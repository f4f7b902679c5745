/*
 * Drives live playback on the active set-top box over its local HTTP interface. Most methods take
 * the active box from BoxManager, append an endpoint to its base URL, run a GET synchronously on a
 * new OkHttpClient, and on a successful reply parse the body with Gson into
 * CurrentContentBoxResponse.Content. That content is stored on the box before it is returned.
 * Channel zaps, flicks and video sessions go through the Retrofit LiveBoxService from
 * BoxRetrofitManager instead, and turn failures into NetgemException through
 * convertToNetgemException. Most hand-built calls print or log errors and return null, so null can
 * mean no box, no base URL or a failed request. Every call blocks on the network.
 */
package com.sollevia.netgem.eetv.core.network.box;

import android.os.Bundle;

import com.google.gson.Gson;
import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.helper.Sha1Helper;
import com.sollevia.netgem.eetv.core.log.CoreLogger;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.model.Box;
import com.sollevia.netgem.eetv.core.model.VideoSession;
import com.sollevia.netgem.eetv.core.network.BaseApi;
import com.sollevia.netgem.eetv.core.network.LiveApi;
import com.sollevia.netgem.eetv.core.network.box.request.FlickLiveBoxRequest;
import com.sollevia.netgem.eetv.core.network.box.request.FlickRecordingBoxRequest;
import com.sollevia.netgem.eetv.core.network.box.request.GetVideoSessionBoxRequest;
import com.sollevia.netgem.eetv.core.network.box.response.CurrentContentBoxResponse;
import com.sollevia.netgem.eetv.core.network.box.response.InfoBoxResponse;
import com.sollevia.netgem.eetv.core.network.box.response.VideoSessionBoxResponse;
import com.sollevia.netgem.eetv.core.network.request.FlickLiveRequest;
import com.sollevia.netgem.eetv.core.network.request.FlickRecordingRequest;
import com.sollevia.netgem.eetv.core.network.request.GetVideoSessionRequest;

import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;

public class LiveBoxApi extends BaseApi implements LiveApi {

    /**
     * getBoxInfo passes this value through Sha1Helper.SHA1 and sends the result as the appKey
     * query parameter, so editing it changes the key each box receives.
     */
    private static final String APP_VERSION = "EETVApp_Chips_1_6_1";

    /**
     * Maps a remote-control command onto a box URL. "volume" and "keyboard" send the int stored
     * under ARGS_REMOTE_REQUEST in cmdData, "volume/get" reads the level, and any other string is
     * sent as a key name. For example, command "ok" becomes base +
     * /RemoteControl/KeyHandling/sendKey?avoidLongPress=1&key=ok. The OkHttp Response is returned
     * open, so the caller owns closing it. The result is null when there is no box, no base URL,
     * or the call threw.
     */
    @Override
    public Response sendCommand(String command, Bundle cmdData) throws NetgemException {
        Response response = null;
        Box box = BoxManager.getInstance().getActiveBox();
        String baseUrl = box != null ? box.getBaseUrl() : null;

        String url = null;

        if (baseUrl != null) {
            if (command.equals("volume") || command.equals("keyboard") || command.equals("volume/get")) {
                if (command.equals("volume")) {
                    // Bundle.getInt returns 0 when the key is absent, so a missing argument builds
                    // volume=0.
                    int volume = cmdData.getInt("ARGS_REMOTE_REQUEST");
                    url = baseUrl + "/RemoteControl/Volume/set?volume=" + volume;
                } else if (command.equals("keyboard")) {
                    int cmd = cmdData.getInt("ARGS_REMOTE_REQUEST");
                    url = baseUrl + "/RemoteControl/KeyHandling/sendKBKey?charCode=" + cmd;
                } else if (command.equals("volume/get")) {
                    url = baseUrl + "/RemoteControl/Volume/get";
                }
            } else {
                // The command string is appended as is, with no encoding, so it must already be
                // valid inside a query string.
                url = baseUrl + "/RemoteControl/KeyHandling/sendKey?avoidLongPress=1&key=" + command;
            }

            // Any exception, including the IOException execute() throws on a network failure, is
            // printed and swallowed, which leaves response null.
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .build();

                response = client.newCall(request).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Zaps the box to channel index zapChannelIdx. The result has three states: TRUE or FALSE from
     * the HTTP status, or null when there is no box, no base URL, or the request threw.
     */
    @Override
    public Boolean setLiveOnTv(int zapChannelIdx) throws NetgemException {
        Boolean isLiveOnTv = null;
        Box box = BoxManager.getInstance().getActiveBox();
        if (box != null) {
            String baseUrl = box.getBaseUrl();
            String url = null;

            if (baseUrl != null) {
                url = baseUrl + "/Live/CurrentContent/setLiveChannel?zap=" + zapChannelIdx;
                try {

                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(url)
                            .get()
                            .build();

                    final Response response = client.newCall(request).execute();

                    isLiveOnTv = response.isSuccessful();
                    // Only the status is needed, so the body is released right away.
                    response.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return isLiveOnTv;
    }

    /**
     * Fetches what the box is currently playing. A successful reply is parsed, cached on the box
     * and returned. Any other outcome returns null. Unlike its neighbours, this method sends
     * exception messages to CoreLogger.
     */
    @Override
    public CurrentContentBoxResponse.Content getCurrentProgram() throws NetgemException {
        Box box = BoxManager.getInstance().getActiveBox();

        if (box != null) {
            String baseUrl = box.getBaseUrl();
            String url = null;

            if (baseUrl != null) {
                url = baseUrl + "/Live/CurrentContent/getInfo";

                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(url)
                            .get()
                            .build();

                    final Response response = client.newCall(request).execute();

                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();

                        CurrentContentBoxResponse.Content currentContent = new
                                Gson().fromJson(responseBody.string(),
                                CurrentContentBoxResponse.Content.class);
                        // Storing the content on the box keeps its cached state in step with the
                        // last successful reply. The setters below repeat this step.
                        box.setCurrentContent(currentContent);
                        return currentContent;
                    }
                    response.close();

                } catch (Exception e) {
                    CoreLogger.error(e.getMessage());
                }
            }
        }
        return null;
    }

    /**
     * Seeks the current content to position, passed through unconverted. The method returns the
     * content the box sends back, which is also cached on the box, or null on any failure.
     */
    @Override
    public CurrentContentBoxResponse.Content setPosition(long position) throws NetgemException {
        Box box = BoxManager.getInstance().getActiveBox();

        if (box != null) {
            String baseUrl = box.getBaseUrl();
            String url = null;

            if (baseUrl != null) {
                url = baseUrl + "/Live/CurrentContent/setPosition?position=" + position;
                try {

                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(url)
                            .get()
                            .build();

                    final Response response = client.newCall(request).execute();

                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        final CurrentContentBoxResponse.Content currentContent = new
                                Gson().fromJson(responseBody.string(),
                                CurrentContentBoxResponse.Content.class);
                        box.setCurrentContent(currentContent);
                        return currentContent;
                    }
                    response.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Asks the box to play the recording recordId from position. For example, base B, position
     * 5000 and id r1 give B/Live/CurrentContent/setRecording?position=5000&recordId=r1. %s prints
     * the long with toString, so the locale does not change the digits.
     */
    @Override
    public CurrentContentBoxResponse.Content setRecordingPosition(String recordId, long position) throws NetgemException {
        Box box = BoxManager.getInstance().getActiveBox();

        if (box != null) {
            String baseUrl = box.getBaseUrl();
            String url;

            if (baseUrl != null) {
                url = String.format(Locale.getDefault(), "%s/Live/CurrentContent/setRecording?position=%s&recordId=%s", baseUrl, position, recordId);
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(url)
                            .get()
                            .build();

                    final Response response = client.newCall(request).execute();

                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        CurrentContentBoxResponse.Content currentContent = new
                                Gson().fromJson(responseBody.string(),
                                CurrentContentBoxResponse.Content.class);
                        box.setCurrentContent(currentContent);
                        return currentContent;
                    }
                    response.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Takes the base URL from the caller instead of from the active box. It returns the parsed
     * device info, or null when baseUrl is null, the status is not a success, or the call threw.
     */
    @Override
    public InfoBoxResponse getBoxInfo(String baseUrl) throws NetgemException {

        String appKeyEncrypted = "";

        // The key is computed before the null check on baseUrl. If hashing throws, the error is
        // printed and the URL is built with the initial value.
        try {
            appKeyEncrypted = Sha1Helper.SHA1(APP_VERSION);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url;
        if (baseUrl == null) {
            return null;
        }
        url = baseUrl + "/UPnP/Device/getInfo?appKey=" + appKeyEncrypted;

        try {

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();

            final Response response = client.newCall(request).execute();

            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                return new Gson().fromJson(responseBody.string(), InfoBoxResponse.class);
            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends POST Live/Channels/zap?zap=N through Retrofit. Unlike setLiveOnTv, errors reach the
     * caller as NetgemException instead of null, and a reply from the box gives TRUE or FALSE by
     * its status.
     */
    @Override
    public Boolean goToChannel(int zap) throws NetgemException {
        try {
            LiveBoxService liveBoxService = BoxRetrofitManager.getInstance().getLiveBoxService("");
            Call<Void> responseCall = liveBoxService.goToChannel(zap);
            retrofit2.Response<Void> response = responseCall.execute();
            return response.isSuccessful();
        } catch (Exception e) {
            throw convertToNetgemException(e);
        }
    }

    /**
     * The app-level request is turned into a query map by FlickRecordingBoxRequest.create and sent
     * as GET Live/CurrentContent/setRecording. The result is only whether the status was a
     * success.
     */
    @Override
    public Boolean flickRecording(FlickRecordingRequest request) throws NetgemException {
        try {
            LiveBoxService liveBoxService = BoxRetrofitManager.getInstance().getLiveBoxService("");
            Call<Void> responseCall = liveBoxService.flickRecording(FlickRecordingBoxRequest.create(request));
            retrofit2.Response<Void> response = responseCall.execute();
            return response.isSuccessful();
        } catch (Exception e) {
            throw convertToNetgemException(e);
        }
    }

    /**
     * Same pattern as flickRecording, but it sends GET Live/CurrentContent/setLiveChannel with the
     * map built by FlickLiveBoxRequest.create.
     */
    @Override
    public Boolean flickLive(FlickLiveRequest request) throws NetgemException {
        try {
            LiveBoxService liveBoxService = BoxRetrofitManager.getInstance().getLiveBoxService("");
            Call<Void> responseCall = liveBoxService.flickLive(FlickLiveBoxRequest.create(request));
            retrofit2.Response<Void> response = responseCall.execute();
            return response.isSuccessful();
        } catch (Exception e) {
            throw convertToNetgemException(e);
        }
    }

    /**
     * Returns the HTTP status code of a successful reply, for example 200. It returns null for a
     * non-success status, a missing box or base URL, or a swallowed exception. type and trackId
     * are appended unencoded.
     */
    @Override
    public Integer setTrack(String type, String trackId) throws NetgemException {
        Integer apiCodeResponse = null;

        Box box = BoxManager.getInstance().getActiveBox();

        if (box != null) {
            String baseUrl = box.getBaseUrl();
            String url = null;

            if (baseUrl != null) {
                url = baseUrl + "/Live/CurrentContent/setTrack?type=" + type + "&id=" + trackId;

                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(url)
                            .get()
                            .build();

                    final Response response = client.newCall(request).execute();

                    if (response.isSuccessful()) {
                        apiCodeResponse = response.code();
                    }
                    response.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return apiCodeResponse;
    }

    /**
     * Changes the playback speed. A double is joined into the string with Double.toString, so 1.5
     * gives playSpeed=1.5 and 2 gives playSpeed=2.0. Unlike the other hand-built calls, this one
     * throws a converted NetgemException instead of swallowing the error.
     */
    @Override
    public CurrentContentBoxResponse.Content setPlaySpeed(double playSpeed) throws NetgemException {
        Box box = BoxManager.getInstance().getActiveBox();

        // Never reassigned. It is the null returned when no content was parsed.
        final CurrentContentBoxResponse.Content currentContent = null;

        if (box != null) {
            String baseUrl = box.getBaseUrl();
            String url = null;

            if (baseUrl != null) {
                url = baseUrl + "/Live/CurrentContent/setPlaySpeed?playSpeed=" + playSpeed;

                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(url)
                            .get()
                            .build();

                    final Response response = client.newCall(request).execute();

                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();

                        CurrentContentBoxResponse.Content currentContentResponse = new
                                Gson().fromJson(responseBody.string(),
                                CurrentContentBoxResponse.Content.class);
                        box.setCurrentContent(currentContentResponse);
                        return currentContentResponse;
                    }
                    response.close();
                } catch (Exception e) {
                    throw convertToNetgemException(e);
                }
            }
        }

        return currentContent;
    }

    /**
     * The session id picks the LiveBoxService instance, and the pin code goes in the request body.
     * A null or non-success response throws inside the try, so it passes through
     * convertToNetgemException like any other Throwable, errors included.
     */
    @Override
    public VideoSession getVideoSession(GetVideoSessionRequest request) throws NetgemException {
        try {
            LiveBoxService liveBoxService = BoxRetrofitManager.getInstance().getLiveBoxService(request.getSessionId());
            Map<String, String> parameters = GetVideoSessionBoxRequest.createParameters(request);
            Call<VideoSessionBoxResponse> responseCall = liveBoxService.getVideoSession(parameters, request.getPinCode());
            retrofit2.Response<VideoSessionBoxResponse> response = responseCall.execute();
            if (response == null || !response.isSuccessful()) {
                throw new NetgemException();
            } else {
                return response.body().toVideoSession();
            }
        } catch (Throwable throwable) {
            throw convertToNetgemException(throwable);
        }
    }
}
