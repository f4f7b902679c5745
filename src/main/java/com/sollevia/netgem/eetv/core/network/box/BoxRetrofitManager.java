/*
 * Builds one shared OkHttp client and hands out Retrofit service proxies aimed at whichever box
 * BoxManager reports as active when a getter is called. Every request first passes through
 * mInterceptor, which sets the JSON headers on the way out and, on the way back, stores the
 * device-minus-server clock offset from the HTTP Date header in DateHelper. Requests then pass
 * through the logging interceptor. Each getter builds a new Retrofit instance, so a change of
 * active box takes effect on the next getter call. Service objects already handed out keep the
 * base URL they were built with.
 */
package com.sollevia.netgem.eetv.core.network.box;

import android.text.TextUtils;

import com.sollevia.netgem.eetv.core.helper.DateHelper;
import com.sollevia.netgem.eetv.core.log.CoreLogger;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.model.Box;

import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BoxRetrofitManager {

    /**
     * Eager singleton: the instance is created when the class initializes, so the client is built
     * once, before the first getInstance call returns.
     */
    private static BoxRetrofitManager ourInstance = new BoxRetrofitManager();
    /**
     * Shared by every Retrofit instance built below, so all services share one connection pool and
     * one interceptor chain.
     */
    private OkHttpClient mOkHttpClient;
    //HTTP 'Date' Header read for synchronize Date between client and server if they are different
    private Interceptor mInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // Headers are applied before proceeding so the box receives them; the rest of the
            // chain, including logging, sees the rewritten request.
            Request request = setupHeaderRequest(chain.request());

            Response originalResponse = chain.proceed(request);

            // get message Date header of the original response - with correct date
            String httpResponseDate = originalResponse.header("Date", null);

            // A response with a missing or empty Date header leaves the stored offset untouched.
            if (!TextUtils.isEmpty(httpResponseDate)) {
                // Parse message Date
                SimpleDateFormat originalFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);

                try {
                    Date date = originalFormat.parse(httpResponseDate);
                    if (date != null) {
                        // Positive means the device clock is ahead: device 12:00:05 against server
                        // "… 12:00:00 GMT" gives 5000 ms. The header has one-second precision, so
                        // the value also carries rounding and transit time.
                        long difference = System.currentTimeMillis() - date.getTime();
                        DateHelper.setServerDeviceDateDifference(difference);
                    }

                } catch (ParseException e) {
                    // An unparseable date is only printed; the response is still returned and no
                    // new offset is stored.
                    e.printStackTrace();
                }
            }

            // The response is passed on unchanged and its body is not read here.
            return originalResponse;
        }
    };

    public static BoxRetrofitManager getInstance() {
        return ourInstance;
    }

    private BoxRetrofitManager() {
        createOkHttpClient();
    }

    private void createOkHttpClient() {
        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Full request and response bodies are logged only while CoreLogger logging is on;
        // otherwise the interceptor stays in the chain but logs nothing.
        logging.setLevel(CoreLogger.isLogEnabled() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        // Application interceptors run in the order they are added, so logging records requests
        // after mInterceptor has set the headers. Connects time out after 10 s, and reads and
        // writes after 40 s each.
        mOkHttpClient = new OkHttpClient.Builder()
                .addInterceptor(mInterceptor)
                .addInterceptor(logging)
                .sslSocketFactory(getCustomSSLFactory())
                .retryOnConnectionFailure(true) //auto-retry for failed connect.
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(40, TimeUnit.SECONDS)
                .writeTimeout(40, TimeUnit.SECONDS)
                .hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                return true;
            }
        })
                .build();
    }

    /**
     * Like the other common getters, this throws if no box is active, because
     * createCommonRetrofitBuilder dereferences the active box directly.
     */
    public RecordingsBoxService getRecordingsBoxService() {
        final Retrofit retrofit = createCommonRetrofitBuilder()
                .build();
        return retrofit.create(RecordingsBoxService.class);
    }

    public RemoteBoxService getRemoteBoxService() {
        final Retrofit retrofit = createCommonRetrofitBuilder()
                .build();

        return retrofit.create(RemoteBoxService.class);
    }

    public LiveBoxService getLiveBoxService(String sessionId) {
        final Retrofit retrofit = createCommonRetrofitBuilder()
                .build();
        return retrofit.create(LiveBoxService.class);
    }

    /**
     * Unlike the other getters, this returns null instead of throwing when there is no active box
     * or it has no base URL, so callers must check the result.
     */
    public LocalMediaBoxService getLocalMediaBoxService() {
        final Retrofit.Builder builder = createBoxRetrofitBuilder();
        final Retrofit retrofit = builder != null ? builder.build() : null;
        return retrofit != null ? retrofit.create(LocalMediaBoxService.class) : null;
    }

    public ChannelBoxService getChannelBoxService() {
        final Retrofit retrofit = createCommonRetrofitBuilder().build();
        return retrofit.create(ChannelBoxService.class);
    }

    public TimersBoxService getTimersBoxService() {
        final Retrofit retrofit = createCommonRetrofitBuilder().build();
        return retrofit.create(TimersBoxService.class);
    }

    public RemindersBoxService getRemindersBoxService() {
        final Retrofit retrofit = createCommonRetrofitBuilder().build();
        return retrofit.create(RemindersBoxService.class);
    }

    public EpgBoxService getEpgBoxService() {
        final Retrofit retrofit = createCommonRetrofitBuilder().build();
        return retrofit.create(EpgBoxService.class);
    }

    public MiscInfoBoxService getMiscInfoBoxService() {
        final Retrofit retrofit = createCommonRetrofitBuilder().build();
        return retrofit.create(MiscInfoBoxService.class);
    }

    private Retrofit.Builder createCommonRetrofitBuilder() {

        return new Retrofit.Builder()
                .client(mOkHttpClient)
                .baseUrl(String.format(Locale.getDefault(), "%s/", BoxManager.getInstance().getActiveBox().getBaseUrl()))
                .addConverterFactory(GsonConverterFactory.create());
    }

    /**
     * Returns null when there is no active box or no base URL. The URL is used as is, without the
     * trailing "/" added above, and Retrofit rejects a base URL whose path does not end in "/".
     */
    private Retrofit.Builder createBoxRetrofitBuilder() {
        Retrofit.Builder retrofitBuilder = null;
        Box boxBox = BoxManager.getInstance().getActiveBox();
        if (boxBox != null) {
            String baseUrl = boxBox.getBaseUrl();
            if (baseUrl != null) {
                retrofitBuilder = new Retrofit.Builder()
                        .client(mOkHttpClient)
                        .baseUrl(baseUrl)
                        .addConverterFactory(GsonConverterFactory.create());
            }
        }
        return retrofitBuilder;
    }

    private Request setupHeaderRequest(Request request) {
        // header() replaces any existing value for each name, so these five headers override
        // whatever the service call set.
        return request.newBuilder()
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .header("Accept-Encoding", "gzip,deflate")
                .header("Accept-Language", "en-GB;q=1")
                .header("User-Agent", "EETV/3.35.14 (Sony; Android 6.0.1; Scale/2.50)")
                .build();
    }

    private static SSLSocketFactory getCustomSSLFactory() {
        // Create a trust manager that does not validate certificate chains
        TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
            @Override
            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }

            @Override
            public void checkClientTrusted(X509Certificate[] certs, String authType)
                    throws CertificateException {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] certs, String authType)
                    throws CertificateException {
            }
        }
        };

        // Install the all-trusting trust manager
        SSLContext sc;
        try {
            sc = SSLContext.getInstance("SSL");
            sc.init(null,
                    trustAllCerts,
                    new java.security.SecureRandom());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return sc.getSocketFactory();
    }
}
