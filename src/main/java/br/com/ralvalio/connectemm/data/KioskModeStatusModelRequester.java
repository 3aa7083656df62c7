/*
 * Retrofit interface that reports kiosk mode status per rollout: each method sends a PUT to
 * rollouts/{rollOutId}, fills the id into the path and passes metadata as a query parameter.
 */
package br.com.ralvalio.connectemm.data;

import retrofit2.Call;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * To requester for kiosk mode status
 */
public interface KioskModeStatusModelRequester {

    @PUT("rollouts/{rollOutId}")
    Call<Void> runningKioskMode(@Path("rollOutId") String rollOutId, @Query("metadata") String metadata);

    @PUT("rollouts/{rollOutId}")
    Call<Void> leaveKioskMode(@Path("rollOutId") String rollOutId, @Query("metadata") String metadata);
}
