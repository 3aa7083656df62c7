/*
 * Contract returning a Retrofit Call for an application, keyed by device id.
 */
package br.com.ralvalio.connectemm.business;

import okhttp3.ResponseBody;

import retrofit2.Call;

public interface GetApplication {
    Call<ResponseBody> getApplication(String application, String deviceId);
}
