/*
 * Defines a Binder IPC contract with three calls (open, close, read an int state) plus the stub
 * and proxy that carry it. A caller turns an IBinder into this interface with Stub.asInterface. In
 * the same process that returns the local Stub subclass directly. Across processes it returns a
 * Proxy, which writes the interface token into a Parcel, sends it with a transaction code, then
 * reads back any reported exception and the result. On the receiving side, Stub.onTransact checks
 * the token and dispatches by code to the concrete implementation, so both ends must agree on
 * DESCRIPTOR and the three codes.
 */
package com.zennetra.picamera;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPipAidlInterface extends IInterface {
    public void openPip() throws RemoteException;

    public void closePip() throws RemoteException;

    public int getPipState() throws RemoteException;

    public static abstract class Stub extends Binder implements IPipAidlInterface {
        /**
         * Written by every Proxy call and checked by onTransact; a caller using a different string
         * is rejected before any method runs.
         */
        private static final String DESCRIPTOR = "com.zennetra.picamera.IPipAidlInterface";
        /**
         * Each code selects exactly one case in onTransact, so the three values must stay distinct
         * and match between proxy and stub.
         */
        static final int TRANSACTION_openPip = 1;
        static final int TRANSACTION_closePip = 2;
        static final int TRANSACTION_getPipState = 3;

        public Stub(){
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface return it,
            // so in-process callers skip marshalling entirely.
            this.attachInterface(this,DESCRIPTOR);
        }

        public static IPipAidlInterface asInterface(IBinder binder) {
            // A null binder yields null rather than a proxy, so callers must check the result.
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IPipAidlInterface) {
                return (IPipAidlInterface) iInterface;
            }


            // No local object for this descriptor means the binder belongs to another process, so
            // every call goes through Parcel marshalling.
            return new Stub.Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor query; answering with
                // DESCRIPTOR lets a remote side identify this interface.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_openPip: {
                    // enforceInterface consumes the token written by writeInterfaceToken and
                    // throws SecurityException when it does not match.
                    data.enforceInterface(DESCRIPTOR);
                    this.openPip();
                    // The no-exception header must be written first because the proxy calls
                    // readException before reading anything else.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_closePip: {
                    data.enforceInterface(DESCRIPTOR);
                    this.closePip();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPipState: {
                    data.enforceInterface(DESCRIPTOR);
                    int ret = getPipState();
                    reply.writeNoException();
                    // Written after the header, in the same order the proxy reads it back with
                    // readInt.
                    reply.writeInt(ret);
                    return true;
                }
                default:
                    // Codes not handled here fall to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IPipAidlInterface {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void openPip() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a blocking two-way call: transact returns only after the
                    // remote onTransact has filled reply.
                    mRemote.transact(TRANSACTION_openPip, data, reply, 0);
                    // Rethrows on this side any exception the remote implementation reported.
                    reply.readException();
                } finally {
                    // Parcels come from a pool; recycling them in finally returns them even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void closePip() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_closePip, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getPipState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getPipState, data, reply, 0);
                    reply.readException();
                    // Reads the int that onTransact wrote after its no-exception header.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
