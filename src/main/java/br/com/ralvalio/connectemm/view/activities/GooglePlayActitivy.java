/*
 * Provisioning step that adds a managed Google Play account, shown while the device may be locked
 * to this app. onCreate records this step, builds the presenter and starts addGooglePlay. The
 * presenter then switches which of three panels is visible and reports success or a retryable
 * error. On success the activity either continues automatically or waits for the continue button.
 * callNextActivity leaves lock task mode and ends the flow, in one of two ways depending on the
 * platform version. While the presenter says the screen must be locked, onResume keeps trying to
 * enter lock task mode, the back key is ignored, and a restart menu is offered.
 */
package br.com.ralvalio.connectemm.view.activities;

import android.app.ActivityManager;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.business.implementation.TokenGooglePlayModelBusinessImpl;
import br.com.ralvalio.connectemm.data.implementation.TokenGooglePlayModelRequestImpl;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandWipeCorp;
import br.com.ralvalio.connectemm.presenter.GooglePlayPresenter;
import br.com.ralvalio.connectemm.util.LogUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.concurrent.atomic.AtomicInteger;

public class GooglePlayActitivy extends AppCompatActivity implements GooglePlayContract.View {

    private static final String TAG = "#EMM GooglePlayActitivy";
    /**
     * Step number saved as the post-provisioning progress when this screen opens; callNextActivity
     * advances the saved value to 4 on newer platforms.
     */
    public static final int STEP_GOOGLE_PLAY = 3;
    private Context mContext;
    private GooglePlayPresenter mPresenter;
    private Button mButton;
    private ProgressBar mProgressBar;
    private TextView mTextViewStepOk;
    private LinearLayout mLayoutAddGooglePlay;
    private LinearLayout mLayoutEnsureWorkingEnvironment;
    private LinearLayout mLayoutSetGooglePlayApi;
    private Toolbar toolbar;

    /**
     * Handler that schedules the reset of the hidden tap counter.
     */
    private Handler handler = new Handler();
    /**
     * Counts toolbar taps for the hidden debug screen.
     */
    private AtomicInteger mCounter = new AtomicInteger();
    /**
     * Posts the lock task attempts on the main thread; onPause clears it, which stops any retry
     * loop.
     */
    private Handler kioskHandler = new Handler(Looper.getMainLooper());

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs three seconds after the last toolbar tap and starts the count over.
            mCounter = new AtomicInteger();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_play_actitivy);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mContext = this;
        mButton = findViewById(R.id.button_continue);
        mProgressBar = findViewById(R.id.progress_bar);
        mTextViewStepOk = findViewById(R.id.text_view_step_ok);
        mLayoutAddGooglePlay = findViewById(R.id.layout_add_google_play);
        mLayoutEnsureWorkingEnvironment = findViewById(R.id.layout_ensure_working_environment);
        mLayoutSetGooglePlayApi = findViewById(R.id.set_google_play_api);
        // The step is saved before the flow begins, so the saved progress shows this screen even
        // if the app stops here.
        SharedPreferencesUtil.setStepPostProvisioning(mContext, STEP_GOOGLE_PLAY);
        setupPresenter();
        mPresenter.addGooglePlay();
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callNextActivity();
            }
        });
        LogUtil.appendLog(mContext, TAG + "  onCreate " );
        // Each tap cancels the pending reset and schedules a new one, so the count survives only
        // while taps come less than three seconds apart. The debug screen opens exactly on the
        // seventh such tap; further taps keep counting without opening it again until the reset.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.removeCallbacks(mRunnable);
                handler.postDelayed(mRunnable, 3000);
                if (mCounter.incrementAndGet() == 7) {
                    Log.i(TAG, "Mostrar comandos");
                    Intent intent = new Intent(GooglePlayActitivy.this, DebugActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void callNextActivity() {
        // Lock task mode is left first, so the next screen or the caller is not kept pinned.
        stopLockTask();
        // On API 29 and above, provisioning is marked successful, the step becomes 4, and
        // RESULT_OK goes back to the caller. On older versions, MainActivity is started with the
        // provisioning extra instead, and the clear-task flags replace the whole back stack.
        if (!isAndroid9OrLess()) {
            SharedPreferencesUtil.setProvisionedSuccessfully(this, true);
            SharedPreferencesUtil.setStepPostProvisioning(mContext, 4);
            setResult(RESULT_OK);
            finish();
        } else {
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.putExtra("provisioning", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    private void setupPresenter() {
        Log.i(TAG, "setupPresenter  ");
        LogUtil.appendLog(mContext, TAG + "  setupPresenter ");
        TokenGooglePlayModelBusinessImpl businessGooglePlay = new TokenGooglePlayModelBusinessImpl(mContext,
                new TokenGooglePlayModelRequestImpl(mContext));
        mPresenter = new GooglePlayPresenter(mContext, this, businessGooglePlay);
    }

    /**
     * Shows or hides the layout together with each direct child, so a panel and its contents
     * always switch together.
     */
    private void setEnabledChildsOfLayout(LinearLayout layout, boolean setChildEnabled) {
        layout.setVisibility(setChildEnabled ? View.VISIBLE : View.GONE);
        for (int i = 0; i < layout.getChildCount(); i++) {
            layout.getChildAt(i).setVisibility(setChildEnabled ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showAddGooglePlay() {
        Log.i(TAG, "showAddGooglePlay: ");
        setEnabledChildsOfLayout(mLayoutAddGooglePlay, true);
        setEnabledChildsOfLayout(mLayoutEnsureWorkingEnvironment, false);
        setEnabledChildsOfLayout(mLayoutSetGooglePlayApi, false);
    }

    @Override
    public void showEnsureWorkingEnvironment() {
        Log.i(TAG, "showEnsureWorkingEnvironment: ");
        setEnabledChildsOfLayout(mLayoutAddGooglePlay, false);
        setEnabledChildsOfLayout(mLayoutEnsureWorkingEnvironment, true);
        setEnabledChildsOfLayout(mLayoutSetGooglePlayApi, false);
    }

    @Override
    public void showSetGooglePlayApi() {
        Log.i(TAG, "showSetGooglePlayApi: ");
        setEnabledChildsOfLayout(mLayoutAddGooglePlay, false);
        setEnabledChildsOfLayout(mLayoutEnsureWorkingEnvironment, false);
        setEnabledChildsOfLayout(mLayoutSetGooglePlayApi, true);
    }

    @Override
    public void showMessageErrorAndRetry(String message, GooglePlayPresenter.STEP_OF_GP_ACTIVITY step) {
        LogUtil.appendLog(mContext, TAG + "  showMessageErrorAndRetry " + message);
        // The spinner is replaced by the message, which becomes the retry control.
        mProgressBar.setVisibility(View.INVISIBLE);
        mTextViewStepOk.setVisibility(View.VISIBLE);
        mTextViewStepOk.setText(message);
        // Each call replaces the previous listener, so a tap retries only the step from the latest
        // error. The message is hidden after the tap until the presenter reports again.
        mTextViewStepOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.tryOneMoreTime(step);
                mTextViewStepOk.setVisibility(View.INVISIBLE);
            }
        });
    }

    private boolean isAndroid9OrLess() {
        // True below API 29, that is, Android 9 and earlier.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    @Override
    public void showMessageSuccess() {
        // Only the API panel is hidden here; the other two panels are assumed to be hidden
        // already.
        setEnabledChildsOfLayout(mLayoutSetGooglePlayApi, false);
        LogUtil.appendLog(mContext, TAG + "  showMessageSuccess ");
        // After a 500 ms pause, auto-provisioned devices continue without any input. Otherwise the
        // success text and continue button are shown, and the user must tap the button.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SharedPreferencesUtil.isAutoProvision(mContext)) {
                    callNextActivity();
                } else {
                    mTextViewStepOk.setVisibility(View.VISIBLE);
                    mButton.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mTextViewStepOk.setText(getString(R.string.sinc_sucess));
                }
            }
        }, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The 1.5 s delay comes before the lock check. The check then asks the presenter whether
        // locking is needed.
        kioskHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPresenter.needLockScreen(mContext)) {
                    ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    try {
                        // Before API 23 only the yes/no lock query exists; from API 23 on, the
                        // lock state is compared with NONE. In both cases lock task mode starts
                        // only if the app is not already locked.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            if (!am.isInLockTaskMode()) {
                                startLockTask();
                            }
                        } else if (am.getLockTaskModeState() == ActivityManager.LOCK_TASK_MODE_NONE) {
                            startLockTask();
                        }
                    } catch (Exception e) {
                        // The failure is reported only when the build enables it. The runnable
                        // then reposts itself every second while the activity stays resumed.
                        if (BuildConfig.CRASHLYTICS_ACTIVE) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        // Lock task mode could not be started, try again shortly
                        kioskHandler.postDelayed(this, 1000);
                    }
                }
            }
        }, 1500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing null removes every pending runnable on this handler, so lock attempts and
        // retries never run while paused.
        kioskHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // While the screen must stay locked, the back key is consumed and does nothing.
        if (!mPresenter.needLockScreen(mContext)) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The restart menu is inflated only when locking is required. Returning true in every case
        // lets the menu show, even if it is empty.
        if (mPresenter.needLockScreen(mContext)) {
            getMenuInflater().inflate(R.menu.menu_provision, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The restart item runs CommandWipeCorp's runAfterFeedback with this activity; every item,
        // including this one, is still passed to the superclass.
        if (id == R.id.restart) {
            new CommandWipeCorp().runAfterFeedback(this);
        }

        return super.onOptionsItemSelected(item);
    }

}
