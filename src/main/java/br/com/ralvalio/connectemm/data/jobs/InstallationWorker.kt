/*
 * Finds which private apps still marked not installed are already on their way onto the device,
 * and passes that list to CommandInstallation. It checks two sources: this app's downloads in
 * DownloadManager and active PackageInstaller sessions. It then keeps only the repository packages
 * found in either source. A Firebase Performance trace times the whole run, which ends in success
 * unless something throws.
 */
package br.com.ralvalio.connectemm.data.jobs

import android.app.DownloadManager
import android.content.Context
import android.util.Log

import androidx.work.Worker
import androidx.work.WorkerParameters

import br.com.ralvalio.connectemm.manager.commands.CommandEnum
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandInstallation
import br.com.ralvalio.connectemm.repository.EmmRepository

import com.google.firebase.perf.FirebasePerformance

class InstallationWorker(val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    private val TAG = "#EMM InstlltnWrkr"

    override fun doWork(): Result {
        val myTrace = FirebasePerformance.startTrace("InstallationWorker")
        // Downloads still pending, running or paused
        val downloadManager = context
                .getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The statuses are bit flags, so OR-ing them makes one query match downloads in any of the
        // three states.
        val cursor = downloadManager.query(
                DownloadManager.Query().setFilterByStatus(
                        DownloadManager.STATUS_PENDING or DownloadManager.STATUS_RUNNING or DownloadManager.STATUS_PAUSED
                )
        )

        val columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION)

        val listApkLocalRunning = mutableListOf<String>()

        // Only descriptions containing "ralvalio-" count; e.g. "ralvalio-com.example.app" yields
        // "com.example.app".
        while (cursor.moveToNext()) {
            val description = cursor.getString(columnIndex)
            if (description != null) {
                if (description.isNotEmpty() && description.contains("ralvalio-")) {
                    listApkLocalRunning.add(description.replace("ralvalio-", ""))
                }
            }
        }
        cursor.close()

        val sessionInfos = context.packageManager.packageInstaller.allSessions

        // Only active sessions with a known package name are kept; inactive or unnamed sessions
        // are dropped before matching.
        val packageNamesRunning = sessionInfos
                .filter { sessionInfo ->
                    sessionInfo.isActive && sessionInfo.appPackageName != null
                }
                .map { sessionInfo ->
                    sessionInfo.appPackageName
                }


        val listAppsLocalRunning = mutableListOf<String>()

        // If nothing is downloading or installing, the repository is never queried and
        // CommandInstallation gets an empty list.
        if (packageNamesRunning.isNotEmpty() || listApkLocalRunning.isNotEmpty()) {
            val appsPrivate = EmmRepository.getInstance(context).allAppModelPrivateByNotInstalled.map { it.packageName }
            appsPrivate.forEach {
                // A package counts if either source names it, so a private app seen only in an
                // installer session is still added.
                if (listApkLocalRunning.contains(it) || packageNamesRunning.contains(it)) {
                    listAppsLocalRunning.add(it)
                }
            }
        }

        Log.i(TAG, "doWork: ")
        // The command receives the matched list through its constructor and a data map naming
        // INSTALLATION, and setData runs before run.
        CommandInstallation(listAppsLocalRunning).apply {
            setData(hashMapOf("command" to CommandEnum.INSTALLATION.name))
            run(context)
        }
        myTrace.stop()
        return Result.success()
    }
}
