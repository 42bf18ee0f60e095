package com.android.billingclient.api;

/** Test-side switch of the billing stand-in: pays, forgets and tells what was acknowledged. */
public final class PlayStore {
    private PlayStore() {
    }

    public static void reset(boolean paid) {
        BillingClient.paid = paid;
        BillingClient.PURCHASES.clear();
    }

    public static boolean acknowledged() {
        return !BillingClient.PURCHASES.isEmpty() && BillingClient.PURCHASES.get(0).acknowledged;
    }
}
