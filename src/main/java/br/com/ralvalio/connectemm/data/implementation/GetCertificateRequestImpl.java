/*
 * Builds the Retrofit call that downloads a certificate's raw response body for the given id and
 * deviceId.
 */
package br.com.ralvalio.connectemm.data.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.data.GetCertificateRequester;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMAPI;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMConfig;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class GetCertificateRequestImpl extends BaseRequester implements GetCertificateRequester {

    public GetCertificateRequestImpl(Context context) {
        super(context);
    }

    /**
     * Nothing is sent until the caller executes or enqueues the returned Call; a Call runs only
     * once, so a retry needs clone(), and the ResponseBody must be closed.
     */
    @Override
    public Call<ResponseBody> getCertificate(String id, String deviceId) {
        return ConnectEMMConfig.createRetrofit(getContext(),true)
                .create(ConnectEMMAPI.class)
                .getCertificate(id, deviceId);
    }

}
