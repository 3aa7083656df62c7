/*
 * Contract for sending the application version, carried in a header map.
 */
package br.com.ralvalio.connectemm.business;

import io.reactivex.Observable;

import java.util.Map;

public interface ApplicationVersionModelBusiness {
    Observable<Void> sendApplicationVersion(Map<String, String> headers);
}
