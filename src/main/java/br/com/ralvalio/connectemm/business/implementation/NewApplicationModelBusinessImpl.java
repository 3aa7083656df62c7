/*
 * Reports installed applications by passing the first argument and the DTO list to a concrete
 * request implementation. It returns that implementation's Observable of Response, which keeps the
 * raw body.
 */
package br.com.ralvalio.connectemm.business.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.business.NewApplicationModelBusiness;
import br.com.ralvalio.connectemm.data.implementation.NewApplicationModelRequestImpl;
import br.com.ralvalio.connectemm.model.InstalledApplicationDTO;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class NewApplicationModelBusinessImpl extends BaseBusinessImpl implements NewApplicationModelBusiness {

    private final NewApplicationModelRequestImpl mRequester;

    public NewApplicationModelBusinessImpl(Context context, NewApplicationModelRequestImpl requester) {
        super(context);
        this.mRequester = requester;
    }

    /**
     * The interface calls the first argument authorization, while this override calls it deviceId;
     * in either case the value is passed on unchanged.
     */
    @Override
    public Observable<Response<ResponseBody>> addApplication(String deviceId,List<InstalledApplicationDTO> model) {
        return this.mRequester.addApplication(deviceId,model);
    }
}
