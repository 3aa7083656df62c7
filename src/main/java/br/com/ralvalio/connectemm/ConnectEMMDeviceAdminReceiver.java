package br.com.ralvalio.connectemm;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.PersistableBundle;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.Log;

import br.com.ralvalio.connectemm.data.implementation.PasswordChangedRequesterImpl;
import br.com.ralvalio.connectemm.exception.ServerErrorException;
import br.com.ralvalio.connectemm.manager.commands.CommandEnum;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandPasswordCompliance;
import br.com.ralvalio.connectemm.model.EnvironmentConfig;
import br.com.ralvalio.connectemm.model.UserModel;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.HideUtil;
import br.com.ralvalio.connectemm.util.Installation;
import br.com.ralvalio.connectemm.util.LogUtil;
import br.com.ralvalio.connectemm.util.PasswordUtil;
import br.com.ralvalio.connectemm.util.ProvisionTypeEnum;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;
import br.com.ralvalio.connectemm.view.activities.EnableProfileActivity;
import br.com.ralvalio.connectemm.view.activities.PostProvisioningActivity;
import br.com.ralvalio.connectemm.view.activities.TermsActivity;

import com.google.android.apps.work.dpcsupport.ManagedConfigurationsSupport;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Admin receiver: logs admin broadcasts, routes post-provisioning screens and reports password
 * compliance.
 */
public class ConnectEMMDeviceAdminReceiver extends DeviceAdminReceiver {

    public static final String TAG = "#EMM-CnctEMMDvcAdmRcr";
    /**
     * User serial number that isDeviceUser treats as the device user.
     */
    public static final int NUMBER_DEVICE_USER = 0;
    public static final int STEP_RECEIVER = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs first because the base class dispatches admin broadcasts to the on... callbacks
        // below; the switch after it only logs.
        super.onReceive(context, intent);
        // A switch on a null String throws, so actions that are null or empty skip the logging
        // entirely.
        if (!TextUtils.isEmpty(intent.getAction())) {
            Log.i(TAG, "onReceive action  " + intent.getAction());
            ConnectEMMUtil.toastDebug(context, TAG + "action: " + intent.getAction());
            LogUtil.appendLog(context, TAG + " onReceive " + intent.getAction());
            switch (intent.getAction()) {
                case android.app.admin.DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE:
                    Log.i(TAG, "ACTION_PROVISION_MANAGED_PROFILE  ");

                    break;
                case Intent.ACTION_BOOT_COMPLETED:
                    Log.i(TAG, "ACTION_BOOT_COMPLETED  ");

                    break;
                case android.app.admin.DevicePolicyManager.ACTION_DEVICE_OWNER_CHANGED:
                    Log.i(TAG, "ACTION_DEVICE_OWNER_CHANGED  ");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onProfileProvisioningComplete(Context context, Intent intent) {
        ConnectEMMUtil.toastDebug(context, TAG + "onProfileProvisioningComplete: 1");
        if (!TextUtils.isEmpty(intent.getAction())) {
            Log.i(TAG, "onProfileProvisioningComplete action  " + intent.getAction());
            LogUtil.appendLog(context, TAG + " onProfileProvisioningComplete " + intent.getAction());

        }
        // Managed configurations are enabled before any screen starts, in both device owner and
        // profile owner mode.
        initializeManagedConfigurations(context);
        PersistableBundle bundle = intent.getParcelableExtra(android.app.admin.DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE);
        if (bundle == null) {
            bundle = new PersistableBundle();
        }
        UserModel modelUser = new UserModel();
        // "pin_code" wins; "companyPin" is read only when "pin_code" is absent or empty.
        String pinCode = bundle.getString("pin_code", ConnectEMMUtil.EMPTY_STRING);
        if (TextUtils.isEmpty(pinCode)) {
            pinCode = bundle.getString("companyPin", ConnectEMMUtil.EMPTY_STRING);
        }
        // Absent keys fall back to EMPTY_STRING or false, so the extras forwarded below keep these
        // defaults.
        String instanceServer = bundle.getString("instancia_pair", ConnectEMMUtil.EMPTY_STRING);
        boolean isClientUseGooglePlay = bundle.getBoolean("is_client_use_google_play", Boolean.FALSE);
        modelUser.setEmail(bundle.getString("user_email", ConnectEMMUtil.EMPTY_STRING));
        modelUser.setUsername(bundle.getString("user_name", ConnectEMMUtil.EMPTY_STRING));
        modelUser.setLastName(bundle.getString("user_last_name", ConnectEMMUtil.EMPTY_STRING));
        EnvironmentConfig environment = new EnvironmentConfig(
                bundle.getString("environment_id", ConnectEMMUtil.EMPTY_STRING),
                bundle.getString("environment_auth_server_url", ConnectEMMUtil.EMPTY_STRING),
                bundle.getString("environment_server_url", ConnectEMMUtil.EMPTY_STRING),
                bundle.getString("environment_pin", ConnectEMMUtil.EMPTY_STRING)
        );
        Intent activity;
        // Device owner with any user field set goes to PostProvisioningActivity (AFW). With no
        // user field it goes to terms (zero touch), where the PIN is stored and kiosk policies are
        // applied. Profile owner goes to EnableProfileActivity.
        if (ConnectEMMUtil.isInstanceDeviceOwner(context)) {
            ConnectEMMUtil.toastDebug(context, TAG + "instanceDeviceOwner: " + Installation.getInstallationId(context));
            LogUtil.appendLog(context,TAG + "instanceDeviceOwner: " + Installation.getInstallationId(context));
            Log.i(TAG, "Device Owner  ");
            // indentifyTypeByUser also persists the provision type as a side effect.
            if (indentifyTypeByUser(context, modelUser) == ProvisionTypeEnum.AFW) {
                activity = new Intent(context, PostProvisioningActivity.class);
                LogUtil.appendLog(context, TAG + "instanceDeviceOwner: AFW");
            } else {
                LogUtil.appendLog(context, TAG + "instanceDeviceOwner: else AFW");
                activity = new Intent(context, TermsActivity.class);
                SharedPreferencesUtil.setPinCodeZeroTouch(context, pinCode);
                // The kiosk list holds only this app's own package at this point.
                ConnectEMMUtil.setDefaultKioskPolicies(true, context, Collections.singletonList(context.getPackageName()));

            }
        } else {
            Log.i(TAG, "Profile Owner  ");
            activity = new Intent(context, EnableProfileActivity.class);
            // The profile owner path records WORK_PROFILE without looking at the user fields.
            setProvisionType(context, ProvisionTypeEnum.WORK_PROFILE);
        }

        FirebaseCrashlytics.getInstance().setUserId(Installation.getInstallationId(context));
        // Extras are forwarded under the same keys they were read from, so the next screen reads
        // identical names.
        activity.putExtra("pin_code", pinCode);
        activity.putExtra("is_client_use_google_play", isClientUseGooglePlay);
        activity.putExtra("instancia_pair", instanceServer);
        activity.putExtra("user_name", modelUser.getUsername());
        activity.putExtra("user_last_name", modelUser.getLastName());
        activity.putExtra("user_email", modelUser.getEmail());
        activity.putExtra("environment_id", environment.getId());
        activity.putExtra("environment_pin", environment.getPin());
        activity.putExtra("environment_server_url", environment.getServerUrl());
        activity.putExtra("environment_auth_server_url", environment.getServerUrlAuth());
        activity.putExtra("firebase_token", bundle.getString("firebase_token", ConnectEMMUtil.EMPTY_STRING));
        // Required because this starts an activity from a receiver context, not from an activity.
        activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ConnectEMMUtil.toastDebug(context, TAG + "startActivity: " + Installation.getInstallationId(context));
        context.startActivity(activity);
    }

    @Override
    public void onLockTaskModeEntering(Context context, Intent intent, String pkg) {
    }

    /**
     * ZERO_TOUCH only when email, last name and username are all empty. For example, an email
     * alone gives AFW. The result is also saved to preferences.
     */
    public static ProvisionTypeEnum indentifyTypeByUser(Context context, UserModel
            modelUser) {
        ProvisionTypeEnum provisionTypeEnum = (TextUtils.isEmpty(modelUser.getEmail()) &&
                TextUtils.isEmpty(modelUser.getLastName()) && TextUtils.isEmpty(modelUser.getUsername()))
                ? ProvisionTypeEnum.ZERO_TOUCH : ProvisionTypeEnum.AFW;
        setProvisionType(context, provisionTypeEnum);
        return provisionTypeEnum;
    }

    public static void setProvisionType(Context context, ProvisionTypeEnum provisionType) {
        // Stored by name(), so renaming an enum constant changes the persisted value.
        SharedPreferencesUtil.setProvisionType(context, provisionType.name());
    }

    @Override
    public void onLockTaskModeExiting(Context context, Intent intent) {
    }

    private void initializeManagedConfigurations(Context context) {
        final ManagedConfigurationsSupport managedConfigurationsSupport =
                new ManagedConfigurationsSupport(
                        context,
                        getComponentName(context));
        managedConfigurationsSupport.enableManagedConfigurations();
    }

    public static ComponentName getComponentName(Context context) {
        // Built on the application context, so the component is the same whichever context the
        // caller passes.
        return new ComponentName(context.getApplicationContext(), ConnectEMMDeviceAdminReceiver.class);
    }


    /**
     * Forwards to the user-aware overload with the user this process runs as.
     */
    @Deprecated
    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        onPasswordChanged(context, intent, android.os.Process.myUserHandle());
    }

    /**
     * Each PasswordUtil check runs only when its password is sufficient. While
     * ConnectEMMUtil.bothPasswordOk is false, false is reported and nothing else changes.
     * Otherwise the pending flag is cleared, feedback is sent, packages are unhidden, and the OR
     * of the two local checks is reported.
     */
    @Override
    public void onPasswordChanged(Context context, Intent intent, UserHandle
            userHandle) {
        Log.i(TAG, "onPasswordChanged");
        boolean isPasswordDeviceOk = false;
        boolean isPasswordWorkProfileOk = false;
        if (isPasswordDeviceSufficient(context)) {
            Log.i(TAG, "isPasswordDeviceSufficient");
            //verifica se deve entrar no iframe
            PasswordUtil.verifyDevice(context);
            //verifica se deve apenar a senha
            PasswordUtil.verifyUnlockDevice(context);
            isPasswordDeviceOk = true;
        }
        if (isPasswordWorkProfileSufficient(context)) {
            Log.i(TAG, "isPasswordWorkProfileSufficient");
            //verifica se deve entrar no iframe
            PasswordUtil.verifyWorkProfile(context);
            //verifica se deve apenar a senha
            PasswordUtil.verifyUnlockWorkProfile(context);
            isPasswordWorkProfileOk = true;
        }
        if (!ConnectEMMUtil.bothPasswordOk(context)) {
            sendPasswords(context, Boolean.FALSE);
            return;
        }
        // The pending flag is cleared before feedback is sent and packages are unhidden.
        SharedPreferencesUtil.setPasswordPending(context, false);
        sendFeedbackPasswordsOk(context);
        HideUtil.INSTANCE.unHiddenPackages(context);
        sendPasswords(
                context,
                Boolean.valueOf(isPasswordDeviceOk || isPasswordWorkProfileOk));
    }

    /**
     * Asynchronous; both callbacks only log, and a failure is recorded in Crashlytics when
     * enabled. Nothing is retried or persisted.
     */
    private void sendPasswords(Context context, Boolean isThereUnlockCredential) {
        String idEMMInstallation = Installation.getInstallationId(context);
        PasswordChangedRequesterImpl passwordChangedRequester = new PasswordChangedRequesterImpl(context);
        Call<ResponseBody> call = passwordChangedRequester.sendPasswordChanged(idEMMInstallation, isThereUnlockCredential);
        Log.i(TAG, "requester > " + passwordChangedRequester);
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null) {
                    Log.i(TAG, "response > " + response.isSuccessful() + " - " + response.code());
                }
                if (call != null) {
                    Log.i(TAG, "call -> " + call.request().url().toString());
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (BuildConfig.CRASHLYTICS_ACTIVE) {
                    FirebaseCrashlytics.getInstance().recordException(new ServerErrorException(t));
                }
                Log.i(TAG, "erro onFailure -> " + t.getMessage() + " **/** CAUSA -> " + t.getCause() + " **/** T -> " + t.toString());

            }
        });

    }

    private void sendFeedbackPasswordsOk(Context context) {
        Log.i(TAG, "sendFeedbackPasswordsOk ");
        // Copied so the loop iterates its own set rather than the one the preferences helper
        // returns.
        Set<String> iframeUuids = new HashSet<>(SharedPreferencesUtil.getPasswordFeedbackUUid(context));
        Log.i(TAG, "setPasswordComplianceCommandUuid: " + iframeUuids);
        if (iframeUuids.isEmpty()) {
            Log.i(TAG, "sendFeedbackPasswordsOk: RETURN");
            return;
        }
        // Each stored UUID gets its own COMMAND_FEEDBACK command.
        for (String uuid : iframeUuids) {
            CommandPasswordCompliance passwordCompliance = new CommandPasswordCompliance();
            passwordCompliance.setCommandUuid(uuid);
            Map<String, String> values = new HashMap<>();
            values.put("command", CommandEnum.COMMAND_FEEDBACK.name());
            passwordCompliance.setData(values);
            passwordCompliance.run(context);
            Log.i(TAG, "sendFeedbackPasswordsOk: values -> " + values + " - " + values.values() + " - " + values.get("command") + " - feedbackModel -> " + passwordCompliance);
        }
        Log.i(TAG, "sendFeedbackPasswordsOk: setPasswordComplianceCommandUuid -> " + iframeUuids);
        // Cleared only after every command has run; if one throws, the UUIDs stay stored for the
        // next password change.
        SharedPreferencesUtil.setPasswordFeedbackUUid(context, new HashSet<String>());
    }

    /**
     * aparelhos ate o M sempre sao considerados suficientes
     *
     * @param context contexto importante pra buscar o comando
     * @return retorna sim ou nao para validar se a senha esta dentro da politica sera validada
     */
    public static boolean isPasswordDeviceSufficient(Context context) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return Boolean.TRUE;
        }
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // A profile owner checks the parent profile, which is the device lock.
        // getParentProfileInstance needs API 24, so the M check above must stay before this call.
        if (ConnectEMMUtil.isInstanceDeviceOwner(context)) {
            return devicePolicyManager.isActivePasswordSufficient();
        } else
            return devicePolicyManager.getParentProfileInstance(ConnectEMMUtil.getAdminComponentName(context)).isActivePasswordSufficient();
    }

    /**
     * Apenas o AFW podera trabalhar com a politica
     *
     * @return retorna sim ou nao para validar se a senha esta dentro da politica sera validada
     */
    public static boolean isPasswordWorkProfileSufficient(Context context) {
        // Checks the password of the user this code runs in; inside a managed profile that is the
        // work profile's own.
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ConnectEMMUtil.getAdminComponentName(context);
        return devicePolicyManager.isActivePasswordSufficient();
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        long serialNumberForUser;
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        // Only logs the serial number of the user the admin was enabled in.
        serialNumberForUser = um.getSerialNumberForUser(Binder.getCallingUserHandle());
        Log.i(TAG, "Device admin enabled in user with serial number: " + serialNumberForUser);
    }

    /**
     * determines wether the user passed in as a parameter is the device user or not.
     * <p>
     * If the data migration policy prevents installing the admin app in a given user, this can be used to determine
     * whether the admin app is installed in the device owner user or in a managed profile.
     */
    static boolean isDeviceUser(Context context, UserHandle userHandle) {
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);

        // A null UserManager is treated as not the device user.
        if (null != um) {
            long userSerialNumber = um.getSerialNumberForUser(userHandle);
            Log.d(TAG, "user Serial Number = " + userSerialNumber);
            if (NUMBER_DEVICE_USER == userSerialNumber) {
                return true;
            }
        }

        return false;
    }
}
