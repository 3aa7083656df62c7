/*
 * Runs when provisioning completes and reads the admin extras bundle from the launch intent,
 * failing with an exception if the bundle is missing. A non-empty pin_code finishes right away.
 * Otherwise the environment config for companyPin is fetched off the main thread, and then the
 * flow finishes. finishProvisioning builds a user model from the bundle and asks the admin
 * receiver for the provisioning type. Only zero touch starts a next screen:
 * PostProvisioningActivity for auto-provision, TermsActivity otherwise. Every path through
 * finishProvisioning sets RESULT_OK and finishes.
 */
package br.com.ralvalio.connectemm.view.activities;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;

import br.com.ralvalio.connectemm.ConnectEMMDeviceAdminReceiver;
import br.com.ralvalio.connectemm.business.MobileConfigProviderBusiness;
import br.com.ralvalio.connectemm.business.implementation.MobileConfigProviderBusinessImpl;
import br.com.ralvalio.connectemm.data.implementation.MobileConfigProviderRequestImpl;
import br.com.ralvalio.connectemm.exception.ActivityNeedBundleException;
import br.com.ralvalio.connectemm.model.EnvironmentConfig;
import br.com.ralvalio.connectemm.model.UserModel;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.Installation;
import br.com.ralvalio.connectemm.util.LogUtil;
import br.com.ralvalio.connectemm.util.ProvisionTypeEnum;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProvisioningSuccessActivity extends Activity {

  private static final String TAG = "#EMM ProvisionngSuccss";

  public static final String AUTO_PROVISION = "autoProvision";

  private Context mContext;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.mContext = this;

    Intent intent = getIntent();
    PersistableBundle bundle =
      intent.getParcelableExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE);

    // Without the admin extras there is nothing to forward, so startup fails with the exception.
    if (bundle == null) {
      throw new ActivityNeedBundleException("ProvisioningSuccessActivity");
    }

    // An empty or absent pin_code triggers the config fetch, and companyPin then serves as the pin
    // for the rest of the flow. For example, pin_code "" with companyPin "X" fetches with "X".
    String pinCode = bundle.getString("pin_code", ConnectEMMUtil.EMPTY_STRING);
    if (TextUtils.isEmpty(pinCode)) {
      String companyPin = bundle.getString("companyPin", ConnectEMMUtil.EMPTY_STRING);

      MobileConfigProviderBusiness business =
        new MobileConfigProviderBusinessImpl(this, new MobileConfigProviderRequestImpl(this));

      requestEnvironmentConfig(business, bundle, companyPin);
    } else {
      finishProvisioning(bundle, pinCode, false);
    }
  }

  private void requestEnvironmentConfig(MobileConfigProviderBusiness business,
                                        PersistableBundle extras, String pinCode) {

    // The request runs on the io scheduler and results come back on the main thread. onNext stores
    // the config, and onComplete finishes with that stored config. onError clears the stored
    // config and finishes with the bundle's own environment values. The Disposable is not kept, so
    // nothing cancels the request.
    business.provideEnvironment(pinCode).subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<EnvironmentConfig>() {
        @Override
        public void onSubscribe(Disposable d) { }

        @Override
        public void onNext(EnvironmentConfig environmentConfig) {
          SharedPreferencesUtil.setEnvironmentConfig(getApplicationContext(),
            environmentConfig);
        }

        @Override
        public void onError(Throwable e) {
          e.printStackTrace();
          SharedPreferencesUtil.setEnvironmentConfig(getApplicationContext(), null);

          finishProvisioning(extras, pinCode, false);
        }

        @Override
        public void onComplete() {
          finishProvisioning(extras, pinCode, true);
        }
      });
  }

  /**
   * When environmentConfigSuccess is true, the four environment values from the bundle are
   * replaced by the config that onNext saved.
   */
  private void finishProvisioning(PersistableBundle bundle, String pinCode,
                                  boolean environmentConfigSuccess) {

    FirebaseCrashlytics.getInstance().log("Entrou no zero_touch inicio do " +
      "finalizar provisionamento");

    UserModel model = new UserModel();
    String environmentId = bundle.getString("environment_id", ConnectEMMUtil.EMPTY_STRING);
    String environmentPin = bundle.getString("environment_pin", ConnectEMMUtil.EMPTY_STRING);
    String environmentServerUrl = bundle.getString("environment_server_url",
      ConnectEMMUtil.EMPTY_STRING);
    String environmentAuthServerUrl = bundle.getString("environment_auth_server_url",
      ConnectEMMUtil.EMPTY_STRING);
    String instanciaPair = bundle.getString("instancia_pair", ConnectEMMUtil.EMPTY_STRING);
    // Forwarded only on the TermsActivity path; the auto-provision path always sends true.
    boolean client = bundle.getBoolean("is_client_use_google_play", false);

    if (environmentConfigSuccess) {
      EnvironmentConfig environmentConfig = SharedPreferencesUtil.getEnvironmentConfig(getApplicationContext());
      environmentId = environmentConfig.getId();
      environmentPin = environmentConfig.getPin();
      environmentServerUrl = environmentConfig.getServerUrl();
      environmentAuthServerUrl = environmentConfig.getServerUrlAuth();
    }

    model.setEmail(bundle.getString("user_email", ConnectEMMUtil.EMPTY_STRING));
    model.setUsername(bundle.getString("user_name", ConnectEMMUtil.EMPTY_STRING));
    model.setLastName(bundle.getString("user_last_name", ConnectEMMUtil.EMPTY_STRING));

    Intent intent = null;
    ProvisionTypeEnum instanceDeviceOwner = ConnectEMMDeviceAdminReceiver.indentifyTypeByUser(mContext, model);

    // Any type other than ZERO_TOUCH leaves intent null. The activity then only logs an error, and
    // it still returns RESULT_OK.
    if (instanceDeviceOwner == ProvisionTypeEnum.ZERO_TOUCH) {
      FirebaseCrashlytics.getInstance().log("Entrou no zero_touch");

      LogUtil.appendLog(mContext, TAG + "instanceDeviceOwner:ZERO_TOUCH");

      SharedPreferencesUtil.setPinCodeZeroTouch(mContext, pinCode);

      List<String> credentialPackages = new ArrayList<>(Collections.singletonList(
        mContext.getPackageName()));
      ConnectEMMUtil.setDefaultKioskPolicies(true, mContext, credentialPackages);

      // The key only has to be present. Its string value goes through Boolean.parseBoolean, so
      // "true" in any case gives true, and anything else, including a null value, gives false.
      if (bundle.containsKey(AUTO_PROVISION)) {
        //catch autoprovision
        LogUtil.appendLog(mContext, TAG + AUTO_PROVISION);
        boolean autoProvision = Boolean.parseBoolean(bundle.getString(AUTO_PROVISION));
        SharedPreferencesUtil.setAutoProvision(mContext, autoProvision);
        // Auto-provision skips the terms screen. It sends the installation id as the last name,
        // empty name, email and environment id, and the environment values with null replaced by
        // empty strings.
        Intent secondIntent = new Intent(this, PostProvisioningActivity.class);
        secondIntent.putExtra("is_client_use_google_play", true); //autoProvision
        secondIntent.putExtra("pin_code", pinCode);
        secondIntent.putExtra("user_last_name", Installation.getInstallationId(mContext));
        secondIntent.putExtra("user_name", ConnectEMMUtil.EMPTY_STRING);
        secondIntent.putExtra("user_email", ConnectEMMUtil.EMPTY_STRING); //autoProvision
        secondIntent.putExtra("environment_id", ConnectEMMUtil.EMPTY_STRING);
        secondIntent.putExtra("environment_pin", environmentPin != null ? environmentPin :
          ConnectEMMUtil.EMPTY_STRING);
        secondIntent.putExtra("environment_server_url", environmentServerUrl != null ?
          environmentServerUrl : ConnectEMMUtil.EMPTY_STRING);
        secondIntent.putExtra("environment_auth_server_url", environmentAuthServerUrl != null ?
          environmentAuthServerUrl : ConnectEMMUtil.EMPTY_STRING);

        // On Android 9 and older, the next screen starts with the new-task flag.
        if (isAndroid9OrLess()) {
          secondIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        startActivity(secondIntent);


        setResult(RESULT_OK);

        finish();
        return;
      }

      intent = new Intent(this, TermsActivity.class);
    }

    // Copies every bundle-derived value, plus firebase_token with an empty default, onto the
    // TermsActivity intent.
    if (intent != null) {
      intent.putExtra("pin_code", pinCode);
      intent.putExtra("is_client_use_google_play", client);
      intent.putExtra("instancia_pair", instanciaPair);
      intent.putExtra("environment_id", environmentId);
      intent.putExtra("environment_pin", environmentPin);
      intent.putExtra("environment_server_url", environmentServerUrl);
      intent.putExtra("environment_auth_server_url", environmentAuthServerUrl);
      intent.putExtra("user_name", model.getUsername());
      intent.putExtra("user_last_name", model.getLastName());
      intent.putExtra("user_email", model.getEmail());

      String firebase_token = bundle.getString("firebase_token",
        ConnectEMMUtil.EMPTY_STRING);
      intent.putExtra("firebase_token", firebase_token);

      if (isAndroid9OrLess()) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }

      ConnectEMMUtil.toastDebug(mContext, TAG + "startActivity: " + Installation.getInstallationId(mContext));
      startActivity(intent);

    } else {
      Log.e(TAG, "ProvisioningSuccessActivity.onCreate() invoked, but ownership not assigned");
    }

    setResult(RESULT_OK);

    finish();
  }

  /**
   * True below API 29, that is, Android 9 and older.
   */
  private boolean isAndroid9OrLess() {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
  }
}
