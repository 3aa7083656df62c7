/*
 * Passes the platform address to the company requester and returns its Observable of Retrofit
 * Response as is, so HTTP status and body checks stay with the subscriber.
 */
package br.com.ralvalio.connectemm.business.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.business.CompanyModelBusiness;
import br.com.ralvalio.connectemm.data.CompanyModelRequester;
import br.com.ralvalio.connectemm.model.CompanyModel;

import io.reactivex.Observable;

import retrofit2.Response;

public class CompanyModelBusinessImpl extends BaseBusinessImpl implements CompanyModelBusiness {

    /**
     * Set once in the constructor; every call goes through this requester.
     */
    private final CompanyModelRequester mRequester;

    public CompanyModelBusinessImpl(Context context, CompanyModelRequester requester) {
        super(context);
        this.mRequester = requester;
    }

    @Override
    public Observable<Response<CompanyModel>> getCompany(String mdtPlatformAddress) {
        return this.mRequester.getCompany(mdtPlatformAddress);
    }
}
