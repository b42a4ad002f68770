/*
 * Fetches one remote asset over HTTP and hands the result to a CacheWriteTask. run starts download
 * with the task's url. A 200 response is streamed into writeToCache and followed by loadBitmap,
 * redirect codes restart download with the Location target, and every other outcome ends in
 * notifyFailure with a numeric code. The callback is fixed at construction and read by every path;
 * beside it, the task counts the redirects it has followed.
 */
package io.carty.bidad.sdk;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 素材下载任务。
 * <p>
 * 通过 HTTP 连接从远程 URL 下载素材，
 * 处理重定向、超时并回调缓存写入与失败通知。
 * 支持 301/302/303/307/308 重定向跟随。
 */
public final class DownloadTask implements Runnable {

    /**
     * 下载完成后的回调任务，用于写入缓存和通知状态
     */
    public final CacheWriteTask callback;
    /** Redirects followed so far; after 20 the next redirect fails the download. */
    private int redirects;

    /**
     * 创建下载任务实例
     *
     * @param cacheTask 下载完成后的回调任务
     */
    public DownloadTask(CacheWriteTask cacheTask) {
        this.callback = cacheTask;
    }

    /**
     * 执行下载逻辑，捕获异常并通知失败
     */
    @Override
    public final void run() {
        try {
            // Exceptions, out-of-memory errors and stack-overflow errors that escape download are
            // reported as code 2. Other Error types propagate out of run.
            download(this.callback.url);
        } catch (OutOfMemoryError | StackOverflowError stackOverflowError) {
            System.gc();
            this.callback.notifyFailure(2, stackOverflowError.getMessage());
        } catch (Exception e) {
            this.callback.notifyFailure(2, e.getMessage());
        }
    }

    /**
     * 从指定 URL 下载素材，支持重定向跟随
     * <p>
     * 处理逻辑:
     * 1. 建立 HTTP 连接并设置超时
     * 2. 如果 HTTP 200，将输入流写入缓存
     * 3. 如果 HTTP 3xx 重定向，递归跟随新 URL
     * 4. 其他 HTTP 状态码记录失败
     *
     * @param url 要下载的素材 URL 地址
     */
    public final void download(String url) {
        long currentTimeMillis = System.currentTimeMillis(); // 记录开始时间
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            // Automatic following is off so that 3xx codes reach the switch below and each hop
            // passes through download again.
            httpURLConnection.setInstanceFollowRedirects(false); // 禁用自动重定向，手动处理
            httpURLConnection.setConnectTimeout(60000); // 60 秒连接超时
            httpURLConnection.setReadTimeout(60000); // 60 秒读取超时, so a stalled response fails
            httpURLConnection.connect();
            int responseCode = httpURLConnection.getResponseCode();
            switch (responseCode) {
                case 200: // HTTP OK
                    httpURLConnection.getContentLength();
                    InputStream inputStream = httpURLConnection.getInputStream();
                    // writeToCache consumes the body, and its boolean decides between loadBitmap
                    // and a "Save fail!" report. The stream is closed once the write has returned.
                    boolean writeToCache = this.callback.writeToCache(inputStream); // 写入缓存
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    System.currentTimeMillis(); // 记录结束时间
                    if (writeToCache) {
                        this.callback.loadBitmap(); // 加载位图
                        return;
                    } else {
                        this.callback.notifyFailure(2, "Save fail!");
                        return;
                    }
                case 301: // 重定向
                case 302:
                case 303:
                case 307:
                case 308:
                    String location = httpURLConnection.getHeaderField("Location"); // 获取重定向地址
                    if (location != null && redirects++ < 20) {
                        // A Location value that does not start with http is resolved against the
                        // current url before the next hop.
                        if (!location.startsWith("http")) {
                            location = new URL(new URL(url), location).toString(); // 补全相对路径
                        }
                        // Each hop is a nested call, so this connection stays open until the inner
                        // download returns and the finally block runs. A missing Location, or a
                        // 21st redirect, is reported as a failure below.
                        download(location); // 递归下载
                        return;
                    }
                    break;
                default:
                    break;
            }
            this.callback.notifyFailure(2, httpURLConnection.getResponseMessage());
        } catch (SocketTimeoutException e) {
            this.callback.notifyFailure(3, e.getMessage());
        } catch (ConnectTimeoutException e) {
            this.callback.notifyFailure(7, e.getMessage());
        } catch (Error e) {
            System.gc();
            this.callback.notifyFailure(2, e.getMessage());
        } catch (Exception e) {
            this.callback.notifyFailure(2, e.getMessage());
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }
}
