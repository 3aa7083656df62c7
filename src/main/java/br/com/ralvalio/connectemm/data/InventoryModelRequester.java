/*
 * Retrofit interface that posts one inventory model as a JSON body to inventory and returns the
 * bodiless Response for status checks.
 */
package br.com.ralvalio.connectemm.data;

import br.com.ralvalio.connectemm.model.InventoryModel;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface InventoryModelRequester {

    @POST("inventory")
    Observable<Response<Void>> sendInventory(@Body InventoryModel inventoryModel);
}
