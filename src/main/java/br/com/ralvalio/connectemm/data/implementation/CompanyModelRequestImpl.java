/*
 * Looks up the company record that matches a self-identification string and fetches it from the
 * server through ConnectEMMAPI as an Observable.
 */
package br.com.ralvalio.connectemm.data.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.data.CompanyModelRequester;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMAPI;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMConfig;
import br.com.ralvalio.connectemm.model.CompanyModel;

import io.reactivex.Observable;

import retrofit2.Response;

public class CompanyModelRequestImpl extends BaseRequester implements CompanyModelRequester {

    public CompanyModelRequestImpl(Context context) {
        super(context);
    }

    /**
     * The CompanyModel arrives inside a Retrofit Response, so callers must check isSuccessful()
     * and can get a null body() on an error status; the client is built with the flag true.
     */
    @Override
    public Observable<Response<CompanyModel>> getCompany(String selfIdentification) {
        return ConnectEMMConfig.createRetrofit(getContext(), true)
                .create(ConnectEMMAPI.class)
                .getCompanyForSelfIdentification(selfIdentification);
    }
}
