/*
 * An OkHttp interceptor that sends each request on as a copy carrying Basic credentials, which are
 * built once in the constructor.
 */
package abs.pa.webservices.rest;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds HTTP Basic credentials to every REST request.
 */
public class BasicAuthInterceptor implements Interceptor {

    private final String credentials;

    public BasicAuthInterceptor(String user, String password) {
        // A null user or password becomes an empty string, so the header is still sent.
        this.credentials = Credentials.basic(user == null ? "" : user, password == null ? "" : password);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header replaces any Authorization header already present instead of adding a second one.
        Request authenticatedRequest = chain.request().newBuilder()
                .header("Authorization", credentials).build();
        return chain.proceed(authenticatedRequest);
    }
}
