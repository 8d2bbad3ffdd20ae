package com.belvalin.regulation.downloader;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * TLS settings for the downloader. Both come from the platform, so certificates and host names
 * are checked exactly as for any other HTTPS connection.
 */
public class SSLContextUtil {

    public static final HostnameVerifier HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * The platform's default TLS context, or null if it cannot be obtained.
     */
    public static SSLContext getDefaultSSLContext() {
        try {
            return SSLContext.getDefault();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
