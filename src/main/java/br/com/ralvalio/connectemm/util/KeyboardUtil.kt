package br.com.ralvalio.connectemm.util

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context

import br.com.ralvalio.connectemm.BuildConfig

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Class that serves as utility to configure the keyboards permitted on the device.
 */
object KeyboardUtil {
	
	/**
	 * Method that permits all input methods on the device when the device admin is active.
	 * @param context (mandatory) Current aplication context
	 */
	@JvmStatic
	fun configureInputs(context: Context) {
		try {
			val devicePolicyManager = ConnectEMMUtil.getDevicePolicyManager(context)
			val componentName = ConnectEMMUtil.getAdminComponentName(context)
			// Without an active admin the policy call would throw, so it is skipped silently.
			if (devicePolicyManager.isAdminActive(componentName)) {
				// Null here means no restriction, so every installed input method becomes allowed.
				devicePolicyManager.setPermittedInputMethods(componentName, null)
			}
		} catch (e: SecurityException) {
			// The exception is otherwise swallowed, so failures are only visible when Crashlytics
			// is enabled.
			if (BuildConfig.CRASHLYTICS_ACTIVE)
				FirebaseCrashlytics.getInstance().recordException(e)
		}
	}
}
