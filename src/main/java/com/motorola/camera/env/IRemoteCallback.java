/*
 * Lets the app receive results over the platform's remote-callback binder interface without
 * linking against it. The static block reads the interface descriptor and the sendResult
 * transaction code from the platform stub by reflection. The binder returned by asBinder then
 * decodes matching transactions and hands the Bundle to sendResult, which subclasses override. If
 * reflection fails, DESCRIPTOR stays null and the transaction code stays 0.
 */
package com.motorola.camera.env;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.Field;

public interface IRemoteCallback {
    public static abstract class Stub {
        private static final String TAG = "MD_IRemoteCallbk.Stub";

        private static final String CLASS_STUB = "android.os.IRemoteCallback$Stub";

        private static final String FIELD_DESC_NAME = "DESCRIPTOR";
        private static final String FIELD_TRANSACTION_sendResult = "TRANSACTION_sendResult";

        private static String DESCRIPTOR = null;
        private static int TRANSACTION_sendResult = 0;

        private Binder mBinder = new Binder() {
            @Override
            public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                boolean result = true;

                // Incoming parcel layout is the interface token, then an int flag that is nonzero
                // when a Bundle follows; a zero flag delivers null to sendResult.
                if (code == TRANSACTION_sendResult) {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle arg0;

                    if (0 != data.readInt()) {
                        arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        arg0 = null;
                    }
                    sendResult(arg0);

                } else if (code == IBinder.INTERFACE_TRANSACTION) {
                    // Answers interface queries with the descriptor read by reflection.
                    reply.writeString(DESCRIPTOR);

                } else {
                    result = super.onTransact(code, data, reply, flags);
                }
                return result;
            }
        };

        static {
            try {
                Class clzIRemoteCallbackStub = Class.forName(CLASS_STUB);
                Field field = clzIRemoteCallbackStub.getDeclaredField(FIELD_DESC_NAME);
                field.setAccessible(true);
                DESCRIPTOR = (String) field.get(null);
                field = clzIRemoteCallbackStub.getDeclaredField(FIELD_TRANSACTION_sendResult);
                field.setAccessible(true);
                TRANSACTION_sendResult = field.getInt(null);
            } catch (Throwable e) {
                Log.w(TAG, "unable to initialize class");
            }
        }

        public Stub() {
        }

        /**
         * Does nothing by default; it runs from onTransact, on whichever binder thread delivered
         * the call.
         */
        public void sendResult(Bundle result) throws RemoteException {
        }

        public IBinder asBinder() {
            return mBinder;
        }
    }
}
