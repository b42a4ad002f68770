/*
 * Downloads one URL on whatever thread runs it, hands the response stream to the callback to save,
 * and reports the outcome through onSaved or through onFailure with a numeric code. Redirects are
 * followed by hand: each 302 re-enters download recursively with the resolved Location, counted in
 * a per-task field.
 */
package io.carty.bidad.sdk;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;

public final class UrlDownloadTask
        implements Runnable {
    public final DownloadCallback callback;
    /** Redirects followed so far; after 20 the next redirect fails the download. */
    private int redirects;

    public UrlDownloadTask(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            download(callback.url);

        } catch (OutOfMemoryError | StackOverflowError oom) {
            System.gc();
            callback.onFailure(2, oom.getMessage());
        } catch (Exception e) {
            callback.onFailure(2, e.getMessage());
        }

    }

    public final void download(String requestUrl) {
        HttpURLConnection conn = null;
        try {
            System.currentTimeMillis();
            conn = (HttpURLConnection) new URL(requestUrl).openConnection();
            // Automatic redirects are off so each hop can be counted; only 302 is followed, and
            // 301, 303 or 307 are reported as failures.
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(60 * 1000);
            conn.setReadTimeout(60 * 1000);
            conn.connect();

            int responseCode = conn.getResponseCode();
            if (responseCode != 200) {
                if (responseCode == 302) {
                    // 获取重定向URL
                    String redirectUrl = conn.getHeaderField("Location");
                    // Post-increment: hops 1 to 20 see 0 to 19 and pass, the 21st sees 20 and
                    // fails; a missing Location fails at once.
                    if (redirectUrl != null && redirects++ < 20) {
                        if (!redirectUrl.startsWith("http")) {
                            // A relative Location, such as a bare path, is resolved against the
                            // URL just requested.
                            redirectUrl = new URL(new URL(requestUrl), redirectUrl).toString();
                        }
                        // 递归调用以处理重定向
                        download(redirectUrl);
                    } else {
                        callback.onFailure(2, conn.getResponseMessage());
                    }
                } else {
                    // 返回码不是200或302时回调失败
                    callback.onFailure(2, conn.getResponseMessage());
                }
                return;
            }

            conn.getContentLength();

            InputStream is = conn.getInputStream();

            // Only saveStream's boolean decides between onSaved and a "Save fail!" failure; if it
            // throws, the stream is not closed here and disconnect in finally releases the
            // connection.
            boolean result = callback.saveStream(is);

            if (is != null) {
                is.close();
            }

            System.currentTimeMillis();

            if (result) {
                callback.onSaved();
            } else {
                callback.onFailure(2, "Save fail!");
            }

        } catch (SocketTimeoutException stx) {
            callback.onFailure(3, stx.getMessage());
        } catch (ConnectTimeoutException ctx) {
            callback.onFailure(7, ctx.getMessage());
        } catch (Error oom) {
            System.gc();
            callback.onFailure(2, oom.getMessage());
        } catch (Exception e) {
            callback.onFailure(2, e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
