/*
 * Retrofit turns this interface into a single proxy that serves every inherited requester call
 * plus the calls declared here. Each path is resolved against the base URL of the Retrofit
 * instance that created the proxy. The return type decides how a call runs: Observable results run
 * when subscribed, Observable<Response<T>> delivers non-2xx replies as values instead of errors,
 * and Call objects are executed or enqueued by the caller.
 */
package br.com.ralvalio.connectemm.data.configuration;

import br.com.ralvalio.connectemm.data.AdditionalFieldModelRequester;
import br.com.ralvalio.connectemm.data.ApplicationVersionModelRequester;
import br.com.ralvalio.connectemm.data.CommandFeedbackModelRequester;
import br.com.ralvalio.connectemm.data.CommandModelRequester;
import br.com.ralvalio.connectemm.data.CurrentLanguageModelRequester;
import br.com.ralvalio.connectemm.data.GetApplicationRequester;
import br.com.ralvalio.connectemm.data.GetCertificateRequester;
import br.com.ralvalio.connectemm.data.GetMediaContentRequester;
import br.com.ralvalio.connectemm.data.InventoryModelRequester;
import br.com.ralvalio.connectemm.data.KioskModeStatusModelRequester;
import br.com.ralvalio.connectemm.data.LocationsModelRequester;
import br.com.ralvalio.connectemm.data.NewApplicationModelRequester;
import br.com.ralvalio.connectemm.data.NotWorkProfileAppModelRequester;
import br.com.ralvalio.connectemm.data.PinModelRequester;
import br.com.ralvalio.connectemm.data.ProvisionModelRequester;
import br.com.ralvalio.connectemm.data.RefreshTokenModelRequester;
import br.com.ralvalio.connectemm.data.RemoveApplicationModelRequester;
import br.com.ralvalio.connectemm.data.RequiredFieldModelRequester;
import br.com.ralvalio.connectemm.data.SendEmailRequester;
import br.com.ralvalio.connectemm.data.SendFileModelRequester;
import br.com.ralvalio.connectemm.data.SyncGroupRequester;
import br.com.ralvalio.connectemm.data.SyncModelRequester;
import br.com.ralvalio.connectemm.data.TokenGooglePlayModelRequester;
import br.com.ralvalio.connectemm.model.ApplicationNetworkDataModel;
import br.com.ralvalio.connectemm.model.AuthTokenModel;
import br.com.ralvalio.connectemm.model.CallHistory;
import br.com.ralvalio.connectemm.model.CompanyModel;
import br.com.ralvalio.connectemm.model.EnvironmentConfig;
import br.com.ralvalio.connectemm.model.MediaContentValidator;

import java.util.List;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The one Retrofit interface of the app. The backend's calls keep the annotations of the
 * requester interfaces it extends; the rest are declared here. login and getNewAcessToken go to
 * the sign-in server's OpenID Connect token endpoint, provideEnvironment to the mobile config
 * provider.
 */
public interface ConnectEMMAPI extends AdditionalFieldModelRequester, ApplicationVersionModelRequester,
        CommandFeedbackModelRequester, CommandModelRequester, CurrentLanguageModelRequester, GetApplicationRequester,
        GetCertificateRequester, GetMediaContentRequester, InventoryModelRequester, KioskModeStatusModelRequester,
        LocationsModelRequester, NewApplicationModelRequester, NotWorkProfileAppModelRequester, PinModelRequester,
        ProvisionModelRequester, RefreshTokenModelRequester, RemoveApplicationModelRequester,
        RequiredFieldModelRequester, SendEmailRequester, SendFileModelRequester, SyncGroupRequester,
        SyncModelRequester, TokenGooglePlayModelRequester {

    @GET("company")
    Observable<Response<CompanyModel>> getCompanyForSelfIdentification(@Query("metadata") String metadata);

    /**
     * Because the list is not wrapped in Response, a non-2xx reply reaches the subscriber as an
     * HttpException error rather than a value.
     */
    @GET("filesgroups")
    Observable<List<MediaContentValidator>> getFilesGroups(@Query("metadata") String metadata);

    /**
     * Both arguments are query parameters, so the POST carries no body. A null hasCredential is
     * left out of the URL.
     */
    @POST("passwordchanged")
    Call<ResponseBody> sendPasswordChanged(@Query("metadata") String metadata,
                                           @Query("hasCredential") Boolean hasCredential);

    /**
     * The list becomes the request body through the converter of the Retrofit instance used.
     * Whoever reads the returned ResponseBody must close it.
     */
    @POST("callhistory")
    Call<ResponseBody> sendCallHistory(@Query("metadata") String metadata, @Body List<CallHistory> calls);

    @POST("datausages")
    Call<ResponseBody> sendDataUsages(@Query("metadata") String metadata, @Body List<ApplicationNetworkDataModel> usages);

    /**
     * Takes only the pin as a query parameter, with no metadata.
     */
    @GET("environment")
    Observable<EnvironmentConfig> provideEnvironment(@Query("pin") String pin);

    /**
     * The fields are sent as an application/x-www-form-urlencoded body. Retrofit omits any field
     * whose value is null, so a null password sends no password field.
     */
    @FormUrlEncoded
    @POST("protocol/openid-connect/token")
    Call<AuthTokenModel> login(@Field("username") String username, @Field("password") String password,
                               @Field("grant_type") String grantType, @Field("client_id") String client);

    /**
     * grantType is overridden by refresh_token: the token endpoint only renews with that grant.
     */
    @FormUrlEncoded
    @POST("protocol/openid-connect/token")
    Call<AuthTokenModel> getNewAcessToken(@Field("refresh_token") String refreshToken,
                                          @Field("grant_type") String grantType, @Field("client_id") String client);
}
