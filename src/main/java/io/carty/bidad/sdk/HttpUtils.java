/*
 * Builds HttpURLConnection objects for GET and POST requests: openConnection applies the method,
 * twenty-second timeouts, default and caller headers, and for https a cached socket factory and
 * hostname verifier. postData writes an optionally gzip-compressed body, and openGetConnection can
 * follow at most 20 redirects by hand. Failures are printed rather than thrown, so callers receive
 * null or a possibly unusable connection and must check the response themselves.
 */
package io.carty.bidad.sdk;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public abstract class HttpUtils {
    /**
     * Cached by getSslSocketFactory and reused for every https connection once non-null.
     */
    public static SSLSocketFactory sslSocketFactory;
    /**
     * Filled lazily with the platform default verifier on the first https connection.
     */
    public static HostnameVerifier hostnameVerifier;

    /**
     * Returns null only when no connection could be created; if writing fails the
     * already-connected connection is still returned, so callers must check its response.
     */
    public static HttpURLConnection postData(byte[] bArr, String str, HashMap map) {
        HttpURLConnection httpURLConnection = null;
        DataOutputStream dataOutputStream = null;
        try {
            HttpURLConnection openConnection = openConnection(new URL(str), "POST", map);
            httpURLConnection = openConnection;
            if (openConnection == null) {
                return null;
            }
            openConnection.setDoOutput(true);
            httpURLConnection.connect();
            if (bArr != null) {
                // Compresses only when the caller's Content-Encoding header equals gzip in any
                // letter case; openConnection also sends that header, so the server is told the
                // body is compressed.
                if (map != null && map.containsKey("Content-Encoding")) {
                    String str2 = (String) map.get("Content-Encoding");
                    if (str2 != null && str2.equalsIgnoreCase("gzip")) {
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(byteArrayOutputStream);
                        gZIPOutputStream.write(bArr);
                        gZIPOutputStream.finish();
                        gZIPOutputStream.close();
                        bArr = byteArrayOutputStream.toByteArray();
                        if (CartyLogger.isLogEnabled()) {
                            Log.d("CTHttpUrlConnection", "gzip encode");
                        }
                    }
                }
                dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                dataOutputStream.write(bArr);
                dataOutputStream.flush();
            } else {
                // A null body still opens and flushes the output stream, sending an empty POST
                // body.
                dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                dataOutputStream.writeBytes("");
                dataOutputStream.flush();
            }
            return httpURLConnection;
        } catch (Throwable th) {
            th.printStackTrace();
            return httpURLConnection;
        } finally {
            // Runs on success and failure alike; only the stream is closed, and the connection
            // stays open for the caller.
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * With followRedirects false this is a single connect; otherwise redirects are followed here
     * because openConnection turns off automatic following for GET.
     */
    public static HttpURLConnection openGetConnection(String str, boolean followRedirects, HashMap map) {
        if (followRedirects) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(str);
                int redirectCount = 0;
                do {
                    // The check passes for counts 0 through 20, so at most 21 connections are
                    // opened; on the next pass the last redirect's connection, already
                    // disconnected, is returned.
                    if (redirectCount++ > 20) {
                        return connection;
                    }
                    connection = openConnection(url, "GET", map);
                    if (connection == null) {
                        return null;
                    }
                    connection.connect();
                    int responseCode = connection.getResponseCode();
                    if (responseCode != 300 && responseCode != 301 && responseCode != 302
                            && responseCode != 303 && responseCode != 307 && responseCode != 308) {
                        return connection;
                    }
                    String location = connection.getHeaderField("Location");
                    // Each redirect response is disconnected before the next hop is opened.
                    connection.disconnect();
                    if (location != null) {
                        // Resolves relative Location values against the current URL, so a
                        // path-only value keeps the current scheme and host.
                        URL redirectUrl = new URL(url, location);
                        String protocol = redirectUrl.getProtocol();
                        // Only follow redirects to http or https targets
                        if ("https".equals(protocol) || "http".equals(protocol)) {
                            url = redirectUrl;
                            continue;
                        }
                    }
                    // A missing Location or a non-http scheme ends the loop and returns that
                    // redirect's connection.
                    url = null;
                } while (url != null);
                return connection;
            } catch (Throwable th) {
                th.printStackTrace();
                return connection;
            }
        }
        HttpURLConnection connection = null;
        try {
            HttpURLConnection openConnection = openConnection(new URL(str), "GET", map);
            connection = openConnection;
            if (openConnection != null) {
                connection.connect();
                return connection;
            }
            return null;
        } catch (Throwable th) {
            th.printStackTrace();
            return connection;
        }
    }

    /**
     * Returns null for an empty method or any protocol other than http and https, since connection
     * then stays null.
     */
    public static HttpURLConnection openConnection(URL url, String method, HashMap headers) {
        if (TextUtils.isEmpty(method)) {
            return null;
        }

        HttpURLConnection connection = null;
        try {
            String protocol = url.getProtocol();
            if (protocol.equals("http")) {
                connection = (HttpURLConnection) url.openConnection();
            } else if (protocol.equals("https")) {
                connection = (HttpsURLConnection) url.openConnection();
                // Errors while installing the socket factory or verifier are only logged, leaving
                // the platform defaults on the connection.
                try {
                    if (hostnameVerifier == null) {
                        hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                    }
                    // The custom factory and verifier are installed only when getSslSocketFactory
                    // yields a non-null factory.
                    if (hostnameVerifier != null && getSslSocketFactory() != null) {
                        ((HttpsURLConnection) connection).setSSLSocketFactory(getSslSocketFactory());
                        if (hostnameVerifier == null) {
                            hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                        }
                        ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                    if (CartyLogger.isLogEnabled()) {
                        Log.d("CTHttpUrlConnection", "openUrlConnection error:" + th.toString());
                    }
                }
            }

            if (connection == null) {
                if (CartyLogger.isLogEnabled()) {
                    Log.e("CTHttpUrlConnection", "openUrlConnection is null");
                }
                return null;
            }

            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod(method);
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            if (TextUtils.equals(method, "GET")) {
                // Turns off platform redirect handling for GET so openGetConnection sees each 3xx
                // response.
                connection.setInstanceFollowRedirects(false);
            }

            HashMap allHeaders = new HashMap<>();
            if (headers != null) {
                allHeaders.putAll(headers);
            }

            // Defaults are set before the caller's headers, so a caller entry with the same name
            // replaces them.
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("User-Agent", AppEnvironment.getInstance().getUserAgent());

            if (!allHeaders.isEmpty()) {
                if (CartyLogger.isLogEnabled()) {
                    Log.e("CTHttpUrlConnection", "headers:" + allHeaders);
                }
                for (String key : (Set<String>) allHeaders.keySet()) {
                    // Skips entries with an empty key or value, so such headers are never sent.
                    if (!TextUtils.isEmpty(key)) {
                        String value = (String) allHeaders.get(key);
                        if (!TextUtils.isEmpty(value)) {
                            connection.setRequestProperty(key, value);
                        }
                    }
                }
            }
        } catch (Throwable th2) {
            // An exception during setup is printed and the partly configured connection, or null,
            // is returned.
            th2.printStackTrace();
        }
        return connection;
    }

    /**
     * Computes the factory once and caches it; when wrapping fails null is cached, so the next
     * call tries again.
     */
    public static SSLSocketFactory getSslSocketFactory() {
        SSLSocketFactory sSLSocketFactory = sslSocketFactory;
        if (sSLSocketFactory != null) {
            return sSLSocketFactory;
        }
        SSLSocketFactory defaultSSLSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        try {
            // Only devices at API level 19 or lower get the default factory wrapped in
            // TlsSocketFactory.
            if (Build.VERSION.SDK_INT <= 19) {
                defaultSSLSocketFactory = new TlsSocketFactory(defaultSSLSocketFactory);
            }
        } catch (Throwable th) {
            th.printStackTrace();
            defaultSSLSocketFactory = null;
        }
        sslSocketFactory = defaultSSLSocketFactory;
        return defaultSSLSocketFactory;
    }
}
