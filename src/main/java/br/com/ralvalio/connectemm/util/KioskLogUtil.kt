package br.com.ralvalio.connectemm.util

import android.content.Context
import android.util.Log

import br.com.ralvalio.connectemm.business.implementation.KioskModeStatusModelBusinessImpl
import br.com.ralvalio.connectemm.data.implementation.KioskModeStatusModelRequestImpl

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

import retrofit2.Call
import retrofit2.Callback

/**
 * Class that operates against the service layer so that the execution of the Kiosk mode is logged.
 */
object KioskLogUtil {

    /**
     * Constant indicating that the Kiosk is starting.
     */
    const val ENTRY_MODE = 1

    /**
     * Constant indicating that the Kiosk is ending.
     */
    const val EXIT_MODE = 0

    /**
     * Method that calls the service layer to register the start/end event of the Kiosk.
     * @param context (mandatory) Current aplication context
     */
    @JvmStatic
    fun LogKiosk(context: Context, mode: Int) {
        val repository = KioskModeStatusModelBusinessImpl(context, KioskModeStatusModelRequestImpl(context))
        val installation = Installation.getInstallationId(context)
        // Local time to whole seconds, with no zone offset or fraction attached.
        val dateTimeParsed = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"))

        // Any mode other than ENTRY_MODE or EXIT_MODE sends nothing.
        if (mode == ENTRY_MODE) {
            val request = repository.runninKioskMode(installation, dateTimeParsed)
            requestLogKiosk(request)
        } else if (mode == EXIT_MODE) {
            val request = repository.leaveKioskMode(installation, dateTimeParsed)
            requestLogKiosk(request)
        }
    }

    /**
     * Sends the call asynchronously. The outcome is only logged, so a failed log is neither
     * retried nor reported to the caller.
     */
    private fun requestLogKiosk(request: Call<Void>) {
        request.enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: retrofit2.Response<Void>) {
                Log.i("KioskLogUtil", "onResponse")
            }

            // Network errors end here and are dropped after logging.
            override fun onFailure(call: Call<Void>, t: Throwable) {
                Log.i("KioskLogUtil", "onFailure")
            }
        })
    }
}
