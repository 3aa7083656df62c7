/*
 * Contract that checks a PIN and emits the resulting Android configuration model.
 */
package br.com.ralvalio.connectemm.business;

import br.com.ralvalio.connectemm.model.AndroidConfigModel;

import io.reactivex.Observable;

public interface PinModelBusiness {
    Observable<AndroidConfigModel> validPin(String pin);
}
