/*
 * Loads every stored retry entry from EmmRepository and hands each to BackendRetryUtil.handleRetry
 * in turn, on the coroutine worker's background context.
 */
package br.com.ralvalio.connectemm.data.jobs

import android.content.Context
import android.util.Log

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import br.com.ralvalio.connectemm.repository.EmmRepository
import br.com.ralvalio.connectemm.util.BackendRetryUtil

class BackendRetryWorker(val context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {
    private val TAG = "#EMM BackendRetryWorker"
    override suspend fun doWork(): Result {
        Log.i(TAG, "Starting BackendRetryWorker doWork")
        val retries = EmmRepository.getInstance(context).getAllRetries()
        retries.forEach {
            BackendRetryUtil.handleRetry(it, context)
        }
        // handleRetry's outcome is not inspected, so success comes back unless an exception
        // escapes the loop.
        return Result.success()
    }
}
