/*
 * Stand-in for the device's advertising id service (the Play services id service), which these
 * machines lack. It is a plain test stand-in, not that service: a Binder that checks the interface
 * token that AdvertisingIdProxy writes, answers transaction 1 with the id and transaction 2 with the
 * limit-ad-tracking flag (readException's "no exception", then the value), both as the host gave
 * them. install registers it under Robolectric, so that the intent that AdvertisingIdProvider builds
 * resolves to a service and bindService connects it.
 */
package io.carty.bidad.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

public final class StandInAdvertisingIdService extends Binder {

    static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    static final String PACKAGE = "com.google.android.gms";

    private final String id;
    private final boolean limitAdTracking;

    public StandInAdvertisingIdService(String id, boolean limitAdTracking) {
        this.id = id;
        this.limitAdTracking = limitAdTracking;
    }

    /** Makes the service resolvable and bindable on the application, answering with this id and flag. */
    public static StandInAdvertisingIdService install(Application application, String id, boolean limitAdTracking) {
        StandInAdvertisingIdService service = new StandInAdvertisingIdService(id, limitAdTracking);
        ComponentName component = new ComponentName(PACKAGE, PACKAGE + ".ads.identifier.service.AdvertisingIdService");
        shadowOf(application.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(application.getPackageManager()).addIntentFilterForService(component, new IntentFilter(ACTION));
        Intent intent = new Intent(ACTION).setPackage(PACKAGE);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, component, service);
        return service;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1 && code != 2) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        reply.writeNoException();
        if (code == 1) {
            reply.writeString(id);
        } else {
            reply.writeInt(limitAdTracking ? 1 : 0);
        }
        return true;
    }
}
