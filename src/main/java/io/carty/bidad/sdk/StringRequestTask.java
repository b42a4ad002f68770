/*
 * Runs one HTTP request described by CommonRequest fields and reports the outcome to its callback.
 * HttpUrlHelper opens a GET or POST connection; a 200 response body is read as UTF-8, and all
 * resources are closed. The body is then optionally decrypted and delivered. Missing connections,
 * non-200 statuses and exceptions go to onError with a status code.
 */
package io.carty.bidad.sdk;

import android.text.TextUtils;
import android.util.Log;

import io.carty.bidad.sdk.internal.common.util.AESUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

public final class StringRequestTask extends CommonRequest {
    public StringRequestTask(String url, HttpCallback callback) {
        super(url, callback);
    }

    @Override
    public final void execute() {
        // Stays -1 when no connection could be created, and that value is reported with the error.
        int status = -1;
        String errorMessage = null;
        String response = null;
        InputStream in = null;
        BufferedReader br = null;
        HttpURLConnection connection = null;
        try {
            // Any method other than exactly "GET" is sent as a POST.
            if (TextUtils.equals(this.method, "GET")) {
                connection = HttpUrlHelper.get(this.url, this.retryable, this.headers);
            } else {
                connection = HttpUrlHelper.post(this.body, this.url, this.headers);
            }
            if (connection == null) {
                errorMessage = "create connection error";
            } else {
                status = connection.getResponseCode();
                if (HttpURLConnection.HTTP_OK == status) {
                    in = openResponseStream(connection);
                    if (in == null) {
                        errorMessage = "inputStream is null";
                    } else {
                        br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                        StringBuffer sb = new StringBuffer();
                        String s;
                        // readLine drops line terminators, so a body of "a\nb" arrives as "ab".
                        while ((s = br.readLine()) != null) {
                            sb.append(s);
                        }
                        response = sb.toString();
                    }
                } else {
                    errorMessage = "server response error code:" + status;
                }
            }
        } catch (ConnectTimeoutException | SocketTimeoutException ste) {
            ste.printStackTrace();
            // Connect and socket timeouts are reported with status 20004.
            status = 20004;
            errorMessage = ste.getMessage();
        } catch (UnknownHostException | ConnectException ue) {
            ue.printStackTrace();
            // Unknown hosts and refused connections are reported with status 20003.
            status = 20003;
            errorMessage = ue.getMessage();
        } catch (Throwable e) {
            e.printStackTrace();
            // Any other failure, including errors while reading, is reported with status 0.
            status = 0;
            errorMessage = e.getMessage();
        } finally {
            // Each close has its own try, so a failure in one close does not skip the others; the
            // connection is disconnected last.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Throwable ie) {
                ie.printStackTrace();
            }
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Throwable be) {
                be.printStackTrace();
            }
            try {
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Throwable ce) {
                ce.printStackTrace();
            }
        }
        // response is non-null only after a 200 status with a readable stream, so the 200 status
        // is what gets passed on.
        if (response != null) {
            try {
                if (CartyLogger.isLogEnabled()) {
                    Log.d("CTStringRequest", "result:" + response);
                }
                // When decryptResponse is set, the text is passed through AESUtil.decryptString. If that
                // throws, the raw response is kept and still delivered.
                if (decryptResponse) {
                    response = AESUtil.decryptString(response);
                    if (CartyLogger.isLogEnabled()) {
                        Log.d("CTStringRequest", "decrypt result:" + response);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // A successful body is delivered through onSuccess together with the HTTP status.
            this.callback.onSuccess(status, response);
        } else {
            // errorMessage can be null when the caught exception carried no message.
            this.callback.onError(status, errorMessage);
        }
    }
}
