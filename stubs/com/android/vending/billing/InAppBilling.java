package com.android.vending.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the in-app billing service (billing is not rebuilt here). A purchase answers on the
 * main looper, and it answers unpaid: only a test's own call to setPaidForTest makes it answer paid.
 */
public class InAppBilling {
    private static boolean paid = false;

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(boolean purchased, String message);
    }

    public InAppBilling(Context context) {
    }

    public static void setPaidForTest(boolean value) {
        paid = value;
    }

    public void launchPurchaseFlow(String sku, OnPurchaseFinishedListener listener) {
        boolean purchased = paid;
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchaseFinished(purchased,
                purchased ? sku + " is bought" : "the store is not available, so " + sku + " was not bought"));
    }
}
