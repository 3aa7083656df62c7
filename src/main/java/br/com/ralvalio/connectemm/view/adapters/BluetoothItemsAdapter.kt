/*
 * Lists Bluetooth devices from a fixed list, one data-bound row each. Every row shares the same
 * view model, and the list is never replaced or diffed, so the item count is simply its size.
 */
package br.com.ralvalio.connectemm.view.adapters

import android.bluetooth.BluetoothDevice
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.ralvalio.connectemm.databinding.ItemBluetoothBinding
import br.com.ralvalio.connectemm.view.activities.bluetooth.BluetoothManagerViewModel

class BluetoothItemsAdapter(
    private val mDataset: List<BluetoothDevice>,
    private val mBluetoothManagerViewModel: BluetoothManagerViewModel
) : RecyclerView.Adapter<BluetoothItemsAdapter.BluetoothItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BluetoothItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemBluetoothBinding.inflate(inflater, parent, false)
        return BluetoothItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: BluetoothItemViewHolder, position: Int) {
        // Both variables are set on every bind because recycled rows still hold the previous
        // device.
        holder.binding.bluetoothManagerViewModel = mBluetoothManagerViewModel
        holder.binding.bluetoothDevice = mDataset[position]
        // Applies the bindings now rather than on the next frame, so the row shows this device
        // before it is measured and drawn.
        holder.binding.executePendingBindings()
    }

    override fun getItemCount(): Int = mDataset.size

    class BluetoothItemViewHolder(val binding: ItemBluetoothBinding) : RecyclerView.ViewHolder(binding.root)

}
