/*
 * Defines the cross-process contract for a playback service: four control calls, one state query
 * and five string getters describing the current stream. Stub is the service side. It decodes each
 * transaction code into a call on its own implementation and writes the result into the reply.
 * Proxy is the client side. It packs each call into a parcel and sends it through the remote
 * binder. Both sides must share the descriptor and the transaction codes.
 */
package com.elvaria.android.media.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of AudioService: clients bound to the service control playback and read the
 * stream being played.
 */
public interface IAudioService extends IInterface {

    /**
     * Every method can throw RemoteException when the binder call fails, for example because the
     * service process has died.
     */
    int getState() throws RemoteException;

    void play() throws RemoteException;

    void pause() throws RemoteException;

    void resume() throws RemoteException;

    void stop() throws RemoteException;

    String getStreamUrl() throws RemoteException;

    String getStreamTitle() throws RemoteException;

    String getStreamDescription() throws RemoteException;

    String getStreamImageUrl() throws RemoteException;

    String getStreamToken() throws RemoteException;

    /**
     * Extended by the service, which implements the interface methods; callers get either the
     * service object itself or a Proxy through asInterface.
     */
    abstract class Stub extends Binder implements IAudioService {

        /**
         * Proxy writes this descriptor at the head of every request and onTransact checks it, so
         * both sides must use exactly the same string.
         */
        private static final String DESCRIPTOR = "com.elvaria.android.media.service.IAudioService";

        /**
         * Codes start at FIRST_CALL_TRANSACTION and rise by one in method order. Stub and Proxy
         * read the same constants; a client and service built with different numbering would call
         * the wrong methods.
         */
        static final int TRANSACTION_getState = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_play = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_resume = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getStreamUrl = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getStreamTitle = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getStreamDescription = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getStreamImageUrl = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getStreamToken = IBinder.FIRST_CALL_TRANSACTION + 9;

        public Stub() {
            // Registering under the descriptor is what lets queryLocalInterface in asInterface
            // return this object to callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when the binder lives in this process, otherwise a proxy that
         * makes the calls through the binder.
         */
        public static IAudioService asInterface(IBinder obj) {
            // A null binder, for example from a service that returned none, gives a null interface
            // rather than a Proxy.
            if (obj == null) {
                return null;
            }
            // A caller in the same process gets the Stub directly and skips parceling altogether.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAudioService) {
                return (IAudioService) local;
            }
            // Otherwise the binder belongs to another process, so every call has to travel as a
            // transaction.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the binder's interface query with the descriptor; this request carries
                // no token, so none is checked.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getState:
                    // Throws SecurityException when the request was not written with this
                    // descriptor, so a mismatched client fails at once.
                    data.enforceInterface(DESCRIPTOR);
                    int state = getState();
                    // The no-exception marker has to come before the result, because Proxy reads
                    // it first with readException.
                    reply.writeNoException();
                    reply.writeInt(state);
                    return true;
                case TRANSACTION_play:
                    data.enforceInterface(DESCRIPTOR);
                    play();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pause:
                    data.enforceInterface(DESCRIPTOR);
                    pause();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_resume:
                    data.enforceInterface(DESCRIPTOR);
                    resume();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stop:
                    data.enforceInterface(DESCRIPTOR);
                    stop();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getStreamUrl:
                    data.enforceInterface(DESCRIPTOR);
                    String url = getStreamUrl();
                    reply.writeNoException();
                    reply.writeString(url);
                    return true;
                case TRANSACTION_getStreamTitle:
                    data.enforceInterface(DESCRIPTOR);
                    String title = getStreamTitle();
                    reply.writeNoException();
                    reply.writeString(title);
                    return true;
                case TRANSACTION_getStreamDescription:
                    data.enforceInterface(DESCRIPTOR);
                    String description = getStreamDescription();
                    reply.writeNoException();
                    reply.writeString(description);
                    return true;
                case TRANSACTION_getStreamImageUrl:
                    data.enforceInterface(DESCRIPTOR);
                    String imageUrl = getStreamImageUrl();
                    reply.writeNoException();
                    reply.writeString(imageUrl);
                    return true;
                case TRANSACTION_getStreamToken:
                    data.enforceInterface(DESCRIPTOR);
                    String token = getStreamToken();
                    reply.writeNoException();
                    reply.writeString(token);
                    return true;
                default:
                    // Unknown codes go to Binder, which handles its own system codes and returns
                    // false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAudioService {

            /**
             * Binder of the service, possibly in another process; every call goes through transact
             * on it.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not this proxy object.
                return mRemote;
            }

            @Override
            public int getState() throws RemoteException {
                // Both parcels come from the shared pool and are recycled in finally, even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a two-way call that blocks until the service has replied.
                    mRemote.transact(TRANSACTION_getState, data, reply, 0);
                    // Rethrows here any exception the service wrote into the reply, before the
                    // result is read.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void play() throws RemoteException {
                call(TRANSACTION_play);
            }

            @Override
            public void pause() throws RemoteException {
                call(TRANSACTION_pause);
            }

            @Override
            public void resume() throws RemoteException {
                call(TRANSACTION_resume);
            }

            @Override
            public void stop() throws RemoteException {
                call(TRANSACTION_stop);
            }

            @Override
            public String getStreamUrl() throws RemoteException {
                return callForString(TRANSACTION_getStreamUrl);
            }

            @Override
            public String getStreamTitle() throws RemoteException {
                return callForString(TRANSACTION_getStreamTitle);
            }

            @Override
            public String getStreamDescription() throws RemoteException {
                return callForString(TRANSACTION_getStreamDescription);
            }

            @Override
            public String getStreamImageUrl() throws RemoteException {
                return callForString(TRANSACTION_getStreamImageUrl);
            }

            @Override
            public String getStreamToken() throws RemoteException {
                return callForString(TRANSACTION_getStreamToken);
            }

            /**
             * Shared by the four control calls, which send only the descriptor token and read no
             * result.
             */
            private void call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Shared by the five string getters. A null string written by the service comes back
             * as null here.
             */
            private String callForString(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
