/*
 * Base class for HTTP requests. It collects the method, headers and a body that may be encrypted,
 * and leaves sending to subclasses through execute. openResponseStream turns a connection into a
 * readable stream, unpacking gzip when the header or the data itself shows it.
 */
package io.carty.bidad.sdk;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import io.carty.bidad.sdk.internal.common.util.AESUtil;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

public abstract class CommonRequest {
    public final String url;
    public final HttpCallback callback;
    public String method;
    public HashMap headers;
    public byte[] body;
    public boolean encrypted;
    public boolean decryptResponse;
    /**
     * Flags set by callers before the body and execute. encrypted changes what setBody stores.
     */
    public boolean retryable;

    public CommonRequest(String url, HttpCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    public abstract void execute();

    /**
     * Headers with an empty key or value are dropped without notice. The map is made on first use,
     * and the same request is returned so calls can be chained.
     */
    public final CommonRequest addHeader(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            if (this.headers == null) {
                this.headers = new HashMap();
            }
            this.headers.put(key, value);
            return this;
        }
        return this;
    }

    /**
     * An empty body leaves the field unchanged. If encryption fails or gives no bytes, the body
     * becomes null rather than falling back to plaintext.
     */
    public final CommonRequest setBody(String body) {
        if (!TextUtils.isEmpty(body)) {
            byte[] bodyBytes;
            this.body = bodyBytes = body.getBytes(StandardCharsets.UTF_8);
            if (this.encrypted) {
                byte[] resultByte;
                if (bodyBytes != null && bodyBytes.length != 0) {
                    try {
                        // encrypt the body, then Base64 it without line breaks
                        resultByte = Base64.encode(AESUtil.encryptBytes(bodyBytes), Base64.NO_WRAP);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        resultByte = null;
                    }
                } else {
                    resultByte = null;
                }
                this.body = resultByte;
            }
        }
        return this;
    }

    public static InputStream openResponseStream(HttpURLConnection conn) {
        try {
            InputStream rawInputStream = conn.getInputStream();
            String contentEncoding;

            // A gzip Content-Encoding header is trusted and wins over sniffing the bytes.
            if ((contentEncoding = conn.getHeaderField("Content-Encoding")) != null && contentEncoding.equalsIgnoreCase("gzip")) {
                if (CartyLogger.isLogEnabled()) {
                    Log.d("CTCommonRequest", "GZIP decoding based on 'Content-Encoding' header.");
                }
                return new GZIPInputStream(rawInputStream);
            }

            BufferedInputStream bufferedStream = new BufferedInputStream(rawInputStream);
            // mark(3) together with reset lets the first three bytes be inspected and then read
            // again by whoever uses the returned stream.
            bufferedStream.mark(3);

            // peek at the first bytes to detect the GZIP magic number
            byte[] headBuffer = new byte[3];
            int readCount = bufferedStream.read(headBuffer);
            bufferedStream.reset();

            // 0x1F 0x8B is the gzip signature and 0x08 is the deflate method byte. If fewer than
            // three bytes were read, the data is treated as plaintext.
            if (readCount == 3 && (headBuffer[0] & 0xFF) == 0x1F && (headBuffer[1] & 0xFF) == 0x8B && (headBuffer[2] & 0xFF) == 0x08) {
                if (CartyLogger.isLogEnabled()) {
                    Log.d("CTCommonRequest", "GZIP decoding based on magic number.");
                }
                return new GZIPInputStream(bufferedStream);
            } else {
                if (CartyLogger.isLogEnabled()) {
                    Log.d("CTCommonRequest", "Standard plaintext data.");
                }
                return bufferedStream;
            }
        } catch (Throwable e) {
            if (CartyLogger.isLogEnabled()) {
                Log.e("CTCommonRequest", "Failed to get or decode input stream.");
            }
            // On any failure the error stream is returned in its place, and null if even that
            // throws, so callers must handle a null result.
            try {
                return conn.getErrorStream();
            } catch (Throwable th) {
                return null;
            }
        }
    }
}
