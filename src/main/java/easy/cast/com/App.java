/*
 * Initializes the app process: it sets up Branch's automatic instance on the main thread, then
 * reads the Google advertising ID on an AsyncTask background thread and stores it in the static
 * AAID. AAID holds the empty string until that lookup finishes and becomes null if no info object
 * is returned.
 */
package easy.cast.com;

import android.app.Application;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import io.branch.referral.Branch;

import java.io.IOException;

public class App extends Application {
    public static String AAID = "";


    @Override
    public void onCreate() {
        super.onCreate();
        Branch.getAutoInstance(this);


        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(App.this);
                    AAID = adInfo != null ? adInfo.getId() : null;
                } catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                    // Advertising ID not available; AAID keeps its current value.
                }

            }
        });
    }
}
