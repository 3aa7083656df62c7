/*
 * Retrofit interface that reports newly installed applications to newapplication, sending metadata
 * as a query parameter and the application list as a JSON body.
 */
package br.com.ralvalio.connectemm.data;

import br.com.ralvalio.connectemm.model.InstalledApplicationDTO;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * To addApplication a new application, as accomplish a track on server
 */
public interface NewApplicationModelRequester {

    /**
     * Response<ResponseBody> exposes both the status and the raw reply, which the caller must
     * close after reading.
     */
    @POST("newapplication")
    Observable<Response<ResponseBody>> addApplication(@Query("metadata") String metadata, @Body List<InstalledApplicationDTO> installedApplicationDTOList);
}
