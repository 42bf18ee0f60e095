/*
 * Robolectric tests of the dashboard, reached through the splash: its two pager pages, the cast
 * button, the media page's three newest images and videos with their taps, the full lists, the ad
 * banner and the back-press subscription offer. Each test starts with the test billing client
 * unpaid and empty, and with a fresh MediaStoreRows provider that is closed afterwards. addMedia
 * keeps the created files newest first, so index i is what slot or row i must show. assertOpens
 * checks a tap's intent by resolving its URI back to the file's name and size.
 */
package easy.cast.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.PlayStore;
import com.google.android.gms.ads.AdView;

import easy.cast.com.fragment.MaterialFragment;
import easy.cast.com.fragment.ScreenFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    /**
     * Slot ids in display order, newest first, matching the index order of images and videos.
     */
    private static final int[] IMAGE_SLOTS = {R.id.iv_image1, R.id.iv_image2, R.id.iv_image3};
    private static final int[] VIDEO_SLOTS = {R.id.iv_video1, R.id.iv_video2, R.id.iv_video3};

    private MediaStoreRows mediaStore;
    private final List<File> images = new ArrayList<>();
    private final List<File> videos = new ArrayList<>();

    @Before
    public void setUp() {
        // The purchase list of the test billing client is static, so clearing it keeps one test's
        // purchases out of the next.
        PlayStore.reset(false);
        // Registered before start so the activity's media queries reach this provider's tables.
        mediaStore = MediaStoreRows.register();
    }

    @After
    public void closeMediaStore() {
        mediaStore.shutdown();
    }

    /** Adds media, newest last in the lists, in an order the store must sort. */
    private void addMedia(int imageCount, int videoCount) throws Exception {
        for (int i = 0; i < imageCount; i++) {
            // Inserting at the front reverses creation order: with three images, dates 1000, 1001,
            // 1002 give the list 1002, 1001, 1000, the order a DATE_ADDED DESC query returns.
            images.add(0, mediaStore.add(true, 1000 + i));
        }
        for (int i = 0; i < videoCount; i++) {
            videos.add(0, mediaStore.add(false, 2000 + i));
        }
    }

    private DashboardActivity start() throws Exception {
        return LaunchTest.startInto(DashboardActivity.class);
    }

    private static Fragment page(DashboardActivity dashboard, int position) {
        // FragmentStateAdapter tags page fragments "f" plus the item id; the lookup relies on ids
        // equal to positions, the adapter default.
        return dashboard.getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    private static Intent tap(DashboardActivity dashboard, View view) {
        view.performClick();
        // Robolectric removes the intent it returns and gives null when none is left, so each
        // tap's intent is read once.
        return shadowOf(dashboard).getNextStartedActivity();
    }

    /** The viewer gets a content URI that it may read and that the app's provider resolves to the file. */
    private static void assertOpens(File file, String type, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(ContentResolver.SCHEME_CONTENT, intent.getData().getScheme());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // FileProvider's query answers with DISPLAY_NAME and SIZE, so matching both ties the URI
        // to this very file.
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(intent.getData(), null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(file.getName(), row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), row.getLong(row.getColumnIndex(OpenableColumns.SIZE)));
        }
        assertEquals(type, intent.getType());
    }

    @Test
    public void pagerHoldsScreenAndMediaPages() throws Exception {
        DashboardActivity dashboard = start();
        ViewPager2 pager = dashboard.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getItemCount());
        assertTrue(page(dashboard, 0) instanceof ScreenFragment);
        assertTrue(page(dashboard, 1) instanceof MaterialFragment);
        dashboard.setpageritem(1);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void screenPageStartsCastSettings() throws Exception {
        DashboardActivity dashboard = start();
        Intent intent = tap(dashboard, page(dashboard, 0).requireView().findViewById(R.id.btn_cast));
        assertEquals(Settings.ACTION_CAST_SETTINGS, intent.getAction());
    }

    /** Waits for Glide, which decodes off the main thread, to put a thumbnail into the slot. */
    private static void assertThumbnail(ImageView slot) throws InterruptedException {
        // At most 100 rounds of 50 ms, about five seconds, each followed by running the
        // main-looper tasks through which Glide posts its result.
        for (int i = 0; i < 100 && !(slot.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(slot.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void mediaPageShowsAndOpensTheNewest() throws Exception {
        addMedia(4, 4);
        // The newest image has a row but no file, so the test expects the app to skip it and show
        // dates 1003 down to 1001 in the slots.
        assertTrue(mediaStore.add(true, 5000).delete());
        DashboardActivity dashboard = start();
        View media = page(dashboard, 1).requireView();
        for (int i = 0; i < 3; i++) {
            assertThumbnail(media.findViewById(IMAGE_SLOTS[i]));
            assertThumbnail(media.findViewById(VIDEO_SLOTS[i]));
            assertOpens(images.get(i), "image/*", tap(dashboard, media.findViewById(IMAGE_SLOTS[i])));
            assertOpens(videos.get(i), "video/*", tap(dashboard, media.findViewById(VIDEO_SLOTS[i])));
        }
    }

    @Test
    public void emptySlotsOpenNothing() throws Exception {
        addMedia(2, 0);
        DashboardActivity dashboard = start();
        View media = page(dashboard, 1).requireView();
        // Checked right after start, before Glide has delivered, the filled slot still holds a
        // plain colour drawable.
        assertTrue(((ImageView) media.findViewById(R.id.iv_image1)).getDrawable() instanceof ColorDrawable);
        // With two images the third image slot, and with no videos every video slot, starts
        // nothing when tapped.
        assertNull(tap(dashboard, media.findViewById(R.id.iv_image3)));
        assertNull(tap(dashboard, media.findViewById(R.id.iv_video1)));
        assertOpens(images.get(1), "image/*", tap(dashboard, media.findViewById(R.id.iv_image2)));
    }

    @Test
    public void mediaPageLinksAndBanner() throws Exception {
        DashboardActivity dashboard = start();
        View media = page(dashboard, 1).requireView();
        assertEquals(VideoListActivity.class.getName(), tap(dashboard, media.findViewById(R.id.iv_morevideo)).getComponent().getClassName());
        assertEquals(ImageListActivity.class.getName(), tap(dashboard, media.findViewById(R.id.iv_moreimage)).getComponent().getClassName());
        assertEquals(PayActivity.class.getName(), tap(dashboard, media.findViewById(R.id.iv_pro)).getComponent().getClassName());
        ViewPager2 pager = dashboard.findViewById(R.id.pager);
        // Without smooth scrolling the pager moves to page 1 at once, so the click below is seen
        // to move it back.
        pager.setCurrentItem(1, false);
        media.findViewById(R.id.lay_screen).performClick();
        assertEquals(0, pager.getCurrentItem());
        // Banner adds the AdView as the container's first child.
        assertTrue(((RelativeLayout) media.findViewById(R.id.ad_container)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void listsShowEveryItemNewestFirstAndOpenIt() throws Exception {
        addMedia(5, 6);
        // A seventh video row points at a deleted file, so the video list must hold six items.
        assertTrue(mediaStore.add(false, 5000).delete());
        DashboardActivity dashboard = start();
        View media = page(dashboard, 1).requireView();
        media.findViewById(R.id.iv_moreimage).performClick();
        assertList(LaunchTest.follow(dashboard, ImageListActivity.class), images, "image/*");
        media.findViewById(R.id.iv_morevideo).performClick();
        assertList(LaunchTest.follow(dashboard, VideoListActivity.class), videos, "video/*");
    }

    private static void assertList(ImageListActivity list, List<File> expected, String type) {
        RecyclerView items = list.findViewById(R.id.list);
        assertEquals(expected.size(), items.getAdapter().getItemCount());
        for (int i = 0; i < expected.size(); i++) {
            // findViewHolderForAdapterPosition gives null for an item that is not laid out, so
            // this needs every row on screen.
            items.findViewHolderForAdapterPosition(i).itemView.performClick();
            assertOpens(expected.get(i), type, shadowOf(list).getNextStartedActivity());
        }
    }

    @Test
    public void backOffersSevenDaysThatSubscribesWhenPaid() throws Exception {
        DashboardActivity dashboard = start();
        TinyDB tinyDB = new TinyDB(dashboard);
        // startInto stored true to reach the dashboard; false here is the state in which the test
        // expects a back press to show the offer.
        tinyDB.putBoolean("purchased", false);
        dashboard.onBackPressed();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("$19.99 / year after the free trial", ((TextView) offer.findViewById(R.id.price)).getText().toString());

        offer.findViewById(R.id.btn_tryluck).performClick();
        // Billing answers are posted to the main looper, so idling delivers them before the flag
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Unpaid, the billing client reports USER_CANCELED and records nothing, so the flag stays
        // off.
        assertFalse(tinyDB.getBoolean("purchased"));

        // Switches billing to paid and empties its purchases, so the second tap buys, stores the
        // flag and acknowledges.
        PlayStore.reset(true);
        offer.findViewById(R.id.btn_tryluck).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tinyDB.getBoolean("purchased"));
        assertTrue(PlayStore.acknowledged());

        offer.findViewById(R.id.iv_close).performClick();
        assertTrue(dashboard.isFinishing());
    }
}
