/*
 * Wraps one private SharedPreferences file for a few writes. The singleton is built lazily from
 * the context held by DeviceInfo. If that context is null or getSharedPreferences throws, prefs
 * stays null and every write silently does nothing.
 */
package io.carty.bidad.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public final class PrefsManager {
    private static final String SP_NAME = "io_carty_bidad_sdk_sp_file";

    public static volatile PrefsManager instance;

    public SharedPreferences prefs;

    /**
     * Double-checked locking on the volatile instance creates at most one PrefsManager.
     */
    public static PrefsManager getInstance() {
        if (instance == null) {
            synchronized (PrefsManager.class) {
                if (instance == null) {
                    instance = new PrefsManager(DeviceInfo.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    public PrefsManager(Context context) {
        if (context != null) {
            try {
                prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * An empty key is ignored. apply saves asynchronously, so the value is visible in memory at
     * once but written to disk later. A null value removes the key.
     */
    public final void putString(String key, String value) {
        if (TextUtils.isEmpty(key) || prefs == null)
            return;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * The key is a fixed literal, so only a null prefs can stop the write. Passing a null Boolean
     * throws a NullPointerException when it is unboxed.
     */
    public final void putBoolean(Boolean value) {
        String key = "Y3Rfa2V5X2FkX2xtdA==";
        if(TextUtils.isEmpty(key) || prefs == null)
            return;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * The value is always stored under the fixed key "click_area_effect_mill".
     */
    public final void putLong(long value) {
        String key = "click_area_effect_mill";
        if(TextUtils.isEmpty(key) || prefs == null)
            return;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

}
