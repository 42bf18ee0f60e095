/*
 * Hosts the main dashboard: a view pager of dashboard pages, plus a subscription offer shown as a
 * dialog whenever back is pressed. A BillingManager is created before the layout is set, with this
 * activity passed in both arguments. Because the activity implements PurchasesUpdatedListener,
 * purchase results can come back to onPurchasesUpdated. That method saves the purchased flag the
 * splash screen reads, then hands the purchases on for acknowledgement. Other code can switch
 * pages through setpageritem.
 */
package easy.cast.com

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

import easy.cast.com.billing.BillingManager

import kotlinx.android.synthetic.main.activity_dashboard.*

class DashboardActivity : BaseActivity(), PurchasesUpdatedListener{
    var billingManager:BillingManager?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before the layout and pager, so the offer dialog can use it for price and
        // purchase calls at any later back press.
        billingManager= BillingManager(this,this)
        setContentView(R.layout.activity_dashboard)
        // Keeps up to two pages on each side of the current one alive instead of recreating them
        // while swiping.
        pager.offscreenPageLimit = 2
        pager.adapter=DashboardPagerAdapter(supportFragmentManager,lifecycle)
    }
    fun setpageritem(index:Int){
        pager.currentItem=index
    }

    // Back never leaves directly: it opens the offer dialog, and only that dialog's close button
    // finishes the activity.
    override fun onBackPressed() {
        open7days()
    }

    private fun open7days() {
        val dialogBuilder = AlertDialog.Builder(this, R.style.AppTheme)
        val inflater = LayoutInflater.from(this)
        val dialogView = inflater.inflate(R.layout.dilog_7_days, null)
        dialogBuilder.setView(dialogView)
        val alertDialog = dialogBuilder.create()
        val win: Window? = alertDialog.window
        val description = dialogView.findViewById<TextView>(R.id.description)
        description.movementMethod = ScrollingMovementMethod.getInstance()

        billingManager?.setprice("cast.yearly.com7",dialogView.findViewById<TextView>(R.id.price))
        dialogView.findViewById<LinearLayout>(R.id.btn_tryluck).setOnClickListener { billingManager?.startPurchaseFlow("cast.yearly.com7") }

        win!!.setBackgroundDrawableResource(android.R.color.transparent)
        win.attributes.windowAnimations = R.style.WindowAnimationTransition
        dialogView.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }
        alertDialog.show()
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // Stored before acknowledging, so the next launch of SplashActivity routes straight to
            // the dashboard.
            TinyDB(this).putBoolean("purchased", true)
            billingManager?.acknowledgement(billingResult, purchases)
            Toast.makeText(applicationContext, "You are successfully Subscribed", Toast.LENGTH_SHORT).show()
        }
    }

}
