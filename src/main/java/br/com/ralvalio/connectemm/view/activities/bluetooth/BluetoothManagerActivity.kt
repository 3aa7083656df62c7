/*
 * Screen that lists Bluetooth devices and lets the user search for devices, make this device
 * discoverable and unpair a device, with every change driven by LiveData from the base activity's
 * mViewModel. Each observer turns a posted state or event into calls on the base activity's
 * Bluetooth methods, visibility changes or toasts. The Boolean result of starting discovery is fed
 * back into the view model as the searching state, and the observers then react to that state.
 * While this screen is resumed, the system settings package is added to the kiosk whitelist, and
 * destroying the screen rebuilds the whitelist without it.
 */
package br.com.ralvalio.connectemm.view.activities.bluetooth

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import br.com.ralvalio.connectemm.R
import br.com.ralvalio.connectemm.databinding.ActivityBluetoothManagerBinding
import br.com.ralvalio.connectemm.util.BluetoothAdapterUtil
import br.com.ralvalio.connectemm.util.ConnectEMMUtil
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil
import br.com.ralvalio.connectemm.view.adapters.BluetoothItemsAdapter
import br.com.ralvalio.connectemm.view.adapters.EventObserver
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class BluetoothManagerActivity : BaseBluetoothAdapterActivity() {

    private lateinit var mBinding: ActivityBluetoothManagerBinding
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mBluetoothItemsAdapter: BluetoothItemsAdapter
    private val TAG = "#EMM BluetoothManager"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_bluetooth_manager
        )
        // The lifecycle owner lets LiveData in the layout update, and the layout gets the same
        // view model instance that the observers below use.
        mBinding.lifecycleOwner = this
        mBinding.bluetoothManagerViewModel = mViewModel

        mRecyclerView = mBinding.rvBluetoothDevices
        mRecyclerView.setHasFixedSize(true)

        setupListeners()
        checkAndInitBluetooth()
    }

    private fun setupListeners() {
        // Turning Bluetooth off stops any discovery and its timer before disabling the adapter, so
        // no search is left running once the adapter is off.
        mViewModel.isBluetoothActive().observe(this) { isActive ->
            if (isActive) {
                enableBluetooth()
            } else {
                cancelBluetoothDeviceDiscovery()
                cancelDeviceSearchTimer()
                disableBluetooth()
            }
        }

        // Each update builds a new adapter over a list copy of the set instead of changing the old
        // one. An empty set, including the initial empty set, hides the list and shows the
        // empty-list text.
        mViewModel.getBluetoothDeviceList().observe(this) { bluetoothDeviceList ->
            if (bluetoothDeviceList.isEmpty()) {
                showRecyclerView(false)
            } else {
                mBluetoothItemsAdapter =
                    BluetoothItemsAdapter(bluetoothDeviceList.toList(), mViewModel)
                mRecyclerView.adapter = mBluetoothItemsAdapter
                showRecyclerView(true)
            }
        }

        // A failed discovery start returns false, which becomes the searching state, so the stop
        // path in the next observer runs and the user sees the finished-search toast.
        mViewModel.getButtonSearchNewBluetoothDevice().observe(this) {
            mViewModel.setIsSearchingDevices(startBluetoothDeviceDiscovery())
        }

        // True starts the search timer, and false cancels both the timer and discovery, whether it
        // comes from a failed start or from finishOngoingOperations. The progress bar follows the
        // same flag, and a toast reports each change.
        mViewModel.isSearchingDevices().observe(this) { isSearchingDevices ->
            val message: String
            if (isSearchingDevices) {
                startDeviceSearchTimer()
                message = getString(R.string.start_new_devices_search)
            } else {
                cancelDeviceSearchTimer()
                cancelBluetoothDeviceDiscovery()
                message = getString(R.string.devices_search_finish)
            }
            showView(isSearchingDevices, mBinding.pbBluetoothDeviceSearch)
            showToast(message)
        }

        mViewModel.getButtonEnableDeviceDiscoverability().observe(this) {
            enableDeviceDiscoverability()
        }

        // The progress bar follows the flag, but only the change to true shows a toast.
        mViewModel.isDeviceDiscoverable().observe(this) { isDiscoverable ->
            showView(isDiscoverable, mBinding.pbMakeDiscoverable)
            if (isDiscoverable) {
                showToast(getString(R.string.device_is_discoverable))
            }
        }

        mViewModel.getBluetoothNotEnabledError().observe(this) {
            showToast(getString(R.string.bluetooth_must_be_on))
        }

        // Delete requests arrive wrapped in Event. Confirming calls the removeBond extension from
        // BluetoothAdapterUtil, and cancelling only dismisses. The device list is not changed
        // here.
        mViewModel.getNeedCallDialog().observe(this, EventObserver { device ->
            MaterialAlertDialogBuilder(this)
                .setTitle(handleWithDeviceName(device.name))
                .setMessage(getString(R.string.bluetooth_dialog_message))
                .setNegativeButton(getString(R.string.no)) { dialog, _ ->
                    dialog.dismiss()
                }
                .setPositiveButton(getString(R.string.yes)) { dialog, _ ->
                    with(BluetoothAdapterUtil) { device.removeBond() }
                    Log.d(TAG, device.name + ": " + device.address + " - Removido")
                    dialog.dismiss()
                }
                .show()
        })
    }

    /**
     * Falls back to the unknown-name string when the name is null or empty, so the dialog title is
     * never blank. The !! cannot fail because a null value was replaced above.
     */
    private fun handleWithDeviceName(deviceName: String?): String {
        var name = deviceName
        if (name == null || name.isEmpty()) {
            name = getString(R.string.bluetooth_unknown_name)
        }
        return name!!
    }

    /**
     * The list and the empty-list text are always shown opposite to each other.
     */
    private fun showRecyclerView(show: Boolean) {
        showView(show, mBinding.rvBluetoothDevices)
        showView(!show, mBinding.tvEmptyList)
    }

    private fun showToast(message: String) {
        Toast.makeText(
            this,
            message,
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * Hidden views use GONE, so they take up no layout space.
     */
    private fun showView(show: Boolean, view: View) {
        if (show) {
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }

    /**
     * Builds the whole kiosk whitelist each time: first the settings package, only when active is
     * true, then the three stored package lists, all passed with true to setDefaultKioskPolicies.
     * So a call with false rebuilds the list from preferences without settings, instead of
     * removing one entry.
     */
    private fun handleKioskSettingsPermission(active: Boolean) {
        val whiteList = ArrayList<String>()
        if (active) {
            whiteList.add("com.android.settings")
            Log.d(TAG, "Adicionada configurações na white list do modo Kiosk")
        } else {
            Log.d(TAG, "Removida configurações da white list do modo Kiosk")
        }

        var packages = SharedPreferencesUtil.getPackagesModeKiosk(applicationContext)
        whiteList.addAll(packages)

        packages = SharedPreferencesUtil.getExternalPackagesModeKiosk(applicationContext)
        whiteList.addAll(packages)

        packages = SharedPreferencesUtil.getBackgroundPackagesModeKiosk(applicationContext)
        whiteList.addAll(packages)

        ConnectEMMUtil.setDefaultKioskPolicies(true, applicationContext, whiteList)
    }

    /**
     * Runs on every resume, so settings is whitelisted again each time the user returns to this
     * screen.
     */
    override fun onResume() {
        super.onResume()
        handleKioskSettingsPermission(true)
    }

    /**
     * Only destroy removes settings; pausing or stopping leaves it in the whitelist.
     */
    override fun onDestroy() {
        super.onDestroy()
        handleKioskSettingsPermission(false)
    }

}
