/*
 * Retrofit interface that uploads a file as a multipart request to upload/{selfIdentification},
 * with the device id substituted into the path.
 */
package br.com.ralvalio.connectemm.data;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface SendFileModelRequester {

    /**
     * The MultipartBody.Part carries its own name and headers; the RequestBody part is sent under
     * the name file.
     */
    @Multipart
    @POST("upload/{selfIdentification}")
    Observable<Response<Void>> uploadFile(@Path("selfIdentification") String deviceId,
                                          @Part MultipartBody.Part file,
                                          @Part("file")RequestBody description);
}
