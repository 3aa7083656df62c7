/*
 * Lets the user enter a provisioning code and hands it to the presenter. The presenter reports
 * back through the HomeContract.View callbacks to show progress, show errors or move on to
 * UserInfoActivity. The code field upper-cases input and runs through MaskEditUtil with the
 * "###-####" mask. validateCode removes the dashes before validation. Whenever the presenter's
 * needLockScreen answers true, the screen behaves as a kiosk: onResume schedules a lock task start
 * that retries until it succeeds, back is swallowed, and a restart menu appears. kioskHandler is
 * shared by onResume, which posts the lock attempt, and onPause, which cancels it.
 */
package br.com.ralvalio.connectemm.view.activities;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.business.implementation.MobileConfigProviderBusinessImpl;
import br.com.ralvalio.connectemm.business.implementation.PinModelBusinessImpl;
import br.com.ralvalio.connectemm.data.implementation.MobileConfigProviderRequestImpl;
import br.com.ralvalio.connectemm.data.implementation.PinModelRequestImpl;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandWipeCorp;
import br.com.ralvalio.connectemm.model.AndroidConfigModel;
import br.com.ralvalio.connectemm.presenter.HomePresenter;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.MaskEditUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;
import br.com.ralvalio.connectemm.view.base.BaseAppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class HomeActivity extends BaseAppCompatActivity implements HomeContract.View, View.OnClickListener{

    private static final String TAG = "HomeActivity";
    private Context mContext;
    private LinearLayout mLayoutMain;

    private HomeContract.Presenter mPresenter;
    private LinearLayout mLayoutProgress;
    private EditText mEditTextCode;
    private Button mButtonValidateCode;
    private TextView mTextViewInfo;
    private TextView mTextViewInfoAlert;
    private FrameLayout mLayoutDialog;
    /**
     * Bound to the main looper so the lock task runnable runs on the UI thread, where
     * startLockTask and the presenter check are called.
     */
    private Handler kioskHandler = new Handler(Looper.getMainLooper());

    /**
     * Stored as the code field's view tag: TAG_OK when the screen is created, TAG_ERROR once
     * showErrorPinIncorrect draws the red outline.
     */
    public enum tagType {TAG_ERROR, TAG_OK}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        mContext = this;
        ConnectEMMUtil.toastDebug(this, "HomeActivity onCreate");

        mLayoutProgress = findViewById(R.id.layout_progress);
        mLayoutMain = findViewById(R.id.layout_main);
        mLayoutDialog = findViewById(R.id.layout_dialog);
        mEditTextCode = findViewById(R.id.edit_code);
        mButtonValidateCode = findViewById(R.id.button_validate_code);
        mTextViewInfo = findViewById(R.id.text_view_info);
        mButtonValidateCode.setOnClickListener(this);
        mTextViewInfoAlert = findViewById(R.id.text_view_info_alert);
        mLayoutDialog.setVisibility(View.GONE);

        // Upper-cases letters as they are typed, so the presenter always receives upper-case text.
        mEditTextCode.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        // The field, the validate button and the alert text are all handed to the mask watcher, so
        // it has access to all three views while the user types.
        mEditTextCode.addTextChangedListener(
            MaskEditUtil.create(mEditTextCode, "###-####", mButtonValidateCode, mTextViewInfoAlert));
        mEditTextCode.setTag(tagType.TAG_OK);

        // Built last in onCreate so that mPresenter is non-null before onResume, onBackPressed and
        // onCreateOptionsMenu dereference it.
        setupPresenter();
    }

    @Override
    public void showLoading() {
        mLayoutMain.setVisibility(View.GONE);
        mLayoutProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void callUserDataActivity(AndroidConfigModel androidConfigModel) {
        // Passes the PIN, the Google Play flag and the required field types on to UserInfoActivity
        // in PROVISIONING mode.
        Intent intent = new Intent(mContext, UserInfoActivity.class);
        intent.putExtra("action", UserInfoActivity.UserInfoActivityTypes.PROVISIONING.name());
        intent.putExtra("pin_code", androidConfigModel.getPin());
        intent.putExtra("is_client_use_google_play", androidConfigModel.isGooglePlay());
        intent.putStringArrayListExtra("required_field_types", androidConfigModel.getRequiredFieldTypes());
        // The first two branches both give ANDROID_DEDICATED_DEVICE. ANDROID_WORK_PROFILE is sent
        // only when managed-device provisioning is not allowed, the app is not device owner, and
        // the stored Android 12 mode is not fully managed.
        if (ConnectEMMUtil.isProvisioningAllowed(mContext, DevicePolicyManager.ACTION_PROVISION_MANAGED_DEVICE)) {
            intent.putExtra("android_provisioning_type", "ANDROID_DEDICATED_DEVICE");
        } else if (isDeviceOwner() || isFullyManagedAndroid12()) {
            // Device owner, or fully managed device provisioned on Android 12 or higher:
            intent.putExtra("android_provisioning_type", "ANDROID_DEDICATED_DEVICE");
        } else {
            intent.putExtra("android_provisioning_type", "ANDROID_WORK_PROFILE");
        }
        startActivity(intent);
        // RESULT_OK is set before finish so that a caller that started this screen for a result
        // sees success.
        setResult(RESULT_OK);
        finish();
    }

    private boolean isDeviceOwner() {
        // Asks DevicePolicyManager whether this package is the device owner.
        return  ConnectEMMUtil
            .getDevicePolicyManager(this)
            .isDeviceOwnerApp(getPackageName());
    }

    private boolean isFullyManagedAndroid12() {
        // Any stored mode other than PROVISIONING_MODE_FULLY_MANAGED_DEVICE gives false.
        return SharedPreferencesUtil.getFullyProvisionModeAndroid12(this) ==
            DevicePolicyManager.PROVISIONING_MODE_FULLY_MANAGED_DEVICE;
    }

    @Override
    public void hideLoading() {
        mLayoutProgress.setVisibility(View.GONE);
        mLayoutMain.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The presenter is queried inside the runnable, not at post time, so each attempt
        // (including retries) re-evaluates whether locking is still needed.
        kioskHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPresenter.needLockScreen(mContext) ) {

                    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    try {
                        // Below API 23 the boolean isInLockTaskMode is used, and from 23 the lock
                        // task mode state is used. Either way, startLockTask runs only when the
                        // activity is not already locked, so a repeat onResume does not restart
                        // it.
                        if (Build.VERSION.SDK_INT < 23) {
                            if (!am.isInLockTaskMode())
                                startLockTask();
                        } else if (am.getLockTaskModeState() == ActivityManager.LOCK_TASK_MODE_NONE)
                            startLockTask();
                    } catch (Exception e) {
                        if (BuildConfig.CRASHLYTICS_ACTIVE)
                            FirebaseCrashlytics.getInstance().recordException(e);
                        // Reposts this same runnable, so after an exception the whole check
                        // repeats until startLockTask succeeds or onPause clears the handler.
                        kioskHandler.postDelayed(this, 1000); //Retry starting kiosk every second
                    }

                }

            }
        }, 1500); //Initial delay of 1.5 seconds
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A null token removes every pending runnable and message on this handler, including
        // queued retries, so no lock attempt fires while the activity is paused.
        kioskHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void showMessageProgress(String string) {
        mTextViewInfo.setText(string);
    }

    @Override
    public void showErrorPinIncorrect(String errorMessage) {
        // TextUtils.isEmpty is true for both null and "", so either case falls back to the
        // code_invalid string.
        if (TextUtils.isEmpty(errorMessage)) {
            mTextViewInfoAlert.setText(R.string.code_invalid);
        } else {
            mTextViewInfoAlert.setText(errorMessage);
        }
        mTextViewInfoAlert.setVisibility(View.VISIBLE);

        // A 2-pixel red stroked rectangle replaces the field's background. Nothing in this class
        // restores the original background.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.getPaint().setColor(Color.RED);
        shapeDrawable.getPaint().setStyle(Paint.Style.STROKE);
        shapeDrawable.getPaint().setStrokeWidth(2);
        mEditTextCode.setBackground(shapeDrawable);
        mEditTextCode.setTag(tagType.TAG_ERROR);
    }

    @Override
    public void showNoConection() {
        // Uses the same alert view as the PIN error, so whichever message was set last is the one
        // shown.
        mTextViewInfoAlert.setText(R.string.no_connection);
        mTextViewInfoAlert.setVisibility(View.VISIBLE);
    }

    private void setupPresenter() {
        // Each business object gets its own request implementation, and both receive this activity
        // as context.
        PinModelBusinessImpl pinModelBusiness = new PinModelBusinessImpl(
            this, new PinModelRequestImpl(this));
        MobileConfigProviderBusinessImpl mobileConfigProviderRequest = new MobileConfigProviderBusinessImpl(
            this, new MobileConfigProviderRequestImpl(this));
        mPresenter = new HomePresenter(mContext, this, pinModelBusiness,mobileConfigProviderRequest);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_validate_code) {
            validateCode();
        }
    }

    private void validateCode() {
        // Strips every '-', so "ABC-1234" reaches the presenter as "ABC1234".
        String pin = mEditTextCode.getText().toString().replace("-", "");
        mPresenter.validatePin(pin);
    }

    @Override
    public void onBackPressed() {
        // While a lock screen is needed, back presses are swallowed and the activity stays open.
        if (!mPresenter.needLockScreen(mContext)) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The provision menu is inflated only in kiosk mode. Returning true still lets the
        // framework show the menu, which is empty otherwise.
        if (mPresenter.needLockScreen(mContext)) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_provision, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.restart) {
            // The restart item triggers CommandWipeCorp.runAfterFeedback, and the call still falls
            // through to the superclass handler.
            new CommandWipeCorp().runAfterFeedback(this);
        }
        return super.onOptionsItemSelected(item);
    }

}
