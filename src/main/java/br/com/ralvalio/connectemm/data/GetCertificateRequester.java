/*
 * Retrofit interface that downloads the certificate chosen by alias from certificate, with
 * metadata as a query parameter.
 */
package br.com.ralvalio.connectemm.data;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface GetCertificateRequester {

    @Streaming
    @GET("certificate")
    Call<ResponseBody> getCertificate(@Query("metadata") String metadata, @Query("alias") String  alias);
}
