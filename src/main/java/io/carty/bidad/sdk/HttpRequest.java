/*
 * Base for HTTP requests: callers set flags, add headers and a body, then call execute, which
 * subclasses implement. The body is UTF-8 text, AES-encrypted and Base64-encoded only when
 * encrypted is already true at the time setBody runs. readResponse is a shared helper that turns a
 * connection's response into a readable stream, unwrapping gzip found either by header or by
 * sniffing the first bytes.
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

public abstract class HttpRequest {
    public final String url;
    public final ResultCallback2 callback;
    public String method;
    public HashMap headers;
    public byte[] body;
    public boolean enabled;
    /**
     * Read only inside setBody, so it must be set before setBody is called or the body goes out as
     * plain text.
     */
    public boolean encrypted;//使用AES加密，默认为false
    public boolean compressed;

    public HttpRequest(String url, ResultCallback2 callback) {
        this.url = url;
        this.callback = callback;
    }

    /**
     * An empty key or value is dropped silently, and a repeated key replaces the earlier value.
     */
    public final HttpRequest addHeader(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return this;
        }
        if (headers == null) {
            headers = new HashMap();
        }
        headers.put(key, value);
        return this;
    }

    public final HttpRequest setBody(String str) {
        // An empty string leaves any body set earlier unchanged.
        if (TextUtils.isEmpty(str)) {
            return this;
        }
        body = str.getBytes(StandardCharsets.UTF_8);
        if (encrypted) {
            int ivLength = AESUtil.ivLength;
            byte[] rqBody = null;
            if (body != null && body.length != 0) {
                try {
                    // Base64.DEFAULT inserts line breaks into the output; if encryption throws,
                    // rqBody stays null and the body is cleared.
                    rqBody = Base64.encode(AESUtil.encrypt(body), Base64.DEFAULT);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            body = rqBody;
        }
        return this;
    }

    public abstract void execute();

    public static InputStream readResponse(HttpURLConnection conn) {
        InputStream rawStream = null;

        try {
            rawStream = conn.getInputStream();

            String contentEncoding = conn.getHeaderField("Content-Encoding");
            if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
                if (CartyLogger.isLogEnabled()) {
                    Log.d("CTCommonRequest", "GZIP decoding based on 'Content-Encoding' header.");
                }
                return new GZIPInputStream(rawStream);
            }

            BufferedInputStream decodingStream = new BufferedInputStream(rawStream);
            // Marking before the sniff and resetting after it means the three peeked bytes still
            // reach the caller.
            decodingStream.mark(3);
            byte[] magicNumber = new byte[3];
            int bytesRead = decodingStream.read(magicNumber);
            decodingStream.reset();
            // 0x1F 0x8B is the gzip signature and 0x08 its deflate method byte; a body that yields
            // fewer than three bytes counts as plaintext.
            if (bytesRead == 3 &&
                    (magicNumber[0] & 0xFF) == 0x1F &&
                    (magicNumber[1] & 0xFF) == 0x8B &&
                    (magicNumber[2] & 0xFF) == 0x08) {
                if (CartyLogger.isLogEnabled()) {
                    Log.d("CTCommonRequest", "GZIP decoding based on magic number.");
                }
                return new GZIPInputStream(decodingStream);
            }

            if (CartyLogger.isLogEnabled()) {
                Log.d("CTCommonRequest", "Standard plaintext data.");
            }
            return decodingStream;

        } catch (Throwable e) {
            if (CartyLogger.isLogEnabled()) {
                Log.e("CTCommonRequest", "Failed to get or decode input stream.");
            }
        }
        try {
            return conn.getErrorStream();
        } catch (Throwable ignored) {
        }

        return null;
    }
}
