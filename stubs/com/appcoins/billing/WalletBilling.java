/*
 * Stand-in for the billing wallet's service interface (the wallet is another app on the device and no
 * registry serves its code): the calls BillingClient makes on the bound service, and the keys of the
 * bundles and results it answers with.
 */
package com.appcoins.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface WalletBilling extends IInterface {
    String DESCRIPTOR = "com.appcoins.billing.WalletBilling";

    // where the wallet's service is found
    String BIND_ACTION = "com.appcoins.billing.BIND";
    String WALLET_PACKAGE = "com.appcoins.wallet";

    // bundle and result keys
    String RESPONSE_CODE = "RESPONSE_CODE";
    String BUY_INTENT = "BUY_INTENT";
    String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    int isBillingSupported(String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(String packageName, String type) throws RemoteException;

    abstract class Stub extends Binder implements WalletBilling {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static WalletBilling asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof WalletBilling ? (WalletBilling) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
