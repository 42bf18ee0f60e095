/* Stand-in for Play Billing's Purchase: one purchase the stand-in store recorded. */
package com.android.billingclient.api;

public final class Purchase {
    private final String sku;
    final String type;
    private final String orderId;
    private final String purchaseToken;
    boolean acknowledged;

    /**
     * Play Billing's constructor instead parses a JSON string and signature.
     */
    Purchase(String sku, String type, String orderId, String purchaseToken) {
        this.sku = sku;
        this.type = type;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
