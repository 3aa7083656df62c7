package br.com.ralvalio.connectemm.util

import android.app.ActivityOptions
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log

import br.com.ralvalio.connectemm.ConnectEMMDeviceAdminReceiver
import br.com.ralvalio.connectemm.view.activities.KioskModeActivity

/**
 * Class that serves as utility to start the Kiosk mode on the device.
 */
object KioskUtil {

	/**
	 * Method that enables the Kiosk mode and all services associated with the Launcher of the previously configured application.
	 * @param context (mandatory) Current aplication context
	 */
	fun startKioskMode(context: Context) {
		val packages: HashSet<String> = HashSet()

		val persistedConfigurationKioskMode: Set<String> = SharedPreferencesUtil.getPackagesModeKiosk(context)
		packages.addAll(persistedConfigurationKioskMode)

		val persistedExternalConfigurationKioskMode: Set<String> = SharedPreferencesUtil.getExternalPackagesModeKiosk(context)
		packages.addAll(persistedExternalConfigurationKioskMode)

		// The set merges both persisted lists with duplicates removed, then keeps only installed
		// packages.
		val filterPackages = ConnectEMMUtil.filterOnlyAppsInstalled(context, packages)

		val devicePolicyManager = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
		val componentName = ConnectEMMDeviceAdminReceiver.getComponentName(context)
		// The admin package is always added to the filtered set.
		filterPackages.add(componentName.packageName)
		val kioskActivity = ComponentName(context, KioskModeActivity::class.java)
		// Enabled before it is registered as persistent home, so the home intent can resolve to
		// it.
		context.packageManager.setComponentEnabledSetting(
			kioskActivity,
			PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
			PackageManager.DONT_KILL_APP
		)
		// Makes KioskModeActivity the default home handler while this admin owns the policy.
		devicePolicyManager.addPersistentPreferredActivity(
			componentName, ConnectEMMUtil.getHomeIntentFilter(), kioskActivity
		)
		// Only the filtered packages may lock task, replacing any earlier list.
		devicePolicyManager.setLockTaskPackages(componentName, filterPackages.toTypedArray())
		// Runs after the lock task allowlist is set, which starting in lock task mode depends on.
		startKiosk(context)
		Log.i("KioskLogUtil", "Teste Entrar Kiosk Log")
		KioskLogUtil.LogKiosk(context, KioskLogUtil.ENTRY_MODE)
	}

	private fun startKiosk(context: Context) {
		// ActivityOptions.setLockTaskEnabled exists only from P onward. Earlier versions just
		// launch home.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
			startKioskWithLockTaskEnabled(context)
		}else {
			context.startActivity(ConnectEMMUtil.getHomeIntent())
		}
	}

	private fun startKioskWithLockTaskEnabled(context: Context) {
		val options = ActivityOptions.makeBasic()
		options.setLockTaskEnabled(true)

		context.startActivity(ConnectEMMUtil.getHomeIntent(), options.toBundle())
	}
}
