/*
 * Reacts to DownloadManager broadcasts. A click on a download notification opens the corporate
 * store screen. A finished download passes its id to both the app installer and the media-content
 * finisher on the downloads executor. Any other action matches no branch and does nothing.
 */
package br.com.ralvalio.connectemm.receiver

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.content.ContextCompat
import br.com.ralvalio.connectemm.manager.installation.InstallationManager
import br.com.ralvalio.connectemm.manager.mediacontent.MediaContentDownloaderManager
import br.com.ralvalio.connectemm.util.AppExecutors
import br.com.ralvalio.connectemm.view.activities.CorporateStoreActivity

class DownloadReceiver : BroadcastReceiver() {

    private val TAG = "#EMM DwnldRecvr"

    override fun onReceive(context: Context, intent: Intent) {
        Log.d(TAG, "onReceive")
        // The action is asserted non-null, so an intent without one throws here.
        when (intent.action!!) {
            DownloadManager.ACTION_NOTIFICATION_CLICKED -> handleNotificationClicked(context, intent)
            DownloadManager.ACTION_DOWNLOAD_COMPLETE -> handleDownloadComplete(context, intent)
        }
    }

    /**
     * Logs every extra at error level and prints "NULL" for null values, so the click payload
     * shows in the log.
     */
    private fun logAllKeysAndValues(intent: Intent) {
        intent.extras?.keySet()?.forEach { key ->
            Log.e(TAG, key + " : " + (intent.extras?.get(key) ?: "NULL"))
        }
    }

    private fun handleNotificationClicked(context: Context, intent: Intent) {
        logAllKeysAndValues(intent)
        val storeIntent = Intent(context, CorporateStoreActivity::class.java)
        // A receiver's context is not an activity, so NEW_TASK is needed to start the store screen
        // from here.
        storeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        ContextCompat.startActivity(context, storeIntent, null)
    }

    private fun handleDownloadComplete(context: Context, intent: Intent) {
        // If the extra is absent the id is -1, and that value still goes to both handlers.
        val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
        // The same id is queued as two separate tasks, one to install and one to finish media
        // content. Nothing here decides which kind of download the id belongs to.
        AppExecutors.getInstance().downloads().execute { InstallationManager.installAppByDownloadId(context, id) }
        AppExecutors.getInstance()
            .downloads()
            .execute { MediaContentDownloaderManager.finishDownloadMediaContent(id) }
    }
}
