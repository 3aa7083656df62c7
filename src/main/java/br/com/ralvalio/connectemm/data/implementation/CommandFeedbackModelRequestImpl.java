/*
 * Uploads a batch of command feedback records to the server through ConnectEMMAPI and returns the
 * call as an RxJava Observable.
 */
package br.com.ralvalio.connectemm.data.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.data.CommandFeedbackModelRequester;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMAPI;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMConfig;
import br.com.ralvalio.connectemm.model.CommandFeedbackModel;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Response;

public class CommandFeedbackModelRequestImpl extends BaseRequester implements CommandFeedbackModelRequester {

    public CommandFeedbackModelRequestImpl(Context context) {
        super(context);
    }

    /**
     * Wrapping the result in a Retrofit Response lets the subscriber read the HTTP status and
     * headers even though no body is expected; the client is built with the flag true on every
     * call.
     */
    @Override
    public Observable<Response<Void>> sendFeedbackCommand(List<CommandFeedbackModel> commandFeedbackModel) {
        return ConnectEMMConfig.createRetrofit(getContext(), true)
                .create(ConnectEMMAPI.class)
                .sendFeedbackCommand(commandFeedbackModel);
    }

}
