/*
 * Checks a PIN the user enters and, when the backend accepts it, passes the returned Android
 * configuration to the view to open the user-data screen. validatePin runs the local checks
 * (connectivity, a match with the stored zero-touch PIN when the provisioning type is ZERO_TOUCH,
 * and length) before requestValidPin sends the PIN to PinModelBusiness. Requests run on the io
 * scheduler and deliver results on the main thread, where the view is updated.
 * requestEnvironmentConfig fetches an environment config for the PIN, stores it, or null on error,
 * in shared preferences, then moves on to requestValidPin.
 */
package br.com.ralvalio.connectemm.presenter;

import android.content.Context;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.business.MobileConfigProviderBusiness;
import br.com.ralvalio.connectemm.business.PinModelBusiness;
import br.com.ralvalio.connectemm.model.AndroidConfigModel;
import br.com.ralvalio.connectemm.model.EnvironmentConfig;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.NetWorkingUtil;
import br.com.ralvalio.connectemm.util.ProvisionTypeEnum;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;
import br.com.ralvalio.connectemm.view.activities.HomeContract;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class HomePresenter extends Presenter implements HomeContract.Presenter {

    private final HomeContract.View mView;
    private final PinModelBusiness mPinModelBusiness;
    private final MobileConfigProviderBusiness mMobileConfigProviderBusiness;

    /**
     * The length must match exactly: a six- or eight-character PIN is rejected locally and no
     * request is sent.
     */
    private static final int PIN_LENGTH = 7;

    public HomePresenter(Context context, HomeContract.View view,
                         PinModelBusiness pinModelBusiness,
                         MobileConfigProviderBusiness mobileConfigProviderBusiness) {
        super(context);
        mView = view;
        mPinModelBusiness = pinModelBusiness;
        mMobileConfigProviderBusiness = mobileConfigProviderBusiness;
    }

//    recebe o codigo do Pin do usuário e o valida; se for válido vai para a próxima Activity
    @Override
    public void validatePin(String pinCode) {
        if (!NetWorkingUtil.isOnline(getContext())) {
            getViewOrCatchException().showNoConection();
            return;
        }
        // For zero-touch provisioning the entered PIN must equal the stored one, ignoring case.
        // This check comes before the length check, so a mismatch returns before loading is ever
        // shown, and a null pinCode also fails here.
        if (SharedPreferencesUtil.getProvisionType(getContext()).equalsIgnoreCase(ProvisionTypeEnum.ZERO_TOUCH.name())) {
            if (!SharedPreferencesUtil.getPinCodeZeroTouch(getContext()).equalsIgnoreCase(pinCode)) {
                getViewOrCatchException().hideLoading();
                getViewOrCatchException().showErrorPinIncorrect(null);
                return;
            }
        }
        getViewOrCatchException().showLoading();
        getViewOrCatchException().showMessageProgress(getContext().getString(R.string.validating_code));
        // Loading was shown just above, so it is hidden again before the error. A null or
        // wrong-length PIN never reaches the network.
        if (pinCode == null || pinCode.length() != PIN_LENGTH) {
            getViewOrCatchException().hideLoading();
            getViewOrCatchException().showErrorPinIncorrect(null);
            return;
        }
        validatePinRequestFlow(pinCode);
    }

    private void validatePinRequestFlow(String pinCode) {
        requestValidPin(pinCode);
    }

    /**
     * Whether the config arrives or fails, the PIN check still runs once: after onComplete on
     * success, or from onError after storing null to drop any earlier config. onNext stores the
     * config but leaves the flow to onComplete.
     */
    private void requestEnvironmentConfig(String pinCode) {
        mMobileConfigProviderBusiness
                .provideEnvironment(pinCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<EnvironmentConfig>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(EnvironmentConfig environmentConfig) {
                        getViewOrCatchException().hideLoading();
                        SharedPreferencesUtil.setEnvironmentConfig(getContext(), environmentConfig);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        SharedPreferencesUtil.setEnvironmentConfig(getContext(), null);
                        requestValidPin(pinCode);
                    }

                    @Override
                    public void onComplete() {
                        requestValidPin(pinCode);
                    }
                });
    }

    /**
     * A valid PIN hides loading and hands the returned config to the view for navigation. Any
     * error is turned into a message by ConnectEMMUtil.getMessageFromError and shown as an
     * incorrect-PIN error.
     */
    private void requestValidPin(String pinCode) {
        mPinModelBusiness.validPin(pinCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AndroidConfigModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(AndroidConfigModel androidConfigModel) {
                        getViewOrCatchException().hideLoading();
                        getViewOrCatchException().callUserDataActivity(androidConfigModel);
                    }

                    @Override
                    public void onError(Throwable e) {
                        String message = ConnectEMMUtil.getMessageFromError(e);
                        getViewOrCatchException().hideLoading();
                        getViewOrCatchException().showErrorPinIncorrect(message);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public boolean needLockScreen(Context context) {
        // Requires both device ownership and a stored ZERO_TOUCH provisioning type; either alone
        // gives false.
        return ConnectEMMUtil.isInstanceDeviceOwner(context) &&
                SharedPreferencesUtil.getProvisionType(context).equalsIgnoreCase(ProvisionTypeEnum.ZERO_TOUCH.name());
    }

//    verifica se a view foi atachada ou não
    private HomeContract.View getViewOrCatchException() {
        if (mView == null && BuildConfig.CRASHLYTICS_ACTIVE) {
            FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("view not attached"));
        }
        return mView;
    }
}
