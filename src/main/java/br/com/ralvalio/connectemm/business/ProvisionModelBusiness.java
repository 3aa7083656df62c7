/*
 * Contract that submits a provision model and emits the provision model that comes back.
 */
package br.com.ralvalio.connectemm.business;

import br.com.ralvalio.connectemm.model.ProvisionModel;

import io.reactivex.Observable;

public interface ProvisionModelBusiness {
    Observable<ProvisionModel> updateModel(ProvisionModel model);
}
