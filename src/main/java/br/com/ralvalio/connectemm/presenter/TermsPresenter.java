/*
 * Presenter for the terms screen: accepting the terms just asks the view to open the home screen,
 * and needLockScreen decides from device state.
 */
package br.com.ralvalio.connectemm.presenter;

import android.content.Context;

import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.ProvisionTypeEnum;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;
import br.com.ralvalio.connectemm.view.activities.TermsContract;

@SuppressWarnings("All")
public class TermsPresenter extends Presenter implements TermsContract.Presenter {
    TermsContract.View mView;

    public TermsPresenter(Context context, TermsContract.View view) {
        super(context);
        mView = view;
    }

    @Override
    public void acceptTerms() {
        mView.callHomeScreen();
    }

    @Override
    public boolean needLockScreen(Context context) {
        // Needs both device ownership and a stored ZERO_TOUCH provision type, compared ignoring
        // case.
        return ConnectEMMUtil.isInstanceDeviceOwner(context)
                && SharedPreferencesUtil.getProvisionType(context).equalsIgnoreCase(ProvisionTypeEnum.ZERO_TOUCH.name());
    }
}
