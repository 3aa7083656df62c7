/*
 * Answers the provisioning step, Android Q and later, that asks the admin app which provisioning
 * mode to use, and it always picks fully managed device. On those versions it logs the extras
 * passed by the provisioning flow, returns the mode in a RESULT_OK intent, saves it through
 * SharedPreferencesUtil and finishes. Below Q it only shows its layout and stays open.
 */
package br.com.ralvalio.connectemm.view.activities

import android.app.admin.DevicePolicyManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import br.com.ralvalio.connectemm.R
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil

class GetProvisioningModeActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "#EMM GetProvisionAct"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_get_provisioning_mode)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            logExtras()

            val resultIntent = Intent().apply {
                putExtra(DevicePolicyManager.EXTRA_PROVISIONING_MODE, DevicePolicyManager.PROVISIONING_MODE_FULLY_MANAGED_DEVICE)
            }

            // The result must be set before finish() so the caller receives the chosen mode.
            setResult(RESULT_OK, resultIntent)

            SharedPreferencesUtil.setFullyProvisionModeAndroid12(this, DevicePolicyManager.PROVISIONING_MODE_FULLY_MANAGED_DEVICE)
            finish()
        }
    }

    private fun logExtras() {

        // The allowed-modes extra is available only from Android S, hence the second version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            intent.getIntegerArrayListExtra(DevicePolicyManager.EXTRA_PROVISIONING_ALLOWED_PROVISIONING_MODES)?.let {
                it.forEach { mode-> Log.i(TAG, "allowed provisioning mode: $mode") }
            }
        }

        val imei = intent.getStringExtra(DevicePolicyManager.EXTRA_PROVISIONING_IMEI)
        val serialNumber = intent.getStringExtra(DevicePolicyManager.EXTRA_PROVISIONING_SERIAL_NUMBER)

        val adminExtras = intent.getParcelableExtra<PersistableBundle>(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE)
        
        Log.i(TAG, "imei: $imei")
        Log.i(TAG, "serialNumber: $serialNumber")
        
        adminExtras?.let {
            logParcelable(it)
        }
    }

    private fun logParcelable(bundle: PersistableBundle) {
        Log.i(TAG, "Bundle with Admin Extras")
        for (key in bundle.keySet()) {
            Log.i(TAG, "key: $key")
            // Logs each value's string form, or "Null" when the key maps to null.
            bundle.get(key)?.also { Log.i(TAG, "Obj: $it") } ?: Log.i(TAG, "Null")
        }
    }
}
