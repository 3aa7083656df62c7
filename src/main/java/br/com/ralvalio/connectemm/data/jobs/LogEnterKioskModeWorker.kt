/*
 * A WorkManager job whose result is a future built with CallbackToFutureAdapter. The job declares
 * an Rx observer of a Retrofit response that maps HTTP 200 to success, and any other code or an
 * error to retry. The Firebase trace stops as soon as the future is created, so it covers only
 * that setup.
 */
package br.com.ralvalio.connectemm.data.jobs

import android.content.Context
import android.util.Log

import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters

import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.FirebasePerformance

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import retrofit2.Response

class LogEnterKioskModeWorker(val context: Context, workerParams: WorkerParameters) : ListenableWorker(context, workerParams) {

    private val TAG = "#EMM LogEnterKioskModeWorker"

    override fun startWork(): ListenableFuture<Result> {
        val myTrace = FirebasePerformance.startTrace("LogEnterKioskModeWorker")
        Log.i(TAG, "startWork: ")

        val future = CallbackToFutureAdapter.getFuture<Result> { c ->
            val observer = object : Observer<Response<Void>> {
                override fun onComplete() {}

                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: Response<Void>) {
                    if (t.code() == 200)
                        c.set(Result.success())
                    else
                        c.set(Result.retry())
                }

                // The exception goes to Crashlytics before the job asks WorkManager to retry.
                override fun onError(e: Throwable) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    c.set(Result.retry())
                }

            }

            // Kotlin takes the second lambda as the listener's Executor, so on cancellation it
            // sets retry instead of running the logging block.
            c.addCancellationListener({
                Log.e(TAG, "run()")
            }, {
                c.set(Result.retry())
            })
        }
        myTrace.stop()
        return future
    }
}
