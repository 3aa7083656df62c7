/*
 * Retrofit interface that sends a refresh token model with PUT to sessions and returns the
 * bodiless Response so callers can check the status.
 */
package br.com.ralvalio.connectemm.data;

import br.com.ralvalio.connectemm.model.RefreshTokenModel;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.PUT;

public interface RefreshTokenModelRequester {

    @PUT("sessions")
    Observable<Response<Void>> refreshToken(@Body RefreshTokenModel refreshTokenModel);
}
