package br.com.ralvalio.connectemm.manager.mediacontent

import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.Log
import br.com.ralvalio.connectemm.BuildConfig
import br.com.ralvalio.connectemm.business.GetFilesGroupsBusiness
import br.com.ralvalio.connectemm.business.implementation.GetFilesGroupsBusinessImpl
import br.com.ralvalio.connectemm.data.implementation.GetFilesGroupsRequesterImpl
import br.com.ralvalio.connectemm.data.implementation.GetMediaContentRequestImpl
import br.com.ralvalio.connectemm.model.MediaContentValidator
import br.com.ralvalio.connectemm.model.roomModels.MediaContentModel
import br.com.ralvalio.connectemm.util.DownloadMediaUtil
import br.com.ralvalio.connectemm.util.Installation
import br.com.ralvalio.connectemm.util.PermissionUtil
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Classe que adiciona os mediaContentModel que serão baixados em uma fila
 * @property downloadQueue lista de mediaContentModel a serem baixados.
 * A chave DEVE ser o mediaContentModel.mediaContentKey.
 * O valor é o valor do downloadId retornado da classe DownloadManager.
 * Ao enfileirar um mediaContentModel, deve-se setar o valor como -1 (-1 significa que não foi feito nenhum download).
 * Notas:
 * - A lista deve sempre usar a classe LinkedHashMap.
 * - Ao enfileirar um mediaContentModel cuja chave esteja repetida exatamente aquele mediaContentModel não será baixado.
 * - Ao enfileirar um mediaContentModel cuja chave não exista a mesma deve ser baixada.
 * - Depois de baixado deve-se atualizar o valor.
 * - Ao remover o mediaContentModel deve-se validar se aquele downloadId pertence ao valor do item da lista.
 */
object MediaContentDownloaderManager {

    var downloadQueue = LinkedHashMap<String, Long>()

    fun downloadMediaContent(
        context: Context,
        mediaContentModel: MediaContentModel,
        forceOpenAfterDownloadIfActivity: Boolean
    ) {
        if (downloadQueue.containsKey(mediaContentModel.mediaContentKey)) return
        downloadQueue[mediaContentModel.mediaContentKey] = -1
        downloadFile(mediaContentModel, context, forceOpenAfterDownloadIfActivity)
    }

    fun finishDownloadMediaContent(downloadId: Long) {
        downloadQueue.entries.find { it.value == downloadId }?.let {
            downloadQueue.remove(it.key)
        }
    }

    private fun downloadFile(
        mediaContentModel: MediaContentModel,
        context: Context,
        forceOpenAfterDownloadIfActivity: Boolean
    ) {
        PermissionUtil.removeRestrictions(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtil.applyPermissions(context)
        }
        val getMediaContentRequestImpl = GetMediaContentRequestImpl(context)
        val mCall = getMediaContentRequestImpl.getMediaContent(
            Installation.getInstallationId(context),
            mediaContentModel.mediaContentKey
        )
        mCall.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                if (response.isSuccessful) {
                    try {
                        val urlString = response.body()!!.string().trim { it <= ' ' }
                        val url = Uri.parse(urlString)
                        verifyUrl(context, urlString)
                        val id = DownloadMediaUtil.getMediaContent(
                            url,
                            context,
                            mediaContentModel,
                            forceOpenAfterDownloadIfActivity
                        )
                        if (id == 0L) {
                            throw Exception("Erro ao obter MediaContentModel " + mediaContentModel.mediaContentName)
                        }
                        downloadQueue[mediaContentModel.mediaContentKey] = id
                    } catch (e: Exception) {
                        handleError(mediaContentModel, e)
                    }
                } else handleError(
                    mediaContentModel,
                    Exception("Erro ao obter MediaContentModel " + mediaContentModel.mediaContentName)
                )
            }

            override fun onFailure(
                call: Call<ResponseBody?>,
                t: Throwable
            ) {
                handleError(mediaContentModel, t)
                if (BuildConfig.CRASHLYTICS_ACTIVE)
                    FirebaseCrashlytics.getInstance().recordException(t)
            }
        })
    }

    fun verifyUrl(context: Context, mediaContentUrl: String) {
        val getFilesGroupsBusiness: GetFilesGroupsBusiness =
            GetFilesGroupsBusinessImpl(context, GetFilesGroupsRequesterImpl(context))
        getFilesGroupsBusiness
            .getFilesGroups(Installation.getInstallationId(context))
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(object : Observer<List<MediaContentValidator>?> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(config: List<MediaContentValidator>) {
                    val url = config.find { it.link == mediaContentUrl }
                    val result = url != null
                    Log.d("verifyUrl", "linkIsValid: ${if (result) "yes" else "no"}")
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }

                override fun onComplete() {}
            })
    }

    private fun handleError(mediaContentModel: MediaContentModel, t: Throwable) {
        t.printStackTrace()
        if (BuildConfig.CRASHLYTICS_ACTIVE)
            FirebaseCrashlytics.getInstance().recordException(t)
        downloadQueue.remove(mediaContentModel.mediaContentKey)
    }
}
