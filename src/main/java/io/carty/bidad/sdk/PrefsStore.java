/*
 * Keeps one SharedPreferences-backed store for the SDK, opened on first request from the context
 * that AppEnvironment supplies. If that context is null or opening fails, prefs stays null and
 * every later write is skipped without error.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/*
 * SP工具类，用于保存键值对缓存
 */
public final class PrefsStore {

    // 文件名称
    private static final String FILE_NAME = "io_carty_bidad_sdk_sp_file";

    public static volatile PrefsStore instance = null;

    public SharedPreferences prefs = null;

    public PrefsStore(Context context) {
        if (context != null) {
            try {
                prefs = context.getSharedPreferences(PrefsStore.FILE_NAME, Context.MODE_PRIVATE);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static PrefsStore getInstance() {
        if (instance == null) {
            synchronized (PrefsStore.class) {
                if (null == instance) {
                    Context context = AppEnvironment.getInstance().getContext();
                    instance = new PrefsStore(context);
                }
            }
        }
     return instance;
    }

    /**
     * Always writes under the same fixed encoded key. The value is unboxed when stored, so it must
     * be non-null.
     */
    public final void putBoolean(Boolean value) {
        String key = "Y3Rfa2V5X2FkX2xtdA==";
        if (TextUtils.isEmpty(key) || prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        // apply updates memory at once and writes to disk in the background, giving no success
        // result.
        editor.apply();
    }

    public final void putString(String key, String str) {
        if (TextUtils.isEmpty(key) || prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, str);
        editor.apply();
    }
}
