/*
 * Receives the response code and subscription history records from BillingManager.gethistory.
 */
package easy.cast.com.billing;

import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.List;

public interface HistoryFetcher {

    void ongetHistory(int responseCode, List<PurchaseHistoryRecord> records);
}
