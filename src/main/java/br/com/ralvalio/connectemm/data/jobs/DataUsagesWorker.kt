/*
 * A synchronous WorkManager job that calls DataUsagesUtil.sendDataUsages on the worker thread and
 * then finishes.
 */
package br.com.ralvalio.connectemm.data.jobs

import android.content.Context
import android.util.Log

import androidx.work.Worker
import androidx.work.WorkerParameters

import br.com.ralvalio.connectemm.util.DataUsagesUtil

class DataUsagesWorker(private val mContext: Context, workerParams: WorkerParameters) : Worker(mContext, workerParams) {

    companion object {
        const val TAG = "#EMM DataUsagesWorker"
    }

    override fun doWork(): Result {
        Log.i(TAG, "onStartJob")
        DataUsagesUtil.sendDataUsages(mContext)
        Log.i(TAG, "endStartJob")
        // Unless sendDataUsages throws, this returns success, so WorkManager never schedules a
        // retry for this run.
        return Result.success()
    }
}
