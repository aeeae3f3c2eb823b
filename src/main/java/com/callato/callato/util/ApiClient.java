package com.callato.callato.util;

import okhttp3.OkHttpClient;

/**
 * The community server's address and the one HTTP client that every Retrofit instance shares.
 * The address is the JVM system property "callato.server" when it is set (the tests point it at
 * the stubs/ server on this machine), else the server's own address.
 */
public class ApiClient {

    private static OkHttpClient httpClient;

    public static String getBaseUrl() {
        return System.getProperty("callato.server", "https://203.0.113.10");
    }

    public static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        return httpClient;
    }
}
