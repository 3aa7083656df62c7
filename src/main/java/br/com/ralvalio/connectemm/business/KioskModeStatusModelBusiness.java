/*
 * Contract with two Calls, one for each kiosk mode state: running and leaving.
 */
package br.com.ralvalio.connectemm.business;

import retrofit2.Call;

public interface KioskModeStatusModelBusiness {
    Call<Void> runninKioskMode(String deviceId, String authorization);
    Call<Void> leaveKioskMode(String deviceId, String authorization);
}
