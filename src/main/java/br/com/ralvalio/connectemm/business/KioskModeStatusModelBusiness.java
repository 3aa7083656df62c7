package br.com.ralvalio.connectemm.business;

import retrofit2.Call;
import retrofit2.Response;

public interface KioskModeStatusModelBusiness {
    /**
     * Both take deviceId before authorization; both are Strings, so a swap compiles silently.
     */
    Call<Response<Void>> runninKioskMode(String deviceId, String authorization);
    Call<Response<Void>> leaveKioskMode(String deviceId, String authorization);
}
