/*
 * Screen shown after provisioning that saves the provisioning data and waits for the first sync.
 * onCreate builds the presenter, shows the loading state and passes the launch intent to the
 * presenter. The presenter then reports back through the View methods: saveDataAndFirstSyncOk
 * reveals the continue button, showDPCNotProvisioned offers a retry, and callNextScreen routes
 * onward. While the presenter says the screen must be locked, onResume keeps trying to enter lock
 * task mode, back is ignored and a restart menu is shown. Seven quick toolbar taps open the debug
 * screen.
 */
package br.com.ralvalio.connectemm.view.activities;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.business.implementation.ProvisionModelBusinessImpl;
import br.com.ralvalio.connectemm.data.implementation.ProvisionModelRequestImpl;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandWipeCorp;
import br.com.ralvalio.connectemm.presenter.PostProvisioningPresenter;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.Installation;
import br.com.ralvalio.connectemm.util.LogUtil;
import br.com.ralvalio.connectemm.util.ProvisionTypeEnum;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;
import br.com.ralvalio.connectemm.view.base.BaseAppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class PostProvisioningActivity extends BaseAppCompatActivity
  implements PostProvisioningContract.View {

  private static final String TAG = "#EMM PstPrvsnngActvty";
  /**
   * Base step value; callNextScreen stores STEP_POST_PROVISIONING + 2, which is 4, when it
   * finishes without opening another screen.
   */
  public static final int STEP_POST_PROVISIONING = 2;

  private Context mContext;

  private ProgressBar mProgressBar;
  private TextView mTextViewFeedback;
  private Button mButton;
  /**
   * Runs the lock task attempts on the main thread; onPause clears it so no retries run while the
   * screen is not in front.
   */
  private Handler kioskHandler = new Handler(Looper.getMainLooper());

  private PostProvisioningPresenter mPresenter;
  /**
   * The no-argument constructor binds to the looper of the thread creating the activity, which is
   * the main thread here; it only schedules the tap-counter reset.
   */
  private Handler handler = new Handler();
  /**
   * Counts toolbar taps; mRunnable swaps in a fresh counter, which sets the count back to 0.
   */
  private AtomicInteger mCounter = new AtomicInteger();
  private Runnable mRunnable = new Runnable() {
    @Override
    public void run() {
      mCounter = new AtomicInteger();
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_post_provisioning);
    mContext = this;

    ConnectEMMUtil.toastDebug(this, TAG + "onCreate: " + Installation.getInstallationId(mContext));

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    Log.i(TAG, "onCreate  ");
    LogUtil.appendLog(mContext, TAG + " onCreate");
    toolbar = findViewById(R.id.toolbar);
    mProgressBar = findViewById(R.id.progress_bar);
    mTextViewFeedback = findViewById(R.id.text_view_feedback);
    mButton = findViewById(R.id.button_continue);

    setupPresenter();
    showLoading();

    // Runs before the presenter starts saving, so the organization id is already set during that
    // work on Android 12 and newer.
    setOrganizationIdForEnrollmentId();

    // Starts the save and sync; its outcome arrives later through the View callbacks, not as a
    // return value.
    mPresenter.saveProvisionInfo(getIntent());

    mButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Leaves lock task mode before nextStep, so the task is no longer pinned when the flow
        // moves on.
        ifAndroid12StopLockTask();
        mPresenter.nextStep();
      }
    });

    // Each tap cancels and reposts the reset, so the 3 s limit applies to the gap between taps.
    // For example, taps every 2 s still reach 7. Only the seventh tap opens the screen; an eighth
    // tap makes the count 8 and does nothing.
    toolbar.setOnClickListener(v -> {
      // Seven taps on the toolbar within 3 seconds open the debug screen
      handler.removeCallbacks(mRunnable);
      handler.postDelayed(mRunnable, 3000);
      int counter = mCounter.incrementAndGet();
      if (counter == 7) {
        Log.i(TAG, "Mostrar comandos");
        Intent intent = new Intent(PostProvisioningActivity.this, DebugActivity.class);
        startActivity(intent);
      }
    });

    // Only for the AFW provision type, kiosk policies are applied with this app's own package as
    // the package list.
    if (SharedPreferencesUtil.getProvisionType(mContext)
      .equalsIgnoreCase(ProvisionTypeEnum.AFW.name())) {
      ConnectEMMUtil.setDefaultKioskPolicies(true, mContext,
        new ArrayList<>(Arrays.asList(mContext.getPackageName())));
    }
  }

  /**
   * On API 31 and above, sets a fixed organization id string on the device policy manager; on
   * older versions it does nothing.
   */
  private void setOrganizationIdForEnrollmentId() {
    DevicePolicyManager dpm = ConnectEMMUtil.getDevicePolicyManager(mContext);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      dpm.setOrganizationId("br.com.ralvalio.connectemm.hom");
    }
  }

  private void ifAndroid12StopLockTask() {

    if (isAndroid12()) {
      stopLockTask();
    }
  }



  /**
   * True for API 31 and every later level, not only Android 12.
   */
  private boolean isAndroid12() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
  }

  /**
   * True below API 29, that is, Android 9 and older.
   */
  private boolean isAndroid9OrLess() {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
  }


  @Override
  protected void onResume() {
    super.onResume();
    // Waits 1.5 s after resume, then enters lock task mode only if the presenter requires a locked
    // screen and the device is not already locked. If startLockTask throws, the error is reported
    // to Crashlytics when it is enabled, and the same Runnable is posted again 1 s later. This
    // repeats until it succeeds or onPause clears the handler.
    kioskHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (mPresenter.needLockScreen(mContext)) {
          ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
          try {
            // Below API 23, only the boolean isInLockTaskMode check is available; from 23 on, the
            // mode state is compared against LOCK_TASK_MODE_NONE.
            if (Build.VERSION.SDK_INT < 23) {
              if (!activityManager.isInLockTaskMode()) {
                startLockTask();
              }
            } else {
              if (activityManager.getLockTaskModeState() == ActivityManager.LOCK_TASK_MODE_NONE) {
                startLockTask();
              }
            }
          } catch (Exception e) {

            if (BuildConfig.CRASHLYTICS_ACTIVE) {
              FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
              crashlytics.recordException(e);
            }

            kioskHandler.postDelayed(this, 1000);
          }

        }
      }
    }, 1500);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // A null token removes every pending callback, including the first delayed attempt and any
    // retries.
    kioskHandler.removeCallbacksAndMessages(null);
  }

  /**
   * Must run before showLoading and saveProvisionInfo, since the click handlers, menu and back
   * handling all use mPresenter.
   */
  private void setupPresenter() {
    Log.i(TAG, "setupPresenter  ");
    LogUtil.appendLog(mContext, TAG + " " + " setupPresenter");
    ProvisionModelBusinessImpl provisionModelBusiness =
      new ProvisionModelBusinessImpl(this, new ProvisionModelRequestImpl(this));
    mPresenter = new PostProvisioningPresenter(mContext, this, provisionModelBusiness);
  }

  @Override
  public void showLoading() {
    Log.i(TAG, "showLoading  ");
    LogUtil.appendLog(mContext, TAG + " " + " showLoading");
    mProgressBar.setVisibility(View.VISIBLE);
    mTextViewFeedback.setText(getString(R.string.sinc));
    mButton.setVisibility(View.INVISIBLE);
  }

  /**
   * Picks the next step. Google Play clients go to GooglePlayActitivy. Other clients on API 28 and
   * lower go to MainActivity. Other clients on API 29 and higher start nothing: the activity
   * records success and step 4, returns RESULT_OK and finishes.
   */
  @Override
  public void callNextScreen() {
    Log.i(TAG, "callNextScreen  ");
    LogUtil.appendLog(mContext, TAG + " " + " callNextScreen");
    Intent intent;

    if (SharedPreferencesUtil.isClientUseGooglePlay(mContext)) {

      intent = new Intent(this, GooglePlayActitivy.class);
    } else {

      if (isAndroid9OrLess()) {
        intent = new Intent(this, MainActivity.class);
      } else {
        SharedPreferencesUtil.setProvisionedSuccessfully(this, true);
        SharedPreferencesUtil.setStepPostProvisioning(mContext, STEP_POST_PROVISIONING + 2);
        setResult(RESULT_OK);
        finish();
        return;
      }
    }

    // On Android 9 and older, the next screen starts in a fresh task that replaces the current
    // one.
    if (isAndroid9OrLess()) {
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    intent.putExtra("provisioning", true);

    startActivity(intent);

    setResult(RESULT_OK);

    finish();
  }

  @Override
  public void finishAndHideLoading() {
    Log.i(TAG, "finishAndHideLoading  ");
    LogUtil.appendLog(mContext, TAG + " " + " finishAndHideLoading");
    mProgressBar.setVisibility(View.INVISIBLE);
  }

  @Override
  public void showDPCNotProvisioned() {
    Log.i(TAG, "showDPCNotProvisioned  ");
    LogUtil.appendLog(mContext, TAG + " " + " showDPCNotProvisioned");
    mProgressBar.setVisibility(View.INVISIBLE);
    mTextViewFeedback.setText(getString(R.string.problem_sync));
    // Tapping the feedback text reruns saveProvisionInfo with the original launch intent, which
    // gives a retry after a failed sync.
    mTextViewFeedback.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mPresenter.saveProvisionInfo(getIntent());
      }
    });
  }

  @Override
  public void saveDataAndFirstSyncOk() {
    Log.i(TAG, "saveDataAndFirstSyncOk  ");
    LogUtil.appendLog(mContext, TAG + " " + " saveDataAndFirstSyncOk");
    mProgressBar.setVisibility(View.INVISIBLE);
    mTextViewFeedback.setText(getString(R.string.sinc_sucess));
    mButton.setVisibility(View.VISIBLE);
  }

  @Override
  public void onBackPressed() {
    if (mPresenter.needLockScreen(mContext)) {
      // Back is blocked while the screen is locked
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The restart menu is added only while the screen must be locked. Returning true still shows
    // the options menu, which is empty otherwise.
    if (mPresenter.needLockScreen(mContext)) {
      getMenuInflater().inflate(R.menu.menu_provision, menu);
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    int id = item.getItemId();

    if (id == R.id.restart) {
      // The restart item hands this activity to CommandWipeCorp; the call to super still runs
      // afterward.
      new CommandWipeCorp().runAfterFeedback(this);
    }

    return super.onOptionsItemSelected(item);
  }
}
