/*
 * Retrofit interface that reads company data from company, passes a metadata string as a query
 * parameter and returns the full Response.
 */
package br.com.ralvalio.connectemm.data;

import br.com.ralvalio.connectemm.model.CompanyModel;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CompanyModelRequester {

    @GET("company")
    Observable<Response<CompanyModel>> getCompany(@Query("metadata") String metadata);
}
