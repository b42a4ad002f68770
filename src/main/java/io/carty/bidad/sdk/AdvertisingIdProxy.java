/*
 * Acts as a hand-written client proxy for a remote Binder service, using raw Parcel transactions.
 * Each call writes the interface token and sends a numbered transaction. It then rethrows any
 * exception the remote side put in the reply and reads the result. Both parcels are recycled in a
 * finally block, so they are returned even when the call throws.
 */
package io.carty.bidad.sdk;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdProxy implements IInterface {
    /**
     * Supplied at construction and not checked, so it must be non-null before either call is made.
     */
    public final IBinder remote;

    public AdvertisingIdProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    public final String getId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            // Flags 0 makes this a blocking two-way call, so the reply is filled by the time
            // transact returns.
            remote.transact(1, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            data.writeInt(1);
            remote.transact(2, data, reply, 0);
            reply.readException();
            // Any nonzero int in the reply counts as true.
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
