/*
 * Robolectric tests of PayActivity, reached through the splash with the "purchased" flag false and
 * the test billing client unpaid and empty. They check the catalogue price and that an unpaid
 * subscribe opens the slot-machine dialog. They also check that closing the page and spinning
 * leads to a trial dialog with a price and a running countdown, and what subscribing from that
 * trial does when unpaid and when paid. shownDialogWith identifies a dialog by a view only it
 * holds.
 */
package easy.cast.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.PlayStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    private PayActivity pay;

    @Before
    public void openPay() throws Exception {
        PlayStore.reset(false);
        pay = LaunchTest.startInto(PayActivity.class);
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Dialog shownDialogWith(int viewId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(viewId));
        return dialog;
    }

    private static int shownCard(Dialog slots, int reelId) {
        RecyclerView reel = slots.findViewById(reelId);
        // The first visible position is taken as the card a reel stopped on.
        return ((LinearLayoutManager) reel.getLayoutManager()).findFirstVisibleItemPosition();
    }

    /** Spins the slot machine and waits for the trial offer that follows it. */
    private Dialog spinToTrial() {
        pay.findViewById(R.id.iv_close).performClick();
        Dialog slots = shownDialogWith(R.id.iv_go);
        // Runs tasks the dialog posted on showing, before the spin.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView go = slots.findViewById(R.id.iv_go);
        go.performClick();
        assertEquals(R.mipmap.play_pressed, shadowOf(go.getDrawable()).getCreatedFromResId());
        // After 500 ms of virtual time the test expects each reel stopped at these exact
        // positions, with the dialog still open.
        idleFor(500);
        assertEquals(702, shownCard(slots, R.id.recyler_1));
        assertEquals(806, shownCard(slots, R.id.recyler_2));
        assertEquals(904, shownCard(slots, R.id.recyler_3));
        assertTrue(slots.isShowing());
        // One more second closes the slot machine and opens the trial dialog, found by its minute
        // view.
        idleFor(1000);
        assertFalse(slots.isShowing());
        return shownDialogWith(R.id.tv_minute);
    }

    @Test
    public void priceComesFromTheCatalogue() {
        assertEquals("$29.99 / year after the free trial", ((TextView) pay.findViewById(R.id.price)).getText().toString());
    }

    @Test
    public void unpaidSubscribeOpensTheSlotMachine() {
        pay.findViewById(R.id.btn_subscribe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shownDialogWith(R.id.iv_go);
    }

    @Test
    public void slotMachineLeadsToTheTrialWithPriceAndCountdown() {
        Dialog trial = spinToTrial();
        assertEquals("$29.99 / year after the free trial", ((TextView) trial.findViewById(R.id.tv_price)).getText().toString());
        TextView second = trial.findViewById(R.id.tv_second);
        String before = second.getText().toString();
        // A second later the seconds text must differ, which shows the countdown ticks.
        idleFor(1000);
        assertNotEquals(before, second.getText().toString());

        trial.findViewById(R.id.btn_subscribe).performClick();
        // Delivers the posted USER_CANCELED answer; the page still moves to the dashboard, but the
        // flag stays false.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DashboardActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new TinyDB(pay).getBoolean("purchased"));
    }

    @Test
    public void paidTrialSubscribesAndAcknowledges() {
        Dialog trial = spinToTrial();
        // Paid only after the spin, so the payment applies to this subscribe alone; the reset also
        // empties the purchase list.
        PlayStore.reset(true);
        trial.findViewById(R.id.btn_subscribe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new TinyDB(RuntimeEnvironment.getApplication()).getBoolean("purchased"));
        assertTrue(PlayStore.acknowledged());
        assertEquals(DashboardActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
    }
}
