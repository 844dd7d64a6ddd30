/*
 * Stand-in for the app process daemon library com.coolerfall:android-app-daemon (see Daemon):
 * the binder interface between the app's service and the daemon service, as AIDL would make it.
 */
package com.coolerfall.daemon;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDaemonInterface extends IInterface {

    String getName() throws RemoteException;

    void setAllow(boolean allow) throws RemoteException;

    abstract class Stub extends Binder implements IDaemonInterface {
        private static final String DESCRIPTOR = "com.coolerfall.daemon.IDaemonInterface";
        static final int TRANSACTION_getName = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setAllow = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder is in this process, else a proxy that calls it.
         */
        public static IDaemonInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDaemonInterface) {
                return (IDaemonInterface) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getName:
                    data.enforceInterface(DESCRIPTOR);
                    String name = getName();
                    reply.writeNoException();
                    reply.writeString(name);
                    return true;
                case TRANSACTION_setAllow:
                    data.enforceInterface(DESCRIPTOR);
                    setAllow(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IDaemonInterface {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String getName() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getName, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setAllow(boolean allow) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(allow ? 1 : 0);
                    mRemote.transact(TRANSACTION_setAllow, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
