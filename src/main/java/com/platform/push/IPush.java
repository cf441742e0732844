/*
 * Defines a Binder interface for scheduling and cancelling keyed push messages, setting a server
 * address and user id, and reading a push token. Stub is the service-side base class. asInterface
 * hands a caller either the local object or a Proxy. Proxy packs each call into a Parcel tagged
 * with a transaction code, and onTransact on the receiving side unpacks it and calls the matching
 * method. Both sides must agree on the descriptor, the codes, and the order in which fields are
 * written and read.
 */
package com.platform.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * push interface
 */
public interface IPush extends IInterface {

    public void addPush(String msg, long time, String key) throws RemoteException;

    public void cancelPush(String key) throws RemoteException;

    public void cancelAll() throws RemoteException;

    public void clear() throws RemoteException;

    public void init(String ip, int port, int tickTime, String appId) throws RemoteException;

    public void setUserId(String userId) throws RemoteException;

    public String getPushToken() throws RemoteException;

    public static abstract class Stub extends Binder implements IPush {
        /**
         * Written first into every request by writeInterfaceToken and checked by enforceInterface,
         * so a parcel built for another interface is rejected; queryLocalInterface also looks up
         * the local object by this name.
         */
        private static final String DESCRIPTOR = "com.platform.push.IPush";
        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION, e.g. init is FIRST_CALL_TRANSACTION
         * + 4. Both ends must use the same numbering, so inserting a method in the middle shifts
         * every later code.
         */
        static final int TRANSACTION_addPush = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_cancelPush = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_cancelAll = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_clear = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_init = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setUserId = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getPushToken = IBinder.FIRST_CALL_TRANSACTION + 6;

        /**
         * attachInterface registers this object under DESCRIPTOR so that queryLocalInterface finds
         * it for callers in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IPush interface, generating a proxy if
         * needed.
         */
        public static IPush asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null result means the binder lives in this process, so calls go straight to
            // the object without parcels; otherwise a Proxy forwards them through transact.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IPush))) {
                return ((IPush) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Each case reads its arguments in exactly the order the Proxy wrote them and calls
            // the implementation. It then writes a no-exception marker, which the Proxy's
            // readException consumes before any return value.
            switch (code) {
                // Answers a request for the interface name with DESCRIPTOR; no token check is made
                // here.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_addPush: {
                    data.enforceInterface(DESCRIPTOR);
                    // Must match Proxy.addPush: string content, then long time, then string key.
                    String _arg0 = data.readString();
                    long _arg1 = data.readLong();
                    String _arg2 = data.readString();
                    this.addPush(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelPush: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.cancelPush(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelAll: {
                    data.enforceInterface(DESCRIPTOR);
                    this.cancelAll();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clear: {
                    data.enforceInterface(DESCRIPTOR);
                    this.clear();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_init: {
                    data.enforceInterface(DESCRIPTOR);
                    // Fields arrive as ip, port, tickTime, appId, in the order Proxy.init writes
                    // them.
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    String _arg3 = data.readString();
                    this.init(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setUserId: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.setUserId(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPushToken: {
                    data.enforceInterface(DESCRIPTOR);
                    // The token is written after the no-exception marker, so the Proxy reads the
                    // marker first and the string second.
                    String _result = this.getPushToken();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
            }
            // Codes not listed above go to Binder's default handling, which covers the standard
            // system codes and returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPush {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this proxy, so handing it on still reaches
                // the service.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void addPush(String content, long time, String key) throws RemoteException {
                // Parcels come from a shared pool and are returned by recycle in the finally
                // block, even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Token first, then the arguments in the order Stub.onTransact reads them.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(content);
                    _data.writeLong(time);
                    _data.writeString(key);
                    mRemote.transact(Stub.TRANSACTION_addPush, _data, _reply, 0);
                    // Rethrows an exception recorded by the remote side; this must be read before
                    // any result data.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancelPush(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    mRemote.transact(Stub.TRANSACTION_cancelPush, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancelAll() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_cancelAll, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void clear() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_clear, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void init(String ip, int port, int tickTime, String appId)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(ip);
                    _data.writeInt(port);
                    _data.writeInt(tickTime);
                    _data.writeString(appId);
                    mRemote.transact(Stub.TRANSACTION_init, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setUserId(String _userid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(_userid);
                    mRemote.transact(Stub.TRANSACTION_setUserId, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getPushToken() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // Assigned only inside the try; if transact throws, the exception propagates after
                // recycling and no value is returned.
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPushToken, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
