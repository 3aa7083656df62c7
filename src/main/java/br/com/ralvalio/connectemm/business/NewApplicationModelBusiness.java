/*
 * Contract for reporting installed applications as a list of DTOs; the Response keeps the raw
 * OkHttp body for the caller to read.
 */
package br.com.ralvalio.connectemm.business;

import br.com.ralvalio.connectemm.model.InstalledApplicationDTO;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

public interface NewApplicationModelBusiness {
    Observable<Response<ResponseBody>> addApplication(String authorization, List<InstalledApplicationDTO> model);
}
