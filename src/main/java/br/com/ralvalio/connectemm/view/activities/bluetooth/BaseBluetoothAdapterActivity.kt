/*
 * Tracks the Bluetooth adapter inside a base activity and mirrors its state into a shared view
 * model. The activity registers four broadcast receivers in onCreate and unregisters them in
 * onDestroy. They cover adapter power state, found devices, scan mode and bond state, and each one
 * turns system broadcasts into view model updates. Two activity-result launchers handle the system
 * dialogs for enabling Bluetooth and for making the device discoverable. A fixed countdown timer
 * limits how long a device search is shown as running. Subclasses call the public helpers,
 * starting with checkAndInitBluetooth.
 */
package br.com.ralvalio.connectemm.view.activities.bluetooth

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import br.com.ralvalio.connectemm.BuildConfig
import br.com.ralvalio.connectemm.R
import br.com.ralvalio.connectemm.util.BluetoothAdapterUtil
import br.com.ralvalio.connectemm.util.LogUtil
import br.com.ralvalio.connectemm.view.base.BaseAppCompatActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Open so screens can inherit the receivers, launchers and helpers and read their results from
 * mViewModel.
 */
open class BaseBluetoothAdapterActivity : BaseAppCompatActivity() {

    private val TAG = "#EMM BaseBluetoothAdapterActivity"

    /**
     * Activity-scoped view model that every receiver and launcher writes to, so subclasses observe
     * one source of state that survives configuration changes.
     */
    val mViewModel : BluetoothManagerViewModel by viewModels()

    //Resultado da solicitação de ativação de Bluetooth
    private val requestEnableBluetoothLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()) {
        // The launcher is created as a field initializer, so registration happens before the
        // activity is started, as registerForActivityResult requires. Result codes other than OK
        // and CANCELED are ignored.
        when (it.resultCode) {

            //Bluetooth ativado
            Activity.RESULT_OK -> {
                mViewModel.setBluetoothActiveState(true)
                Toast.makeText(
                    this,
                    getString(R.string.bluetooth_activation_success),
                    Toast.LENGTH_LONG
                ).show()
                // Once enabled, the paired devices are loaded at once; a null set from the util is
                // treated as empty so the view model always receives a collection.
                mViewModel.addBluetoothDeviceToList(BluetoothAdapterUtil.getPairedBluetoothDevicesList() ?: emptySet())
            }

            //Bluetooth não habilitado, usuário não permitiu a ativação ou houve um erro não esperado
            Activity.RESULT_CANCELED -> {
                // Cancellation covers both a user refusal and an unexpected error, and both leave
                // the adapter marked inactive.
                mViewModel.setBluetoothActiveState(false)
                Toast.makeText(
                    this,
                    getString(R.string.bluetooth_activation_failure),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    // BroadcastReceiver para alterações no estado do bluetooth
    private val bluetoothStateChangeBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Filtered again here, although registration already limits this receiver to
            // ACTION_STATE_CHANGED.
            if (intent.action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra falls back to ERROR, which matches no branch, so the broadcast
                // is ignored.
                when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    BluetoothAdapter.STATE_OFF -> mViewModel.setBluetoothStatus(
                        getString(R.string.bluetooth_state_off)
                    )
                    BluetoothAdapter.STATE_TURNING_OFF -> mViewModel.setBluetoothStatus(
                        getString(R.string.bluetooth_state_turning_off)
                    )
                    BluetoothAdapter.STATE_ON -> {
                        mViewModel.setBluetoothStatus(getString(R.string.bluetooth_state_on))
                        // Paired devices are reloaded on every transition to ON, including when
                        // Bluetooth is turned on outside the app.
                        mViewModel.addBluetoothDeviceToList(
                            BluetoothAdapterUtil.getPairedBluetoothDevicesList() ?: emptySet()
                        )
                    }
                    BluetoothAdapter.STATE_TURNING_ON -> mViewModel.setBluetoothStatus(
                        getString(R.string.bluetooth_state_turning_on)
                    )
                }
            }
        }
    }

    //BroadcastReceiver acionado no caso de encontrar um novo dispositivo bluetooth
    private val bluetoothDeviceFoundReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Anything other than ACTION_FOUND returns early, so below this point intent is
            // non-null.
            if (intent?.action != BluetoothDevice.ACTION_FOUND) return
            // A found device without the EXTRA_DEVICE extra is logged to Crashlytics only when the
            // build flag enables it, and is never added to the list.
            val device = intent?.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
            if (device == null) {
                if (BuildConfig.CRASHLYTICS_ACTIVE) {
                    FirebaseCrashlytics.getInstance().log("Dispositivo retornado é nulo")
                }
                return
            }
            mViewModel.addBluetoothDeviceToList(device)
        }
    }

    //Resultado da solicitação de habilitar descoberta de dispositivos
    private val requestEnableDeviceDiscoverabilityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {

            when (it.resultCode) {
                // For a discoverability request, the result code is the granted duration in
                // seconds. Only exactly 120 marks the device as discoverable, so another positive
                // duration leaves the state unchanged.
                DISCOVERABILITY_DEFAULT_TIMER -> {
                    mViewModel.setIsDeviceDiscoverable(true)
                }
                Activity.RESULT_CANCELED -> {
                    mViewModel.setIsDeviceDiscoverable(false)
                }
            }
        }

    //BroadcastReceiver para monitorar mudanças no estado de visibilidade do dispositivo
    private val discoverableModeStatusChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {

            // Discoverable only in SCAN_MODE_CONNECTABLE_DISCOVERABLE; the connectable-only and
            // none modes both clear the flag, and a missing or unknown mode changes nothing.
            when (intent?.extras?.get(BluetoothAdapter.EXTRA_SCAN_MODE)) {
                BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE -> {
                    mViewModel.setIsDeviceDiscoverable(true)
                }
                BluetoothAdapter.SCAN_MODE_CONNECTABLE -> {
                    mViewModel.setIsDeviceDiscoverable(false)
                }
                BluetoothAdapter.SCAN_MODE_NONE -> {
                    mViewModel.setIsDeviceDiscoverable(false)
                }
            }
        }
    }

    //BroadcastReceiver para identificar mudanças no status de pareamento do dispositivo
    private val bluetoothDeviceBondStateChangedReceiver = object : BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        override fun onReceive(context: Context, intent: Intent?) {
            val device = intent?.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
            val bondState = intent?.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR)

            // bondState is null only when the intent is null. A missing bond-state extra becomes
            // ERROR and matches no branch.
            if (bondState == null) return

            when (bondState) {
                BluetoothDevice.BOND_NONE -> {
                    // Every branch needs the device, so a broadcast without EXTRA_DEVICE is
                    // dropped whatever its state.
                    if (device == null) return
                    mViewModel.removeDeviceFromList(device)
                }
                BluetoothDevice.BOND_BONDED -> {
                    if (device == null) return
                    mViewModel.addBluetoothDeviceToList(device)
                }
                BluetoothDevice.BOND_BONDING -> {
                    if (device == null) return
                    // When bonding starts, finishOngoingOperations is called before the device is
                    // added to the list.
                    mViewModel.finishOngoingOperations()
                    mViewModel.addBluetoothDeviceToList(device)
                }
            }
        }
    }

    //Contador para busca por dispositivos
    private val deviceSearchCountDownTimer = object : CountDownTimer(DEVICE_SEARCH_TIMER, ONE_SECOND_INTERVAL) {
        // Ticks every second but only the end matters, so nothing happens per tick.
        override fun onTick(millisUntilFinished: Long) { /*Intentionally empty*/ }
        // Fires 15 seconds after start unless cancelled, and ends the searching state in the view
        // model.
        override fun onFinish() {
            mViewModel.setIsSearchingDevices(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each receiver is registered once per activity instance here and paired with one
        // unregister in onDestroy.
        registerBluetoothStateChangedReceiver()
        registerBluetoothDeviceFoundReceiver()
        registerDiscoverableModeStatusChange()
        registerBluetoothDeviceBondStateChanged()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Unregistering must mirror the registrations in onCreate exactly, because unregistering a
        // receiver that was never registered throws.
        unregisterReceiver(bluetoothStateChangeBroadcastReceiver)
        unregisterReceiver(bluetoothDeviceFoundReceiver)
        unregisterReceiver(discoverableModeStatusChangeReceiver)
        unregisterReceiver(bluetoothDeviceBondStateChangedReceiver)

        // Cancelling the timer keeps onFinish from writing to the view model after destroy; the
        // running discovery is stopped as well.
        cancelDeviceSearchTimer()
        BluetoothAdapterUtil.cancelBluetoothDeviceDiscovery()
    }

    /**
     * Checa a compatibilidade com Bluetooth, e inicia a ativação em caso desabilitado
     */
    fun checkAndInitBluetooth() {
        // Checa compatibilidade
        if (!BluetoothAdapterUtil.supportsBluetooth()) {
            // Without adapter support, the app logs, marks Bluetooth unsupported, shows the
            // unavailable status and returns before any enable request.
            LogUtil.appendLog(this,"$TAG - Bluetooth indisponível no dispositivo")
            if (BuildConfig.CRASHLYTICS_ACTIVE) {
                FirebaseCrashlytics.getInstance().log("Bluetooth indisponível no dispositivo")
            }
            mViewModel.setIsBluetoothSupported(false)
            mViewModel.setBluetoothStatus(getString(R.string.bluetooth_unavailable))
            return
        }

        // The active flag is set from the current adapter state before any enable request. The
        // launcher callback overwrites it once the user answers.
        mViewModel.setBluetoothActiveState(BluetoothAdapterUtil.isBluetoothEnabled())

        // Se o Bluetooth estiver desativado, solicita a ativação; senão, lista os dispositivos pareados
        if (!BluetoothAdapterUtil.isBluetoothEnabled()) {
            mViewModel.setBluetoothStatus(getString(R.string.bluetooth_state_off))
            // Opens the system enable dialog. The outcome arrives asynchronously in
            // requestEnableBluetoothLauncher, and the state receiver also sees the turn-on.
            requestEnableBluetooth()
        } else {
            mViewModel.setBluetoothStatus(getString(R.string.bluetooth_state_on))
            // Already on, so paired devices load straight away instead of waiting for a STATE_ON
            // broadcast.
            mViewModel.addBluetoothDeviceToList(
                BluetoothAdapterUtil.getPairedBluetoothDevicesList() ?: emptySet()
            )
        }
    }

    /**
     * Habilita Bluetooth
     */
    fun enableBluetooth() = BluetoothAdapterUtil.enableBluetooth()

    /**
     * Desabilita Bluetooth
     */
    fun disableBluetooth() = BluetoothAdapterUtil.disableBluetooth()

    /**
     * Inicia descoberta de novos dispositivos
     */
    fun startBluetoothDeviceDiscovery() = BluetoothAdapterUtil.startBluetoothDeviceDiscovery()

    /**
     * Cancela descoberta de novos dispositivos
     */
    fun cancelBluetoothDeviceDiscovery() = BluetoothAdapterUtil.cancelBluetoothDeviceDiscovery()

    /**
     * Solicita ativação de Bluetooth
     */
    private fun requestEnableBluetooth() {
        // ACTION_REQUEST_ENABLE asks the user through a system dialog, unlike enableBluetooth,
        // which goes directly through the util.
        val enableBluetoothRequest = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        requestEnableBluetoothLauncher.launch(enableBluetoothRequest)
    }

    /**
     * Registra o BroadcastReceiver para alterações do adaptador bluetooth
     */
    private fun registerBluetoothStateChangedReceiver() {
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        // Only adapter power-state changes reach this receiver.
        registerReceiver(bluetoothStateChangeBroadcastReceiver, filter)
    }

    /**
     * Inicia a observação de novos dispositivos bluetooth
     */
    private fun registerBluetoothDeviceFoundReceiver() {
        val filter = IntentFilter(BluetoothDevice.ACTION_FOUND)
        registerReceiver(bluetoothDeviceFoundReceiver, filter)
    }

    /**
     * Solicita permissão para que o dispositivo seja visível para outros dispositivos por bluetooth
     */
    fun enableDeviceDiscoverability() {
        // No duration extra is set, so the system uses its default of 120 seconds, which is the
        // value the launcher callback checks.
        val requestDiscoverability = Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE)
        requestEnableDeviceDiscoverabilityLauncher.launch(requestDiscoverability)
    }

    /**
     * Inicia a observação da visibilidade do dispositivo por outros dispositivos no Bluetooth
     */
    private fun registerDiscoverableModeStatusChange() {
        val filter = IntentFilter(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)
        // Scan-mode changes arrive here whether discoverability was requested by this activity or
        // turned on elsewhere.
        registerReceiver(discoverableModeStatusChangeReceiver, filter)
    }

    /**
     * Inicia a observação quanto as mudanças no estado de parear um dispositivo
     */
    private fun registerBluetoothDeviceBondStateChanged() {
        val filter = IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        // Bond changes for any device are delivered, not only for devices this activity started
        // pairing with.
        registerReceiver(bluetoothDeviceBondStateChangedReceiver, filter)
    }

    /**
     * Inicia o contador para a busca por dispositivos
     */
    fun startDeviceSearchTimer(): CountDownTimer = deviceSearchCountDownTimer.start()

    /**
     * Cancela o contador para a busca por dispositivos
     */
    fun cancelDeviceSearchTimer() = deviceSearchCountDownTimer.cancel()

    companion object {
        // With a 15000 ms total and 1000 ms ticks, the search timer ticks about fifteen times
        // before onFinish.
        private const val ONE_SECOND_INTERVAL: Long = 1000
        //Tempo default para o Android manter uma sessão de descoberta de Bluetooth
        private const val DISCOVERABILITY_DEFAULT_TIMER = 120
        //Tempo para busca de dispositivos disponíveis para pareamento
        private const val DEVICE_SEARCH_TIMER: Long = 15000
    }
}
