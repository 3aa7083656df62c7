/*
 * Declares the contract that turns a PIN into a stream of EnvironmentConfig.
 */
package br.com.ralvalio.connectemm.business;

import br.com.ralvalio.connectemm.model.EnvironmentConfig;

import io.reactivex.Observable;

public interface MobileConfigProviderBusiness {
    Observable<EnvironmentConfig> provideEnvironment(String pin);
}
