/*
 * Formats a byte count as text in decimal units (powers of 1000), rounded to two decimal places.
 */
package br.com.ralvalio.connectemm.util

import kotlin.jvm.JvmStatic
import kotlin.math.roundToLong

object BytesUtil {

    const val KB = 1000L
    const val MB = 1000L * KB
    const val GB = 1000L * MB

    @JvmStatic
    fun convertBytesToString(bytes: Long?): String {
        // A null count gives an empty string. Negative counts fall below KB and print as Bytes.
        return if (bytes == null) {
            ""
        } else {
            //divider relative to initial size (bytes)
            val divider: Long
            //sufix relative to divider
            val sufix: String
            when {
                bytes < KB -> {
                    divider = 1L
                    sufix = "Bytes"
                }
                bytes < MB -> {
                    divider = KB
                    sufix = "KB"
                }
                bytes < GB -> {
                    divider = MB
                    sufix = "MB"
                }
                else -> {
                    divider = GB
                    sufix = "GB"
                }
            }

            // Example: 1536000 is below GB, so the divider is MB. 1536000*100/1000000 = 153.6,
            // which rounds to 154, and 154/100 gives "1.54 MB".
            val size = (bytes * 100.0f / divider).roundToLong() / 100.0f
            "$size $sufix"
        }
    }
}
