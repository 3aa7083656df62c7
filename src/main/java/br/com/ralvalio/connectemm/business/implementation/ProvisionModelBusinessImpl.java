/*
 * Submits a provision model through the provision requester and returns the requester's Observable
 * of the resulting model as is.
 */
package br.com.ralvalio.connectemm.business.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.business.ProvisionModelBusiness;
import br.com.ralvalio.connectemm.data.ProvisionModelRequester;
import br.com.ralvalio.connectemm.model.ProvisionModel;

import io.reactivex.Observable;

public class ProvisionModelBusinessImpl extends BaseBusinessImpl implements ProvisionModelBusiness {

    private final ProvisionModelRequester mRequester;

    public ProvisionModelBusinessImpl(Context context, ProvisionModelRequester requester) {
        super(context);
        this.mRequester = requester;
    }

    /**
     * No validation of the model happens here, so handling of a null or incomplete model rests
     * with the requester.
     */
    @Override
    public Observable<ProvisionModel> updateModel(ProvisionModel model) {
        return this.mRequester.updateModel(model);
    }
}
