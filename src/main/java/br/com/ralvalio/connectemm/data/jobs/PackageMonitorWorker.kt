/*
 * A synchronous WorkManager job that runs CommandPackageMonitor with a data map whose command key
 * holds PACKAGE_MONITOR's name. A Firebase Performance trace times the run, which reports success
 * unless the command throws.
 */
package br.com.ralvalio.connectemm.data.jobs

import android.content.Context
import android.util.Log

import androidx.work.Worker
import androidx.work.WorkerParameters

import br.com.ralvalio.connectemm.manager.commands.CommandEnum
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandPackageMonitor

import com.google.firebase.perf.FirebasePerformance

class PackageMonitorWorker(val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    private val TAG = "#EMM PckgMnitor"

    override fun doWork(): Result {
        val myTrace = FirebasePerformance.startTrace("PackageMonitorWorker")
        Log.i(TAG, "doWork: ")
        CommandPackageMonitor().apply {
            // setData comes before run, so the command already holds its data map when it
            // executes.
            setData(hashMapOf("command" to CommandEnum.PACKAGE_MONITOR.name))
            run(context)
        }
        myTrace.stop()
        return Result.success()
    }
}
