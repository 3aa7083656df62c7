/*
 * Shows a splash layout and lets SplashPresenter choose the next step by calling back one of the
 * View methods. Each callback posts its work on one shared Handler with a WAIT_TIME delay, sets
 * RESULT_OK and finishes, and onDestroy removes every pending post so a closed splash does not
 * navigate. The AFW path also enables managed configurations, sets the Crashlytics user id and
 * stores the provision type before passing stored enrollment data to the post-provisioning screen
 * as intent extras.
 */
package br.com.ralvalio.connectemm.view.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

import br.com.ralvalio.connectemm.ConnectEMMDeviceAdminReceiver;
import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandEnterKioskMode;
import br.com.ralvalio.connectemm.model.EnvironmentConfig;
import br.com.ralvalio.connectemm.model.UserModel;
import br.com.ralvalio.connectemm.presenter.SplashPresenter;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.Installation;
import br.com.ralvalio.connectemm.util.KeyboardUtil;
import br.com.ralvalio.connectemm.util.ProvisionTypeEnum;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;
import br.com.ralvalio.connectemm.view.base.BaseAppCompatActivity;

import com.google.android.apps.work.dpcsupport.ManagedConfigurationsSupport;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class SplashScreenActivity extends BaseAppCompatActivity implements SplashContract.View {

    private static final String TAG = "#EMM SplshScrnActvty";

    /**
     * Delay in milliseconds used by every callback, so the splash stays up for about 3 seconds
     * (3000 ms) before moving on.
     */
    private static long WAIT_TIME = 3000;

    private SplashContract.Presenter mPresenter;
    private Context mContext;

    /**
     * A single Handler holds all delayed navigations, so onDestroy can cancel them together.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Must be set before setupPresenter, which hands mContext to SplashPresenter.
        this.mContext = this;

        KeyboardUtil.configureInputs(this);

        setupPresenter();

        // Any navigation triggered from here runs only after WAIT_TIME, because each callback
        // posts it with a delay.
        mPresenter.checkTypeInstance(savedInstanceState);

        mPresenter.stopSound();

        preLoadTerms();
    }

    private void preLoadTerms() {
        // This WebView is never attached to the layout; it only starts loading the terms path.
        WebView myWebView = new WebView(mContext);
        myWebView.loadUrl("/term");
    }

    @Override
    public void callMainScreen() {
        handler.postDelayed(() -> {
            // In kiosk state the enter-kiosk command replaces navigation to MainActivity. In both
            // cases the splash then finishes.
            if (SharedPreferencesUtil.isOnKiosk(this)) {
                new CommandEnterKioskMode().run(this);
            } else {
                navigateTo(MainActivity.class);
            }
            setResult(RESULT_OK);
            finish();
        }, WAIT_TIME);
    }

    @Override
    public void callTermsScreen() {
        handler.postDelayed(() -> {
            navigateTo(TermsActivity.class);
            setResult(RESULT_OK);
            finish();
        }, WAIT_TIME);
    }

    @Override
    public void callPostProvisioningScreen() {
        handler.postDelayed(() -> {
            navigateTo(PostProvisioningActivity.class);
            setResult(RESULT_OK);
            finish();
        }, WAIT_TIME);
    }

    /**
     * Builds a ManagedConfigurationsSupport bound to the app's device-admin component and enables
     * managed configurations through it.
     */
    private void initializeManagedConfigurations(Context context) {
        ManagedConfigurationsSupport managedConfigurations = new ManagedConfigurationsSupport(
                context,
                ConnectEMMDeviceAdminReceiver.getComponentName(
                        context));

        managedConfigurations.enableManagedConfigurations();
    }

    @Override
    public void executeProvisionTypeAFWBecauseNotCallReceiverCorrect() {
        initializeManagedConfigurations(mContext);
        FirebaseCrashlytics.getInstance().setUserId(Installation.getInstallationId(mContext));
        // The provision type is stored before the launch is scheduled, so preferences already hold
        // it when the delayed post-provisioning screen starts.
        SharedPreferencesUtil.setProvisionType(mContext, ProvisionTypeEnum.AFW.name());
        callPostProvisionActivityWithExtras();
    }

    /**
     * After WAIT_TIME, reads the pin, Google Play flag, instance pair, user, environment and push
     * token from preferences and sends them as extras. userModel and environmentConfig are used
     * without null checks, so both must already be stored.
     */
    private void callPostProvisionActivityWithExtras() {

        handler.postDelayed(() -> {
            ConnectEMMUtil.toastDebug(mContext, TAG + " callPostProvisionActivityWithExtras");
            Intent intent = new Intent(mContext, PostProvisioningActivity.class);


            intent.putExtra("pin_code", SharedPreferencesUtil.getPinCode(mContext));
            intent.putExtra("is_client_use_google_play", SharedPreferencesUtil.isClientUseGooglePlay(mContext));
            intent.putExtra("instancia_pair", SharedPreferencesUtil.getInstancePair(mContext));

            UserModel userModel = SharedPreferencesUtil.getUserModel(mContext);
            EnvironmentConfig environmentConfig = SharedPreferencesUtil.getEnvironmentConfig(mContext);

            intent.putExtra("user_name", userModel.getUsername());
            intent.putExtra("user_last_name", userModel.getLastName());
            intent.putExtra("user_email", userModel.getEmail());

            intent.putExtra("environment_id", environmentConfig.getId());
            intent.putExtra("environment_pin", environmentConfig.getPin());
            intent.putExtra("environment_server_url", environmentConfig.getServerUrl());
            intent.putExtra("environment_auth_server_url", environmentConfig.getServerUrlAuth());
            intent.putExtra("firebase_token", SharedPreferencesUtil.getPushToken(mContext));

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);

            setResult(RESULT_OK);
            finish();
        }, WAIT_TIME);


    }

    @Override
    public void callGooglePlayScreen() {
        handler.postDelayed(() -> {
            navigateTo(GooglePlayActitivy.class);
            setResult(RESULT_OK);
            finish();
        }, WAIT_TIME);
    }

    @Override
    public void callProvisioningNotAllowedScreen() {
        handler.postDelayed(() -> {
            navigateTo(ProvisioningNotAllowedActivity.class);
            setResult(RESULT_OK);
            finish();
        }, WAIT_TIME);
    }

    /**
     * Unlike the other callbacks, sets the result immediately, delays only finish and opens no
     * other screen.
     */
    @Override
    public void callFinishScreen() {
        setResult(RESULT_OK);
        handler.postDelayed(this::finish, WAIT_TIME);
    }

    private void setupPresenter() {
        mPresenter = new SplashPresenter(mContext, this);
    }

    /**
     * Clears every pending delayed navigation so none of them runs after the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
