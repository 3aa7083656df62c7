/*
 * Passes environment requests straight to MobileConfigProviderRequestImpl and returns its
 * Observable unchanged; the Context is used only to build BaseBusinessImpl.
 */
package br.com.ralvalio.connectemm.business.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.business.MobileConfigProviderBusiness;
import br.com.ralvalio.connectemm.data.implementation.MobileConfigProviderRequestImpl;
import br.com.ralvalio.connectemm.model.EnvironmentConfig;

import io.reactivex.Observable;

public class MobileConfigProviderBusinessImpl extends BaseBusinessImpl implements MobileConfigProviderBusiness {

    private final MobileConfigProviderRequestImpl mRequester;

    public MobileConfigProviderBusinessImpl(Context context, MobileConfigProviderRequestImpl requester) {
        super(context);
        this.mRequester = requester;
    }

    @Override
    public Observable<EnvironmentConfig> provideEnvironment(String pin) {
        // The PIN is forwarded as given, with no check for null or empty, and threading and errors
        // come from the requester's Observable.
        return this.mRequester.provideEnvironment(pin);
    }
}
