package io.carty.bidad.sdk;

import android.text.TextUtils;

import io.carty.bidad.sdk.internal.network.api.CTOpenResponse;

/**
 * Resolves the privacy policy URL once and caches it in a static field. It uses the open
 * response's privacy URL when that is non-empty, and a fixed default URL otherwise.
 */
public abstract class PrivacyPolicy {

    public static String firstCachedValue;
    public static String secondCachedValue;
    public static String thirdCachedValue;
    public static String fourthCachedValue;
    public static String privacyPolicyUrl;

    public static String getPrivacyPolicyUrl() {
        // The default is cached too. While privacyPolicyUrl is non-empty, a URL that later appears
        // in the open response is not picked up.
        if (TextUtils.isEmpty(privacyPolicyUrl)) {
            String url;
            CTOpenResponse openResponse = OpenManager.getInstance().openResponse;
            if (openResponse == null) {
                url = "";
            } else {
                url = openResponse.getPrivacyUrl();
            }

            if (!TextUtils.isEmpty(url)) {
                privacyPolicyUrl = url;
            } else {
                privacyPolicyUrl = "https://developers.example/docs/privacy-policy.html";
            }
        }

        return privacyPolicyUrl;
    }
}
