/*
 * Adapts a TLS SSLContext backed by TrustAllManager to the Apache HttpClient SSLSocketFactory API,
 * using the browser-compatible hostname verifier. Sockets layered over an existing socket get the
 * context's default cipher suites and a hostname check before they are returned.
 */
package com.welmerex.gaea.client.appmanager;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSocketFactory extends SSLSocketFactory {
    private javax.net.ssl.SSLSocketFactory sslFactory;

    public TrustAllSocketFactory() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        super((KeyStore) null);
        // Any setup failure is only printed and leaves sslFactory null, while the socket and
        // cipher methods all rely on it being set.
        try {
            SSLContext sSLContext = SSLContext.getInstance("TLS");
            sSLContext.init(null, new TrustManager[]{new TrustAllManager()}, null);
            this.sslFactory = sSLContext.getSocketFactory();
            setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public String[] getCipherSuites() {
        return this.sslFactory.getDefaultCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        return this.sslFactory.createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        Socket createSocket = this.sslFactory.createSocket(socket, host, port, autoClose);
        if (createSocket instanceof SSLSocket) {
            ((SSLSocket) createSocket).setEnabledCipherSuites(getCipherSuites());
            // verify throws when the certificate does not match host, so a mismatched layered
            // socket is never returned.
            getHostnameVerifier().verify(host, (SSLSocket) createSocket);
        }
        return createSocket;
    }
}
