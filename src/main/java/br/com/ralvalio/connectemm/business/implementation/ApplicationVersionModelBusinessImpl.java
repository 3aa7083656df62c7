/*
 * Business-layer implementation that forwards the application version request straight to its
 * requester and returns the requester's Observable unchanged. The header map is passed through as
 * given, and no logic is added.
 */
package br.com.ralvalio.connectemm.business.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.business.ApplicationVersionModelBusiness;
import br.com.ralvalio.connectemm.data.ApplicationVersionModelRequester;

import io.reactivex.Observable;

import java.util.Map;

public class ApplicationVersionModelBusinessImpl extends BaseBusinessImpl implements ApplicationVersionModelBusiness {

    /**
     * Requester that performs the actual send; it is supplied once through the constructor and
     * never replaced.
     */
    private final ApplicationVersionModelRequester mRequester;

    public ApplicationVersionModelBusinessImpl(Context context, ApplicationVersionModelRequester requester) {
        super(context);
        this.mRequester = requester;
    }

    @Override
    public Observable<Void> sendApplicationVersion(Map<String, String> headers) {
        return this.mRequester.sendApplicationVersion(headers);
    }
}
