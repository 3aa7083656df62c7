/*
 * Retrofit interface that posts a provision model to provision and emits the model parsed from the
 * JSON reply.
 */
package br.com.ralvalio.connectemm.data;

import br.com.ralvalio.connectemm.model.ProvisionModel;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ProvisionModelRequester {

    @POST("provision")
    Observable<ProvisionModel> updateModel(@Body ProvisionModel provisionModel);
}
