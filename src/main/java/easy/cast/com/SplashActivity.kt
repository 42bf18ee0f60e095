/*
 * Shows the splash layout for three seconds, then sends the user to the dashboard or to the
 * payment screen, depending on the stored purchased flag. Routing only happens once four network
 * and storage permissions are granted. The delayed check requests any that are missing, and
 * onRequestPermissionsResult repeats the routing when every result comes back granted. Alongside
 * this, a Branch session is started in onStart and re-initialised on new intents. Its listener
 * saves any referral channel to the default shared preferences.
 */
package easy.cast.com

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.text.TextUtils
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import io.branch.referral.Branch
import io.branch.referral.BranchError

import org.json.JSONObject

class SplashActivity : BaseActivity(){
    /**
     * Holds the delayed routing task so that onDestroy can cancel it.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // If permissions are missing, this block only triggers the request; routing then waits for
        // the permission callback.
        handler.postDelayed({
            if(checkPermissions()) {
                if (TinyDB(this).getBoolean("purchased"))
                    startActivity(Intent(this, DashboardActivity::class.java))
                else
                    startActivity(Intent(this, PayActivity::class.java))
                finish()
            }
        }, 3000)

    }

    fun checkPermissions(): Boolean {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_WIFI_STATE) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)

            return true
        else {

            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.ACCESS_NETWORK_STATE), 12)
            // Returning false leaves the splash screen in place while the system permission dialog
            // is showing.
            return false
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array, as when the request is interrupted, counts as not granted, so the
        // activity stays on the splash screen.
        if(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
        {
            if(TinyDB(this).getBoolean("purchased"))
                startActivity(Intent(this, DashboardActivity::class.java))
            else
                startActivity(Intent(this,PayActivity::class.java))
            finish()
        }
    }

    private val branchReferralInitListener = object : Branch.BranchReferralInitListener {
        override fun onInitFinished(referringParams: JSONObject?, error: BranchError?) {
            if (error == null) {
                Log.d("BRANCH SDK", referringParams.toString())
                // The channel defaults to empty text, so a missing key leads to nothing being
                // stored.
                val channel = referringParams!!.optString("~channel", "")
                if (!TextUtils.isEmpty(channel)) {
                    try {
                        val sp = PreferenceManager.getDefaultSharedPreferences(applicationContext)
                        val editor = sp.edit()
                        editor.putString("adChannel", channel).commit()
                    } catch (e: Exception) {

                    }

                }

            } else {
                Log.d("BRANCH SDK", error.message)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        Branch.sessionBuilder(this).withCallback(branchReferralInitListener).withData(if (intent != null) intent.data else null).init()
    }

    override fun onDestroy() {
        // Removing the pending task stops it from starting another activity after this one is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The new intent is stored before reInit so the Branch session works from the newest link
        // rather than the launch intent.
        setIntent(intent)
        Branch.sessionBuilder(this).withCallback(branchReferralInitListener).reInit()
    }
}
