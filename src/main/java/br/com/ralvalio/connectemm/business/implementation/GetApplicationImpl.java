/*
 * Delegates the application lookup to its requester, passing the application and the device id in
 * the same order.
 */
package br.com.ralvalio.connectemm.business.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.business.GetApplication;
import br.com.ralvalio.connectemm.data.GetApplicationRequester;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class GetApplicationImpl extends BaseBusinessImpl implements GetApplication {

    private final GetApplicationRequester mRequester;

    public GetApplicationImpl(Context context, GetApplicationRequester requester) {
        super(context);
        this.mRequester = requester;
    }

    /**
     * Returns the requester's Call; executing or enqueuing it is left to the caller.
     */
    @Override
    public Call<ResponseBody> getApplication(String application, String deviceId) {
        return this.mRequester.getApplication(application,deviceId);
    }
}
