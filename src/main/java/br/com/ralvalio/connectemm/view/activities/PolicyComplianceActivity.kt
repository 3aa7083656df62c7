/*
 * Drives the post-provisioning flow with a step counter kept in shared preferences. onCreate logs
 * the provisioning extras, sets the step to STEP_TERMS when the stored value is -1, and launches
 * the next screen through startForResult. callSplash picks ProvisioningSuccessActivity when the
 * admin extras carry autoProvision "true" and the step is not 4, otherwise SplashScreenActivity,
 * and forwards all incoming extras. The result callback either moves step 2 to 3 and relaunches,
 * or leaves lock task mode and passes the result back to the caller.
 */
package br.com.ralvalio.connectemm.view.activities

import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.util.Log
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.annotation.RequiresApi
import br.com.ralvalio.connectemm.R
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil
import br.com.ralvalio.connectemm.view.base.BaseAppCompatActivity

/**
 * Handles the policy compliance step of provisioning: logs the provisioning extras and
 * forwards to the splash screen or to the provisioning success screen, returning
 * RESULT_OK once that flow completes.
 */
class PolicyComplianceActivity : BaseAppCompatActivity() {

  /**
   * Registered as a property initializer because result launchers must be registered before the
   * activity is started; results other than RESULT_OK are ignored and this activity stays open.
   */
  private val startForResult = registerForActivityResult(StartActivityForResult()) { result ->

    Log.i(TAG, "resultCode: ${result.resultCode} ")

    if (result.resultCode == Activity.RESULT_OK) {
      // Example: on RESULT_OK with step 2, the step becomes 3 and callSplash runs again; with any
      // other step the result data is returned to the caller.
      if (SharedPreferencesUtil.getStepPostProvisioning(this) == 2) {
        SharedPreferencesUtil.setStepPostProvisioning(this, 3)
        callSplash()
      } else {
        stopLockTask()
        setResult(Activity.RESULT_OK, result.data)
        finish()
      }
    }
  }

  @RequiresApi(Build.VERSION_CODES.Q)
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_policy_compliance)

    // Anything beyond showing the layout runs only on Q or later; older versions launch nothing.
    if ( Build.VERSION.SDK_INT >=  Build.VERSION_CODES.Q) {
      logExtras()
      // Only a stored value of -1 is replaced by STEP_TERMS; any other step is kept, so a relaunch
      // continues from it.
      if (SharedPreferencesUtil.getStepPostProvisioning(this) == -1) {
        SharedPreferencesUtil.setStepPostProvisioning(this, STEP_TERMS)
      }
      callSplash()
    }
  }

  private fun callSplash() {

    val extras = intent.getParcelableExtra<PersistableBundle?>(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE)
    var intent: Intent?

    intent = if (SharedPreferencesUtil.getStepPostProvisioning(this) != 4 &&
      (extras != null && extras.containsKey("autoProvision") &&
      extras?.getString("autoProvision").toBoolean() )) {
        Intent(this, ProvisioningSuccessActivity::class.java)
        } else {
          null
        }

    if (intent == null) {
      intent = Intent(this, SplashScreenActivity::class.java)
    }
    // Copies every extra from the incoming intent, including the admin extras bundle, into the
    // launched one.
    intent.putExtras(getIntent())

    startForResult.launch(intent)

  }

  private fun setupDebugMode() {
    findViewById<View>(R.id.debugView).visibility = View.VISIBLE
    findViewById<View>(R.id.callSplash).setOnClickListener { callSplash() }
  }

  @RequiresApi(Build.VERSION_CODES.N)
  private fun prepareIntentWithZeroTouchMockData() {
    val bundle = PersistableBundle()
    bundle.putString("companyPin", "TMM0000")
    bundle.putString("autoProvision", "true")


    val intent = Intent()
    intent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, bundle)

    // Merges an admin extras bundle with autoProvision "true" into the current intent, which makes
    // callSplash pick ProvisioningSuccessActivity unless the step is 4.
    this.intent.putExtras(intent)
  }

  @RequiresApi(Build.VERSION_CODES.O)
  private fun logExtras() {

    // The allowed-modes extra is read only on S or later.
    if ( Build.VERSION.SDK_INT >=  Build.VERSION_CODES.S) {
      val allowedProvisiningModes = intent.getIntegerArrayListExtra(DevicePolicyManager.EXTRA_PROVISIONING_ALLOWED_PROVISIONING_MODES)

      if (allowedProvisiningModes != null) {
        for (mode in allowedProvisiningModes) {
          Log.i(TAG, "allowed provisioning mode: $mode")
        }
      }

    }

      val imei = intent.getStringExtra(DevicePolicyManager.EXTRA_PROVISIONING_IMEI)
      val serialNumber = intent.getStringExtra(DevicePolicyManager.EXTRA_PROVISIONING_SERIAL_NUMBER)
      val extras = intent.getParcelableExtra<PersistableBundle?>(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE)

      Log.i(TAG, "imei: $imei")
      Log.i(TAG, "serialNumber: $serialNumber")

      if (extras != null) {
        logParcelable(extras)
      }

  }

  private fun logParcelable(extras: PersistableBundle) {
    Log.i(TAG,"Bundle with Admin Extras")

    val keys = extras.keySet()
    keys.forEach { key ->

      Log.i(TAG,"key: $key")
      // A null value is logged as "Null" rather than skipped.
      extras[key]?.let{
        Log.i(TAG,"Obj: $it")
      }
      ?:Log.i(TAG,"Null")
    }
  }

  companion object {
    private const val TAG = "#EMM PolicyCompliAct"



    const val STEP_TERMS = 0

  }
}
