/*
 * Tests BillingManager's purchase history against the test billing client, and its hex-string
 * parser.
 */
package easy.cast.com.billing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.PurchaseHistoryRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    private static List<PurchaseHistoryRecord> history(BillingManager manager) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        manager.gethistory(new HistoryFetcher() {
            @Override
            public void ongetHistory(int responseCode, List<PurchaseHistoryRecord> list) {
                assertEquals(BillingClient.BillingResponseCode.OK, responseCode);
                records.addAll(list);
            }
        });
        // The history answer is posted to the main looper, so the list fills only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        return records;
    }

    @Test
    public void historyHoldsOnlyPaidPurchases() {
        PlayStore.reset(false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingManager manager = new BillingManager(activity, (result, purchases) -> { });
        // Lets the posted connection setup finish before the first purchase flow.
        shadowOf(Looper.getMainLooper()).idle();
        manager.startPurchaseFlow("cast.yearly.com3");
        shadowOf(Looper.getMainLooper()).idle();
        // Unpaid, the flow is cancelled and no purchase is recorded, so the history is empty.
        assertEquals(0, history(manager).size());

        // Paid and emptied, one flow records exactly one purchase.
        PlayStore.reset(true);
        manager.startPurchaseFlow("cast.yearly.com3");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, history(manager).size());
    }

    @Test
    public void hexStringReadsBothCasesAndPadsOddLengths() {
        // Mixed case parses alike: "aBCd" gives 0xAB, 0xCD.
        assertArrayEquals(new byte[]{(byte) 0xAB, (byte) 0xCD}, BillingManager.hexString2bytes("aBCd"));
        // An odd length is padded with a trailing zero nibble: "123" reads as "1230", giving 0x12,
        // 0x30.
        assertArrayEquals(new byte[]{0x12, 0x30}, BillingManager.hexString2bytes("123"));
        // null and the empty string both give an empty array, not null.
        assertEquals(0, BillingManager.hexString2bytes(null).length);
        assertEquals(0, BillingManager.hexString2bytes("").length);
    }
}
