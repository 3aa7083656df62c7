/*
 * Retrofit interface that posts a list of command feedback entries as a JSON body to
 * commandfeedback.
 */
package br.com.ralvalio.connectemm.data;

import br.com.ralvalio.connectemm.model.CommandFeedbackModel;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CommandFeedbackModelRequester {

    /**
     * Response<Void> lets callers check the HTTP status even though no body is read.
     */
    @POST("commandfeedback")
    Observable<Response<Void>> sendFeedbackCommand(@Body List<CommandFeedbackModel> commandFeedbackModelList);
}
