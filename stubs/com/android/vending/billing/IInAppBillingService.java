// Stand-in for the Play Store billing service interface (an AIDL interface the app would compile
// from the store's .aidl file, not served here). Only in-process binders: asInterface returns the
// bound binder itself, such as the PlayStore stand-in the host binds.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj instanceof IInAppBillingService)
                return (IInAppBillingService) obj;
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
