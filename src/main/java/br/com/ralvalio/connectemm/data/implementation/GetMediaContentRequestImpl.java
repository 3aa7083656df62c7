/*
 * Builds the Retrofit call that fetches media content as a raw response body for the given id and
 * deviceId.
 */
package br.com.ralvalio.connectemm.data.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.data.GetMediaContentRequester;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMAPI;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMConfig;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class GetMediaContentRequestImpl extends BaseRequester implements GetMediaContentRequester {

    public GetMediaContentRequestImpl(Context context) {
        super(context);
    }


    /**
     * Returns an unexecuted Call, so the caller decides between synchronous execute and async
     * enqueue; the streamed ResponseBody should be closed once it has been consumed.
     */
    @Override
    public Call<ResponseBody> getMediaContent(String id, String deviceId) {
        return ConnectEMMConfig.createRetrofit(getContext(),true)
                .create(ConnectEMMAPI.class)
                .getMediaContent(id, deviceId);
    }
}
