package br.com.ralvalio.connectemm.data;

import java.util.Map;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AdditionalFieldModelRequester {

    /**
     * Metadata goes in the query and the field values, keyed by field key, in the JSON body.
     */
    @POST("additionalfields")
    Observable<Response<Void>> sendAdditionalFields(@Query("metadata") String metadata,
                                                    @Body Map<String, String> fields);
}
