/*
 * Wraps a Google Play Billing client for one Activity. It connects on construction and loads
 * subscription details for a fixed SKU list into a LiveData map. From that map it launches
 * purchases, acknowledges them and fills price labels. SKU queries and purchases go through
 * startServiceConnectionIfNeeded, which runs the work at once when connected or after a successful
 * setup. Each successful setup also refreshes the map. Purchases carry ids built from App.AAID and
 * a stored ad channel, and acknowledged purchases are reported as Branch events.
 */
package easy.cast.com.billing;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import easy.cast.com.App;

import io.branch.referral.util.BRANCH_STANDARD_EVENT;
import io.branch.referral.util.BranchEvent;
import io.branch.referral.util.CurrencyType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingManager {

    private static final String TAG = "InAppManager";
    /**
     * Hex digits in value order, so each entry's index is its value; only read to fill
     * HEX_VALUE_TABLE.
     */
    private static final String[] HEX_CHARACTER_TABLE = {
            "0", "1", "2", "3", "4", "5", "6", "7",
            "8", "9", "A", "B", "C", "D", "E", "F"
    };
    /**
     * Maps a character code (0..255) to its hex digit value: both 'b' and 'B' give 11, and any
     * other character in range reads as 0.
     */
    private static final int[] HEX_VALUE_TABLE = new int[256];
    static{
        Arrays.fill(HEX_VALUE_TABLE, 0);
        for(int i=0, sz=HEX_CHARACTER_TABLE.length; i<sz; ++i){
            HEX_VALUE_TABLE[HEX_CHARACTER_TABLE[i].charAt(0)] = i;
            HEX_VALUE_TABLE[HEX_CHARACTER_TABLE[i].toLowerCase().charAt(0)] = i;
        }
    }
    /**
     * Single pending-callback slot that setprice fills when a price is not yet cached and that is
     * cleared once the price is shown. A later setprice for a missing SKU replaces any earlier
     * pending callback.
     */
    OnPriceAvailable onPriceAvailable=null;
    /**
     * The Google Play Billing library's client
     */
    private BillingClient mBillingClient;
    /**
     * Companion storing String SKUs with their corresponding {@link SkuDetails}
     */
    public MutableLiveData<Map<String, SkuDetails>> skusWithSkuDetails = new MutableLiveData<>();
    private final Activity mActivity;


    interface OnPriceAvailable{
        void priceAvailable();
    }

    /**
     * Purchase results go straight to the caller's listener, not to this class. The connection
     * started here has no follow-up work, but a successful setup still fills the SKU map.
     */
    public BillingManager(Activity mActivity, PurchasesUpdatedListener listener) {
        this.mActivity=mActivity;
        mBillingClient = BillingClient.newBuilder(mActivity)
                .enablePendingPurchases()
                .setListener(listener)
                .build();
        startServiceConnectionIfNeeded(null);
    }

    /**
     * Returns "A:" plus unpadded Base64 of App.AAID read as hex with dashes removed. For example,
     * 32 hex digits give 16 bytes and 22 Base64 characters, 24 characters in all. Null or empty
     * App.AAID gives null.
     */
    private String generateObfuscatedAccountId() {
        final String AAID = App.AAID;
        if (!TextUtils.isEmpty(AAID)) {
            return "A:" + Base64.encodeToString(hexString2bytes(AAID.replace("-", "")),
                    Base64.NO_WRAP | Base64.NO_PADDING);
        }
        return null;
    }

    private String generateObfuscatedProfileId() {
        // A missing adChannel preference encodes the literal text NULL.
        final String adChannel = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("adChannel", "NULL");
            return "C:" + Base64.encodeToString(adChannel.getBytes(), Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * String -> Bytes[]
     */
    public static byte[] hexString2bytes(String hexString){
        // Converts pairs of hex digits to bytes, high digit first; null or empty input gives an
        // empty array.
        int len = (hexString == null) ? 0 : hexString.length();
        if(len == 0){ return new byte[0]; }
        // Odd length is padded with a trailing '0', so "abc" becomes "abc0" and yields {0xAB,
        // 0xC0}.
        if(len % 2 == 1){ hexString += '0'; ++len; }
        byte[] result = new byte[len / 2];
        for(int i=0; i<len; i+=2){
            result[i>>1] = (byte)((HEX_VALUE_TABLE[hexString.charAt(i)]<<4) |
                    (HEX_VALUE_TABLE[hexString.charAt(i+1)]));
        }
        return result;
    }

    /**
     * When setup does not return OK, or the service disconnects, the runnable is dropped and
     * nothing here retries.
     */
    private void startServiceConnectionIfNeeded(final Runnable executeOnSuccess) {
        if (mBillingClient.isReady()) {
            if (executeOnSuccess != null) {
                executeOnSuccess.run();
            }
        } else {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() ==
                            BillingClient.BillingResponseCode.OK) {
                        Log.i(TAG, "onBillingSetupFinished() response: " + billingResult.getResponseCode());
                        if (executeOnSuccess != null) {
                            executeOnSuccess.run();
                        }
                        // Runs after the caller's work, so every new connection refreshes
                        // skusWithSkuDetails. querySkuDetails re-enters this method, which now
                        // finds the client ready.
                        querySkuDetails();
                    } else {
                        Log.w(TAG, "onBillingSetupFinished() error code: " + billingResult.getResponseCode());
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.w(TAG, "onBillingServiceDisconnected()");
                }
            });
        }
    }

    /**
     * The map is replaced wholesale by each response, so a SKU left out of this list can't be
     * bought or priced.
     */
    public void querySkuDetails() {
        Log.d(TAG, "querySkuDetails");
        final List<String> skuList = new ArrayList<>();
        skuList.add("android.test.purchased");
        skuList.add("cast.yearly.com3");
        skuList.add("cast.yearly.com7");
        Log.i(TAG, "querySkuDetailsAsync");
        querySkuDetailsAsync(BillingClient.SkuType.SUBS, skuList);
    }

    /**
     * An OK response replaces skusWithSkuDetails with a map keyed by SKU id; a repeated id keeps
     * the last entry. Any other code only logs and keeps the previous map.
     */
    public void querySkuDetailsAsync(final @BillingClient.SkuType String itemType, final List<String> skuList) {
        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {
                final SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(skuList)
                        .setType(itemType)
                        .build();

                mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        @BillingClient.BillingResponseCode int responseCode = billingResult.getResponseCode();
                        switch (responseCode) {
                            case BillingClient.BillingResponseCode.OK:
                                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + billingResult.getDebugMessage());
                                // A null list posts an empty map without firing onPriceAvailable,
                                // so a waiting setprice keeps waiting.
                                if (skuDetailsList == null) {
                                    Log.w(TAG, "onSkuDetailsResponse: null SkuDetails list");
                                    skusWithSkuDetails.postValue(Collections.<String, SkuDetails>emptyMap());
                                } else {
                                    Map<String, SkuDetails> newSkusWithSkuDetails = new HashMap<>();
                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        newSkusWithSkuDetails.put(skuDetails.getSku(), skuDetails);
                                    }
                                    // postValue delivers on the main thread later, so
                                    // onPriceAvailable, run right after, may still read the
                                    // previous map through getValue().
                                    skusWithSkuDetails.postValue(newSkusWithSkuDetails);
                                    if (onPriceAvailable!=null)
                                        onPriceAvailable.priceAvailable();
                                    Log.i(TAG, "onSkuDetailsResponse: count " + newSkusWithSkuDetails.size());
                                }
                                break;
                            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                            case BillingClient.BillingResponseCode.USER_CANCELED:
                            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                            case BillingClient.BillingResponseCode.ERROR:
                            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + billingResult.getDebugMessage());
                                break;
                            default:
                                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + billingResult.getDebugMessage());
                        }
                    }
                });
            }
        });
    }

    public void startPurchaseFlow(final String skuId){
        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {
                SkuDetails skuDetails = skusWithSkuDetails.getValue()!=null ?
                        skusWithSkuDetails.getValue().get(skuId):null;

                // With no cached details the purchase is abandoned: a fresh SKU query starts and
                // the user is asked to retry.
                if (skuDetails == null) {
                    Log.e("Billing", "Could not find SkuDetails to make purchase.");
                    querySkuDetails();
                    Toast.makeText(mActivity, "Something went wrong with Billing, Please Try Again.",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The profile id is set only when an account id exists, so either both ids are
                // sent or neither is.
                final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .setObfuscatedAccountId(generateObfuscatedAccountId())
                        .setObfuscatedProfileId(generateObfuscatedAccountId() != null ?
                                generateObfuscatedProfileId() : null)
                        .build();
                mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
            }
        });

    }

    /**
     * Ends and drops the client only when connected; once it has run, methods that use
     * mBillingClient must not be called.
     */
    public void destroy() {
        if(mBillingClient!=null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient=null;
        }
    }

    /**
     * Acknowledges only the first purchase and logs its Branch events first. This requires a
     * non-empty list and a filled SKU map that contains that purchase's SKU.
     */
    public void acknowledgement(BillingResult billingResult, List<Purchase> list) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(list.get(0).getPurchaseToken())
                        .build();
        branchLogStartTrialEvent(list.get(0), skusWithSkuDetails.getValue().get(list.get(0).getSku()));
        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                    }
                });
    }


    public void branchLogStartTrialEvent(final Purchase purchase, final SkuDetails details)
    {
        String currency = details.getPriceCurrencyCode();
        // An empty or null currency code falls back to USD, and every code is upper-cased before
        // lookup, so "eur" becomes "EUR".
        currency =  (TextUtils.isEmpty(currency)) ? "USD" : currency;
        currency = currency.toUpperCase();
        new BranchEvent(BRANCH_STANDARD_EVENT.START_TRIAL)
                .setTransactionID(purchase.getOrderId())
                .setCurrency(CurrencyType.getValue(currency))
                .setDescription(details.getSku())
                .logEvent(mActivity); /*StartTrial Event*/

        // Second event with the same order id, currency and SKU description; neither event sets an
        // amount.
        new BranchEvent(BRANCH_STANDARD_EVENT.PURCHASE)
                .setTransactionID(purchase.getOrderId())
                .setCurrency(CurrencyType.getValue(currency))
                .setDescription(details.getSku())
                .logEvent(mActivity); /*Purchase Event*/
    }

    public void setonhistoryfetcher(HistoryFetcher inAppHistoryFetcher){
        gethistory(inAppHistoryFetcher);
    }
    /**
     * Calls the client directly rather than through startServiceConnectionIfNeeded, so the client
     * must already be connected. The raw response code and list are passed on whatever the
     * outcome.
     */
    public void gethistory(final HistoryFetcher inAppHistoryFetcher) {
        mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                inAppHistoryFetcher.ongetHistory(billingResult.getResponseCode(),list);
            }
        });

    }
    /**
     * Uses the view's current text as a format string with the price as its argument. For example,
     * "%s per year" and "$9.99" give "$9.99 per year", so the placeholder is consumed by the first
     * call.
     */
    public void setprice(final String sku, final TextView tvPricetag) {
        final SkuDetails[] skuDetails = {null};
        if (skusWithSkuDetails.getValue()!=null)
        skuDetails[0] = skusWithSkuDetails.getValue().get(sku);
        if(skuDetails[0]==null){
          // The callback clears itself only once the SKU is found; otherwise it queries again and
          // waits for the next response.
          onPriceAvailable=  new OnPriceAvailable() {
                @Override
                public void priceAvailable() {

                    if (skusWithSkuDetails.getValue()!=null)
                    skuDetails[0] = skusWithSkuDetails.getValue().get(sku);
                    if (skuDetails[0]==null){
                        querySkuDetails();
                        return;
                    }
                    tvPricetag.setText(String.format(tvPricetag.getText().toString(), skuDetails[0].getPrice()));
                    onPriceAvailable=null;
                }
            };
            querySkuDetails();
        }else{
            tvPricetag.setText(String.format(tvPricetag.getText().toString(), skuDetails[0].getPrice()));
        }
    }
}
