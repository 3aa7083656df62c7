/*
 * handleRetry blocks the calling thread on each request through blockingFirst, so it is meant to
 * run off the main thread. Types 0, 1, 3, 5, 6, 7, 9 and 10 are sent from here, and their row is
 * deleted only after a successful response. Every other type has its row deleted first and is
 * passed to runAgain, which reruns the original operation. The JSON in data is parsed by JsonUtil
 * into the type each branch expects.
 */
package br.com.ralvalio.connectemm.util

import android.content.Context
import android.util.Log
import br.com.ralvalio.connectemm.business.implementation.CompanyModelBusinessImpl
import br.com.ralvalio.connectemm.business.implementation.LocationsModelBusinessImpl
import br.com.ralvalio.connectemm.business.implementation.NewApplicationModelBusinessImpl
import br.com.ralvalio.connectemm.business.implementation.RemoveApplicationModelBusinessImpl
import br.com.ralvalio.connectemm.data.implementation.AdditionalFieldModelRequestImpl
import br.com.ralvalio.connectemm.data.implementation.CompanyModelRequestImpl
import br.com.ralvalio.connectemm.data.implementation.LocationsModelRequestImpl
import br.com.ralvalio.connectemm.data.implementation.NewApplicationModelRequestImpl
import br.com.ralvalio.connectemm.data.implementation.NotWorkProfileAppModelRequestImpl
import br.com.ralvalio.connectemm.data.implementation.RemoveApplicationModelRequestImpl
import br.com.ralvalio.connectemm.data.implementation.RequiredFieldModelRequestImpl
import br.com.ralvalio.connectemm.data.implementation.SendEmailRequestImpl
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandDisableInstance
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandSendLogs
import br.com.ralvalio.connectemm.model.DeletedApplicationDTO
import br.com.ralvalio.connectemm.model.InstalledApplicationDTO
import br.com.ralvalio.connectemm.model.roomModels.BackendRetry
import br.com.ralvalio.connectemm.model.roomModels.CertificateModel
import br.com.ralvalio.connectemm.model.roomModels.DebugItem
import br.com.ralvalio.connectemm.model.roomModels.MediaContentModel
import br.com.ralvalio.connectemm.repository.EmmRepository

/**
 * Sends a stored backend retry again, by its type, and deletes it once the backend took it.
 * Downloads (2, 4), the inventory (8) and the log upload (11) queue a new retry themselves when
 * they fail, so their row is deleted before they run.
 */
object BackendRetryUtil {

    private const val TAG = "#EMM BackendRetryUtil"

    fun handleRetry(backendRetry: BackendRetry, context: Context) {
        val repository = EmmRepository.getInstance(context)
        val installationId = Installation.getInstallationId(context)
        val data = backendRetry.data
        try {
            // Each branch gives whether the backend accepted the request. A branch's side effect
            // runs only on success.
            val sent = when (backendRetry.type) {
                // Type 0 sends the installed apps as a JSON list, and a successful response body
                // is also passed to handlePermissionResponse.
                0 -> NewApplicationModelBusinessImpl(context, NewApplicationModelRequestImpl(context))
                    .addApplication(installationId, JsonUtil.fromJson<List<InstalledApplicationDTO>>(data)).blockingFirst()
                    .also { if (it.isSuccessful) ConnectEMMUtil.handlePermissionResponse(it.body(), context) }.isSuccessful
                // On success, type 1 also disables the instance locally through
                // CommandDisableInstance.
                1 -> NotWorkProfileAppModelRequestImpl(context).disableInstance(JsonUtil.fromJson(data)).blockingFirst().isSuccessful
                    .also { if (it) CommandDisableInstance.disableNotWorkProfile(context) }
                // Type 3 ignores data. It fetches the company again and stores its trading name,
                // which may be null.
                3 -> CompanyModelBusinessImpl(context, CompanyModelRequestImpl(context)).getCompany(installationId).blockingFirst()
                    .also { if (it.isSuccessful) SharedPreferencesUtil.setTradingName(context, it.body()?.tradingName) }.isSuccessful
                5 -> RemoveApplicationModelBusinessImpl(context, RemoveApplicationModelRequestImpl(context))
                    .removeApplication(installationId, JsonUtil.fromJson<List<DeletedApplicationDTO>>(data)).blockingFirst().isSuccessful
                6 -> AdditionalFieldModelRequestImpl(context).sendAdditionalFields(installationId, JsonUtil.fromJson<Map<String, String>>(data))
                    .blockingFirst().isSuccessful
                7 -> SendEmailRequestImpl(context).sendEmail(installationId, JsonUtil.fromJson<List<DebugItem>>(data)).blockingFirst().isSuccessful
                // Type 9 data is parsed into whatever sendRequiredFields takes; type 10 is sent
                // without the installation id.
                9 -> RequiredFieldModelRequestImpl(context).sendRequiredFields(installationId, JsonUtil.fromJson(data)).blockingFirst().isSuccessful
                10 -> LocationsModelBusinessImpl(context, LocationsModelRequestImpl(context)).updateLocation(JsonUtil.fromJson(data))
                    .blockingFirst().isSuccessful
                else -> {
                    // This branch covers 2, 4, 8, 11 and any unknown number. An unknown type is
                    // therefore deleted with no further action, because runAgain has no branch for
                    // it.
                    repository.deleteBackendRetryItem(backendRetry.id)
                    runAgain(backendRetry.type, data, context)
                    return
                }
            }
            // A failed response keeps the row for a later attempt.
            if (sent) repository.deleteBackendRetryItem(backendRetry.id)
        } catch (e: Exception) {
            // Any exception, for example from bad JSON or a network error, is logged and the row
            // is kept, so data that never parses fails again each time. For types passed to
            // runAgain, the row is already gone by this point.
            Log.e(TAG, "handleRetry type ${backendRetry.type}: ${e.message}")
        }
    }

    private fun runAgain(type: Int, data: String, context: Context) {
        when (type) {
            // Type 2 data is a CertificateModel in JSON.
            2 -> DownloadMediaUtil.downloadFile(JsonUtil.fromJson<CertificateModel>(data), context)
            4 -> {
                // Type 4 data is a MultipleDataHolder: its data field holds the media JSON and
                // data2 holds a Boolean as JSON, and each is parsed a second time.
                val holder = JsonUtil.fromJson<MultipleDataHolder>(data)
                DownloadMediaUtil.downloadFile(JsonUtil.fromJson<MediaContentModel>(holder.data), context, JsonUtil.fromJson<Boolean>(holder.data2))
            }
            // Type 8 data is parsed into whatever sendInventory takes.
            8 -> ConnectEMMUtil.sendInventory(context, JsonUtil.fromJson(data))
            // Type 11 needs no stored data. A new CommandSendLogs gets a command map naming
            // SEND_LOGS and is run directly.
            11 -> CommandSendLogs().apply { setData(mapOf("command" to "SEND_LOGS")) }.run(context)
        }
    }
}
