/*
 * Creates an AdMob view in code rather than from a layout, appends it to the given container and
 * starts one ad request.
 */
package easy.cast.com.ad;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import easy.cast.com.BuildConfig;

public class Banner {
    /**
     * Adds a smart banner to the container and loads it.
     */
    public static void Admob(Activity activity, RelativeLayout container) {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.SMART_BANNER);
        // AdMob requires the size and unit ID to be set before loadAd.
        adView.setAdUnitId(BuildConfig.admob_smart_banner);
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
