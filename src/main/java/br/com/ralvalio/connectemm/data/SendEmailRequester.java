/*
 * Retrofit interface that posts a list of stored debug items as a JSON body to debug, with
 * metadata as a query parameter, and returns a bodiless Response.
 */
package br.com.ralvalio.connectemm.data;

import br.com.ralvalio.connectemm.model.roomModels.DebugItem;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SendEmailRequester {

    @POST("debug")
    Observable<Response<Void>> sendEmail(@Query("metadata") String metadata,
                                         @Body List<DebugItem> items);
}
