/*
 * Sends the PIN to the PIN requester and returns its Observable of Android configuration model
 * without changes.
 */
package br.com.ralvalio.connectemm.business.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.business.PinModelBusiness;
import br.com.ralvalio.connectemm.data.PinModelRequester;
import br.com.ralvalio.connectemm.model.AndroidConfigModel;

import io.reactivex.Observable;

public class PinModelBusinessImpl extends BaseBusinessImpl implements PinModelBusiness {

    /**
     * Injected requester; it is the only collaborator this class uses.
     */
    private final PinModelRequester mRequester;

    public PinModelBusinessImpl(Context context, PinModelRequester requester) {
        super(context);
        this.mRequester = requester;
    }

    @Override
    public Observable<AndroidConfigModel> validPin(String pin) {
        return this.mRequester.validPin(pin);
    }
}
