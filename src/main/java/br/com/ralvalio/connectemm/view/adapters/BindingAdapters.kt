/*
 * Data binding adapters that turn a Bluetooth device's name and bond state into row text, icons
 * and visibility.
 */
package br.com.ralvalio.connectemm.view.adapters

import android.bluetooth.BluetoothDevice
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.BindingAdapter
import br.com.ralvalio.connectemm.R

@BindingAdapter("deviceName")
fun TextView.setDeviceName(deviceName: String?) {
    // Null or empty names fall back to the unknown-name string.
    text = if (deviceName.isNullOrEmpty()) context.getString(R.string.bluetooth_unknown_name)
    else deviceName
}

@BindingAdapter("connectionName")
fun TextView.setConnectionName(bondState: Int?) {
    // Made visible first so that a view hidden by an earlier value shows again; any state other
    // than bonded or bonding, null included, hides it.
    visibility = View.VISIBLE
    when (bondState) {
        BluetoothDevice.BOND_BONDED -> text = context.getString(R.string.bluetooth_paired)
        BluetoothDevice.BOND_BONDING -> text = context.getString(R.string.bluetooth_pairing)
        else -> visibility = View.GONE
    }
}

@BindingAdapter("connectionIcon")
fun ImageView.connectionIcon(bondState: Int?) {
    // Same rule as connectionName: reset to visible, then hide for any state other than bonded or
    // bonding.
    visibility = View.VISIBLE
    when (bondState) {
        BluetoothDevice.BOND_BONDED -> setImageResource(R.drawable.ic_bluetooth_paired)
        BluetoothDevice.BOND_BONDING -> setImageResource(R.drawable.ic_bluetooth_pairing)
        else -> visibility = View.GONE
    }
}

@BindingAdapter("deleteIconVisibility")
fun ImageView.deleteIconVisibility(bondState: Int?) {
    // Only bonded devices show the delete icon.
    visibility = if (bondState == BluetoothDevice.BOND_BONDED) {
        View.VISIBLE
    } else {
        View.GONE
    }
}
