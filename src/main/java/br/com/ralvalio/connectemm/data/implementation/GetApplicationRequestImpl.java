/*
 * Builds the Retrofit call that downloads the raw response body for an application identified by
 * id and deviceId.
 */
package br.com.ralvalio.connectemm.data.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.data.GetApplicationRequester;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMAPI;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMConfig;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class GetApplicationRequestImpl extends BaseRequester implements GetApplicationRequester {


    public GetApplicationRequestImpl(Context context) {
        super(context);
    }

    /**
     * The Call comes back unstarted; the caller must execute or enqueue it exactly once and should
     * close the ResponseBody after reading its stream.
     */
    @Override
    public Call<ResponseBody> getApplication(String id, String deviceId) {
        return ConnectEMMConfig.createRetrofit(getContext(),true)
                .create(ConnectEMMAPI.class)
                .getApplication(id, deviceId);
    }
}
