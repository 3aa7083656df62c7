/*
 * Shows the adb shell command that makes this app's admin receiver the device owner, and copies
 * that command to the clipboard when the copy area is tapped. onCreate builds the command from the
 * runtime package name and stores it in cmdTemplate, which copyImei later reads.
 */
package br.com.ralvalio.connectemm.view.activities

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import br.com.ralvalio.connectemm.R

class AdbProvisionActivity : AppCompatActivity() {
    
    private var cmdTemplate = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_adb_provision)

        findViewById<View>(R.id.layout_imei_copy_area).setOnClickListener { copyImei() }

        // packageName is resolved at runtime, so the command always names the installed package,
        // while the receiver class path is fixed.
        cmdTemplate = "adb shell dpm set-device-owner $packageName/br.com.ralvalio.connectemm.ConnectEMMDeviceAdminReceiver"
        findViewById<TextView>(R.id.tvCmd).text = cmdTemplate
    }

    private fun copyImei() {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("adb_command", cmdTemplate)
        clipboard.setPrimaryClip(clip)

        Toast.makeText(this, "Commando Copiado", Toast.LENGTH_LONG).show()
    }
}
