/*
 * Retrofit interface for applications outside the work profile: it asks checkdisable whether to
 * disable them, registers an instance and later updates it at disableapplication.
 */
package br.com.ralvalio.connectemm.data;

import br.com.ralvalio.connectemm.model.NotWorkProfileAppModel;
import br.com.ralvalio.connectemm.model.ProvisionModel;
import br.com.ralvalio.connectemm.model.ResponseCheckDisableModel;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface NotWorkProfileAppModelRequester {

    /**
     * Emits the parsed ResponseCheckDisableModel directly, so a non-success status reaches the
     * subscriber as an error.
     */
    @POST("checkdisable")
    Observable<ResponseCheckDisableModel> checkDisable(@Body ProvisionModel provisionModel);

    /**
     * POST and PUT below share a path and body type; only the HTTP method differs.
     */
    @POST("disableapplication")
    Observable<Response<Void>> sendInstance(@Body NotWorkProfileAppModel notWorkProfileAppModel);

    @PUT("disableapplication")
    Observable<Response<Void>> disableInstance(@Body NotWorkProfileAppModel notWorkProfileAppModel);
}
