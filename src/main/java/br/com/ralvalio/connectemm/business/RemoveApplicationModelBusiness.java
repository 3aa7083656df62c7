/*
 * Contract for reporting removed applications as a list of DTOs, together with an authorization
 * value, emitting a Response with no body.
 */
package br.com.ralvalio.connectemm.business;

import br.com.ralvalio.connectemm.model.DeletedApplicationDTO;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Response;

public interface RemoveApplicationModelBusiness {
    Observable<Response<Void>> removeApplication(String authorization, List<DeletedApplicationDTO> model);
}
