package io.carty.bidad.sdk.internal.network.api.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import io.carty.bidad.sdk.DeviceInfo;

import java.io.Serializable;

public class CTAppInfo implements Serializable {

    @SerializedName("name")
    private String name;
    @SerializedName("bundle")
    private String bundle;
    @SerializedName("ver")
    private String ver;
    @SerializedName("ext")
    private Ext ext;


    public static class Ext implements Serializable {
        @SerializedName("instime")
        private String instime;
    }

    /**
     * Builds the app fields from DeviceInfo at call time, so later changes there do not affect
     * an already built object.
     */
    public static CTAppInfo newAppInfo() {
        CTAppInfo appInfo = new CTAppInfo();
        DeviceInfo environment = DeviceInfo.getInstance();
        // package name is resolved lazily from the context and cached
        if (TextUtils.isEmpty(environment.packageName)) {
            environment.packageName = environment.getContext().getPackageName();
        }
        appInfo.bundle = environment.packageName;
        appInfo.ver =  DeviceInfo.getInstance().getPackageVersionInfo();
        // The label is read by the version lookup above, so it is taken after it.
        appInfo.name = DeviceInfo.getInstance().appLabel;

        // instime is copied as the string DeviceInfo holds; nothing here parses or formats it.
        Ext ext = new Ext();
        ext.instime = DeviceInfo.getInstance().firstInstallTime;
        appInfo.ext = ext;
        return appInfo;
    }
}
