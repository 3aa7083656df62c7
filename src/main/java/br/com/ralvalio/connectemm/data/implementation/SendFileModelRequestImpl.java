/*
 * Uploads a file as a multipart part, together with a name part, for the given identifier through
 * ConnectEMMAPI.
 */
package br.com.ralvalio.connectemm.data.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.data.SendFileModelRequester;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMAPI;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMConfig;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

public class SendFileModelRequestImpl extends BaseRequester implements SendFileModelRequester {

    public SendFileModelRequestImpl(Context context) {
        super(context);
    }

    /**
     * The caller must build the MultipartBody.Part and the name RequestBody beforehand; both go
     * through unchanged, and the Response wrapper exposes the status code.
     */
    @Override
    public Observable<Response<Void>> uploadFile(String id, MultipartBody.Part body, RequestBody name) {
        return ConnectEMMConfig.createRetrofit(getContext(),true)
                .create(ConnectEMMAPI.class)
                .uploadFile(id, body, name);
    }

}
