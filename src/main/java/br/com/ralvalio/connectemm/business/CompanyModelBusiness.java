/*
 * Contract for fetching the company record from a given platform address, wrapped in a Retrofit
 * Response.
 */
package br.com.ralvalio.connectemm.business;

import br.com.ralvalio.connectemm.model.CompanyModel;

import io.reactivex.Observable;

import retrofit2.Response;

public interface CompanyModelBusiness {
    Observable<Response<CompanyModel>> getCompany(String mdtPlatformAddress);
}
