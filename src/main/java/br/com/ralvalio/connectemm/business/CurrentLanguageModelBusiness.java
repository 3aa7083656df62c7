/*
 * Contract for sending the current language, given an authorization value.
 */
package br.com.ralvalio.connectemm.business;

import io.reactivex.Observable;

public interface CurrentLanguageModelBusiness {
    Observable<Void> sendCurrentLanguage(String authorization);
}
