/* Stand-in for Play Billing's PurchaseHistoryRecord: a recorded purchase, as history gives it. */
package com.android.billingclient.api;

public final class PurchaseHistoryRecord {
    final String sku;
    final String purchaseToken;

    PurchaseHistoryRecord(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }
}
