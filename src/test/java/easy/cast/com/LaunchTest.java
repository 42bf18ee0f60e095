/*
 * Robolectric tests of the launcher splash, plus helpers the other tests use to start the app
 * through it. launch finds the launcher activity from the manifest and runs it to resumed.
 * startInto grants the permissions, sets the "purchased" flag to pick where the splash routes,
 * lets three seconds of main-looper time pass and follows the started intent. The splash tests
 * check that nothing starts before the delay, and that an unpaid user goes to PayActivity and a
 * paid one to DashboardActivity. They also check that a denied permission holds the route back.
 */
package easy.cast.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Order matters: the permission-request test compares this array element by element with what
     * the splash asks for.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE};

    /** Starts the manifest's launcher as the system would. */
    static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first matching launcher; get(0) throws if the manifest declares none.
        String name = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        Class<? extends Activity> launcher = Class.forName(name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, main);
        // setup drives create, start, post-create, resume and visible, as a real launch would.
        return controller.setup().get();
    }

    /** Builds the activity that the given one started last, after checking its class. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        // Runs work the new activity posted while starting, such as billing callbacks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Starts the app with its permissions granted and follows the splash to where it routes. */
    static <T extends Activity> T startInto(Class<T> type) throws Exception {
        grant();
        // true only when the dashboard is wanted; any other target, such as PayActivity, is
        // reached with the flag false.
        new TinyDB(RuntimeEnvironment.getApplication()).putBoolean("purchased", type == DashboardActivity.class);
        Activity splash = launch();
        // Three seconds of virtual time cover the splash delay; the route tests show that nothing
        // starts before it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return follow(splash, type);
    }

    static void grant() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    private static String routeAfterDelay(boolean purchased) throws Exception {
        grant();
        new TinyDB(RuntimeEnvironment.getApplication()).putBoolean("purchased", purchased);
        Activity splash = launch();
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashOpensPayWhenNotPurchased() throws Exception {
        assertEquals(PayActivity.class.getName(), routeAfterDelay(false));
    }

    @Test
    public void splashOpensDashboardWhenPurchased() throws Exception {
        assertEquals(DashboardActivity.class.getName(), routeAfterDelay(true));
    }

    @Test
    public void splashAsksForPermissionsOnceAndRoutesWhenGranted() throws Exception {
        Activity splash = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(12, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // Robolectric records the request and also starts an activity with the system
        // permission-request action; that intent is consumed here so the next read sees only
        // routing.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // One denied result, READ_EXTERNAL_STORAGE, is enough for the splash not to route.
        splash.onRequestPermissionsResult(12, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(splash).getNextStartedActivity());

        grant();
        splash.onRequestPermissionsResult(12, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The flag was never written in this test, so it reads false and the splash opens
        // PayActivity.
        assertEquals(PayActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
