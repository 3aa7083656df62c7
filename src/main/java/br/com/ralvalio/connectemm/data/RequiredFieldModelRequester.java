/*
 * Retrofit interface that posts required field data to overlay, with metadata as a query parameter
 * and the DTO as a JSON body.
 */
package br.com.ralvalio.connectemm.data;

import br.com.ralvalio.connectemm.model.RequiredFieldModelDTO;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RequiredFieldModelRequester {

    @POST("overlay")
    Observable<Response<Void>> sendRequiredFields(@Query("metadata") String metadata,
                                                  @Body RequiredFieldModelDTO requiredFieldModelDTO);
}
