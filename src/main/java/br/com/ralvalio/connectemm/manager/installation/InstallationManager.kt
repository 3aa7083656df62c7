/*
 * installApp either installs a file that is already downloaded, or fetches the APK link from the
 * backend and hands it to DownloadUtil. installAppByDownloadId picks up from there once the
 * download completes, and both paths end in install. Each failure goes through
 * updateInstallationStatus, which logs the status on the app's row and sets the queue entry back
 * to false. The queue is a ConcurrentHashMap shared by all of these calls.
 */
package br.com.ralvalio.connectemm.manager.installation

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.util.Log
import br.com.ralvalio.connectemm.data.implementation.GetApplicationRequestImpl
import br.com.ralvalio.connectemm.model.roomModels.AppModelPrivate
import br.com.ralvalio.connectemm.repository.EmmRepository
import br.com.ralvalio.connectemm.util.AppExecutors
import br.com.ralvalio.connectemm.util.ConnectEMMUtil
import br.com.ralvalio.connectemm.util.DownloadUtil
import br.com.ralvalio.connectemm.util.Installation
import br.com.ralvalio.connectemm.util.InstallationFailEnum
import br.com.ralvalio.connectemm.util.InstallationUtil
import br.com.ralvalio.connectemm.view.adapters.AppLineHolder
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * Installs the corporate store's apps: asks the backend for the APK's link, downloads it with the
 * DownloadManager and installs it once the download completes (silently as device owner). The
 * installation queue marks the packages being installed, so an app is not installed twice at once.
 */
object InstallationManager {

    private const val TAG = "#EMM InstallationManager"

    /**
     * Maps a package name to its in-progress flag. An entry becomes true when installApp claims it
     * and turns false only through updateInstallationStatus; nothing in this object sets it false
     * after a successful install.
     */
    val installationQueue: MutableMap<String, Boolean> = ConcurrentHashMap()

    fun installApp(context: Context, appModelPrivate: AppModelPrivate, appLineHolder: AppLineHolder? = null) {
        val packageName = appModelPrivate.packageName
        // put returns the previous value. If it is true, another call holds the package, so this
        // one returns. If it is null (first time) or false (after a failure), the call goes on,
        // and the put has already claimed the package.
        if (installationQueue.put(packageName, true) == true) return
        EmmRepository.getInstance(context).incrementInstallationAttempt(packageName)
        // The holder is updated on the main thread through AppExecutors, because this method makes
        // a blocking network call and so runs off that thread.
        appLineHolder?.let { AppExecutors.getInstance().mainThread().execute { it.setIndeterminate(true) } }

        // A file already on disk that would install or update the app skips both the link request
        // and the download.
        if (ConnectEMMUtil.isNeedInstallWithFileDownloaded(context, context.packageManager, appModelPrivate) ||
            ConnectEMMUtil.isNeedUpdateWithFileDownloaded(context, appModelPrivate)) {
            install(context, appModelPrivate)
            return
        }

        val link = try {
            val response = GetApplicationRequestImpl(context).getApplication(Installation.getInstallationId(context), packageName).execute()
            if (!response.isSuccessful) {
                updateInstallationStatus(context, packageName, InstallationFailEnum.FAIL_TO_GET_LINK)
                return
            }
            // The body is the link as plain text. trim removes surrounding whitespace, such as a
            // trailing newline, which would otherwise stay in the parsed Uri.
            response.body()!!.string().trim()
        } catch (e: IOException) {
            updateInstallationStatus(context, packageName, InstallationFailEnum.FAIL_TO_CONNECT_TO_SERVER)
            return
        }
        val uri = Uri.parse(link)
        // Uri.parse does not validate its input. A body without a scheme, such as "apps/x.apk", is
        // treated as not a link.
        if (uri.scheme == null) {
            updateInstallationStatus(context, packageName, InstallationFailEnum.FAIL_TO_PARSE_LINK)
            return
        }
        // The flow continues in installAppByDownloadId when the download completes. The queue
        // entry stays true while it waits.
        val downloadId = DownloadUtil.downloadApp(context, uri, appModelPrivate.fileName, appModelPrivate.appTitle, packageName)
        Log.i(TAG, "installApp: $packageName download $downloadId")
    }

    /**
     * Every completed download reaches here; only the store's apps, whose download description
     * carries DownloadUtil's mark and the package name, are installed.
     */
    fun installAppByDownloadId(context: Context, downloadId: Long) {
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // use closes the cursor. If there is no row for the id, the description is null and the
        // method returns.
        val description = downloadManager.query(DownloadManager.Query().setFilterById(downloadId)).use {
            if (it.moveToFirst()) it.getString(it.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION)) else null
        }
        // Downloads without the mark are ignored. For a marked one, removePrefix leaves just the
        // package name, for example "com.example.app".
        if (description == null || !description.startsWith(DownloadUtil.RALVALIO_DOWNLOAD_MARK)) return
        val appModelPrivate = EmmRepository.getInstance(context)
            .getAppModelPrivateByPackageName(description.removePrefix(DownloadUtil.RALVALIO_DOWNLOAD_MARK)) ?: return
        val file = DownloadUtil.getFileFromDownloadManager(context, downloadId)
        // A missing file, for example from a failed or removed download, is reported as
        // FAIL_TO_DOWNLOAD_APK, which also releases the queue entry.
        if (file == null || !file.exists()) {
            updateInstallationStatus(context, appModelPrivate.packageName, InstallationFailEnum.FAIL_TO_DOWNLOAD_APK)
            return
        }
        EmmRepository.getInstance(context).logInstallation(appModelPrivate.packageName, "Download finalizado")
        install(context, appModelPrivate)
    }

    private fun install(context: Context, appModelPrivate: AppModelPrivate) {
        // An IOException from the installer counts the same as a false result. A true result
        // leaves the queue entry as it is.
        val installed = try {
            InstallationUtil.installAppDownloadedByFileNameAndPackageName(context, appModelPrivate.fileName, appModelPrivate.packageName)
        } catch (e: IOException) {
            false
        }
        if (!installed) updateInstallationStatus(context, appModelPrivate.packageName, InstallationFailEnum.FAIL_TO_INSTALL)
    }

    /**
     * Logs the outcome on the app's row; the package leaves the queue, so it can be tried again.
     */
    @JvmStatic
    fun updateInstallationStatus(context: Context, packageName: String?, status: InstallationFailEnum) {
        // A null package has no row to log to and no queue entry, so nothing happens.
        if (packageName == null) return
        EmmRepository.getInstance(context).logInstallation(packageName, status.name)
        // The entry is set to false rather than removed, because installApp's put treats false the
        // same as absent.
        installationQueue[packageName] = false
    }
}
