/*
 * Implements the kiosk mode status contract by forwarding each call to a requester. The
 * constructor takes the concrete request class rather than an interface, so only that type can be
 * injected.
 */
package br.com.ralvalio.connectemm.business.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.business.KioskModeStatusModelBusiness;
import br.com.ralvalio.connectemm.data.implementation.KioskModeStatusModelRequestImpl;

import retrofit2.Call;

public class KioskModeStatusModelBusinessImpl extends BaseBusinessImpl implements KioskModeStatusModelBusiness {

    private final KioskModeStatusModelRequestImpl mRequester;

    public KioskModeStatusModelBusinessImpl(Context context, KioskModeStatusModelRequestImpl requester) {
        super(context);
        this.mRequester = requester;
    }

    /**
     * The interface method runninKioskMode maps onto the requester's runningKioskMode, with the
     * same argument order: device id first, authorization second.
     */
    @Override
    public Call<Void> runninKioskMode(String deviceId, String authorization) {
        return this.mRequester.runningKioskMode(deviceId,authorization);
    }

    /**
     * Returns the requester's Call for leaving kiosk mode; the caller executes or enqueues it.
     */
    @Override
    public Call<Void> leaveKioskMode(String deviceId, String authorization) {
        return this.mRequester.leaveKioskMode(deviceId, authorization);
    }
}
