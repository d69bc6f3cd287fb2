/*
 * Builds the REST client for the main server. Each call to getApiRestService or testConnection
 * assembles a fresh OkHttpClient and Retrofit from the current server URL, so changed settings
 * apply to the next call. Each client adds a BasicAuthInterceptor, filled with the app's stored
 * credentials or with empty ones for the connection test. It also takes a matching socket factory
 * and trust manager from SSLConnection. Responses are parsed with a lenient Gson.
 */
package abs.pa.webservices.retrofit;

import android.os.Handler;
import android.os.Looper;

import abs.pa.essentials.PackingAssistantApp;
import abs.pa.webservices.rest.BasicAuthInterceptor;

import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient2 {
    private static final int WS_CONNECT_TIMEOUT = 5;
    private static final int WS_READ_TIMEOUT = 10_000;
    private static final int WS_WRITE_TIMEOUT = 5;

    private RetrofitClient2() {
    }

    /**
     * Passed true for every service from getApiRestService and false only by testConnection.
     */
    private static OkHttpClient getOkHttpClient(boolean authenticationRequired) {
        return new OkHttpClient.Builder()
                .connectTimeout(WS_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WS_WRITE_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(WS_READ_TIMEOUT, TimeUnit.SECONDS)

                .addInterceptor(authenticationRequired ?      //Empty credentials if authentication not required
                        new BasicAuthInterceptor(PackingAssistantApp.getAES256EncryptedUsername(),
                                PackingAssistantApp.getAES256EncryptedPassword()) : new BasicAuthInterceptor("", ""))
                .sslSocketFactory(SSLConnection.getSocketFactory(), SSLConnection.getTrustManager())    //Platform default trust store
                .build();
    }


    /**
     * The server URL must be an HTTP(S) URL whose path, if any, ends in "/". Endpoint paths
     * starting with wsPath are then appended relative to it.
     */
    private static Retrofit getRetrofit(boolean authenticationRequired) {
        return new Retrofit.Builder()
                .baseUrl(PackingAssistantApp.getServerURL())
                .client(getOkHttpClient(authenticationRequired))
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)    //Callbacks on the main thread, as Retrofit does on a device
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()))
                .build();
    }


    /**
     * Every service returned here sends the stored encrypted username and password through the
     * interceptor.
     */
    public static ApiRestService getApiRestService() {
        return getRetrofit(true).create(ApiRestService.class);
    }

    /**
     * Builds an unauthenticated Retrofit and fills the endpoint's wsPath with the configured path.
     * The returned Call is not yet executed, and the caller must enqueue it.
     */
    public static Call<String> testConnection() {
        return getRetrofit(false)
                .create(ApiRestService.class)
                .testConnection(PackingAssistantApp.getWSPath());
    }

}
