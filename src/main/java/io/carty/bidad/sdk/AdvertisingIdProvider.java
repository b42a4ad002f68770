package io.carty.bidad.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from the Play services id service: binds to it, asks the bound
 * AdvertisingIdProxy for the id and the limit flag, then unbinds. It blocks, so it must not run on
 * the main thread. Where the service is absent it throws, and the caller keeps no id.
 */
public final class AdvertisingIdProvider {

    public static AdvertisingIdInfo getAdvertisingIdInfo(Context context) throws Exception {
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        if (context == null || context.getPackageManager().resolveService(intent, 0) == null) {
            throw new IllegalStateException("advertising id service not available");
        }
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    binders.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IllegalStateException("advertising id service bind failed");
        }
        try {
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IllegalStateException("advertising id service timeout");
            }
            AdvertisingIdProxy proxy = new AdvertisingIdProxy(binder);
            return new AdvertisingIdInfo(proxy.getId(), proxy.isLimitAdTrackingEnabled());
        } finally {
            context.unbindService(connection);
        }
    }
}
