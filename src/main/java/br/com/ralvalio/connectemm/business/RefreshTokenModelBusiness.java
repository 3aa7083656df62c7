/*
 * Contract that sends a refresh token model and emits the Retrofit Response, which has no body.
 */
package br.com.ralvalio.connectemm.business;

import br.com.ralvalio.connectemm.model.RefreshTokenModel;

import io.reactivex.Observable;

import retrofit2.Response;

public interface RefreshTokenModelBusiness {
    Observable<Response<Void>> refreshToken(RefreshTokenModel model);
}
