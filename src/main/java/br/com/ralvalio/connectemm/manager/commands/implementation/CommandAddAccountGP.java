/*
 * Links a managed Google Play work account to the device and reports the outcome as command
 * feedback. internalRun records the context, marks the client as using Google Play and requests a
 * token from the backend. When the token arrives, the original command's feedback is sent and a
 * new feedback object, keyed by the token response's uuid, takes over. The chain then moves
 * through ensureWorkingEnvironment, setGooglePlayAPI and addAndroidForWorkAccount, each step
 * starting only from the previous step's success callback. Any failure along the way clears the
 * linked flag and sends an error; on success the account email is saved and an account restriction
 * command is run.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import br.com.ralvalio.connectemm.ConnectEMMDeviceAdminReceiver;
import br.com.ralvalio.connectemm.business.implementation.TokenGooglePlayModelBusinessImpl;
import br.com.ralvalio.connectemm.data.implementation.TokenGooglePlayModelRequestImpl;
import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.model.CommandFeedbackModel;
import br.com.ralvalio.connectemm.model.DeviceIdentification;
import br.com.ralvalio.connectemm.model.GooglePlayTokenModel;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.FeedbackUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;

import com.google.android.apps.work.dpcsupport.AndroidForWorkAccountSupport;
import com.google.android.apps.work.dpcsupport.WorkAccountAddedCallback;
import com.google.android.apps.work.dpcsupport.WorkAccountsRemovedCallback;
import com.google.android.apps.work.dpcsupport.WorkingEnvironmentCallback;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;

public class CommandAddAccountGP extends CommandBase {

    private static final String TAG = "#EMM CmdAddAccountGP";

    /**
     * The token starts empty and is set only in onNext. onNext always runs before setGooglePlayAPI
     * reads the token, because that method is reached only through ensureWorkingEnvironment's
     * success callback.
     */
    private String token = ConnectEMMUtil.EMPTY_STRING;
    private Context mContext;

    /**
     * This model is replaced once the token arrives. The callbacks read this field when they fire,
     * so they report against the original command uuid before onNext and against the token
     * response's uuid after it.
     */
    private CommandFeedbackModel commandFeedbackModel;
    private AndroidForWorkAccountSupport androidForWorkAccountSupport;

    @Override
    public void internalRun(final Context context) {

        mContext = context;

        Log.d(TAG,
                "internalRun, sharedPrefs isAccountLinkedGooglePlay " + SharedPreferencesUtil.isAccountLinkedGooglePlay(mContext) + ", " +
                        "isClientUseGooglePlay " + SharedPreferencesUtil.isClientUseGooglePlay(mContext));

        commandFeedbackModel = new CommandFeedbackModel(getCommandUuid());
        androidForWorkAccountSupport = new AndroidForWorkAccountSupport(mContext, ConnectEMMDeviceAdminReceiver.getComponentName(mContext));

        // This flag is set to true before any result is known and is not reverted on failure. By
        // contrast, every failure path resets the linked-account flag to false.
        SharedPreferencesUtil.setClientUseGooglePlay(mContext, true);

        getTokenGooglePlay();
    }

    private void getTokenGooglePlay() {
        Log.d(TAG, "addGooglePlay");

        // The token request runs on the io scheduler and its callbacks are delivered on the main
        // thread. The follow-up calls into the account support library therefore start from the
        // main thread.
        new TokenGooglePlayModelBusinessImpl(mContext, new TokenGooglePlayModelRequestImpl(mContext))
                .generateAuthenticationToken(new DeviceIdentification(SharedPreferencesUtil.getInstanceId(mContext)))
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

                        // The feedback for the command that started this run is sent before the
                        // model is swapped. After this point, no further feedback from this class
                        // goes to that uuid.
                        sendCurrentFeedback();
                        createNewFeedbackWithUuid(googlePlayTokenModel.getCommandUuid());
                        commandFeedbackModel.setCommandUuid(googlePlayTokenModel.getCommandUuid());

                        token = googlePlayTokenModel.gettoken();

                        ensureWorkingEnvironment();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // If the request fails before delivering a token, the error is reported
                        // under the original command's uuid, because the model has not been
                        // swapped yet.
                        SharedPreferencesUtil.setAccountLinkedGooglePlay(mContext, false);
                        commandFeedbackModel.error(e);
                        Log.d(TAG, "TokenGooglePlayModelBusinessImpl.onError " + commandFeedbackModel.getErrorDetails());
                        FeedbackUtil.INSTANCE.sendFeedback(mContext, commandFeedbackModel);
                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "TokenGooglePlayModelBusinessImpl.onComplete");
                    }
                });
    }

    /**
     * Cria novo objeto do feedback
     *
     * @param data new uuid
     */
    private void createNewFeedbackWithUuid(String data) {
        commandFeedbackModel = new CommandFeedbackModel(data);
    }

    /**
     * Envia feedback do comando
     */
    private void sendCurrentFeedback() {

        FeedbackUtil.INSTANCE.sendFeedback(mContext, commandFeedbackModel);
    }

    private void ensureWorkingEnvironment() {
        androidForWorkAccountSupport.ensureWorkingEnvironment(new WorkingEnvironmentCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "WorkingEnvironmentCallback.onSuccess");
                setGooglePlayAPI();
            }

            @Override
            public void onFailure(WorkingEnvironmentCallback.Error error) {
                Log.d(TAG, "WorkingEnvironmentCallback.onFailure error " + error);

                SharedPreferencesUtil.setAccountLinkedGooglePlay(mContext, false);
                // The failure is reported under the token response's uuid, since the model was
                // swapped in onNext. A null error is sent as the text "error null".
                commandFeedbackModel.error(error == null ? "error null" : error.name());
                FeedbackUtil.INSTANCE.sendFeedback(mContext, commandFeedbackModel);
            }
        });
    }

    private void setGooglePlayAPI() {
        Log.d(TAG, "setGooglePlayAPI");

        // Returns when an account is already linked. The token is not used, and the token
        // response's uuid is acknowledged here.
        if (SharedPreferencesUtil.isAccountLinkedGooglePlay(mContext)) {
            Log.d(TAG, "isAccountLinkedGooglePlay true, aborting add");
            commandFeedbackModel.setStatusCode(CommandFeedbackModel.StatusCode.ACKNOWLEDGED);
            FeedbackUtil.INSTANCE.sendFeedback(mContext, commandFeedbackModel);
            return;
        }

        // The result comes back through workAccountAddedCallback, which decides the feedback and
        // the follow-up steps.
        androidForWorkAccountSupport.addAndroidForWorkAccount(token, workAccountAddedCallback);
    }

    private void createCommandRestrictionsAccount() {

        CommandAddAccountRestrictionGP commandRestrictions = new CommandAddAccountRestrictionGP();
        // With an empty data map, the restriction command finds no allowed_emails entry. The
        // restriction it sets therefore lists only the work accounts present on the device, which
        // now include the one just added.
        commandRestrictions.setData(Collections.emptyMap());
        commandRestrictions.run(mContext);
    }

    /**
     * This callback is created along with the instance, but it reads mContext and
     * commandFeedbackModel only when it fires.
     */
    private WorkAccountAddedCallback workAccountAddedCallback = new WorkAccountAddedCallback() {

        @Override
        public void onAccountReady(Account account, String accountToken) {
            Log.d(TAG, "WorkAccountAddedCallback.onAccountReady ");
            SharedPreferencesUtil.setAccountLinkedGooglePlay(mContext, true);

            commandFeedbackModel.setStatusCode(CommandFeedbackModel.StatusCode.ACKNOWLEDGED);
            FeedbackUtil.INSTANCE.sendFeedback(mContext, commandFeedbackModel);

            // account.name is stored as the account email. The restriction command run next reads
            // the accounts from AccountManager itself rather than this saved value.
            SharedPreferencesUtil.saveEmailFromAccountGP(mContext, account.name);

            createCommandRestrictionsAccount();
        }

        @Override
        public void onFailure(WorkAccountAddedCallback.Error error) {
            Log.d(TAG, "WorkAccountAddedCallback.onFailure " + error);

            SharedPreferencesUtil.setAccountLinkedGooglePlay(mContext, false);
            commandFeedbackModel.error(error == null ? "error null" : error.name());
            FeedbackUtil.INSTANCE.sendFeedback(mContext, commandFeedbackModel);

            // a failed add may leave a partial work account behind, so clear all of them
            if (error == WorkAccountAddedCallback.Error.EXCEPTION_ADDING_ACCOUNT) {
                // The removal outcome is only logged. The error feedback has already been sent
                // above and is not updated.
                androidForWorkAccountSupport.removeAllAndroidForWorkAccounts(new WorkAccountsRemovedCallback() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "WorkAccountsRemovedCallback.onSuccess ");
                    }

                    @Override
                    public void onFailure(WorkAccountsRemovedCallback.Error error) {
                        Log.d(TAG, "WorkAccountsRemovedCallback.onFailure " + error);
                    }
                });
            }
        }
    };

    /**
     * Nothing runs after feedback here; all follow-up work is chained from the callbacks above.
     */
    @Override
    public void runAfterFeedback(Context context) {
    }
}
