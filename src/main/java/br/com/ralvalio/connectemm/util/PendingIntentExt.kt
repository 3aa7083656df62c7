/*
 * Turns a CompatFlag choice into a PendingIntent flag value by checking the running Android
 * version, so callers get an Int to combine with their other flags.
 */
package br.com.ralvalio.connectemm.util

import android.app.PendingIntent
import android.os.Build

class PendingIntentExt {

    enum class CompatFlag {
        FLAG_IMMUTABLE, FLAG_MUTABLE
    }

    companion object {
        fun getCompatFlag(flag: CompatFlag): Int {
            return when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                    when(flag) {
                        CompatFlag.FLAG_IMMUTABLE -> PendingIntent.FLAG_IMMUTABLE
                        CompatFlag.FLAG_MUTABLE -> PendingIntent.FLAG_MUTABLE
                    }
                }
                else -> {
                    // Below M the result is 0, so it adds no bit.
                    return 0
                }
            }
        }
    }
}
