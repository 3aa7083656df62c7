/*
 * Reports removed applications by forwarding the authorization value and the DTO list, in that
 * order, to a concrete request implementation. It returns that implementation's Observable of
 * Response, which has no body.
 */
package br.com.ralvalio.connectemm.business.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.business.RemoveApplicationModelBusiness;
import br.com.ralvalio.connectemm.data.implementation.RemoveApplicationModelRequestImpl;
import br.com.ralvalio.connectemm.model.DeletedApplicationDTO;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Response;

public class RemoveApplicationModelBusinessImpl extends BaseBusinessImpl implements RemoveApplicationModelBusiness {

    private final RemoveApplicationModelRequestImpl mRequester;

    public RemoveApplicationModelBusinessImpl(Context context, RemoveApplicationModelRequestImpl requester) {
        super(context);
        this.mRequester = requester;
    }

    /**
     * An empty or null list reaches the requester as given, because nothing is filtered or checked
     * here.
     */
    @Override
    public Observable<Response<Void>> removeApplication(String authorization, List<DeletedApplicationDTO> model) {
        return this.mRequester.removeApplication(authorization, model);
    }
}
