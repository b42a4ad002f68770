/*
 * Opens HttpURLConnections for GET and POST requests and leaves reading the response to the
 * caller. Both get and post go through openConnection, which sets the method, 20-second connect
 * and read timeouts, no caching, fixed Charset, Connection and User-Agent headers, and then the
 * caller's headers. For GET, automatic redirects are turned off so that get can follow them itself
 * when retryable is true. Errors are printed and swallowed, so callers receive either null or a
 * connection whose response code they must check themselves.
 */
package io.carty.bidad.sdk;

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

public abstract class HttpUrlHelper {

    /**
     * With retryable false, a single request is opened and connected. In both branches the
     * returned connection is connected but unread, and the caller is responsible for disconnecting
     * it.
     */
    public static HttpURLConnection get(String url, boolean retryable, HashMap<String, String> headers) {
        if (retryable) {
            // Follows http(s) redirects by hand, giving up after 20 hops.
            HttpURLConnection connection = null;
            try {
                int retryCount = 0;
                URL getUrl = new URL(url);
                do {
                    // The count is compared before it is incremented, so it passes for counts 0
                    // through 20 and at most 21 requests are opened; breaking here returns the
                    // connection of the last redirect response.
                    if (retryCount++ > 20) break;
                    // The redirect before is let go only now, so a connection that ends the loop
                    // is returned undisconnected, as the caller expects.
                    if (connection != null) connection.disconnect();
                    connection = openConnection(getUrl, "GET", headers);
                    if (connection == null) {
                        return null;
                    }
                    connection.connect();
                    int respCode = connection.getResponseCode();
                    // Any other status, including 4xx and 5xx errors, ends the loop and leaves
                    // that connection open for the caller to read.
                    if (!(respCode == 300 || respCode == 301 || respCode == 302 || respCode == 303 || respCode == 307 || respCode == 308)) break;

                    String respUrl = connection.getHeaderField("Location");
                    if (respUrl != null) {
                        // Location is resolved against the current URL, so a relative value such
                        // as "/next" keeps the current host. Only http and https targets continue;
                        // any other scheme, or a missing Location, sets getUrl to null and ends
                        // the loop.
                        URL newUrl = new URL(getUrl, respUrl);
                        String protocol = newUrl.getProtocol();
                        getUrl = !"https".equals(protocol) && !"http".equals(protocol) ? null : newUrl;
                    } else {
                        getUrl = null;
                    }
                } while (getUrl != null);
            } catch (Throwable e) {
                // Malformed URLs and I/O failures end up here, and the method returns whatever
                // connection was last assigned, possibly null.
                e.printStackTrace();
            }
            return connection;
        } else {
            HttpURLConnection connection = null;
            try {
                connection = openConnection(new URL(url), "GET", headers);
                if (connection != null) {
                    connection.connect();
                    return connection;
                }
                return null;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return connection;
        }
    }

    /**
     * Connects with output enabled and writes the body, gzip-compressed when requested. The output
     * stream is closed in finally even after the early return for a null body. The response is
     * left unread for the caller.
     */
    public static HttpURLConnection post(byte[] body, String url, HashMap<String, String> headers) {
        HttpURLConnection connection = null;
        DataOutputStream stream = null;
        try {
            connection = openConnection(new URL(url), "POST", headers);
            if (connection == null) {
                return null;
            }
            connection.setDoOutput(true);
            connection.connect();
            if (body == null) {
                DataOutputStream os = new DataOutputStream(connection.getOutputStream());
                stream = os;
                os.writeBytes("");
                os.flush();
                return connection;
            }
            // The key must match "Content-Encoding" exactly, while the value match ignores case.
            // The same header was already set by openConnection, so the server is told the body is
            // gzip.
            if (headers != null && headers.containsKey("Content-Encoding")) {
                String value = headers.get("Content-Encoding");
                if (value != null && value.equalsIgnoreCase("gzip")) {
                    ByteArrayOutputStream bos =  new ByteArrayOutputStream();
                    GZIPOutputStream gzipOutputStream = new GZIPOutputStream(bos);
                    gzipOutputStream.write(body);
                    // finish writes the gzip trailer before bos is read. Without it, the bytes
                    // sent would be a truncated gzip stream.
                    gzipOutputStream.finish();
                    gzipOutputStream.close();
                    body = bos.toByteArray();
                    if (CartyLogger.isLogEnabled()) {
                        Log.d("CTHttpUrlConnection", "gzip encode");
                    }
                }
            }
            DataOutputStream os = new DataOutputStream(connection.getOutputStream());
            stream = os;
            os.write(body);
            os.flush();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException io) {
                io.printStackTrace();
            }
        }
        return connection;
    }


    /**
     * Returns null for an empty method. Otherwise it only configures the connection and never
     * connects; get and post call connect themselves.
     */
    public static HttpURLConnection openConnection(URL url, String method, HashMap<String, String> headers) {
        if (TextUtils.isEmpty(method)) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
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
            // Only GET disables automatic redirects, so the manual loop in get sees the 3xx codes.
            // POST keeps the connection's default redirect handling.
            if (TextUtils.equals(method, "GET")) {
                connection.setInstanceFollowRedirects(false);
            }

            // Caller headers are copied, and because they are set after the three fixed ones, a
            // caller-supplied key such as "User-Agent" replaces the default value.
            HashMap<String, String> mHeader = new HashMap<>();
            if (headers != null) {
                mHeader.putAll(headers);
            }
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("User-Agent", DeviceInfo.getInstance().getUserAgent());

            if (!mHeader.isEmpty()) {
                if (CartyLogger.isLogEnabled()) {
                    Log.e("CTHttpUrlConnection", "headers:" + mHeader);
                }
                Set<String> keys = mHeader.keySet();
                for (String key : keys) {
                    // Entries with an empty or null key or value are skipped, so they are never
                    // sent as blank headers.
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    String value = mHeader.get(key);
                    if (TextUtils.isEmpty(value)) {
                        continue;
                    }
                    connection.setRequestProperty(key, value);
                }
            }
        } catch (Throwable e) {
            // If an exception occurs after openConnection, the partly configured connection is
            // still returned rather than null.
            e.printStackTrace();
        }
        return connection;
    }
}
