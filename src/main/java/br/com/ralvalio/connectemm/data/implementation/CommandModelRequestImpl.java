/*
 * Posts the list of most recent commands to the server through ConnectEMMAPI and exposes the
 * outcome as an Observable of a bodyless Retrofit Response.
 */
package br.com.ralvalio.connectemm.data.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.data.CommandModelRequester;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMAPI;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMConfig;
import br.com.ralvalio.connectemm.model.CommandModel;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Response;

public class CommandModelRequestImpl extends BaseRequester implements CommandModelRequester {

    public CommandModelRequestImpl(Context context) {
        super(context);
    }

    /**
     * A new API proxy is created on each call from ConnectEMMConfig with the flag true; the list
     * is forwarded as given, with no check here for empty or null.
     */
    @Override
    public Observable<Response<Void>> sendLastCommands(List<CommandModel> commands) {
        return ConnectEMMConfig.createRetrofit(getContext(), true)
                .create(ConnectEMMAPI.class)
                .sendLastCommands(commands);
    }

}
