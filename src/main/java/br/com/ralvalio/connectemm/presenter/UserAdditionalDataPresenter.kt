/*
 * Drives the additional user fields screen: it checks input, stores the field list locally and
 * sends field values to the backend with this installation's id. Both the send and the handling of
 * its result run on the IO scheduler, so view callbacks such as showMessageError and dataSent are
 * called off the main thread. A non-successful HTTP reply and a thrown error both show an error
 * and queue the same map as a retry row of type 6. Only a successful reply calls dataSent.
 */
package br.com.ralvalio.connectemm.presenter

import android.content.Context

import br.com.ralvalio.connectemm.BuildConfig
import br.com.ralvalio.connectemm.data.AdditionalFieldModelRequester
import br.com.ralvalio.connectemm.model.AdditionalFieldModelDTO
import br.com.ralvalio.connectemm.model.roomModels.BackendRetry
import br.com.ralvalio.connectemm.repository.EmmRepository
import br.com.ralvalio.connectemm.util.Installation
import br.com.ralvalio.connectemm.util.JsonUtil
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil
import br.com.ralvalio.connectemm.view.activities.UserAdditionalInfoContract

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.time.LocalDate

import retrofit2.Response

class UserAdditionalDataPresenter(mContext: Context,
                                  private val mView: UserAdditionalInfoContract.View,
                                  private val mAdditionalFieldModelRequester: AdditionalFieldModelRequester)
    : Presenter(mContext), UserAdditionalInfoContract.Presenter {

    companion object {
        private const val TAG = "#EMM UserDataPresenter "
    }

    override fun validateField(field: CharSequence): Boolean {
        // Only empty text fails; a single space still counts as valid.
        return !(field == null || field.isEmpty())
    }

    override fun saveAdditionalData(additionalFields: List<AdditionalFieldModelDTO>) {
        SharedPreferencesUtil.setAdditionalFields(context, additionalFields)
    }

    override fun updateAdditionalFields(additionalFields: Map<String, String>) {
        // Read before the request is built and sent together with the field map.
        val installationId = Installation.getInstallationId(context)
        mAdditionalFieldModelRequester.sendAdditionalFields(installationId, additionalFields)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(object : Observer<Response<Void>> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(voidResponse: Response<Void>) {
                        // A status outside 200-299 counts as failure even though no exception was
                        // thrown.
                        if (!voidResponse.isSuccessful) {
                            mView.showMessageError("Error")
                            addRequestToRetry(additionalFields)
                        } else {
                            mView.dataSent()
                        }
                    }

                    override fun onError(e: Throwable) {
                        // The exception is recorded only when the build flag enables it; the retry
                        // is queued either way.
                        if (BuildConfig.CRASHLYTICS_ACTIVE)
                            FirebaseCrashlytics.getInstance().recordException(e)
                        addRequestToRetry(additionalFields)
                        mView.showMessageError("Error")
                    }
                })
    }

    // Queues the request so it can be resent to the backend later (retry type 6)
    private fun addRequestToRetry(additionalFields: Map<String, String>) {
        // An id of 0 lets Room assign the key; the map is stored as JSON with today's date.
        EmmRepository.getInstance(context).addBackendRetryItem(BackendRetry(0, 6, LocalDate.now(), JsonUtil.toJson(additionalFields)))
    }

}
