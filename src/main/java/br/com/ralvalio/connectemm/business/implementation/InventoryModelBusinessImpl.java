/*
 * Hands the inventory model to the inventory requester and returns its Observable of Response,
 * which has no body, unchanged.
 */
package br.com.ralvalio.connectemm.business.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.business.InventoryModelBusiness;
import br.com.ralvalio.connectemm.data.InventoryModelRequester;
import br.com.ralvalio.connectemm.model.InventoryModel;

import io.reactivex.Observable;

import retrofit2.Response;

public class InventoryModelBusinessImpl extends BaseBusinessImpl implements InventoryModelBusiness {

    private final InventoryModelRequester mRequester;

    public InventoryModelBusinessImpl(Context context, InventoryModelRequester requester) {
        super(context);
        this.mRequester = requester;
    }

    /**
     * Subscribers must inspect the Response status themselves, since no error mapping happens at
     * this layer.
     */
    @Override
    public Observable<Response<Void>> sendInventory(InventoryModel inventory) {
        return this.mRequester.sendInventory(inventory);
    }
}
