/*
 * Queries NetworkStatsManager summaries for Wi-Fi and mobile from a start time up to now. Each
 * bucket becomes an ApplicationNetworkDataModel, and the whole list is posted to the backend. The
 * stored start moves forward to this call's end only when the post succeeds, so after a failure
 * the next call covers the same start again, up to its own time.
 */
package br.com.ralvalio.connectemm.util

import android.app.usage.NetworkStats
import android.app.usage.NetworkStatsManager
import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMAPI
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMConfig
import br.com.ralvalio.connectemm.model.ApplicationNetworkDataModel
import java.time.LocalDate

/**
 * Sends each app's Wi-Fi and mobile traffic since the last report (at first, since the start of
 * the day); the end of the reported period is where the next report starts.
 */
object DataUsagesUtil {

    private const val TAG = "#EMM DataUsagesUtil"

    fun sendDataUsages(context: Context) {
        val end = System.currentTimeMillis()
        // A null value, meaning no report has been sent yet, falls back to today's local midnight
        // in the system zone.
        val start = SharedPreferencesUtil.getLastDataUsagesMls(context)
            ?: LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli()
        val usages = ArrayList<ApplicationNetworkDataModel>()
        val networkStatsManager = context.getSystemService(Context.NETWORK_STATS_SERVICE) as NetworkStatsManager
        for (networkType in intArrayOf(ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE)) {
            val stats = try {
                // querySummary throws SecurityException without usage-stats access. That failure,
                // or any other, skips only this network type.
                networkStatsManager.querySummary(networkType, null, start, end)
            } catch (e: Exception) {
                Log.e(TAG, "querySummary: ${e.message}")
                continue
            }
            val bucket = NetworkStats.Bucket()
            while (stats.hasNextBucket()) {
                stats.getNextBucket(bucket)
                // A uid with no package name is skipped. A uid shared by several packages is
                // credited to the first one only.
                val packageName = context.packageManager.getPackagesForUid(bucket.uid)?.firstOrNull() ?: continue
                // start is sent as epoch milliseconds in text, the same value for every bucket;
                // networkType marks each entry as Wi-Fi or mobile.
                usages.add(ApplicationNetworkDataModel(packageName, context.packageManager.getApplicationLabel(context.packageManager.getApplicationInfo(packageName, 0)).toString(),
                    bucket.txBytes, bucket.rxBytes, start.toString(), bucket.state, networkType))
            }
            stats.close()
        }
        // With no buckets, nothing is sent and the start is not moved.
        if (usages.isEmpty()) return
        try {
            val response = ConnectEMMConfig.createRetrofit(context, true).create(ConnectEMMAPI::class.java)
                .sendDataUsages(Installation.getInstallationId(context), usages).execute()
            // On success, end becomes the next start, and today's ISO date is stored with it.
            if (response.isSuccessful) SharedPreferencesUtil.setLastDataUsages(context, end, LocalDate.now().toString())
        } catch (e: Exception) {
            Log.e(TAG, "sendDataUsages: ${e.message}")
        }
    }
}
