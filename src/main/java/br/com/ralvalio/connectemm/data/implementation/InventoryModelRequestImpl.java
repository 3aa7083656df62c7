/*
 * Sends the device inventory model to the server through ConnectEMMAPI and exposes the result as
 * an Observable of a bodyless Retrofit Response.
 */
package br.com.ralvalio.connectemm.data.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.data.InventoryModelRequester;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMAPI;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMConfig;
import br.com.ralvalio.connectemm.model.InventoryModel;

import io.reactivex.Observable;

import retrofit2.Response;

public class InventoryModelRequestImpl extends BaseRequester implements InventoryModelRequester {

    public InventoryModelRequestImpl(Context context) {
        super(context);
    }

    /**
     * The InventoryModel is passed to the API method unchanged; each call rebuilds the API proxy
     * through ConnectEMMConfig with the flag true, and the Response wrapper exposes the status
     * code.
     */
    @Override
    public Observable<Response<Void>> sendInventory(InventoryModel inventory) {
        return ConnectEMMConfig.createRetrofit(getContext(),true)
                .create(ConnectEMMAPI.class)
                .sendInventory(inventory);
    }

}
