/*
 * Checks certificate chains by passing each call to the platform's default X509TrustManager, which
 * is looked up on first use and then cached. Lookup failures come out of the check methods as
 * CertificateException, while getAcceptedIssuers turns them into an empty array.
 */
package com.welmerex.gaea.client.appmanager;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements X509TrustManager {
    private X509TrustManager platformManager;

    /**
     * Synchronized so that concurrent first calls build the delegate only once. A null KeyStore
     * makes the factory use the system's default trust store, and the first X509TrustManager it
     * returns is kept.
     */
    private synchronized X509TrustManager getPlatformManager() throws CertificateException {
        if (this.platformManager == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager tm : factory.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        this.platformManager = (X509TrustManager) tm;
                        break;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
            // Also reached when the factory offers no X509TrustManager, so callers never receive a
            // null delegate.
            if (this.platformManager == null) {
                throw new CertificateException("No X509TrustManager available");
            }
        }
        return this.platformManager;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        getPlatformManager().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        getPlatformManager().checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        try {
            return getPlatformManager().getAcceptedIssuers();
        } catch (CertificateException e) {
            return new X509Certificate[0];
        }
    }
}
