package br.com.ralvalio.connectemm.data.jobs

import android.content.Context
import android.provider.CallLog
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMAPI
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMConfig
import br.com.ralvalio.connectemm.model.CallHistory
import br.com.ralvalio.connectemm.util.Installation
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil
import java.time.ZoneId

/**
 * Sends the calls logged since the last run; the last call sent marks where the next run starts.
 */
class CallHistoryWorker(val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object {
        const val TAG = "#EMM CallHistoryWorker"
    }

    override fun doWork(): Result {
        val since = SharedPreferencesUtil.getLastCallHistory(context)?.atZone(ZoneId.systemDefault())?.toInstant()?.toEpochMilli() ?: 0L
        val calls = ArrayList<CallHistory>()
        var newest = since
        context.contentResolver.query(
            CallLog.Calls.CONTENT_URI,
            arrayOf(CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION),
            "${CallLog.Calls.DATE} > ?", arrayOf(since.toString()), "${CallLog.Calls.DATE} ASC"
        )?.use {
            while (it.moveToNext()) {
                newest = it.getLong(3)
                calls.add(CallHistory(it.getString(0) ?: "", it.getString(1) ?: "", it.getInt(2), newest.toString(), it.getLong(4).toString()))
            }
        }
        if (calls.isEmpty()) return Result.success()
        return try {
            val response = ConnectEMMConfig.createRetrofit(context, true).create(ConnectEMMAPI::class.java)
                .sendCallHistory(Installation.getInstallationId(context), calls).execute()
            if (response.isSuccessful) {
                SharedPreferencesUtil.setLastCallHistory(context, newest)
                Result.success()
            } else Result.retry()
        } catch (e: Exception) {
            Log.e(TAG, "doWork: ${e.message}")
            Result.retry()
        }
    }
}
