/*
 * Lazily builds a TLS socket factory and the platform's default X509 trust manager, and caches
 * both in static fields so OkHttp receives a matching pair. getSocketFactory fills trustManager
 * first if it is still empty and then initialises an SSLContext with it. getTrustManager returns
 * that same cached instance, so whichever method runs first, the factory and the manager handed to
 * OkHttp refer to one object.
 */
package abs.pa.webservices.retrofit;

import abs.pa.essentials.PackingAssistantLog;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SSLConnection {

    private SSLConnection() {
    }

    private static SSLSocketFactory socketFactory;
    private static X509TrustManager trustManager;

    /**
     * If SSLContext setup fails, the error is logged and null is returned. socketFactory then
     * stays null, so the next call tries again.
     */
    static SSLSocketFactory getSocketFactory() {
        if (socketFactory == null) {
            if (trustManager == null)
                trustManager = platformTrustManager();
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Null key managers mean no client certificate is offered; the trust manager
                // decides which server chains are accepted.
                sslContext.init(null, new X509TrustManager[]{trustManager}, new SecureRandom());
                socketFactory = sslContext.getSocketFactory();
            } catch (NoSuchAlgorithmException | KeyManagementException exception) {
                PackingAssistantLog.e("allowAllSSL", "", exception);
            }
        }
        return socketFactory;
    }

    static X509TrustManager getTrustManager() {
        if (trustManager == null)
            trustManager = platformTrustManager();
        return trustManager;
    }

    /**
     * Passing a null KeyStore to init makes the factory use the system's default trusted
     * certificates, and the first X509TrustManager it reports is returned.
     */
    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager)
                    return (X509TrustManager) manager;
            }
        } catch (NoSuchAlgorithmException | KeyStoreException exception) {
            PackingAssistantLog.e("SSLConnection", "", exception);
        }
        // Reached both when no X509 manager exists and after a logged lookup exception, so callers
        // get an IllegalStateException rather than null.
        throw new IllegalStateException("No default X509TrustManager available");
    }


    public static class FakeX509TrustManager implements X509TrustManager {
        private static final X509Certificate[] _AcceptedIssuers = new X509Certificate[]{};

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
            /* Nothing to do */
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
            /* Nothing to do */
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return _AcceptedIssuers;
        }
    }
}
