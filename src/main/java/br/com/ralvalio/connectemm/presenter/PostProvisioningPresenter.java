/*
 * Drives the post-provisioning step: it copies the provisioning intent's extras into a persistable
 * bundle, grants runtime permissions through DevicePolicyManager, adds the IMEI and a push token,
 * stores everything in SharedPreferences on an AsyncTask, then sends a ProvisionModel through
 * ProvisionModelBusiness.updateModel and routes the view by the outcome. The steps chain by direct
 * calls: saveProvisionInfo, setPermission, setImeiInBundle, setLastTokenInBundle,
 * saveInfoAtTimeInstall, SaveInfoTask, then syncInfo, each handing the same PersistableBundle on.
 * The provisionModel and environmentConfig fields are shared state: the constructor fills them
 * from stored preferences, and SaveInfoTask replaces them before syncInfo reads provisionModel.
 * When install data is already stored and auto provisioning is off, the chain is skipped and the
 * stored model is synced directly.
 */
package br.com.ralvalio.connectemm.presenter;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.ConnectEMMDeviceAdminReceiver;
import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.business.ProvisionModelBusiness;
import br.com.ralvalio.connectemm.exception.ServerErrorException;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandWipeCorp;
import br.com.ralvalio.connectemm.model.EnvironmentConfig;
import br.com.ralvalio.connectemm.model.ProvisionModel;
import br.com.ralvalio.connectemm.model.UserModel;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.Installation;
import br.com.ralvalio.connectemm.util.LogUtil;
import br.com.ralvalio.connectemm.util.PasswordUtil;
import br.com.ralvalio.connectemm.util.ProvisionTypeEnum;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;
import br.com.ralvalio.connectemm.view.activities.PostProvisioningContract;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

public class PostProvisioningPresenter extends Presenter implements PostProvisioningContract.Presenter {

    private static final String TAG = "#EMM PostPrvsgPrsnter";
    /**
     * Bundle key written by setImeiInBundle and read back by SaveInfoTask, so both sides must use
     * this constant.
     */
    private static final String IMEI = "imei";

    /**
     * Every access goes through getViewOrCatchException, which reports a null view but does not
     * replace it.
     */
    private final PostProvisioningContract.View mView;
    private final ProvisionModelBusiness mProvisionModelBusiness;

    /**
     * Model sent by syncInfo; it starts from stored preferences and is replaced by SaveInfoTask
     * with one built from the provisioning bundle.
     */
    private ProvisionModel provisionModel;
    /**
     * Read in this class only when SaveInfoTask persists the replacement it built.
     */
    private EnvironmentConfig environmentConfig;

    /**
     * Seeds provisionModel from what earlier runs stored, so the re-sync path in saveProvisionInfo
     * can call syncInfo without any bundle; the stored user name goes into the first-name field.
     */
    public PostProvisioningPresenter(
            Context context,
            PostProvisioningContract.View view,
            ProvisionModelBusiness provisionModelBusiness
    ) {
        super(context);

        this.mView = view;
        this.mProvisionModelBusiness = provisionModelBusiness;
        this.provisionModel = new ProvisionModel();
        provisionModel.setPin(SharedPreferencesUtil.getPinCode(getContext()));
        environmentConfig = SharedPreferencesUtil.getEnvironmentConfig(getContext());
        UserModel userModel = SharedPreferencesUtil.getUserModel(getContext());

        provisionModel.setFirstName(userModel.getUsername());
        provisionModel.setLastName(userModel.getLastName());
        provisionModel.setEmail(userModel.getEmail());
        provisionModel.setImei(ConnectEMMUtil.getImei(getContext()));
        provisionModel.setPushToken(SharedPreferencesUtil.getPushToken(getContext()));
        provisionModel.setIdentification(Installation.getInstallationId(getContext()));
        provisionModel.setEnrollmentSpecificId(ConnectEMMUtil.getEnrollmentSpecificId(getContext()));
        // Matched case-insensitively against the enum name, so a stored value equal to ZERO_TOUCH
        // in any letter case sets the flag.
        provisionModel.setZeroTouch(SharedPreferencesUtil.getProvisionType(getContext())
                .equalsIgnoreCase(ProvisionTypeEnum.ZERO_TOUCH.name()));
        // The type depends only on whether the app owns a work profile; anything else counts as a
        // dedicated device, the same two strings setBundleFromExtrasIntent writes.
        provisionModel.setProvisionType(ConnectEMMUtil.isInstanceOwnerWorkProfile(getContext())
                ? "ANDROID_WORK_PROFILE" : "ANDROID_DEDICATED_DEVICE");

        Log.i(TAG, "PostProvisioningPresenter  ");
        LogUtil.appendLog(context, TAG + "  PostProvisioningPresenter");


    }

    /**
     * Starts the post-provisioning chain for the intent that delivered the provisioning extras.
     */
    @Override
    public void saveProvisionInfo(Intent intent) {
        Log.i(TAG, "saveProvisionInfo  ");
        LogUtil.appendLog(getContext(), TAG + "  saveProvisionInfo");

        Bundle extras = intent.getExtras();

        // Only a present, true flag is stored here; an absent or false one leaves the preference
        // as it was until SaveInfoTask writes the bundle's value, which defaults to false.
        if (extras != null && extras.containsKey("is_client_use_google_play")
                && extras.getBoolean("is_client_use_google_play", true)) {
            SharedPreferencesUtil.setClientUseGooglePlay(getContext(), true);
        }

        // A stored install time means an earlier run already saved the bundle. Example: install
        // time set and auto provisioning off; if the post-provision flag is true the view is told
        // data and first sync are done, if false syncInfo retries with the constructor's model.
        if (!TextUtils.isEmpty(SharedPreferencesUtil.getTimeInstall(getContext())) && !SharedPreferencesUtil.isAutoProvision(getContext())) {
            if (SharedPreferencesUtil.isPostProvisionedSuccessfully(getContext())) {
                getViewOrCatchException().saveDataAndFirstSyncOk();
            } else {
                syncInfo();
            }
            return;
        }
        // Loading is shown first; dpcNotProvisioned hides it if a later step fails.
        getViewOrCatchException().showLoading();

        PersistableBundle bundle = new PersistableBundle();
        setBundleFromExtrasIntent(extras, bundle);
        // setBundleFromExtrasIntent has already shown the fatal-error dialog for null extras, so
        // the chain stops here instead of granting permissions and saving an empty bundle.
        if (extras == null) {
            return;
        }

        setPermission(bundle);
    }

    /**
     * Grants the listed runtime permissions to a fixed package name, which DevicePolicyManager
     * allows only while this admin is device or profile owner, then continues with setImeiInBundle
     * at any API level.
     */
    private void setPermission(PersistableBundle bundle) {
        Log.i(TAG, "setPermission  ");
        LogUtil.appendLog(getContext(), TAG + "  setPermission");
        // Runtime permission grants exist from API 23; older devices get no grants but the chain
        // still goes on.
        if (Build.VERSION.SDK_INT >= 23) {
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);

            ComponentName componentName = ConnectEMMDeviceAdminReceiver.getComponentName(getContext());
            String packageName = "br.com.ralvalio.connectemm.hom";
            devicePolicyManager.setPermissionGrantState(componentName, packageName, Manifest.permission.ACCESS_FINE_LOCATION,
                    DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
            devicePolicyManager.setPermissionGrantState(componentName, packageName, Manifest.permission.ACCESS_COARSE_LOCATION,
                    DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);

            devicePolicyManager.setPermissionGrantState(componentName, packageName, Manifest.permission.READ_PHONE_STATE,
                    DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);

            devicePolicyManager.setPermissionGrantState(componentName, packageName, Manifest.permission.GET_ACCOUNTS,
                    DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);

            // BLUETOOTH_SCAN and BLUETOOTH_CONNECT exist as runtime permissions only from API 31,
            // so they are granted only there.
            if (Build.VERSION.SDK_INT >= 31) {
                Log.i(TAG, "setPermission bluetooth");

                devicePolicyManager.setPermissionGrantState(componentName, packageName, Manifest.permission.BLUETOOTH_SCAN,
                        DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);

                devicePolicyManager.setPermissionGrantState(componentName, packageName, Manifest.permission.BLUETOOTH_CONNECT,
                        DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);

            }

        }

        setImeiInBundle(bundle);
    }

    /**
     * Adds the IMEI under the IMEI key so SaveInfoTask can copy it into the model, then moves on
     * to the push token.
     */
    private void setImeiInBundle(PersistableBundle bundle) {
        Log.i(TAG, "setImeiInBundle  ");
        LogUtil.appendLog(getContext(), TAG + "  setImeiInBundle");
        bundle.putString(IMEI, ConnectEMMUtil.getImei(getContext()));
        setLastTokenInBundle(bundle);
    }

    // Wipes the corporate data once the user acknowledges the error
    private void handleWithFatalError() {
        // Not cancelable, so back presses and outside taps cannot dismiss it; the button is the
        // only way out.
        new MaterialAlertDialogBuilder(getContext()).setIcon(R.drawable.ic_exclamation_circle_solid).setCancelable(false)
                .setTitle(R.string.fatal_error_title)
                .setMessage(R.string.fatal_error_messsage)
                .setPositiveButton("ok", (dialog, which) -> {
                    CommandWipeCorp commandWipeCorp = new CommandWipeCorp();
                    commandWipeCorp.runAfterFeedback(getContext());
                    dialog.dismiss();
                }).show();
    }


    /**
     * Copies the provisioning extras into the persistable bundle under the same keys, each string
     * falling back to ConnectEMMUtil.EMPTY_STRING and the Google Play flag to false, and adds the
     * current time and carrier network. With null extras it shows the fatal-error dialog and
     * leaves the bundle untouched.
     */
    private void setBundleFromExtrasIntent(Bundle extras, PersistableBundle persistableBundle) {
        if (extras == null) {
            Log.i(TAG, "Fatal error while provisioning");
            handleWithFatalError();
            return;
        }

        Log.i(TAG, "setBundleFromExtrasIntent  ");
        LogUtil.appendLog(getContext(), TAG + "  setBundleFromExtrasIntent");


        // Once SaveInfoTask stores this value, later calls to saveProvisionInfo take the re-sync
        // path.
        persistableBundle.putString("time_install", ConnectEMMUtil.getTimeNow());
        persistableBundle.putString("current_carrier_network", ConnectEMMUtil.getCurrentCarrierNetwork(getContext()));
        persistableBundle.putString("user_name", extras.getString("user_name", ConnectEMMUtil.EMPTY_STRING));
        persistableBundle.putString("user_last_name", extras.getString("user_last_name", ConnectEMMUtil.EMPTY_STRING));
        persistableBundle.putString("user_email", extras.getString("user_email", ConnectEMMUtil.EMPTY_STRING));
        persistableBundle.putString("pin_code", extras.getString("pin_code", ConnectEMMUtil.EMPTY_STRING));

        persistableBundle.putString("environment_id", extras.getString("environment_id", ConnectEMMUtil.EMPTY_STRING));
        persistableBundle.putString("environment_pin", extras.getString("environment_pin", ConnectEMMUtil.EMPTY_STRING));
        persistableBundle.putString("environment_server_url", extras.getString("environment_server_url", ConnectEMMUtil.EMPTY_STRING));
        persistableBundle.putString("environment_auth_server_url", extras.getString("environment_auth_server_url", ConnectEMMUtil.EMPTY_STRING));

        persistableBundle.putString("instancia_pair", extras.getString("instancia_pair", ConnectEMMUtil.EMPTY_STRING));
        persistableBundle.putBoolean("is_client_use_google_play", extras.getBoolean("is_client_use_google_play", false));
        // setLastTokenInBundle may overwrite this with the stored or freshly fetched token.
        persistableBundle.putString("firebase_token", extras.getString("firebase_token", ConnectEMMUtil.EMPTY_STRING));

        if (ConnectEMMUtil.isInstanceOwnerWorkProfile(getContext())) {
            persistableBundle.putString("android_provisioning_type", "ANDROID_WORK_PROFILE");
        } else {
            persistableBundle.putString("android_provisioning_type", "ANDROID_DEDICATED_DEVICE");
        }
    }

    /**
     * Picks the push token for the bundle, then hands off to saveInfoAtTimeInstall. Only with no
     * stored token and auto provisioning on does it ask Firebase for an instance id; that call is
     * asynchronous, so saving then continues inside the callback.
     */
    @Override
    public void setLastTokenInBundle(PersistableBundle bundle) {
        Log.i(TAG, "setLastTokenInBundle  ");
        LogUtil.appendLog(getContext(), TAG + "  setLastTokenInBundle");

        String pushToken = SharedPreferencesUtil.getPushToken(getContext());

        if (TextUtils.isEmpty(pushToken) && SharedPreferencesUtil.isAutoProvision(getContext())) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    // If the fetch fails, the chain stops here: nothing is saved, no sync
                    // follows and the not-provisioned screen is shown.
                    if (!task.isSuccessful()) {
                        LogUtil.appendLog(getContext(), TAG + " getInstanceId failed " + task.getException());
                        dpcNotProvisioned();
                        return;
                    }

                    String token = task.getResult().getToken();
                    bundle.putString("firebase_token", token);

                    saveInfoAtTimeInstall(bundle);
                }
            });
        } else {
            // With no stored token and auto provisioning off, the bundle keeps whatever
            // firebase_token the extras supplied.
            if (!TextUtils.isEmpty(pushToken)) {
                bundle.putString("firebase_token", pushToken);
            }
            saveInfoAtTimeInstall(bundle);
        }

    }

    @Override
    public void nextStep() {
        getViewOrCatchException().callNextScreen();
    }

    /**
     * True only when this app is device owner, checked against the given context rather than the
     * presenter's own.
     */
    @Override
    public boolean needLockScreen(Context context) {
        return ConnectEMMUtil.isInstanceDeviceOwner(context);
    }

    /**
     * Persists the bundle on an AsyncTask; syncInfo follows from the task's onPostExecute, so it
     * sees the model the task built.
     */
    @Override
    public void saveInfoAtTimeInstall(PersistableBundle bundle) {
        Log.i(TAG, "saveInfoAtTimeInstall  ");
        LogUtil.appendLog(getContext(), TAG + "  saveInfoAtTimeInstall");

        SaveInfoTask task = new SaveInfoTask(getContext(), this);
        task.execute(bundle);
    }

    /**
     * Sends provisionModel through updateModel, subscribing on the io scheduler and delivering on
     * the main thread so the view is only touched there. Returned credentials and settings go to
     * SharedPreferences, and the terminal event picks the next screen.
     */
    private void syncInfo() {
        Log.i(TAG, "syncInfo  ");
        LogUtil.appendLog(getContext(), TAG + "  syncInfo");
        mProvisionModelBusiness.updateModel(provisionModel).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ProvisionModel>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        Log.i(TAG, "onSubscribe ");
                        LogUtil.appendLog(getContext(), TAG + "  onSubscribe");
                    }

                    @Override
                    public void onNext(ProvisionModel provisionModel) {

                        // Without a company UUID no Firebase topic is joined; with one, the device
                        // subscribes to the topic named by it.
                        if (provisionModel.getCompanyUuid() != null) {
                            Log.i(TAG, "provisionModel.getCompanyUuid() != null ");
                            LogUtil.appendLog(getContext(), TAG + "  provisionModel.getCompanyUuid() != null");
                            FirebaseMessaging.getInstance().subscribeToTopic(provisionModel.getCompanyUuid());
                        }
                        Log.i(TAG, "onNext: " + provisionModel.toString());
                        SharedPreferencesUtil.saveLogin(getContext(), provisionModel.getLogin());
                        SharedPreferencesUtil.savePassword(getContext(), provisionModel.getPassword());
                        SharedPreferencesUtil.saveIdByCompany(getContext(), provisionModel.getIdByCompany());
                        SharedPreferencesUtil.setTradingName(getContext(), provisionModel.getTradingName());
                        SharedPreferencesUtil.setIsToSyncGroupAfterProvision(getContext(), provisionModel.isToSyncGroupAfterProvision());
                        LogUtil.appendLog(getContext(), TAG + " isToSyncGroupAfterProvision = " + provisionModel.isToSyncGroupAfterProvision());
                        SharedPreferencesUtil.setPasswordAcessAdminScreen(getContext(), provisionModel.getAdministratorPassword());
                        String passwordToken = provisionModel.getPasswordToken();
                        // The password token is passed on only when non-empty and on API 26 (O) or
                        // later.
                        if (!TextUtils.isEmpty(passwordToken) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Log.i(TAG, "onNext: " + provisionModel.toString());
                            PasswordUtil.setTokenPassword(getContext(), passwordToken);
                        }
                    }


                    // Clears both success flags so a later saveProvisionInfo retries syncInfo
                    // instead of reporting success, records the failure in Crashlytics wrapped in
                    // ServerErrorException, and shows the not-provisioned screen.
                    @Override
                    public void onError(Throwable e) {
                        LogUtil.appendLog(getContext(), TAG + "  onError " + e.getMessage());
                        LogUtil.appendLog(getContext(), TAG + "  onErrorMSG " + e.toString());
                        SharedPreferencesUtil.setProvisionedSuccessfully(getContext(), false);
                        SharedPreferencesUtil.setPostProvisionedSuccessfully(getContext(), false);

                        FirebaseCrashlytics.getInstance().recordException(new ServerErrorException(e));

                        dpcNotProvisioned();
                    }

                    // Reached only when no error occurred, since an Rx stream ends with one
                    // terminal event; auto provisioning goes straight to the next screen,
                    // otherwise the view finishes its first-sync handling.
                    @Override
                    public void onComplete() {
                        LogUtil.appendLog(getContext(), TAG + "  onComplete ");
                        SharedPreferencesUtil.setPostProvisionedSuccessfully(getContext(), true);
                        if (SharedPreferencesUtil.isAutoProvision(getContext())) {
                            getViewOrCatchException().callNextScreen();
                        } else {
                            getViewOrCatchException().saveDataAndFirstSyncOk();
                        }
                    }
                });


    }


    /**
     * Shared failure exit for a failed token fetch, a failed sync and a cancelled save task:
     * loading is hidden before the not-provisioned state is shown.
     */
    private void dpcNotProvisioned() {
        Log.i(TAG, "dpcNotProvisioned  ");
        LogUtil.appendLog(getContext(), TAG + "  dpcNotProvisioned ");

        getViewOrCatchException().finishAndHideLoading();
        getViewOrCatchException().showDPCNotProvisioned();
    }

    /**
     * Reports a missing view to Crashlytics only when that build flag is on, and returns mView as
     * it is either way, so callers still receive null in that case.
     */
    private PostProvisioningContract.View getViewOrCatchException() {
        if (mView == null && BuildConfig.CRASHLYTICS_ACTIVE) {
            FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("view not attached"));
        }
        return mView;
    }

    /**
     * Builds a fresh ProvisionModel and EnvironmentConfig from the bundle on a worker thread,
     * installs them in the presenter and persists them. Weak references let the presenter and
     * context be collected while the task runs; if either is gone the save is skipped.
     */
    private static class SaveInfoTask extends AsyncTask<PersistableBundle, Integer, Void> {

        private WeakReference<Context> contextRef;
        private WeakReference<PostProvisioningPresenter> presenterRef;

        private SaveInfoTask(Context context, PostProvisioningPresenter postProvisioningPresenter) {
            this.contextRef = new WeakReference<>(context);
            this.presenterRef = new WeakReference<>(postProvisioningPresenter);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(PersistableBundle... bundle) {
            Log.i(TAG, "doInBackground ");
            // execute is called with exactly one bundle, so only the first element is read.
            PersistableBundle persistableBundle = bundle[0];

            Context context = contextRef.get();
            PostProvisioningPresenter presenter = presenterRef.get();
            LogUtil.appendLog(context, TAG + "  doInBackground ");

            // Either reference can be cleared while the task waits; then nothing is saved, though
            // onPostExecute still calls syncInfo if the presenter survives.
            if (context == null || presenter == null) {
                return null;
            }

            String timeInstall = persistableBundle.getString("time_install");
            String currentCarrierNetwork = persistableBundle.getString("current_carrier_network");
            UserModel userModel = new UserModel();
            // '--' is used when the bundle holds no value for a user key.
            userModel.setEmail(persistableBundle.getString("user_email", "--"));
            userModel.setUsername(persistableBundle.getString("user_name", "--"));
            userModel.setLastName(persistableBundle.getString("user_last_name", "--"));

            ProvisionModel model = new ProvisionModel();
            model.setEnrollmentSpecificId(ConnectEMMUtil.getEnrollmentSpecificId(context));
            model.setZeroTouch(SharedPreferencesUtil.getProvisionType(context)
                    .equalsIgnoreCase(ProvisionTypeEnum.ZERO_TOUCH.name()));

            model.setPin(persistableBundle.getString("pin_code", ConnectEMMUtil.EMPTY_STRING));
            model.setPushToken(persistableBundle.getString("firebase_token", ConnectEMMUtil.EMPTY_STRING));
            model.setIdentification(Installation.getInstallationId(context));
            // Taken from the bundle rather than recomputed, so it matches what
            // setBundleFromExtrasIntent decided.
            model.setProvisionType(persistableBundle.getString("android_provisioning_type", ConnectEMMUtil.EMPTY_STRING));

            model.setFirstName(userModel.getUsername());
            model.setLastName(userModel.getLastName());
            model.setEmail(userModel.getEmail());
            model.setImei(persistableBundle.getString(IMEI, ConnectEMMUtil.EMPTY_STRING));

            boolean isClientUseGooglePlay = persistableBundle.getBoolean("is_client_use_google_play", false);
            // Replacing the presenter's model here is what makes the following syncInfo send
            // bundle data rather than the constructor's stored values.
            presenter.provisionModel = model;

            // The constructor takes the id, auth server URL, server URL, then PIN, in that order.
            presenter.environmentConfig = new EnvironmentConfig(
                    persistableBundle.getString("environment_id", ConnectEMMUtil.EMPTY_STRING),
                    persistableBundle.getString("environment_auth_server_url", ConnectEMMUtil.EMPTY_STRING),
                    persistableBundle.getString("environment_server_url", ConnectEMMUtil.EMPTY_STRING),
                    persistableBundle.getString("environment_pin", ConnectEMMUtil.EMPTY_STRING));


            SharedPreferencesUtil.saveDPCInfo(context, presenter.provisionModel);
            SharedPreferencesUtil.setEnvironmentConfig(context, presenter.environmentConfig);
            SharedPreferencesUtil.setClientUseGooglePlay(context, isClientUseGooglePlay);

            // A stored install time makes a later saveProvisionInfo without auto provisioning skip
            // this whole chain.
            SharedPreferencesUtil.saveTimeInstall(context, timeInstall);
            SharedPreferencesUtil.saveSubscribeCurrentCarrierNetwork(context, currentCarrierNetwork);
            SharedPreferencesUtil.saveUserModel(context, userModel);
            SharedPreferencesUtil.saveInstancePair(context, persistableBundle.getString("instancia_pair",
                    ConnectEMMUtil.EMPTY_STRING));
            // Step 2 makes SplashPresenter route a later start to the post-provisioning screen.
            SharedPreferencesUtil.setStepPostProvisioning(context, 2);

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        /**
         * When the task is cancelled instead of finishing, provisioning is marked failed and the
         * not-provisioned screen is shown.
         */
        @Override
        protected void onCancelled() {
            PostProvisioningPresenter presenter = presenterRef.get();

            SharedPreferencesUtil.setProvisionedSuccessfully(presenter.getContext(), false);

            presenter.dpcNotProvisioned();
            LogUtil.appendLog(presenter.getContext(), TAG + "  onCancelled ");
        }

        /**
         * Runs on the main thread after doInBackground, so syncInfo starts only once the save is
         * done.
         */
        @Override
        protected void onPostExecute(Void unused) {

            PostProvisioningPresenter presenter = presenterRef.get();


            if (presenter != null) {
                LogUtil.appendLog(presenter.getContext(), TAG + "  onPostExecute ");
                presenter.syncInfo();
            }

        }

    }

}
