/*
 * Wraps the device's default Bluetooth adapter, which is looked up once when the object is first
 * used. Every call handles a device with no adapter instead of failing.
 */
package br.com.ralvalio.connectemm.util

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.util.Log
import br.com.ralvalio.connectemm.BuildConfig
import com.google.firebase.crashlytics.FirebaseCrashlytics

object BluetoothAdapterUtil {

    private val TAG = "#EMM BluetoothAdapterUtil"

    private val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

    fun supportsBluetooth(): Boolean = mBluetoothAdapter != null

    fun cancelBluetoothDeviceDiscovery(): Boolean {
        // With no adapter, cancelling reports true because there is nothing to cancel, while
        // starting discovery reports false.
        return mBluetoothAdapter?.cancelDiscovery() ?: true
    }

    fun startBluetoothDeviceDiscovery(): Boolean {
        return mBluetoothAdapter?.startDiscovery() ?: false
    }

    /**
     * The result is null when there is no adapter, so callers can tell that apart from a refused
     * request.
     */
    fun enableBluetooth(): Boolean? {
        return mBluetoothAdapter?.enable()
    }

    fun disableBluetooth(): Boolean? {
        return mBluetoothAdapter?.disable()
    }

    fun isBluetoothEnabled(): Boolean {
        return mBluetoothAdapter?.isEnabled ?: false
    }

    fun getPairedBluetoothDevicesList(): MutableSet<BluetoothDevice>? {
        return mBluetoothAdapter?.bondedDevices
    }

    /**
     * removeBond is called through reflection. Any failure is logged and, when the build enables
     * it, recorded in Crashlytics; it is never rethrown.
     */
    fun BluetoothDevice.removeBond() {
        try {
            this.javaClass.getMethod("removeBond")
                .invoke(this)
        } catch (e: Exception) {
            if (BuildConfig.CRASHLYTICS_ACTIVE) FirebaseCrashlytics.getInstance()
                .recordException(e)
            Log.e(TAG, "Removing bond has been failed. ${e.message}")
        }
    }
}
