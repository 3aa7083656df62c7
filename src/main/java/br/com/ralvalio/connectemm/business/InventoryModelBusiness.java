/*
 * Contract for sending an inventory model; the result exposes the Retrofit Response, which carries
 * no body.
 */
package br.com.ralvalio.connectemm.business;

import br.com.ralvalio.connectemm.model.InventoryModel;

import io.reactivex.Observable;

import retrofit2.Response;

public interface InventoryModelBusiness {
    Observable<Response<Void>> sendInventory(InventoryModel inventory);
}
