/*
 * Enrolls the device's managed Google Play work account in three chained steps: get an
 * authentication token from the backend, ensure the device's working environment with the DPC
 * support library, then add the work account with that token. Each success starts the next step:
 * the token observer stores the token and calls ensureWorkingEnvironment, whose success calls
 * setGooglePlayAPI, which adds the account through workAccountAddedCallback. Failures clear the
 * linked-account flag in shared preferences and ask the view for a message with a retry tagged by
 * a STEP_OF_GP_ACTIVITY constant, which tryOneMoreTime uses to resume at that step. The
 * androidForWorkAccountSupport field is assigned only in addGooglePlay and token only in its
 * observer, so addGooglePlay must run before any later step.
 */
package br.com.ralvalio.connectemm.presenter;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.ConnectEMMDeviceAdminReceiver;
import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.business.TokenGooglePlayModelBusiness;
import br.com.ralvalio.connectemm.manager.commands.CommandEnum;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandFeedback;
import br.com.ralvalio.connectemm.model.CommandFeedbackModel;
import br.com.ralvalio.connectemm.model.DeviceIdentification;
import br.com.ralvalio.connectemm.model.GooglePlayTokenModel;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.LogUtil;
import br.com.ralvalio.connectemm.util.NetWorkingUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;
import br.com.ralvalio.connectemm.view.activities.GooglePlayContract;

import com.google.android.apps.work.dpcsupport.AndroidForWorkAccountSupport;
import com.google.android.apps.work.dpcsupport.WorkAccountAddedCallback;
import com.google.android.apps.work.dpcsupport.WorkAccountsRemovedCallback;
import com.google.android.apps.work.dpcsupport.WorkingEnvironmentCallback;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class GooglePlayPresenter extends Presenter implements GooglePlayContract.Presenter {

    private final static String TAG = "#EMM GglPlayPresenter";

    private final GooglePlayContract.View mView;
    private TokenGooglePlayModelBusiness tokenGooglePlayModelBusiness;
    /**
     * Built in addGooglePlay and bound to this app's device admin component;
     * ensureWorkingEnvironment, setGooglePlayAPI and removeAllAndroidForWorkAccounts all
     * dereference it, so it stays null until the first addGooglePlay call.
     */
    private AndroidForWorkAccountSupport androidForWorkAccountSupport;
    /**
     * Token from the backend, kept between steps so setGooglePlayAPI can pass it to
     * addAndroidForWorkAccount; it is null until a token arrives.
     */
    private String token;

    /**
     * Identifies the step a retry should resume from. Each constant carries a number from 1 to 3
     * through getValue, but this presenter passes the constants themselves, and tryOneMoreTime
     * switches on them.
     */
    public enum STEP_OF_GP_ACTIVITY {
        ADD_GOOGLE_PLAY(1),
        ENSURE_WORKING_ENVIRONMENT(2),
        SET_GOOGLE_PLAY_API(3);

        private final int value;

        STEP_OF_GP_ACTIVITY(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Only shows the add state; the flow itself starts when addGooglePlay is called, so the view
     * must already accept calls during construction.
     */
    public GooglePlayPresenter(Context context, GooglePlayContract.View view,
                               TokenGooglePlayModelBusiness tokenGooglePlayModelBusiness) {
        super(context);
        mView = view;
        this.tokenGooglePlayModelBusiness = tokenGooglePlayModelBusiness;
        getViewOrCatchException().showAddGooglePlay();
    }

    // verifica se a view foi atachada ou não
    private GooglePlayContract.View getViewOrCatchException() {
        if (mView == null && BuildConfig.CRASHLYTICS_ACTIVE) {
            FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("view not attached"));
        }
        return mView;
    }

    /**
     * Starts or restarts the whole flow: creates a fresh account-support object, then requests a
     * token for the instance id stored in shared preferences, doing the request on the io
     * scheduler and delivering the result on the main thread.
     */
    @Override
    public void addGooglePlay() {
        LogUtil.appendLog(getContext(), "#EMM GglPlayPresenter " + " addGooglePlay ");
        getViewOrCatchException().showAddGooglePlay();
        this.androidForWorkAccountSupport = new AndroidForWorkAccountSupport(getContext(),
                ConnectEMMDeviceAdminReceiver.getComponentName(getContext()));

        tokenGooglePlayModelBusiness.generateAuthenticationToken(new DeviceIdentification(SharedPreferencesUtil.getInstanceId(getContext())))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GooglePlayTokenModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log.d(TAG, "TokenGooglePlayModelBusinessImpl.onSubscribe");
                        LogUtil.appendLog(getContext(), "#EMM GglPlayPresenter " + " TokenGooglePlayModelBusinessImpl.onSubscribe ");
                    }

                    @Override
                    public void onNext(GooglePlayTokenModel googlePlayTokenModel) {
                        Log.d(TAG, "TokenGooglePlayModelBusinessImpl.onNext");
                        LogUtil.appendLog(getContext(), "#EMM GglPlayPresenter " + " TokenGooglePlayModelBusinessImpl.onNext ");
                        // Stored before the environment check starts, because setGooglePlayAPI
                        // reads this field once that check succeeds.
                        token = googlePlayTokenModel.gettoken();
                        ensureWorkingEnvironment();
                        // The command uuid from the token response is acknowledged as soon as the
                        // token is received, before the environment check or the account add has
                        // finished.
                        sendFeedback(googlePlayTokenModel.getCommandUuid(), CommandFeedbackModel.StatusCode.ACKNOWLEDGED.name());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clearing the flag matters because setGooglePlayAPI treats a set flag as
                        // already linked and reports success without adding anything.
                        SharedPreferencesUtil.setAccountLinkedGooglePlay(getContext(), false);
                        Log.d(TAG, "TokenGooglePlayModelBusinessImpl.onError ");
                        LogUtil.appendLog(getContext(), "#EMM GglPlayPresenter " + " TokenGooglePlayModelBusinessImpl.onError ");
                        // When offline, or online with the token refused, the user chooses when
                        // to retry.
                        if (!NetWorkingUtil.isOnline(getContext())) {
                            mView.showMessageErrorAndRetry(getContext().getString(R.string.no_connection_retry), STEP_OF_GP_ACTIVITY.ADD_GOOGLE_PLAY);
                        } else {
                            getViewOrCatchException().showMessageErrorAndRetry(
                                    getContext().getString(R.string.token_error) + e.getMessage(), STEP_OF_GP_ACTIVITY.ADD_GOOGLE_PLAY);
                        }
                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "TokenGooglePlayModelBusinessImpl.onComplete");
                        LogUtil.appendLog(getContext(), "#EMM GglPlayPresenter " + " TokenGooglePlayModelBusinessImpl.onComplete ");
                    }
                });
    }

    /**
     * Builds a COMMAND_FEEDBACK command with a two-entry data map, status_code and command,
     * attached to the given command uuid, and runs it with the presenter's context. It is called
     * from the token observer's onNext, which runs on the main thread.
     */
    private void sendFeedback(String uuid, String statusCode) {
        Log.d(TAG, "sendFeedback");
        CommandFeedback commandFeedback = new CommandFeedback();
        commandFeedback.setCommandUuid(uuid);
        Map<String, String> dataFeedback = new HashMap<>();
        dataFeedback.put("status_code", statusCode);
        dataFeedback.put("command", CommandEnum.COMMAND_FEEDBACK.name());
        commandFeedback.setData(dataFeedback);
        commandFeedback.run(getContext());
    }

    /**
     * Asks the support library to prepare the device for a managed Google Play account, and on
     * success moves on to adding the account.
     */
    private void ensureWorkingEnvironment() {
        getViewOrCatchException().showEnsureWorkingEnvironment();
        androidForWorkAccountSupport.ensureWorkingEnvironment(new WorkingEnvironmentCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "WorkingEnvironmentCallback.onSuccess");
                LogUtil.appendLog(getContext(), "#EMM GglPlayPresenter " + " WorkingEnvironmentCallback.onSuccess ");

                setGooglePlayAPI();
            }

            @Override
            public void onFailure(WorkingEnvironmentCallback.Error error) {
                Log.d(TAG, "WorkingEnvironmentCallback.onFailure error " + error);
                LogUtil.appendLog(getContext(), "#EMM GglPlayPresenter " + " WorkingEnvironmentCallback.onFailure error ");
                SharedPreferencesUtil.setAccountLinkedGooglePlay(getContext(), false);
                // Branches are tried in order: offline first, then error names containing TIMEOUT,
                // then names containing NOT_FOUND or _OUTDATED, then everything else. Because they
                // match substrings of the enum name, any constant whose name contains TIMEOUT gets
                // the no-connection message even when the device is online. Every branch offers a
                // retry of ENSURE_WORKING_ENVIRONMENT.
                if (!NetWorkingUtil.isOnline(getContext())) {
                    mView.showMessageErrorAndRetry(getContext().getString(R.string.no_connection_retry), STEP_OF_GP_ACTIVITY.ENSURE_WORKING_ENVIRONMENT);
                } else if (error.name().contains("TIMEOUT")) {
                    getViewOrCatchException().showMessageErrorAndRetry(
                            getContext().getString(R.string.no_connection_retry), STEP_OF_GP_ACTIVITY.ENSURE_WORKING_ENVIRONMENT);
                } else if (error.name().contains("NOT_FOUND") || error.name().contains("_OUTDATED") || (error.name().contains("NOT_FOUND") && ConnectEMMUtil.isInstanceOwnerWorkProfile(getContext()))) {
                    getViewOrCatchException().showMessageErrorAndRetry(
                            getContext().getString(R.string.error_gp_outdated), STEP_OF_GP_ACTIVITY.ENSURE_WORKING_ENVIRONMENT);
                } else {
                    // For any other error the user chooses when to repeat the check.
                    getViewOrCatchException().showMessageErrorAndRetry(
                            getContext().getString(R.string.error_ambient_enterprise) + error, STEP_OF_GP_ACTIVITY.ENSURE_WORKING_ENVIRONMENT);
                }
            }
        });
    }

    @Override
    public boolean needLockScreen(Context context) {
        // The lock screen is wanted only when this app is the device owner.
        return ConnectEMMUtil.isInstanceDeviceOwner(context);
    }

    /**
     * Shows success and returns without calling the library when the linked flag is already set.
     * That flag is set only in onAccountReady and is cleared by every failure path above, so a
     * failed attempt always leads to a real add on retry.
     */
    private void setGooglePlayAPI() {
        getViewOrCatchException().showSetGooglePlayApi();
        Log.d(TAG, "setGooglePlayAPI");
        LogUtil.appendLog(getContext(), "#EMM GglPlayPresenter " + " setGooglePlayAPI ");

        if (SharedPreferencesUtil.isAccountLinkedGooglePlay(getContext())) {
            Log.d(TAG, "isAccountLinkedGooglePlay true, aborting add");
            LogUtil.appendLog(getContext(), "#EMM GglPlayPresenter " + " isAccountLinkedGooglePlay true, aborting add ");
            getViewOrCatchException().showMessageSuccess();
            return;
        }
        androidForWorkAccountSupport.addAndroidForWorkAccount(token, workAccountAddedCallback);
    }

    /**
     * Any step other than the two named cases, including ADD_GOOGLE_PLAY, restarts from
     * addGooglePlay and fetches a new token. The other two cases reuse the stored token and
     * account-support object.
     */
    @Override
    public void tryOneMoreTime(STEP_OF_GP_ACTIVITY selectedStep) {
        switch (selectedStep) {
            case ENSURE_WORKING_ENVIRONMENT:
                getViewOrCatchException().showEnsureWorkingEnvironment();
                ensureWorkingEnvironment();
                break;

            case SET_GOOGLE_PLAY_API:
                getViewOrCatchException().showSetGooglePlayApi();
                setGooglePlayAPI();
                break;

            default:
                getViewOrCatchException().showAddGooglePlay();
                addGooglePlay();
                break;
        }
    }

    /**
     * Outcomes are only logged; neither callback changes preferences or the view, so the user sees
     * only the retry message that follows.
     */
    private void removeAllAndroidForWorkAccounts() {
        androidForWorkAccountSupport.removeAllAndroidForWorkAccounts(new WorkAccountsRemovedCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "WorkAccountsRemovedCallback.onSuccess ");
                LogUtil.appendLog(getContext(), "#EMM GglPlayPresenter " + " WorkAccountsRemovedCallback.onSuccess ");
            }

            @Override
            public void onFailure(WorkAccountsRemovedCallback.Error error) {
                Log.d(TAG, "WorkAccountsRemovedCallback.onFailure " + error);
                LogUtil.appendLog(getContext(), "#EMM GglPlayPresenter " + " WorkAccountsRemovedCallback.onFailure ");
            }
        });
    }

    /**
     * Instance field initialized when the presenter is created; setGooglePlayAPI passes the same
     * callback instance to every add attempt.
     */
    private WorkAccountAddedCallback workAccountAddedCallback = new WorkAccountAddedCallback() {
        @Override
        public void onAccountReady(Account account, String accountType) {
            Log.d(TAG, "WorkAccountAddedCallback.onAccountReady ");
            LogUtil.appendLog(getContext(), "#EMM GglPlayPresenter " + " WorkAccountAddedCallback.onAccountReady ");
            // The flag is set before success is shown, so a later setGooglePlayAPI call reports
            // success without adding the account again. The account name is also saved, and a
            // restrictions command is created for the new account.
            SharedPreferencesUtil.setAccountLinkedGooglePlay(getContext(), true);
            SharedPreferencesUtil.saveEmailFromAccountGP(getContext(), account.name);
            ConnectEMMUtil.createCommandRestrictionsAccount(getContext());
            getViewOrCatchException().showMessageSuccess();
        }

        @Override
        public void onFailure(WorkAccountAddedCallback.Error error) {
            Log.d(TAG, "WorkAccountAddedCallback.onFailure " + error);
            LogUtil.appendLog(getContext(), "#EMM GglPlayPresenter " + " WorkAccountAddedCallback.onFailure ");
            // Clearing the flag makes the SET_GOOGLE_PLAY_API retry call the library again instead
            // of taking the already-linked shortcut.
            SharedPreferencesUtil.setAccountLinkedGooglePlay(getContext(), false);
            if (!NetWorkingUtil.isOnline(getContext())) {
                mView.showMessageErrorAndRetry(getContext().getString(R.string.no_connection_retry), STEP_OF_GP_ACTIVITY.SET_GOOGLE_PLAY_API);
            } else {
                // Removal is only started here; the add is retried only when the user asks.
                if (error == WorkAccountAddedCallback.Error.EXCEPTION_ADDING_ACCOUNT) {
                    removeAllAndroidForWorkAccounts();
                }
                // Online failures offer a retry of the add step.
                getViewOrCatchException().showMessageErrorAndRetry(
                        getContext().getString(R.string.error_add_account_again) + error, STEP_OF_GP_ACTIVITY.SET_GOOGLE_PLAY_API);
            }
        }
    };
}
