/*
 * Builds Retrofit instances for the app API and for its authentication server. createRetrofit
 * picks a plain or token-intercepted OkHttp client and takes its base URL from the stored
 * environment config, while createRetrofitForLogin always uses the plain client and the auth URL;
 * both fall back to a built-in URL when the stored one is null or empty. Each factory call stores
 * the given context in a shared static field that the interceptor factories read, so it must be
 * set before any client is built. Every client gets its own dispatcher that allows one request at
 * a time.
 */
package br.com.ralvalio.connectemm.data.configuration;

import android.content.Context;

import br.com.ralvalio.connectemm.interceptor.MonitoringInterceptor;
import br.com.ralvalio.connectemm.interceptor.TokenAutenticator;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ConnectEMMConfig {

// ********************************** Constants *****************************************************

    private static final int TIMEOUT = 90;
    /**
     * Holds the context from the latest factory call, overwritten on each call and read only by
     * the interceptor factories.
     */
    private static Context mContext;
    /**
     * Serves as both the total and the per-host request limit of each dispatcher.
     */
    private static final int SINGLE_REQUEST = 1;

    public static Retrofit createRetrofit(Context context, boolean isWithToken) {
        // Set first because both client builders create interceptors from this field.
        mContext = context;
        OkHttpClient okHttpClient;

        if (isWithToken) {
            okHttpClient = getOkHttpClientWithTokenInterceptor(getLoggingInterceptor());
        } else {
            okHttpClient = getOkHttpClient(getLoggingInterceptor());
        }

        // Retrofit rejects a base URL whose path lacks a trailing slash, and endpoint paths such
        // as installedapp resolve relative to it.
        String serverUrl = SharedPreferencesUtil.getEnvironmentConfig(context).getServerUrl();

        // A null or empty stored URL falls back to the default below.
        if(serverUrl == null || serverUrl.equals("")){
            serverUrl = "https://emm-hom.example/emm/api/v1/app/";
        }

        return new Retrofit.Builder()
                .baseUrl(serverUrl)
                .callbackExecutor(Executors.newCachedThreadPool())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }

    public static Retrofit createRetrofitForLogin(Context context) {
        mContext = context;
        OkHttpClient okHttpClient;

        // No token interceptor here, so login and refresh requests pass only through logging and
        // monitoring.
        okHttpClient = getOkHttpClient(getLoggingInterceptor());

        String serverUrlAuth = SharedPreferencesUtil.getEnvironmentConfig(context).getServerUrlAuth();

        // Same fallback rule as createRetrofit: a null or empty auth URL is replaced by the
        // default.
        if(serverUrlAuth == null || serverUrlAuth.equals("")){
            serverUrlAuth = "https://auth-hom.example/auth/realms/emm-realm/";
        }

        return new Retrofit.Builder()
                .baseUrl((serverUrlAuth))
                .callbackExecutor(Executors.newCachedThreadPool())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }

    /**
     * To getOkHttpClient a OkHttp configuration for retrofit 2
     * @param interceptor intercept the http requests
     * @return okHttpClient
     */
    private static OkHttpClient getOkHttpClient(HttpLoggingInterceptor interceptor) {

        // Application interceptors run in the order added, so logging sees each request before
        // monitoring does.
        return new OkHttpClient.Builder()
                .dispatcher(getDispatcher())
                .addInterceptor(interceptor)
                .addInterceptor(getMonitoringInterceptor())
                .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();
    }

    /**
     * To getOkHttpClient a OkHttp configuration for retrofit 2
     * @param interceptor intercept the http requests
     * @return okHttpClient
     */
    private static OkHttpClient getOkHttpClientWithTokenInterceptor(HttpLoggingInterceptor interceptor) {

        return new OkHttpClient.Builder()
                .dispatcher(getDispatcher())
                .addInterceptor(interceptor)
                .addInterceptor(getTokenInterceptor())
                .addInterceptor(getMonitoringInterceptor())
                .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();
    }

    /**
     * To getLoggingInterceptor interceptor of http request
     * @return request configuration
     */
    private static HttpLoggingInterceptor getLoggingInterceptor() {

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Request line only, so credentials and tokens stay out of the log
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        return interceptor;
    }

    private static TokenAutenticator getTokenInterceptor() {
        // Uses the static context, so it reflects whichever context the most recent factory call
        // stored.
        return new TokenAutenticator(mContext);
    }

    private static MonitoringInterceptor getMonitoringInterceptor() {
        return new MonitoringInterceptor(mContext);
    }

    /**
     * Each client gets a new dispatcher; OkHttp applies these limits to enqueued calls, so that
     * client runs one asynchronous call at a time and queues the rest.
     */
    private static Dispatcher getDispatcher() {
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(SINGLE_REQUEST);
        dispatcher.setMaxRequestsPerHost(SINGLE_REQUEST);
        return dispatcher;
    }
}
