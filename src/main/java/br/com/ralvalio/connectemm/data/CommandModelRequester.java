/*
 * Retrofit interface that posts the latest commands as a JSON list to commandwebsocket; the
 * wrapped Response exposes only status and headers.
 */
package br.com.ralvalio.connectemm.data;

import br.com.ralvalio.connectemm.model.CommandModel;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CommandModelRequester {

    @POST("commandwebsocket")
    Observable<Response<Void>> sendLastCommands(@Body List<CommandModel> commandModelList);
}
