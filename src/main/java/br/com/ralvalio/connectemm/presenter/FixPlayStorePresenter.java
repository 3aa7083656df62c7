/*
 * Repairs the Google Play work account through a chain of callbacks. fixProblemWithGP removes
 * every work account; a successful removal lifts the Play restriction, which leads to fetching a
 * token from the backend. The token triggers a working-environment check, and a successful check
 * adds the work account again. Each failure hides loading and shows a message, and failures after
 * the removal step also store the account as not linked. The token field carries the fetched value
 * from the Rx callback to the add-account call. The constructor needs an attached view, since it
 * shows the Wi-Fi status and an alert straight away.
 */
package br.com.ralvalio.connectemm.presenter;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.ConnectEMMDeviceAdminReceiver;
import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.business.implementation.TokenGooglePlayModelBusinessImpl;
import br.com.ralvalio.connectemm.data.implementation.TokenGooglePlayModelRequestImpl;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandAddAccountRestrictionGP;
import br.com.ralvalio.connectemm.model.DeviceIdentification;
import br.com.ralvalio.connectemm.model.GooglePlayTokenModel;
import br.com.ralvalio.connectemm.util.NetWorkingUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;
import br.com.ralvalio.connectemm.view.activities.FixPlayStoreContract;

import com.google.android.apps.work.dpcsupport.AndroidForWorkAccountSupport;
import com.google.android.apps.work.dpcsupport.WorkAccountAddedCallback;
import com.google.android.apps.work.dpcsupport.WorkAccountsRemovedCallback;
import com.google.android.apps.work.dpcsupport.WorkingEnvironmentCallback;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;

public class FixPlayStorePresenter extends Presenter implements FixPlayStoreContract.Presenter {

    private final FixPlayStoreContract.View mView;
    /**
     * Built in the constructor for this app's admin component; used to remove and add the work
     * account and to check the working environment.
     */
    private AndroidForWorkAccountSupport androidForWorkAccountSupport;
    /**
     * Set only in onNext of the token request and read by setGooglePlayAPI, which is reached only
     * after that onNext, so it is filled before use.
     */
    private String token;
    private static final String TAG = "#EMM FixPlayStrPrster";

    public FixPlayStorePresenter(Context context, FixPlayStoreContract.View view) {
        super(context);
        mView = view;
        androidForWorkAccountSupport = new AndroidForWorkAccountSupport(getContext(),
                ConnectEMMDeviceAdminReceiver.getComponentName(getContext()));
        // The connectivity check runs before the alert, so the fix button is enabled at start only
        // when the device is online.
        verifyWifi();
        getViewOrCatchException().showAlert();
    }

    @Override
    public void fixProblemWithGP() {
        verifyWifi();
        // The client-uses-Google-Play flag is cleared before removal starts, so it stays cleared
        // whichever way the removal ends.
        SharedPreferencesUtil.setClientUseGooglePlay(getContext(), false);
        androidForWorkAccountSupport.removeAllAndroidForWorkAccounts(workAccountsRemovedCallback);
    }

    /**
     * Initialised as a field, so it exists before the constructor body runs; its success path is
     * where this class moves the chain on to removeRestrictions.
     */
    private WorkAccountsRemovedCallback workAccountsRemovedCallback =
            new WorkAccountsRemovedCallback() {
                @Override
                public void onSuccess() {
                    // The account is marked unlinked as soon as removal succeeds, before the
                    // restriction is lifted.
                    SharedPreferencesUtil.setAccountLinkedGooglePlay(getContext(), false);
                    Log.i(TAG, "onAccountRemoved ");
                    getViewOrCatchException().hideLoading();
                    removeRestrictions();
                }

                @Override
                public void onFailure(Error error) {
                    Log.i(TAG, "onFailure " + error);
                    getViewOrCatchException().hideLoading();
                    // A removal failure ends the chain here and leaves the stored linked flag as
                    // it was.
                    getViewOrCatchException().showMessage(getContext().getString(R.string.remove_account_error));

                }
            };

    @Override
    public void removeRestrictions() {
        Log.i(TAG, "removeRestrictions: ");
        getViewOrCatchException().showLoading();
        // The command reports its result as a boolean: false stops the chain with an error, and
        // true moves on to adding the account.
        if (!CommandAddAccountRestrictionGP.removeRestrictionOnGP(getContext())) {
            getViewOrCatchException().hideLoading();
            getViewOrCatchException().showMessage(getContext().getString(R.string.remove_restriction_error));
        } else {
            getViewOrCatchException().hideLoading();
            // Loading is hidden here and shown again at once by addAccountAgain, which keeps it
            // visible through the token request.
            addAccountAgain();
        }
    }

    @Override
    public void addAccountAgain() {
        Log.i(TAG, "addAccountAgain: ");
        getViewOrCatchException().showLoading();
        getTokenGooglePlay();
    }


    private void getTokenGooglePlay() {
        String instanceId = SharedPreferencesUtil.getInstanceId(getContext());
        TokenGooglePlayModelBusinessImpl businessGP =
                new TokenGooglePlayModelBusinessImpl(getContext(),
                        new TokenGooglePlayModelRequestImpl(getContext()));
        // The request runs on the io scheduler and its results are delivered on the main thread,
        // so the callbacks below can touch the view directly.
        businessGP.generateAuthenticationToken(new DeviceIdentification(instanceId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GooglePlayTokenModel>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        Log.d(TAG, "TokenGooglePlayModelBusinessImpl.onSubscribe");
                    }

                    @Override
                    public void onNext(GooglePlayTokenModel googlePlayTokenModel) {
                        Log.d(TAG, "TokenGooglePlayModelBusinessImpl.onNext");
                        // Each emitted model overwrites the stored token and starts the
                        // environment check with it.
                        token = googlePlayTokenModel.gettoken();
                        ensureWorkingEnvironment();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a token error the account is stored as unlinked, and the error's
                        // localized text is appended to the token_error message.
                        SharedPreferencesUtil.setAccountLinkedGooglePlay(getContext(), false);
                        getViewOrCatchException().hideLoading();
                        getViewOrCatchException().showMessage(getContext().getString(R.string.token_error)
                                + e.getLocalizedMessage());
                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "TokenGooglePlayModelBusinessImpl.onComplete");
                    }
                });
    }


    private void ensureWorkingEnvironment() {
        androidForWorkAccountSupport.ensureWorkingEnvironment(
                new WorkingEnvironmentCallback() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "WorkingEnvironmentCallback.onSuccess");
                        // Only this success path reaches setGooglePlayAPI, so the account is added
                        // only once the working environment is ready.
                        setGooglePlayAPI();
                    }

                    @Override
                    public void onFailure(Error error) {
                        Log.d(TAG, "WorkingEnvironmentCallback.onFailure error " + error);
                        // A failed environment check leaves the account unlinked and appends the
                        // error value to the message.
                        SharedPreferencesUtil.setAccountLinkedGooglePlay(getContext(), false);
                        getViewOrCatchException().hideLoading();
                        getViewOrCatchException().showMessage(getContext().getString(R.string.error_ambient_enterprise) + error);
                    }
                });
    }


    /**
     * Adds the work account with the token stored by onNext; the outcome arrives in
     * workAccountAddedCallback.
     */
    private void setGooglePlayAPI() {
        androidForWorkAccountSupport.addAndroidForWorkAccount(token, workAccountAddedCallback);
    }

    private WorkAccountAddedCallback workAccountAddedCallback =
            new WorkAccountAddedCallback() {
                @Override
                public void onAccountReady(Account account, String s) {
                    Log.d(TAG, "WorkAccountAddedCallback.onAccountReady ");
                    // Success stores the link flag and the account name as the email, then runs
                    // the account restriction command before the view is told to finish.
                    SharedPreferencesUtil.setAccountLinkedGooglePlay(getContext(), true);
                    SharedPreferencesUtil.saveEmailFromAccountGP(getContext(), account.name);
                    createCommandRestrictionsAccount();
                    getViewOrCatchException().showMessage(getContext().getString(R.string.account_ok));
                    getViewOrCatchException().hideLoading();
                    getViewOrCatchException().finishProcess();
                }

                @Override
                public void onFailure(Error error) {
                    Log.d(TAG, "WorkAccountAddedCallback.onFailure " + error);
                    SharedPreferencesUtil.setAccountLinkedGooglePlay(getContext(), false);
                    getViewOrCatchException().hideLoading();
                    getViewOrCatchException().showMessage(getContext().getString(R.string.error_add_account_again) + error);
                    // Only EXCEPTION_ADDING_ACCOUNT starts a cleanup that removes all work
                    // accounts again; its callbacks only log, so that removal does not update the
                    // view.
                    if (error == Error.EXCEPTION_ADDING_ACCOUNT) {
                        androidForWorkAccountSupport.removeAllAndroidForWorkAccounts(
                                new WorkAccountsRemovedCallback() {
                                    @Override
                                    public void onSuccess() {
                                        Log.d(TAG, "WorkAccountsRemovedCallback.onSuccess ");
                                    }

                                    @Override
                                    public void onFailure(Error error) {
                                        Log.d(TAG, "WorkAccountsRemovedCallback.onFailure " + error);
                                    }
                                });
                    }
                }
            };

    /**
     * Runs CommandAddAccountRestrictionGP with an empty map as its data; called from the
     * add-account success callback.
     */
    private void createCommandRestrictionsAccount() {
        CommandAddAccountRestrictionGP commandAddAccountRestrictionGP = new CommandAddAccountRestrictionGP();
        commandAddAccountRestrictionGP.setData(Collections.emptyMap());
        commandAddAccountRestrictionGP.run(getContext());
    }


    @Override
    public void verifyWifi() {
        // An offline device only gets the offline message; the fix button is enabled only on the
        // online path and is not disabled here.
        if (!NetWorkingUtil.isOnline(getContext())) {
            getViewOrCatchException().showMessage(getContext().getString(R.string.wifi_off_line));
        } else {
            getViewOrCatchException().showMessage(getContext().getString(R.string.wifi_on_line));
            getViewOrCatchException().enableButtonFixProblemGP();
        }
    }

    /**
     * Returns the view even when null; the missing view is recorded only if Crashlytics is active
     * in this build.
     */
    private FixPlayStoreContract.View getViewOrCatchException() {
        if (mView == null && BuildConfig.CRASHLYTICS_ACTIVE) {
            FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("view not attached"));
        }
        return mView;
    }
}
