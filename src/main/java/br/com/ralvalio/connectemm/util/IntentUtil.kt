/*
 * Logs each extra of an intent at debug level under the caller's tag, printing "NULL" for null
 * values.
 */
package br.com.ralvalio.connectemm.util

import android.content.Intent
import android.util.Log

object IntentUtil {

    fun logAllKeysAndValues(logTag: String, intent: Intent) {
        intent.extras?.keySet()?.forEach {
            Log.d(logTag, "$it : ${intent.extras?.get(it) ?: "NULL"}")
        }
    }
}
