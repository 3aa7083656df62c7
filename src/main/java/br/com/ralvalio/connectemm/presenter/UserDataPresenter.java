/*
 * Collects the user's data for the provisioning flow, drives the last provisioning step, and sends
 * required and additional profile fields to the backend. The view calls saveUser first.
 * completeProvision then reads that stored UserModel. It either starts PostProvisioningActivity
 * directly (stored ZERO_TOUCH type, or a dedicated device on Android 12 and later) or builds a
 * platform provisioning intent. The admin extras of that intent carry the same data, which is also
 * written to shared preferences. Field updates are sent on an RxJava io thread, and any
 * non-successful response or error is queued as a BackendRetry row through EmmRepository.
 */
package br.com.ralvalio.connectemm.presenter;

import static android.app.admin.DevicePolicyManager.ACTION_PROVISION_MANAGED_DEVICE;
import static android.app.admin.DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE;
import static android.app.admin.DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE;
import static android.app.admin.DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME;
import static android.app.admin.DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_PACKAGE_NAME;
import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.ConnectEMMDeviceAdminReceiver;
import br.com.ralvalio.connectemm.data.AdditionalFieldModelRequester;
import br.com.ralvalio.connectemm.data.RequiredFieldModelRequester;
import br.com.ralvalio.connectemm.model.AndroidConfigModel;
import br.com.ralvalio.connectemm.model.EnvironmentConfig;
import br.com.ralvalio.connectemm.model.RequiredFieldModelDTO;
import br.com.ralvalio.connectemm.model.UserModel;
import br.com.ralvalio.connectemm.model.roomModels.BackendRetry;
import br.com.ralvalio.connectemm.repository.EmmRepository;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.Installation;
import br.com.ralvalio.connectemm.util.JsonUtil;
import br.com.ralvalio.connectemm.util.ProvisionTypeEnum;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;
import br.com.ralvalio.connectemm.view.activities.PostProvisioningActivity;
import br.com.ralvalio.connectemm.view.activities.UserInfoContract;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.time.LocalDate;

import java.util.Map;

import retrofit2.Response;

/**
 * Presenter use for user data activity
 */

@SuppressWarnings("All")
public class UserDataPresenter extends Presenter implements UserInfoContract.Presenter {

    private static final String TAG = "#EMM UserDataPresenter ";
    /**
     * Receives the provisioning intent through startActivityProvision, reached via
     * getViewOrCatchException.
     */
    private final UserInfoContract.View mView;
    private RequiredFieldModelRequester mRequiredFieldModelRequester;
    private AdditionalFieldModelRequester mAdditionalFieldModelRequester;
    /**
     * Set only by saveUser; completeProvision and getExtraBundle dereference it, so saveUser must
     * run before them.
     */
    private UserModel mUserModel;

    public UserDataPresenter(Context context, UserInfoContract.View view,
                             RequiredFieldModelRequester requiredFieldModelSender,
                             AdditionalFieldModelRequester additionalFieldModelRequester) {
        super(context);
        mView = view;
        mRequiredFieldModelRequester = requiredFieldModelSender;
        mAdditionalFieldModelRequester = additionalFieldModelRequester;
    }

    /**
     * Returns the view as is, even when null; a null view is only reported to Crashlytics, and
     * only when CRASHLYTICS_ACTIVE is set.
     */
    private UserInfoContract.View getViewOrCatchException() {
        if (mView == null && BuildConfig.CRASHLYTICS_ACTIVE) {
            FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("view not attached"));
        }
        return mView;
    }

    @Override
    public void saveUser(UserModel userModel) {
        mUserModel = userModel;
    }

    /**
     * Returns true only on the direct path on Android 12 or later; every other path returns false.
     * Example: ANDROID_DEDICATED_DEVICE on SDK 31 takes the direct path and returns true. The same
     * type on SDK 30, with a stored type other than ZERO_TOUCH, builds
     * ACTION_PROVISION_MANAGED_DEVICE with isFinalize true and returns false.
     */
    @Override
    public boolean completeProvision(EnvironmentConfig environmentConfig, AndroidConfigModel androidConfigModel, String provisionType) {
        ConnectEMMUtil.toastDebug(getContext(), TAG + "completeProvision: " + provisionType);

        if (isZeroTouchOrAndroid12Dedicated(provisionType)) {
            //For this case, we don't have to make another provisioning step
            Intent intent = new Intent(getContext(), PostProvisioningActivity.class);
            // Extras use the same keys as the admin bundle built in getExtraBundle, but no
            // installation id or push token is added here, and nothing is saved to preferences on
            // this path.
            intent.putExtra("is_client_use_google_play", androidConfigModel.isGooglePlay());
            intent.putExtra("pin_code", androidConfigModel.getPin());
            intent.putExtra("user_name", mUserModel.getUsername());
            intent.putExtra("user_last_name", mUserModel.getLastName());
            intent.putExtra("user_email", mUserModel.getEmail());
            intent.putExtra("environment_id", environmentConfig.getId());
            intent.putExtra("environment_pin", environmentConfig.getPin());
            intent.putExtra("environment_server_url", environmentConfig.getServerUrl());
            intent.putExtra("environment_auth_server_url", environmentConfig.getServerUrlAuth());
            // NEW_TASK is required because the activity is started from the presenter's Context
            // rather than from an Activity.
            intent.addFlags(FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            Log.i(TAG, "completeProvision: ZERO TOUCH or Android 12");
            // On the ZERO_TOUCH path below Android 12 this returns false, the same as the platform
            // provisioning path.
            return isAndroid12();
        } else {
            Intent intent;
            boolean isFinalize;
            // Any type other than ANDROID_DEDICATED_DEVICE, compared ignoring case, falls to
            // managed-profile provisioning; isFinalize records which one was chosen and goes to
            // the view with the intent.
            if (provisionType.equalsIgnoreCase("ANDROID_DEDICATED_DEVICE")) {
                intent = new Intent(ACTION_PROVISION_MANAGED_DEVICE);
                isFinalize = true;
            } else {
                intent = new Intent(ACTION_PROVISION_MANAGED_PROFILE);
                isFinalize = false;
            }
            // Building the bundle also persists the same data through saveDataTroubleshooting,
            // even if no activity resolves the intent below.
            PersistableBundle persistableBundle = getExtraBundle(environmentConfig, androidConfigModel.getPin(), androidConfigModel.isGooglePlay());
            intent.putExtra(EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, persistableBundle);
            // Below Android M the admin is named by a fixed package name; from M on it is named by
            // the device admin receiver's component.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                intent.putExtra(EXTRA_PROVISIONING_DEVICE_ADMIN_PACKAGE_NAME, "br.com.ralvalio.connectemm.hom");
            } else {
                intent.putExtra(EXTRA_PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME, ConnectEMMDeviceAdminReceiver.getComponentName(getContext()));
            }
            ConnectEMMUtil.toastDebug(getContext(), TAG + "completeProvision: startActivityProvision");
            // If no activity handles the provisioning action, the view is never called and the
            // method still returns false, with no other signal to the caller.
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                getViewOrCatchException().startActivityProvision(intent, isFinalize);
                ConnectEMMUtil.toastDebug(getContext(), TAG + "completeProvision: startActivityProvision");
            }
        }
        return false;
    }

    /**
     * The stored provision type is checked first; the provisionType argument matters only for the
     * dedicated-device case on Android 12 or later.
     */
    private boolean isZeroTouchOrAndroid12Dedicated(String provisionType) {
        return SharedPreferencesUtil.getProvisionType(getContext()).equalsIgnoreCase(ProvisionTypeEnum.ZERO_TOUCH.name())
                || (isAndroid12() && provisionType.equalsIgnoreCase("ANDROID_DEDICATED_DEVICE"));
    }

    /**
     * VERSION_CODES.S is API 31, Android 12.
     */
    private boolean isAndroid12() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /**
     * Values pass through unchanged: the pin and Google Play flag, the installation id under
     * instancia_pair, the user's names and email from mUserModel, the four environment fields, and
     * the stored push token.
     */
    private PersistableBundle getExtraBundle(final EnvironmentConfig environmentConfig,
                                             String pinCode,
                                             boolean isUseGoogleAppStore) {
        String installationId = Installation.getInstallationId(getContext());
        PersistableBundle persistableBundle = new PersistableBundle();
        persistableBundle.putString("pin_code", pinCode);
        persistableBundle.putBoolean("is_client_use_google_play", isUseGoogleAppStore);
        persistableBundle.putString("instancia_pair", installationId);
        persistableBundle.putString("user_name", mUserModel.getUsername());
        persistableBundle.putString("user_last_name", mUserModel.getLastName());
        persistableBundle.putString("user_email", mUserModel.getEmail());

        persistableBundle.putString("environment_id", environmentConfig.getId());
        persistableBundle.putString("environment_pin", environmentConfig.getPin());
        persistableBundle.putString("environment_server_url", environmentConfig.getServerUrl());
        persistableBundle.putString("environment_auth_server_url", environmentConfig.getServerUrlAuth());
        persistableBundle.putString("firebase_token", SharedPreferencesUtil.getPushToken(getContext()));
        saveDataTroubleshooting(environmentConfig, pinCode, isUseGoogleAppStore, installationId);
        return persistableBundle;
    }

    private void saveDataTroubleshooting(EnvironmentConfig environmentConfig, String pinCode, boolean isUseGoogleAppStore, String installationId) {
        //this will be useful in case of any error, this way will be possible to continue provisioning steps
        ConnectEMMUtil.toastDebug(getContext(), "save Data");
        SharedPreferencesUtil.savePinCode(getContext(), pinCode);
        SharedPreferencesUtil.setEnvironmentConfig(getContext(), environmentConfig);
        SharedPreferencesUtil.saveUserModel(getContext(), mUserModel);
        SharedPreferencesUtil.setClientUseGooglePlay(getContext(), isUseGoogleAppStore);
        SharedPreferencesUtil.saveInstancePair(getContext(), installationId);
        // Reads and writes back the current push token, so the saved value equals the one placed
        // in the bundle.
        SharedPreferencesUtil.savePushToken(getContext(), SharedPreferencesUtil.getPushToken(getContext()));
        SharedPreferencesUtil.setStepPostProvisioning(getContext(), 1);
    }

    @Override
    public boolean validateEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public boolean validateField(CharSequence name) {
        // Checks only for at least one character, so a single space counts as valid.
        return name != null && name.length() > 0;
    }

    /**
     * Fire-and-forget: the caller gets no result, and the installation id is read on the calling
     * thread before the request is built.
     */
    @Override
    public void updateRequiredFields(RequiredFieldModelDTO requiredFieldModelDTO) {
        String installationId = Installation.getInstallationId(getContext());
        // Subscription and callbacks both run on the io scheduler, so the retry insert also
        // happens off the main thread.
        mRequiredFieldModelRequester
                .sendRequiredFields(installationId, requiredFieldModelDTO)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<Response<Void>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<Void> response) {
                        // A received but non-successful response is queued for retry just like a
                        // transport error; a successful one leaves nothing behind.
                        if (!response.isSuccessful()) {
                            addRequestToRetry(requiredFieldModelDTO);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (BuildConfig.CRASHLYTICS_ACTIVE) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        addRequestToRetry(requiredFieldModelDTO);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Stores the DTO as JSON with today's date, passing 0L and 9 as the first two arguments; the
     * Map overload below passes 6 in that position. The insert goes through the EmmRepository
     * singleton.
     */
    private void addRequestToRetry(RequiredFieldModelDTO requiredFieldModelDTO) {
        BackendRetry brp = new BackendRetry(0L,
                9,
                LocalDate.now(),
                JsonUtil.toJson(requiredFieldModelDTO));
        EmmRepository.getInstance(getContext()).addBackendRetryItem(brp);
    }

    /**
     * Same flow as updateRequiredFields, but for a key-to-value map; failures go to the Map
     * overload of addRequestToRetry, chosen by the argument's static type.
     */
    @Override
    public void updateAdditionalFields(Map<String, String> requiredFieldModelDTO) {
        String installationId = Installation.getInstallationId(getContext());
        mAdditionalFieldModelRequester
                .sendAdditionalFields(installationId, requiredFieldModelDTO)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<Response<Void>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<Void> response) {
                        if (!response.isSuccessful()) {
                            addRequestToRetry(requiredFieldModelDTO);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (BuildConfig.CRASHLYTICS_ACTIVE) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        addRequestToRetry(requiredFieldModelDTO);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Mirrors the DTO overload, with 6 instead of 9 and the map serialized to JSON.
     */
    private void addRequestToRetry(Map<String, String> requiredFieldModelDTO) {
        BackendRetry brp = new BackendRetry(0L,
                6,
                LocalDate.now(),
                JsonUtil.toJson(requiredFieldModelDTO));
        EmmRepository.getInstance(getContext()).addBackendRetryItem(brp);
    }

    @Override
    public boolean needLockScreen(Context context) {
        // Same rule as TermsPresenter.needLockScreen: device owner plus stored ZERO_TOUCH type;
        // the passed context is used, not the presenter's.
        return ConnectEMMUtil.isInstanceDeviceOwner(context)
                && SharedPreferencesUtil.getProvisionType(context).equalsIgnoreCase(ProvisionTypeEnum.ZERO_TOUCH.name());
    }

}
