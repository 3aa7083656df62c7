/*
 * Forwards the authorization value to the current-language requester and hands back its Observable
 * without transforming it or subscribing to it.
 */
package br.com.ralvalio.connectemm.business.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.business.CurrentLanguageModelBusiness;
import br.com.ralvalio.connectemm.data.CurrentLanguageModelRequester;

import io.reactivex.Observable;

public class CurrentLanguageModelBusinessImpl extends BaseBusinessImpl implements CurrentLanguageModelBusiness {

    /**
     * Final requester, injected through the constructor.
     */
    private final CurrentLanguageModelRequester mRequester;

    public CurrentLanguageModelBusinessImpl(Context context, CurrentLanguageModelRequester requester) {
        super(context);
        this.mRequester = requester;
    }

    @Override
    public Observable<Void> sendCurrentLanguage(String authorization) {
        return this.mRequester.sendCurrentLanguage(authorization);
    }
}
