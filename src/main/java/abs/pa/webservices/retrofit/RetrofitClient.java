/*
 * Builds Retrofit services aimed at the print server address stored in device preferences. All
 * instances share one OkHttpClient with 5 second connect and write timeouts and a 20 second read
 * timeout. No authentication interceptor or custom SSL settings are added.
 */
package abs.pa.webservices.retrofit;

import abs.pa.dao.DevicePreferencesDTO;
import abs.pa.essentials.PackingAssistantApp;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    private static final int WS_CONNECT_TIMEOUT = 5;
    private static final int WS_READ_TIMEOUT = 20;
    private static final int WS_WRITE_TIMEOUT = 5;
    /**
     * Built once per process and shared by every Retrofit instance, so its connection pool and
     * timeouts are reused across calls.
     */
    private static final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(WS_CONNECT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(WS_WRITE_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(WS_READ_TIMEOUT, TimeUnit.SECONDS)
            .build();

    private RetrofitClient() {
    }

    /**
     * A new Retrofit is built on every call, so a changed print server address takes effect on the
     * next getApiRestService. baseUrl throws if the stored value is not an HTTP(S) URL, or if it
     * has a path that does not end in "/".
     */
    private static Retrofit getRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(PackingAssistantApp.getDevicePreferencesValue(DevicePreferencesDTO.PRINTSERVERADDRESS))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static ApiRestService getApiRestService() {
        return getRetrofit().create(ApiRestService.class);
    }

}
