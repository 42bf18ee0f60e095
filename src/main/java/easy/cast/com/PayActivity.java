/*
 * Runs a subscription paywall for one yearly product. The screen shows an animated GIF, the price
 * and a subscribe button that starts the billing flow, and purchase results come back through
 * onPurchasesUpdated. The state field records which button started the flow (0 for the main
 * screen, 1 for the offer dialog) and decides what follows a non-OK result. Pressing back, tapping
 * close or failing the first attempt opens a three-reel slot-machine dialog. When its third reel
 * stops, a timed offer dialog replaces it, and that dialog's subscribe button retries the purchase
 * with state 1.
 */
package easy.cast.com;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import easy.cast.com.billing.BillingManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class PayActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    private ImageView ivClose, gif;
    private LinearLayout btnSubscribe;
    private TextView price, tvDescription;

    BillingManager  billingManager;
    TinyDB tinyDB;
    /**
     * 0 when the purchase flow was started from the main subscribe button, 1 when it was started
     * from the offer dialog; only onPurchasesUpdated reads it, on a non-OK result.
     */
    int state=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        tinyDB = new TinyDB(this);
        // Must exist before initView runs, because initView passes it the price view and wires the
        // subscribe click to it.
        billingManager = new BillingManager(this, this);

        initView();


        // Corners are rounded by 16 pixels; Glide decodes the raw resource as an animated GIF into
        // gif, which initView has already looked up.
        RequestOptions options = new RequestOptions()
                .transform(new RoundedCorners(16));
        Glide
                .with(PayActivity.this)
                .asGif()
                .apply(options)
                .load(R.raw.startgif)
                .into(gif);
    }

    private void initView() {
        gif = findViewById(R.id.gif);
        btnSubscribe = findViewById(R.id.btn_subscribe);
        btnSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks this attempt as coming from the main screen, so a non-OK result opens the
                // slot-machine dialog instead of leaving.
                state=0;
                billingManager.startPurchaseFlow("cast.yearly.com3");
            }
        });
        tvDescription = findViewById(R.id.tv_description);
        // Lets the description text scroll inside its fixed-size view.
        tvDescription.setMovementMethod(new ScrollingMovementMethod());

        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes closing through onBackPressed, which shows the slot-machine dialog rather
                // than finishing the activity.
                onBackPressed();
            }
        });
        price = findViewById(R.id.price);
        billingManager.setprice("cast.yearly.com3",price);

    }




    /**
     * Builds and shows the slot-machine dialog; the go button spins all three reels, and the idle
     * listener on the third reel chains to openwinDilog.
     */
    private void openGameDilog() {
        AlertDialog.Builder alertadd = new AlertDialog.Builder(PayActivity.this, R.style.AppTheme);
        LayoutInflater factory = LayoutInflater.from(PayActivity.this);
        final View view = factory.inflate(R.layout.dilog_slotmachine, null);
        alertadd.setView(view);
        AlertDialog dialog = alertadd.create();
        RecyclerView recyler_1 = view.findViewById(R.id.recyler_1);
        RecyclerView recyler_2 = view.findViewById(R.id.recyler_2);
        RecyclerView recyler_3 = view.findViewById(R.id.recyler_3);
        FrameLayout clikableframe = view.findViewById(R.id.clikableframe);
        setLayoutManager(recyler_1);
        setLayoutManager(recyler_2);
        setLayoutManager(recyler_3);

        // Setting any click listener makes the frame clickable, so taps that land on it are
        // consumed there.
        clikableframe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // The offsets shift each reel's card cycle, so at position 0 the reels show cards[0],
        // cards[1] and cards[2] respectively.
        recyler_1.setAdapter(new SlotAdapter(0));
        recyler_2.setAdapter(new SlotAdapter(1));
        recyler_3.setAdapter(new SlotAdapter(2));
        ImageView iv_go = view.findViewById(R.id.iv_go);
        iv_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_go.setImageResource(R.mipmap.play_pressed);
                // Each target index maps to the same card: (702+0)%3, (806+1)%3 and (904+2)%3 are
                // all 0, which is cards[0].
                recyler_1.smoothScrollToPosition(702);
                recyler_2.smoothScrollToPosition(806);
                recyler_3.smoothScrollToPosition(904);

            }
        });

        // Only the third reel, which has the farthest target (904), is watched to detect the end
        // of the spin.
        recyler_3.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The 1000 ms delay keeps the stopped reels on screen before the dialog is swapped
                // for the offer.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Any exception from dismissing or opening is swallowed, so a callback
                            // that fires late does nothing further.
                            try {
                                dialog.dismiss();
                                openwinDilog();
                            } catch (Exception e) {

                            }
                        }
                    }, 1000);


                }
            }
        });

        Window window = dialog.getWindow();
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.getAttributes().windowAnimations = R.style.WindowAnimationTransition;
        dialog.show();
    }

    /**
     * Shows the timed offer dialog: a five-minute countdown runs while it is open, the offer
     * closes when the countdown ends, and its subscribe button retries the purchase.
     */
    private void openwinDilog() {
        AlertDialog.Builder alertadd = new AlertDialog.Builder(PayActivity.this, R.style.AppTheme);
        LayoutInflater factory = LayoutInflater.from(PayActivity.this);
        final View view = factory.inflate(R.layout.dilog_3_day_freetrial, null);
        alertadd.setView(view);
        final AlertDialog dialog = alertadd.create();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.getAttributes().windowAnimations = R.style.WindowAnimationTransition;
        ImageView iv_close = view.findViewById(R.id.iv_close);
        ImageView im_remove_ads = view.findViewById(R.id.img);
        LinearLayout subButton = view.findViewById(R.id.btn_subscribe);
        TextView tvDescription = view.findViewById(R.id.tv_description);
        TextView tv_price = view.findViewById(R.id.tv_price);
        // Same product id as the main screen, so the dialog displays the same price.
        billingManager.setprice("cast.yearly.com3",tv_price);

        final TextView tv_minute = view.findViewById(R.id.tv_minute);
        final TextView tv_second = view.findViewById(R.id.tv_second);
        final TextView tv_millisecond = view.findViewById(R.id.tv_millisecond);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Marks the retry as coming from the offer, so a non-OK result goes straight to
                // the dashboard instead of reopening the slot machine.
                state=1;
                billingManager.startPurchaseFlow("cast.yearly.com3");
            }
        });


        // 5 * 60 * 1000 = 300000 ms in total, with a tick every 10 ms to drive the hundredths
        // display.
        CountDownTimer countDownTimer = new CountDownTimer(5 * 60 * 1000, 10) {
            @Override
            public void onTick(long l) {
                // Example with l = 125430: the minute is 2 - 0 = 2, the second is 125 - 120 = 5,
                // and the hundredths are (125430 - 125000) / 10 = 43.
                long minute = TimeUnit.MILLISECONDS.toMinutes(l)-TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(l));
                long second = TimeUnit.MILLISECONDS.toSeconds(l)-TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(l));
                long millisecond= (TimeUnit.MILLISECONDS.toMillis(l)-TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(l)))/10;
                tv_minute.setText("" + minute);
                tv_second.setText("" + second);
                tv_millisecond.setText("" + millisecond);

            }

            @Override
            public void onFinish() {
                // Cancelling fires the cancel listener below, which stops the timer.
                dialog.cancel();
            }
        };
        countDownTimer.start();


        tvDescription.setMovementMethod(new ScrollingMovementMethod());

        dialog.show();
        // Both listeners stop the timer, so it no longer ticks and writes to the views after the
        // dialog closes by any route.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                countDownTimer.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                countDownTimer.cancel();
            }
        });


    }


    /**
     * Gives each reel a vertical layout manager whose smooth scroll uses a custom speed, so a spin
     * across hundreds of rows finishes quickly.
     */
    private void setLayoutManager(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(PayActivity.this, RecyclerView.VERTICAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(PayActivity.this) {

                    private static final float SPEED = 10f;

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Returns milliseconds per pixel, so a smaller value is faster; at 480 dpi
                        // this is 10 / 480 ≈ 0.021 ms per pixel, about 48 pixels per millisecond.
                        return SPEED / displayMetrics.densityDpi;
                    }

                };


                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        });
    }



    /**
     * Feeds one reel with a long repeating strip of three card images; the offset chosen per reel
     * shifts where the cycle starts.
     */
    public class SlotAdapter extends RecyclerView.Adapter<SlotAdapter.Holder> {
        int offset;
        int[] cards = {R.mipmap.card_3day, R.mipmap.card_thanks, R.mipmap.card_removeads};

        public SlotAdapter(int offset) {
            this.offset = offset;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_slotmachine, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            // Example for offset 1 at position 5: (5 + 1) % 3 = 0 shows cards[0]; positions wrap
            // through all three cards.
            holder.imageView.setImageResource(cards[(position + offset) % cards.length]);
        }

        @Override
        public int getItemCount() {
            // 1000 rows give the reels room to reach the spin targets, which run up to 904.
            return 1000;
        }

        public class Holder extends RecyclerView.ViewHolder {
            ImageView imageView;

            public Holder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.iv_roll_item);
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // On success the purchased flag is stored and the purchases are acknowledged before the
        // activity moves to the dashboard.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            tinyDB.putBoolean("purchased", true);

            billingManager.acknowledgement(result,purchases);
            startActivity(new Intent(PayActivity.this, DashboardActivity.class));
            // Finishes this activity and those beneath it in the task, so back from the dashboard
            // does not return to the paywall.
            finishAffinity();
            Toast.makeText(getApplicationContext(), "You are successfully Subscribed", Toast.LENGTH_SHORT).show();
        } else if (state==0) {
            openGameDilog();
        } else {
            startActivity(new Intent(PayActivity.this, DashboardActivity.class));
            finishAffinity();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it always opens the slot-machine dialog, and the chain that
        // follows ends at the dashboard or on this screen.
        openGameDilog();
    }
}
