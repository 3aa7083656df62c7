/*
 * Holds the Bluetooth screen's state as LiveData and turns clicks into Unit events, or
 * Event-wrapped devices, for the activity to act on. Each click handler first checks the active
 * flag and posts a not-enabled error when it is off, and search or discoverability is requested
 * only when neither is already running. The device list is kept twice: mLatestDeviceList changes
 * at once under the instance lock, while the LiveData gets the same set through postValue. Most
 * setters use postValue, so they can be called off the main thread, but values read back lag until
 * the post is delivered.
 */
package br.com.ralvalio.connectemm.view.activities.bluetooth

import android.bluetooth.BluetoothDevice
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.ralvalio.connectemm.BuildConfig
import br.com.ralvalio.connectemm.view.adapters.Event
import com.google.firebase.crashlytics.FirebaseCrashlytics

class BluetoothManagerViewModel : ViewModel() {

    private val TAG = "#EMM BluetoothManagerViewModel"
    private val mIsBluetoothActive = MutableLiveData<Boolean>()
    /**
     * Starts as true, so Bluetooth reads as supported until told otherwise.
     */
    private val mIsBluetoothSupported = MutableLiveData(true)
    private val mBluetoothStatus = MutableLiveData<String>()
    /**
     * The initial empty set means the first observer sees an empty list right away.
     */
    private val mBluetoothDeviceList = MutableLiveData<Set<BluetoothDevice>>(emptySet())
    /**
     * Last set passed to setBluetoothDeviceList. The add and remove methods read it because the
     * LiveData value lags behind postValue.
     */
    private var mLatestDeviceList: Set<BluetoothDevice> = emptySet()
    private val mBluetoothNotEnabledError = MutableLiveData<Unit>()
    private val mButtonSearchNewBluetoothDevice = MutableLiveData<Unit>()
    private val mIsSearchingDevices = MutableLiveData<Boolean>()
    private val mButtonEnableDeviceDiscoverability = MutableLiveData<Unit>()
    private val mIsDeviceDiscoverable = MutableLiveData<Boolean>()
    private val mNeedCallDialog = MutableLiveData<Event<BluetoothDevice>>()

    /**
     * Posts false only for flags that are currently true, so an idle screen gets no extra change
     * or toast. It reads delivered values, so a true that was posted but not yet dispatched is
     * missed.
     */
    fun finishOngoingOperations() {
        if (isSearchingDevicesValue()) {
            setIsSearchingDevices(false)
        }
        if (isDeviceDiscoverableValue()) {
            setIsDeviceDiscoverable(false)
        }
    }

    fun isBluetoothActive(): LiveData<Boolean> {
        return mIsBluetoothActive
    }

    /**
     * Any ongoing search or discoverability is ended before the new state is posted, whichever
     * state that is.
     */
    fun setBluetoothActiveState(active: Boolean) {
        finishOngoingOperations()
        mIsBluetoothActive.postValue(active)
    }

    private fun isBluetoothActiveValue(): Boolean {
        return mIsBluetoothActive.value ?: false
    }

    fun isBluetoothSupported(): LiveData<Boolean> {
        return mIsBluetoothSupported
    }

    fun setIsBluetoothSupported(supported: Boolean) {
        mIsBluetoothSupported.postValue(supported)
    }

    fun getBluetoothStatus(): LiveData<String> {
        return mBluetoothStatus
    }

    fun setBluetoothStatus(status: String) {
        mBluetoothStatus.postValue(status)
    }

    fun getBluetoothDeviceList(): LiveData<Set<BluetoothDevice>> {
        return mBluetoothDeviceList
    }

    @Synchronized
    private fun setBluetoothDeviceList(bluetoothDeviceList: Set<BluetoothDevice>) {
        mLatestDeviceList = bluetoothDeviceList
        mBluetoothDeviceList.postValue(bluetoothDeviceList)
    }

    @Synchronized
    fun addBluetoothDeviceToList(bluetoothDevice: BluetoothDevice) {
        // Copies the latest set, adds the device and publishes the copy, so sets already handed to
        // observers are never mutated. Adding a device the set already contains leaves it
        // unchanged. @Synchronized on the instance keeps concurrent adds and removes from
        // overwriting each other.
        mLatestDeviceList.toMutableSet().let {
            it.add(bluetoothDevice)
            setBluetoothDeviceList(it)
        }
    }

    @Synchronized
    fun addBluetoothDeviceToList(bluetoothDeviceSet: Set<BluetoothDevice>) {
        mLatestDeviceList.toMutableSet().let {
            it.addAll(bluetoothDeviceSet)
            setBluetoothDeviceList(it)
        }
    }

    @Synchronized
    fun removeDeviceFromList(bluetoothDevice: BluetoothDevice) {
        mLatestDeviceList.toMutableSet().let {
            it.remove(bluetoothDevice)
            setBluetoothDeviceList(it)
        }
    }

    fun getBluetoothNotEnabledError(): LiveData<Unit> {
        return mBluetoothNotEnabledError
    }

    fun onBluetoothDeviceClick(bluetoothDevice: BluetoothDevice) {
        if (!isBluetoothActiveValue()) {
            mBluetoothNotEnabledError.postValue(Unit)
            return
        }

        // Any state other than BOND_NONE means the device is bonded or bonding, so the click does
        // nothing.
        if (bluetoothDevice.bondState != BluetoothDevice.BOND_NONE) {
            return
        }

        // Search and discoverability are stopped before bonding is requested.
        finishOngoingOperations()
        if (bluetoothDevice.createBond()) {
            Log.d(TAG, bluetoothDevice.name + ": " + bluetoothDevice.address + " - Adicionado")
        } else {
            val message = "${bluetoothDevice.name}: ${bluetoothDevice.address} - Falha ao adicionar"
            Log.d(TAG, message)
            // A failed createBond is logged locally and, when the build flag is set, also to
            // Crashlytics. A success is only logged locally.
            if (BuildConfig.CRASHLYTICS_ACTIVE) {
                FirebaseCrashlytics.getInstance().log(message)
            }
        }
    }

    fun getButtonSearchNewBluetoothDevice(): LiveData<Unit> {
        return mButtonSearchNewBluetoothDevice
    }

    fun onSearchNewBluetoothDeviceClick() {
        if (!isBluetoothActiveValue()) {
            mBluetoothNotEnabledError.postValue(Unit)
            return
        }

        // Search and discoverability never run at once: a request made while either is running is
        // dropped with no feedback.
        if (!isSearchingDevicesValue() && !isDeviceDiscoverableValue()) {
            mButtonSearchNewBluetoothDevice.postValue(Unit)
        }
    }

    fun isSearchingDevices(): LiveData<Boolean> {
        return mIsSearchingDevices
    }

    fun setIsSearchingDevices(isSearching: Boolean) {
        mIsSearchingDevices.postValue(isSearching)
    }

    private fun isSearchingDevicesValue(): Boolean {
        return mIsSearchingDevices.value ?: false
    }

    fun getButtonEnableDeviceDiscoverability(): LiveData<Unit> {
        return mButtonEnableDeviceDiscoverability
    }

    fun onEnableDeviceDiscoverabilityClick() {
        if (!isBluetoothActiveValue()) {
            mBluetoothNotEnabledError.postValue(Unit)
            return
        }

        // Same guard as the search click, with the same silent drop.
        if (!isSearchingDevicesValue() && !isDeviceDiscoverableValue()) {
            mButtonEnableDeviceDiscoverability.postValue(Unit)
        }
    }

    fun isDeviceDiscoverable(): LiveData<Boolean> {
        return mIsDeviceDiscoverable
    }

    fun setIsDeviceDiscoverable(isDiscoverable: Boolean) {
        mIsDeviceDiscoverable.postValue(isDiscoverable)
    }

    private fun isDeviceDiscoverableValue(): Boolean {
        return mIsDeviceDiscoverable.value ?: false
    }

    fun getNeedCallDialog(): LiveData<Event<BluetoothDevice>> {
        return mNeedCallDialog
    }

    /**
     * Unlike the other setters this uses setValue, so it must run on the main thread. Each click
     * creates a new Event.
     */
    fun onClickDeleteButton(device: BluetoothDevice) {
        if (!isBluetoothActiveValue()) {
            mBluetoothNotEnabledError.postValue(Unit)
            return
        }
        mNeedCallDialog.value = Event(device)
    }

}
