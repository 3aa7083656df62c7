/*
 * Retrofit interface that reports removed applications to applications, sending metadata as a
 * query parameter and the deleted list as a JSON body.
 */
package br.com.ralvalio.connectemm.data;

import br.com.ralvalio.connectemm.model.DeletedApplicationDTO;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.HTTP;
import retrofit2.http.Query;

/**
 * To removeApplication a application, as accomplish a track on server
 */
public interface RemoveApplicationModelRequester {

    @HTTP(method = "DELETE",path = "applications", hasBody = true)
    Observable<Response<Void>> removeApplication(@Query("metadata") String metadata, @Body List<DeletedApplicationDTO> deletedApplicationDTOList);
}
