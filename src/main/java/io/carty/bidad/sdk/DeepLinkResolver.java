/*
 * Resolves an ad URL to its final target by following HTTP redirects one hop at a time on a
 * background thread, while a loading dialog may show over the current activity. resolveWithLoading
 * shows the dialog, arms a 5 second main-thread timeout, and hands the work to unwrapRedirects on
 * the cached pool. Both paths share one AtomicBoolean, so at most one of them delivers a result.
 * The timeout delivers the untouched source URL, and the worker delivers the last URL it reached.
 * Every URL visited is added once to the caller's tracker list.
 */
package io.carty.bidad.sdk;

import android.app.Activity;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * DeepLink 解析器：逐跳跟随 HTTP 重定向，得到最终 URL 或 deeplink。
 *
 * <ul>
 * <li>{@link #resolveWithLoading}：显示 loading dialog，5 秒超时兜底，HTTP 解包在后台线程执行。</li>
 * <li>{@link #unwrapRedirects}：最多 10 跳，遇到非 http(s) 地址即停止。</li>
 * </ul>
 */
public abstract class DeepLinkResolver {

    public static void resolveWithLoading(String sourceUrl, ArrayList<String> tracker, final ResultCallback callback) {
        // The activity is held through a SoftReference and may already be cleared. A missing or
        // finishing activity only means no dialog is shown; resolution still runs.
        SoftReference activityRef = ActivityLifecycleMonitor.getInstance().currentActivity;
        Activity activity;
        if (activityRef != null) {
            activity = (Activity) activityRef.get();
            Log.i("ActivityLifecycleMonitor", "getTopStackActivity mCurrentActivity:" + activity);
        } else {
            activity = null;
        }
        final LoadingDialog loadingDialog;
        if (activity != null && !activity.isFinishing()) {
            loadingDialog = new LoadingDialog(activity, R.style.dialog_loading);
        } else {
            loadingDialog = null;
        }
        if (loadingDialog != null) {
            // The call goes through runOnMainThread because this method may be called off the main
            // thread. It runs at once when the caller is already on the main thread.
            ThreadManager.getInstance().runOnMainThread(loadingDialog::show);
        }
        // The timeout and the worker share this flag. Whichever flips it from false to true first
        // owns the single callback, and the worker also reads it to stop following hops.
        final AtomicBoolean completed = new AtomicBoolean(false);

        // Runs on the main handler after 5000 ms. If the worker has already delivered,
        // compareAndSet fails and the callback is not invoked a second time.
        final Runnable timeoutRunnable = () -> {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (callback != null && completed.compareAndSet(false, true)) {
                callback.onResult(sourceUrl);
            }
        };
        ThreadManager.getInstance().mainHandler.postDelayed(timeoutRunnable, 5000L);

        Runnable httpTask = () -> unwrapRedirects(sourceUrl, tracker, completed, loadingDialog, callback);
        // The HTTP work is kept off the main thread. Each hop may block for up to 10 s to connect
        // plus 10 s to read.
        ThreadManager.getInstance().cachedPool.execute(httpTask);
    }

    // ===== 核心：HTTP 解包 =====

    public static void unwrapRedirects(String originUrl, List<String> list, AtomicBoolean completed, LoadingDialog loadingDialog, ResultCallback callback) {
        // The starting URL is recorded first. Every add checks contains, so a redirect that loops
        // back to a seen URL is listed only once.
        if (list != null && !list.contains(originUrl)) {
            list.add(originUrl);
        }
        String url = originUrl;
        int depth = 0;
        int maxDepth = 10;
        boolean hasDeeplink = false;

        if (CartyLogger.isLogEnabled()) {
            Log.d("CTHttpUrlUnwrapper", "start currentUrl : " + url);
        }
        // The loop sends at most 10 requests and stops early once the timeout has claimed the
        // result. Only a redirect to another http(s) URL reaches the continue; every other outcome
        // hits the break at the bottom.
        while (depth < maxDepth && !completed.get()) {
            HttpURLConnection conn = null;
            try {
                URL urlObj = new URL(url);
                conn = (HttpURLConnection) urlObj.openConnection();
                // Automatic redirects are off so each hop's Location can be inspected, and a
                // non-web target is caught before anything tries to open it.
                conn.setInstanceFollowRedirects(false);
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                String userAgent = DeviceInfo.getInstance().getUserAgent();
                conn.setRequestProperty("User-Agent", userAgent);
                conn.setRequestProperty("Accept", "*/*");
                conn.connect();

                int responseCode = conn.getResponseCode();
                // depth counts completed requests. A chain of ten http redirects therefore ends
                // with url set to the eleventh address, which is never requested, and hasDeeplink
                // stays false.
                depth++;
                if (CartyLogger.isLogEnabled()) {
                    Log.d("CTHttpUrlUnwrapper", " step [" + depth + "] responseCode: " + responseCode + " -> url: " + url);
                }
                if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                        || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                        || responseCode == HttpURLConnection.HTTP_SEE_OTHER
                        || responseCode == 307 || responseCode == 308) {
                    String location = conn.getHeaderField("Location");
                    if (location != null && !location.isEmpty()) {
                        try {
                            location = new URL(new URL(url), location).toString();
                        } catch (Throwable e) {
                        }

                        // Any scheme other than http or https, such as an app scheme, is taken as
                        // the final target and ends the walk without being requested.
                        if (location != null && !location.toLowerCase().startsWith("http://")
                                && !location.toLowerCase().startsWith("https://")) {
                            if (list != null && !list.contains(location)) {
                                list.add(location);
                            }
                            url = location;
                            if (CartyLogger.isLogEnabled()) {
                                Log.d("CTHttpUrlUnwrapper", "get deeplink break url:" + location);
                            }
                            hasDeeplink = true;
                            conn.disconnect();
                            break;
                        }
                        if (list != null && !list.contains(location)) {
                            list.add(location);
                        }
                        url = location;
                        conn.disconnect();
                        continue;
                    }
                }
                // Reached on a non-redirect response, or on a redirect with no usable Location
                // header; the current URL is then the result.
                hasDeeplink = true;
                conn.disconnect();
            } catch (Throwable e) {
                if (CartyLogger.isLogEnabled()) {
                    Log.e("CTHttpUrlUnwrapper", " network error: " + e.getMessage());
                }
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // This ends the loop on every path except the continue above, so a failed hop is never
            // retried.
            break;
        }
        if (!hasDeeplink) {
            if (CartyLogger.isLogEnabled()) {
                Log.d("CTHttpUrlUnwrapper", "error or over depth return currentUrl");
            }
        }
        if (CartyLogger.isLogEnabled()) {
            Log.d("CTHttpUrlUnwrapper", "finalUrl:" + url);
        }
        final String resultUrl = url;
        // Delivery hops to the main thread. If the timeout already fired, compareAndSet fails here
        // and only the dialog check runs.
        ThreadManager.getInstance().runOnMainThread(() -> {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (callback != null && completed.compareAndSet(false, true)) {
                callback.onResult(resultUrl);
            }
        });
    }
}
