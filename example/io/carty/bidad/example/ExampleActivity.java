package io.carty.bidad.example;

import android.app.Activity;
import android.os.Bundle;

import io.carty.bidad.sdk.openapi.CTAdConfig;
import io.carty.bidad.sdk.openapi.CTAdError;
import io.carty.bidad.sdk.openapi.CTAdSdk;

/**
 * An app screen that uses the SDK through its public API only: it initialises the SDK with the
 * app id it was started with and prints every callback.
 */
public class ExampleActivity extends Activity {

    public static final String EXTRA_APP_ID = "appId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId = getIntent().getStringExtra(EXTRA_APP_ID);
        CTAdConfig config = new CTAdConfig.Builder().setAppId(appId).build();
        CTAdSdk.init(this, config, new CTAdSdk.CTInitListener() {
            @Override
            public void onInitSuccess() {
                System.out.println("init [" + appId + "]: onInitSuccess, sdk " + CTAdSdk.getSdkVersionName());
            }

            @Override
            public void onInitFailed(CTAdError error) {
                System.out.println("init [" + appId + "]: onInitFailed " + error.getErrorCode() + " " + error.getErrorMsg());
            }
        });
    }
}
