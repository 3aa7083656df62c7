/*
 * Sends the refresh token model through a concrete request implementation and returns its
 * Observable of Response, which has no body, unchanged.
 */
package br.com.ralvalio.connectemm.business.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.business.RefreshTokenModelBusiness;
import br.com.ralvalio.connectemm.data.implementation.RefreshTokenModelRequestImpl;
import br.com.ralvalio.connectemm.model.RefreshTokenModel;

import io.reactivex.Observable;

import retrofit2.Response;

public class RefreshTokenModelBusinessImpl extends BaseBusinessImpl implements RefreshTokenModelBusiness {

    /**
     * The field is typed as the concrete request class, so only that implementation can be
     * supplied through the constructor.
     */
    private final RefreshTokenModelRequestImpl mRequester;

    public RefreshTokenModelBusinessImpl(Context context, RefreshTokenModelRequestImpl requester) {
        super(context);
        this.mRequester = requester;
    }


    @Override
    public Observable<Response<Void>> refreshToken(RefreshTokenModel model) {
        return this.mRequester.refreshToken(model);
    }
}
