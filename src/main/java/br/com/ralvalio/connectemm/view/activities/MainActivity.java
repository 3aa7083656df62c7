/*
 * Main screen of the device-management app. onCreate binds the views, builds a MainPresenter and
 * starts one of two paths: endProvision when the activity was launched with intent extras, or
 * dpcInstalled when it was not. The presenter then drives the screen back through the
 * MainContract.View methods here, such as showLoading, messageLoading, checkPermission and
 * finishAndHideLoading. The provisioned and not-provisioned banners follow the current location
 * (and, before Android 12, phone-state) permission grants, which are re-checked on resume and
 * after each permission callback. A receiver is registered in onResume and removed in onPause; it
 * relays disable and time-fence broadcasts. The options menu's visible items come from stored
 * preferences.
 */
package br.com.ralvalio.connectemm.view.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.business.implementation.CompanyModelBusinessImpl;
import br.com.ralvalio.connectemm.data.implementation.CompanyModelRequestImpl;
import br.com.ralvalio.connectemm.manager.commands.CommandEnum;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandAddAccountGP;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandSendLogs;
import br.com.ralvalio.connectemm.model.CompanyModel;
import br.com.ralvalio.connectemm.model.UserModel;
import br.com.ralvalio.connectemm.model.roomModels.BackendRetry;
import br.com.ralvalio.connectemm.presenter.MainPresenter;
import br.com.ralvalio.connectemm.receiver.WifiReceiver;
import br.com.ralvalio.connectemm.repository.EmmRepository;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.Installation;
import br.com.ralvalio.connectemm.util.KioskUtil;
import br.com.ralvalio.connectemm.util.LocationUtil;
import br.com.ralvalio.connectemm.util.NetWorkingUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;
import br.com.ralvalio.connectemm.util.SyncUtil;
import br.com.ralvalio.connectemm.view.base.BaseAppCompatActivity;
import br.com.ralvalio.connectemm.view.dialog.LocationDivulgationDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.time.LocalDate;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import retrofit2.Response;

public class MainActivity extends BaseAppCompatActivity implements MainContract.View, View.OnClickListener, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    /**
     * Step value stored as the post-provisioning step when onCreate takes the extras path and
     * calls endProvision; it is public so other classes can compare against it.
     */
    public static final int STEP_FINAL = 4;
    /**
     * Request code for the plain EasyPermissions request in checkPermission. The permission
     * callbacks below ignore the request code, so this request and the rationale request end in
     * the same banner refresh.
     */
    private static final int RC_LOCATION_PHONE_PERM = 124;
    private static final String TAG = "#EMM MainActivity";
    /**
     * Request code for the rationale-builder request made when the not-provisioned banner is
     * tapped.
     */
    private static final int RATIONALE_PHONE_AND_LOCATION = 125;
    /**
     * Permission set used below API 31: fine and coarse location plus phone state.
     * getLocationAndPhone chooses between this array and the next one.
     */
    private static final String[] LOCATION_AND_PHONE = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE};
    /**
     * From API 31 (S) only the two location permissions are requested and checked, so a missing
     * READ_PHONE_STATE grant does not bring up the not-provisioned banner on those versions.
     */
    private static final String[] LOCATION_AND_PHONE_FOR_ANDROID12 = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Matched in onActivityResult: RESULT_OK shows the "updated" toast, and any other result code
     * is only logged.
     */
    private static final int UPDATE_REQUEST_CODE = 235;

    private MainPresenter mPresenter;
    private Context mContext;
    private LinearLayout mLayoutProgress;
    private LinearLayout mLayoutView;
    private TextView mTextViewProgress;
    private LinearLayout mLayoutProvisioned;
    private LinearLayout mLayoutNotProvisioned;
    private LinearLayout mLayoutModeKiosk;
    private TextView mTextViewNotShowLayoutProvisioned;
    private LinearLayout mLayoutUserDataUpdate;
    private TextView mTextViewNotShowLayoutUserDataUpdate;
    private TextView mTextViewNotShowLayoutUserDataFieldUpdate;
    private TextView mTextViewModel;
    private TextView mTextViewDate;
    private TextView mTextViewId;
    private TextView mTextViewTradingName;
    private TextView mTextViewContinue;
    private LinearLayout mLayoutUserDataFieldUpdate;
    /**
     * Set to true once EasyPermissions reports a permanent denial and never set back to false in
     * this class. From then on, tapping the not-provisioned banner opens the app settings dialog
     * instead of asking again.
     */
    private boolean anyPermissionPermanentlyDenied = false;
    /**
     * Set when the settings dialog is shown, so the next onResume re-checks permissions even when
     * the activity is on the install (extras) path.
     */
    private boolean requesteSettingsPermission = false;
    /**
     * Becomes true whenever the success banner is shown. onPause then stores the "don't show"
     * preference, so the banner stays visible only until the activity is first paused after it
     * appeared.
     */
    private boolean showProvisionedDisplaceOnce = false;
    private TextView mTextViewName;
    private TextView mTextViewLastName;
    private TextView mTextViewEmail;
    private TextView mTextViewFieldUpdate;
    private View mLinearLayoutName;
    private View mLinearLayoutLastName;
    private View mLinearLayoutEmail;
    private TextView mTextViewVersion;
    private LinearLayout mLayoutTimeFenceRunning;
    private TextView mTextViewPhoneNumber;
    private TextView mTextViewICCID;
    private TextView mtextViewOperator;
    private ImageView imageViewToolbar;

    /**
     * Holds the trading-name request subscriptions. It is cleared in onDestroy so that late
     * responses do not update views of a destroyed activity.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * Counts taps on the install-date label for the hidden debug entry. mRunnable replaces it with
     * a fresh zero counter, so a pause between taps starts the count over.
     */
    private AtomicInteger mCounter = new AtomicInteger();
    /**
     * Created with the no-argument constructor on the main thread, so it posts mRunnable to the
     * main looper.
     */
    private Handler handler = new Handler();
    private Runnable mRunnable = () -> mCounter = new AtomicInteger();

    /**
     * Method used to initiate view objects
     * and start the first installation step
     *
     * @param savedInstanceState object
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        imageViewToolbar = findViewById(R.id.image_view_toolbar);
        customDevice(toolbar, imageViewToolbar);
        mTextViewProgress = findViewById(R.id.text_view_progress);
        mLayoutView = findViewById(R.id.layout_view);
        mLayoutProgress = findViewById(R.id.layout_progress);
        mLayoutProvisioned = findViewById(R.id.layout_provisioned_success);
        mLayoutNotProvisioned = findViewById(R.id.layout_provisioned_without_success);
        mLayoutUserDataUpdate = findViewById(R.id.layout_user_data_update);
        mLayoutTimeFenceRunning = findViewById(R.id.layout_time_fence);
        mLayoutUserDataFieldUpdate = findViewById(R.id.layout_user_data_field_update);
        mTextViewNotShowLayoutProvisioned = findViewById(R.id.text_view_not_show_dialog);
        mTextViewNotShowLayoutUserDataUpdate = findViewById(R.id.text_view_not_show_data_update);
        mTextViewNotShowLayoutUserDataFieldUpdate = findViewById(R.id.text_view_not_show_data_field_update);
        mTextViewContinue = findViewById(R.id.text_view_continue);
        mTextViewModel = findViewById(R.id.text_view_model);
        mTextViewId = findViewById(R.id.text_view_id);
        mTextViewTradingName = findViewById(R.id.text_view_trading_name);
        mTextViewVersion = findViewById(R.id.text_view_version);
        mTextViewDate = findViewById(R.id.text_view_date);
        mTextViewName = findViewById(R.id.text_view_name);
        mTextViewLastName = findViewById(R.id.text_view_last_name);
        mTextViewEmail = findViewById(R.id.text_view_email);
        mTextViewFieldUpdate = findViewById(R.id.text_view_user_data_field_update);
        mLayoutModeKiosk = findViewById(R.id.layout_mode_kiosk);
        mLinearLayoutName = findViewById(R.id.linear_layout_name);
        mLinearLayoutLastName = findViewById(R.id.linear_layout_last_name);
        mLinearLayoutEmail = findViewById(R.id.linear_layout_email);
        mTextViewPhoneNumber = findViewById(R.id.text_phoneNumber);
        mTextViewICCID = findViewById(R.id.text_iccid);
        mtextViewOperator = findViewById(R.id.text_operator);

        // Fills the phone number, ICCID and carrier labels once; they are not refreshed again in
        // this class.
        setupPhoneInfo();

        mTextViewContinue.setPaintFlags(mTextViewContinue.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The activity itself is the click listener; onClick dispatches on the view id.
        mTextViewNotShowLayoutProvisioned.setOnClickListener(this);
        mLayoutNotProvisioned.setOnClickListener(this);
        mTextViewNotShowLayoutUserDataUpdate.setOnClickListener(this);
        mTextViewNotShowLayoutUserDataFieldUpdate.setOnClickListener(this);
        mLayoutModeKiosk.setOnClickListener(this);
        ConnectEMMUtil.setUserRestriction(UserManager.DISALLOW_DEBUGGING_FEATURES,false, mContext);
        addClickToShowCommands(mTextViewDate);
        // Must run before the presenter calls that follow, because mPresenter is only assigned
        // here.
        setupPresenter();
        mPresenter.isCorporateStoreActivated();
        mPresenter.isCorporateRepositoryActivated();

        // Both branches below end up showing the loading layout, so the main view stays hidden
        // until the presenter calls finishAndHideLoading or hideLoading.
        if (!isTimeToInsall()) {
            showLoading();
        }

        // With extras present (the install path), provisioning is finished through the presenter
        // and STEP_FINAL is stored. Without extras, the presenter is told the DPC is already
        // installed.
        if (isTimeToInsall()) {
            /* Call presenter to configure start installation */
            Log.i("#EMM syncInfo", "isTimeToInsall  " + isTimeToInsall());

            showLoading();
            mPresenter.endProvision();
            SharedPreferencesUtil.setStepPostProvisioning(mContext, STEP_FINAL);
        } else {
            mPresenter.dpcInstalled();
        }

        if (ConnectEMMUtil.isInstanceDeviceOwner(mContext)) {
            Log.i(TAG, "Device Owner  ");
        }

        if (ConnectEMMUtil.isInstanceOwnerWorkProfile(mContext)) {
            Log.i(TAG, "Profile Owner  ");
        }

        // Runs the add-account command only when the client uses Google Play and no account is
        // linked yet.
        updateGoogleAccount();

        ConnectEMMUtil.setUserRestriction(UserManager.DISALLOW_MOUNT_PHYSICAL_MEDIA, false, mContext);

        // While the location disclosure is pending, it is shown first, and its dismiss callback
        // requests and sends the location. Otherwise the GPS block handling runs at once.
        if (SharedPreferencesUtil.getShowLocationDivulgation(mContext)) {
            showLocationDivulgationDialog();
        } else {
            ConnectEMMUtil.handleGpsBlock(mContext);
        }

        // Location requirements are checked only after the disclosure has been handled. A device
        // owner skips the check when GPS is blocked; any other mode skips it when the work-profile
        // GPS flag is set, and onActivityResult sets that flag when the location request is not
        // accepted.
        if (!SharedPreferencesUtil.getShowLocationDivulgation(mContext)) {
            if (ConnectEMMUtil.isInstanceDeviceOwner(mContext) && !SharedPreferencesUtil.isGpsBlocked(mContext)) {
                LocationUtil.checkLocationRequirements(mContext);
            } else if (!ConnectEMMUtil.isInstanceDeviceOwner(mContext) && !SharedPreferencesUtil.getWorkProfileGpsDisabled(mContext)){
                LocationUtil.checkLocationRequirements(mContext);
            }
        }

        // Delete old append(log) file
        SharedPreferencesUtil.deleteOldAppendLogFile(mContext);
    }

    private void setupPhoneInfo() {
        mTextViewPhoneNumber.setText(ConnectEMMUtil.getPhoneNumber(mContext));
        mTextViewICCID.setText(ConnectEMMUtil.getICCID(mContext));
        mtextViewOperator.setText(ConnectEMMUtil.getCurrentCarrierNetwork(mContext));
    }

    /**
     * The command reads its instruction from a data map keyed "command", so the map is built
     * before run is called.
     */
    private void updateGoogleAccount() {
        Log.d(TAG, "updateGoogleAccount isClientUseGooglePlay " + SharedPreferencesUtil.isClientUseGooglePlay(this)
                + ", isAccountLinkedGooglePlay " + SharedPreferencesUtil.isAccountLinkedGooglePlay(this));

        if (SharedPreferencesUtil.isClientUseGooglePlay(this)) {
            if (!SharedPreferencesUtil.isAccountLinkedGooglePlay(this)) {
                CommandAddAccountGP addAccountGP = new CommandAddAccountGP();
                Map<String, String> data = new HashMap<>();
                data.put("command", CommandEnum.ADD_ACCOUNT_GOOGLE_PLAY.name());
                addAccountGP.setData(data);
                addAccountGP.run(this);
            }
        }
    }

    /**
     * Hidden gesture: the seventh tap opens DebugActivity when no gap between taps reaches 3 s.
     * Each tap re-posts the 3 s reset. For example, taps at 0, 1, …, 6 s reach 7 and navigate,
     * while a 3 s pause after the fifth tap resets the count to zero. The check is equality, so an
     * eighth tap (count 8) does not navigate again until the counter is reset.
     */
    private void addClickToShowCommands(TextView mTextViewDate) {
        mTextViewDate.setOnClickListener(v -> {
            handler.removeCallbacks(mRunnable);
            handler.postDelayed(mRunnable, 3000);

            if (mCounter.incrementAndGet() == 7) {
                Log.i(TAG, "Mostrar comandos");
                navigateTo(DebugActivity.class);
            }
        });
    }

    /**
     * Method used to show the provisioned layout according to the permissions state
     */
    private void showDialogPermissions() {
        // Uses the version-dependent permission set. When every permission is granted, the success
        // banner is shown and the presenter is told, along with whether this is the install path;
        // otherwise the failure banner is shown.
        if (EasyPermissions.hasPermissions(mContext, getLocationAndPhone())) {
            showDialogProvisionedWithSuccess();
            mPresenter.permissionGranted(isTimeToInsall());
        } else {
            showDialogProvisionedWithoutSuccess();
        }
    }

    /**
     * Method to show if the customer is provided or not
     */
    @Override
    public void showDialogProvisionedWithSuccess() {
        // The failure banner is hidden first so the two banners are never visible together. The
        // success banner's visibility still depends on the stored preference.
        mLayoutNotProvisioned.setVisibility(View.GONE);
        showProvisionedDisplaceOnce = true;
        mLayoutProvisioned.setVisibility(getVisibilityProvinedLayout());

        // Whenever is provisioned successfully, tries to update info
        showInfo();
    }

    /**
     * Method used to show info about the device and your registration
     */
    @Override
    public void showInfo() {
        // Each user value passes through the presenter's display formatting. Rows whose value the
        // presenter rejects are hidden; this method only hides rows and never sets them back to
        // visible.
        UserModel userModel = SharedPreferencesUtil.getUserModel(mContext);
        String tradingName = SharedPreferencesUtil.getTradingName(mContext);

        mTextViewModel.setText(Build.MODEL);
        mTextViewVersion.setText(BuildConfig.VERSION_NAME);
        mTextViewDate.setText(ConnectEMMUtil.getTimeInstalled(mContext,false));
        mTextViewName.setText(mPresenter.getValueToShowUser(userModel.getUsername()));
        mTextViewLastName.setText(mPresenter.getValueToShowUser(userModel.getLastName()));
        mTextViewEmail.setText(mPresenter.getValueToShowUser(userModel.getEmail()));
        mTextViewTradingName.setText(mPresenter.getValueToShowUser(tradingName));

        // A null or empty stored trading name triggers a network fetch, which fills the label when
        // the response arrives.
        if (TextUtils.isEmpty(tradingName)) {
            setupTradingName();
        }

        if (!mPresenter.isToShowUser(mContext, userModel.getUsername())) {
            mLinearLayoutName.setVisibility(View.GONE);
        }

        if (!mPresenter.isToShowUser(mContext, userModel.getLastName())) {
            mLinearLayoutLastName.setVisibility(View.GONE);
        }

        if (!mPresenter.isToShowUser(mContext, userModel.getEmail())) {
            mLinearLayoutEmail.setVisibility(View.GONE);
        }

        mTextViewId.setText(SharedPreferencesUtil.getIdByCompany(mContext));
    }

    private void setupTradingName() {
        // The company is looked up by installation id. The request runs on the IO scheduler, and
        // the result is delivered on the main thread so the label can be set directly.
        CompanyModelBusinessImpl companyModelBusiness = new CompanyModelBusinessImpl(mContext, new CompanyModelRequestImpl(mContext));
        String installation = Installation.getInstallationId(mContext);

        companyModelBusiness.getCompany(installation)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<CompanyModel>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Tracking the disposable ties the request to onDestroy's clear.
                        mDisposables.add(d);
                    }

                    @Override
                    public void onNext(Response<CompanyModel> companyModelResponse) {
                        // A successful HTTP response stores the trading name and shows it. A
                        // non-successful status, like a thrown error, only queues a backend retry
                        // and leaves the label unchanged.
                        if (companyModelResponse.isSuccessful()) {
                            CompanyModel company = companyModelResponse.body();

                            Log.i(TAG, "setupTradingName - onNext");
                            SharedPreferencesUtil.setTradingName(mContext, company.getTradingName());
                            mTextViewTradingName.setText(company.getTradingName());
                        } else {
                            addRequestToRetry();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i(TAG, "setupTradingName - onError");
                        // The exception is reported to Crashlytics only when the build enables it;
                        // the retry is queued in either case.
                        if (BuildConfig.CRASHLYTICS_ACTIVE) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        addRequestToRetry();
                    }

                    @Override
                    public void onComplete() {
                        Log.i(TAG, "setupTradingName - onComplete");
                        // Nothing necessary
                    }
                });
    }

    private void addRequestToRetry() {
        // Stores a BackendRetry entry dated today in the repository, with the fixed constructor
        // values shown.
        EmmRepository.getInstance(mContext).addBackendRetryItem(new BackendRetry(0L, 3,
                LocalDate.now(), ""));
    }

    /**
     * Method to display the fields that have been updated
     */
    @Override
    public void showUpdateUserNewFieldsDialog() {
        // The data-update banner follows the persisted flag. onPause and the "don't show" tap both
        // set the flag to false, so the banner appears at most until the activity next pauses.
        boolean showUpdateUserFieldsDialog = SharedPreferencesUtil.isShowUpdateUserFieldsDialog(mContext);

        if (showUpdateUserFieldsDialog) {
            mLayoutUserDataUpdate.setVisibility(View.VISIBLE);
        } else {
            mLayoutUserDataUpdate.setVisibility(View.GONE);
        }
    }

    @Override
    public void showTimeFenceStatus() {
        Log.i(TAG, "showTimeFenceStatus");

        // Also called on every resume and on each time-fence broadcast, so the banner follows the
        // stored time-fence state.
        if (SharedPreferencesUtil.hasTimeFence(mContext)) {
            mLayoutTimeFenceRunning.setVisibility(View.VISIBLE);
        } else {
            mLayoutTimeFenceRunning.setVisibility(View.GONE);
        }
    }

    /**
     * Method to display the password for admin activity
     */
    @Override
    public void showDialogAskPasswordToOpenAdminActivity() {
        // Inflated with a null root because the dialog supplies the parent through setView.
        View view = getLayoutInflater().inflate(R.layout.layout_custom_dialog_open_admin_acitivy, null);
        EditText editTextPassword = view.findViewById(R.id.edit_text_password);
        Button buttonOk = view.findViewById(R.id.button_ok);
        Button buttonCancel = view.findViewById(R.id.button_cancel);
        AppCompatCheckBox checkboxShowPassword = view.findViewById(R.id.checkbox_show_password);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);

        AlertDialog dialog = builder.create();
        // A checked box shows the password as plain text; an unchecked box masks it again.
        checkboxShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    editTextPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    editTextPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Surrounding whitespace is trimmed before the presenter checks the password. The
                // dialog is dismissed whether or not the password is accepted.
                String password = editTextPassword.getText().toString().trim();
                mPresenter.verifyPasswordToCallAdminActivity(password);
                dialog.dismiss();
            }
        });

        editTextPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    // The soft keyboard is forced visible when the field gains focus, because
                    // dialog windows otherwise may not raise it.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        dialog.show();
    }

    /**
     * This method is used to display admin activity
     * after user enters correct password
     */
    @Override
    public void callAdminActivity() {
        navigateTo(AdminActivity.class);
    }

    /**
     * Method to show field which the user updated
     */
    @Override
    public void showUpdateUserFieldDialog() {
        // A non-empty stored field name is shown lowercased inside the formatted message. An empty
        // value hides the banner, which is what the "don't show" tap and onPause produce by
        // storing EMPTY_STRING.
        String field = SharedPreferencesUtil.getFieldUserUpdate(mContext);
        if (!TextUtils.isEmpty(field)) {
            mLayoutUserDataFieldUpdate.setVisibility(View.VISIBLE);
            mTextViewFieldUpdate.setText(mContext.getString(R.string.user_data_field_update, field.toLowerCase()));
        } else {
            mLayoutUserDataFieldUpdate.setVisibility(View.GONE);
        }
    }

    /**
     * Method used to show layout warning DPC not Activate
     */
    private void showDialogProvisionedWithoutSuccess() {
        // Hides the success banner so that exactly one of the two banners is visible.
        mLayoutNotProvisioned.setVisibility(View.VISIBLE);
        mLayoutProvisioned.setVisibility(View.GONE);

    }

    /**
     * Method used to show provisioned layout if correct
     */
    private int getVisibilityProvinedLayout() {
        // VISIBLE while the "show provisioned" preference is set; once notShowProvisionedDialog
        // has run, GONE.
        return SharedPreferencesUtil.isShowProvisionedDialog(mContext) ? View.VISIBLE : View.GONE;
    }

    /**
     * Method used to check if the app is installing fot the first time
     *
     * @return true when the activity was started with extras
     */
    private boolean isTimeToInsall() {
        // Any extras at all count as the install path. A launch with provisioning extras returns
        // true; a launcher start without extras returns false.
        return getIntent().getExtras() != null;
    }

    /**
     * Attaches two click handlers. Tapping the model label wipes device data through
     * DevicePolicyManager. Tapping the version label, on a work profile, runs the send-logs
     * command, then logs the installation id, token sync status and network state.
     */
    private void teste() {
        mTextViewModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DevicePolicyManager dpm = (DevicePolicyManager) mContext.getSystemService(DEVICE_POLICY_SERVICE);
                dpm.wipeData(0);
            }
        });

        mTextViewVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ConnectEMMUtil.isInstanceOwnerWorkProfile(mContext)) {
                    Log.i(TAG, "Profile Owner  ");
                    CommandSendLogs sendLogs = new CommandSendLogs();
                    Map<String, String> data = new HashMap<>();
                    data.put("command", CommandEnum.ADD_ACCOUNT_GOOGLE_PLAY.name());
                    sendLogs.setData(data);
                    sendLogs.run(mContext);
                }

                String installationId = Installation.getInstallationId(mContext);
                Log.i(TAG, "installation id : " + installationId);
                Log.i(TAG, "TOKEN SYNC : " + ConnectEMMUtil.isLastTokenSync(mContext));

                Log.i(TAG, "#EMM online : " + NetWorkingUtil.isOnline(mContext));
                Log.i(TAG, "#EMM onlineUsingWifi : " + NetWorkingUtil.isOnlineUsingWifi(mContext));
                // hasConnection declares both InterruptedException and IOException. Either one
                // skips the log line and is reported only when Crashlytics is enabled.
                try {
                    Log.i(TAG, "#EMM hasConnection : " + NetWorkingUtil.hasConnection());
                } catch (InterruptedException e) {
                    if (BuildConfig.CRASHLYTICS_ACTIVE) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                } catch (IOException e) {
                    if (BuildConfig.CRASHLYTICS_ACTIVE) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
        });
    }

    @Override
    public LifecycleOwner getOwner() {
        return this;
    }

    /**
     * Method used to set up the Presenter
     */
    private void setupPresenter() {
        // The presenter receives both the context and this activity as its view, so its callbacks
        // land in the MainContract.View methods here.
        mPresenter = new MainPresenter(mContext, this);
    }

    @Override
    public void syncGroupAfterProvision() {
        // Runs the group sync only when the stored flag asks for it, passing null as the second
        // argument.
        if (SharedPreferencesUtil.isToSyncGroupAfterProvision(this)) {
            SyncUtil.doSyncGroup(this, null);
        }
    }

    /**
     * Method used to show the loading layout
     */
    @Override
    public void showLoading() {
        // Loading and main layouts are swapped as a pair, so exactly one of them is visible;
        // hideLoading reverses this.
        mLayoutProgress.setVisibility(View.VISIBLE);
        mLayoutView.setVisibility(View.GONE);
    }

    /**
     * Method that shows the progress message of the registration and installation of policies to the user
     *
     * @param message that represents what is being done
     */
    @Override
    public void messageLoading(String message) {
        mTextViewProgress.setText(message);
    }

    /**
     * Display Finale Layout and Policies being applied
     */
    @Override
    public void finishAndHideLoading() {
        // Policies are applied only on the install path, before the main layout is revealed.
        if (isTimeToInsall()) mPresenter.applyPolicies(mContext);

        hideLoading();
    }

    /**
     * Method used to dismiss the loading layout
     */
    @Override
    public void hideLoading() {
        mLayoutProgress.setVisibility(View.GONE);
        mLayoutView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLocationDivulgationDialog() {
        LocationDivulgationDialog locationDivulgationDialog = new LocationDivulgationDialog();
        locationDivulgationDialog.setCallback(new LocationDivulgationDialog.LocationDivulgationCallback() {
            @Override
            public void onDialogDismiss() {
                // Any dismissal of the disclosure, not only acceptance, requests and sends the
                // location.
                LocationUtil.requestAndSendLocation(mContext);
            }
        });
        locationDivulgationDialog.show(getSupportFragmentManager(), "locationDivulgation");
    }

    /**
     * Method used to check if user already checked PERMISSION
     */
    @Override
    public void checkPermission() {
        // Android version equal or bigger than 6.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 no request is made here; the presenter is given the current state. Below
            // that, EasyPermissions is asked with the phone-and-location set. In both cases the
            // loading layout is then hidden and the info refreshed.
            mPresenter.permissionGranted(isTimeToInsall());
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.rationale_text),
                    RC_LOCATION_PHONE_PERM,
                    getLocationAndPhone()
            );
        }

        finishAndHideLoading();
        showInfo();
    }

    /**
     * Method used to show PERMISSION Dialog
     */
    private void checkPermissionRational() {
        // After a permanent denial, the system no longer shows the request dialog, so the user is
        // sent to the app settings screen instead.
        if (anyPermissionPermanentlyDenied) {
            checkPermissionUsingSettings();
            return;
        }

        // The result of this request comes back through onRequestPermissionsResult, which ends in
        // showDialogPermissions.
        EasyPermissions.requestPermissions(
                new PermissionRequest.Builder(this, RATIONALE_PHONE_AND_LOCATION,
                        getLocationAndPhone())
                        .setRationale(getString(R.string.rationale_permission))
                        .setPositiveButtonText(getString(R.string.ok))
                        .setNegativeButtonText(getString(R.string.cancel))
                        .setTheme(R.style.DialogPermission)
                        .build());
    }

    private void checkPermissionUsingSettings() {
        // Set before the dialog opens, so that returning from settings causes onResume to re-check
        // the grants.
        requesteSettingsPermission = true;
        new AppSettingsDialog.Builder(this)
                .setRationale(getString(R.string.rationale_settings))
                .setPositiveButton(getString(R.string.ok))
                .setNegativeButton(getString(R.string.cancel))
                .setTitle(getString(R.string.permissions_require))
                .setThemeResId(R.style.DialogTheme)
                .build()
                .show();
    }

    @Override
    public void onClick(View view) {
        // Each "don't show" tap stores the choice first and then re-runs the matching show method,
        // so the layout hides at once.
        switch (view.getId()) {
            case R.id.text_view_not_show_dialog:
                SharedPreferencesUtil.notShowProvisionedDialog(mContext);
                showDialogProvisionedWithSuccess();
                break;
            case R.id.text_view_not_show_data_update:
                SharedPreferencesUtil.setShowUpdateUserFieldsDialog(mContext, false);
                showUpdateUserNewFieldsDialog();
                break;
            case R.id.text_view_not_show_data_field_update:
                SharedPreferencesUtil.setFieldUserUpdate(mContext, ConnectEMMUtil.EMPTY_STRING);
                showUpdateUserFieldDialog();
                break;
            case R.id.layout_provisioned_without_success:
                checkPermissionRational();
                break;
            case R.id.layout_mode_kiosk:
                startKioskMode();
                break;
            default:
                // nothing necessary
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to EasyPermissions, which calls onPermissionsGranted and
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Both callbacks recompute the banners from the actual grants, because a partial grant
        // reports through both callbacks.
        showDialogPermissions();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        showDialogPermissions();
        // Only the denied permissions are checked. One permanent denial is enough to switch later
        // taps to the settings route.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            anyPermissionPermanentlyDenied = true;
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        /* After request again permission, showDialogPermissions */
        showDialogPermissions();
    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }

    /**
     * Method used when DPC came unchecked
     */
    @Override
    public void showDPCNotProvisioned() {
        // Non-cancelable dialog whose only button wipes the device through DevicePolicyManager
        // with flags 0.
        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.incomplete_installation));
        alertDialog.setCancelable(false);
        alertDialog.setMessage(getString(R.string.dpc_not_provisioned));
        alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DevicePolicyManager dpm = (DevicePolicyManager) mContext.getSystemService(DEVICE_POLICY_SERVICE);
                dpm.wipeData(0);
            }
        });

        androidx.appcompat.app.AlertDialog dialog = alertDialog.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // The button is recolored in the show listener because AlertDialog buttons exist
                // only once the dialog is shown.
                Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                btnPositive.setTextColor(getResources().getColor(R.color.text_color_dialog));
            }
        });

        dialog.show();
    }

    @Override
    public void showNotificationModeKiosk() {
        // The kiosk banner is shown or hidden by the presenter from verifyNeedShowNotifyModeKiosk
        // in onResume; tapping it starts kiosk mode.
        mLayoutModeKiosk.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNotificationModeKiosk() {
        mLayoutModeKiosk.setVisibility(View.GONE);
    }

    /**
     * Method which sets the broadcast when activity is executed
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "register Receiver");
        showTimeFenceStatus();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("br.com.ralvalio.connectmdm.DISABLE_OK_ACTION");
        intentFilter.addAction("br.com.ralvalio.connectmdm.TIME_FENCE_MODIFY_ACTION");
        // Registered with RECEIVER_NOT_EXPORTED so other apps cannot deliver these actions. It is
        // paired with the unregister in onPause.
        registerReceiver(broadcastReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        showUpdateUserNewFieldsDialog();
        showUpdateUserFieldDialog();
        // On the install path the permission banner is refreshed only after the settings dialog
        // has been opened; otherwise it is refreshed on every resume.
        if (!isTimeToInsall() || requesteSettingsPermission) {
            showDialogPermissions();
        }

        mPresenter.verifyNeedShowNotifyModeKiosk();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        mDisposables.clear();
        super.onDestroy();
    }

    /**
     * Method which releases the broadcast receiver resources
     * when activity is out of view *
     */
    @Override
    protected void onPause() {
        super.onPause();
        // When the success banner was shown, the "don't show" preference is stored and the banner
        // visibility recomputed, so it is hidden from then on.
        if (showProvisionedDisplaceOnce) {
            SharedPreferencesUtil.notShowProvisionedDialog(mContext);
            showDialogProvisionedWithSuccess();
        }
        // Both one-shot update notices are cleared on each pause, so they appear only in the
        // session where they were raised.
        SharedPreferencesUtil.setShowUpdateUserFieldsDialog(mContext, false);
        SharedPreferencesUtil.setFieldUserUpdate(mContext, ConnectEMMUtil.EMPTY_STRING);
        if (broadcastReceiver != null) {
            // Kept for re-registration in onResume
            unregisterReceiver(broadcastReceiver);
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "broadcastReceiver action " + intent.getAction());

            // Compares the action against the same two strings registered in onResume. A disable
            // action is passed to the presenter, and a time-fence change refreshes the banner.
            if (intent.getAction().equals("br.com.ralvalio.connectmdm.DISABLE_OK_ACTION")) {
                mPresenter.instanceDisableOk();
            }

            if (intent.getAction().equals("br.com.ralvalio.connectmdm.TIME_FENCE_MODIFY_ACTION")) {
                showTimeFenceStatus();
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Visibility is recomputed each time the menu is prepared, so changes to the stored
        // preferences show up the next time the menu opens.
        MenuItem menuItemCorporateStore = menu.findItem(R.id.corporate_store);
        menuItemCorporateStore.setVisible(SharedPreferencesUtil.isCorporateStoreAvailable(mContext));

        MenuItem menuItemCorporateRepository = menu.findItem(R.id.corporate_repository);
        menuItemCorporateRepository.setVisible(SharedPreferencesUtil.isCorporateRepositoryAvailable(mContext));

        MenuItem menuItemTimeFence = menu.findItem(R.id.time_fence);
        String timeFenceJson = SharedPreferencesUtil.getJsonTimeFence(mContext);
        // The time-fence item is visible only when the stored JSON is neither null nor empty.
        menuItemTimeFence.setVisible(timeFenceJson != null && !TextUtils.isEmpty(timeFenceJson));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.alter_personal_data:
                Intent intent = new Intent(this, UserInfoActivity.class);
                // Opens the user-info screen in edit mode by passing the enum name under the
                // "action" extra.
                intent.putExtra("action", UserInfoActivity.UserInfoActivityTypes.EDIT.name());
                startActivity(intent);
                return true;
            case R.id.admin:
                // The admin screen is reached through the presenter, which handles the password
                // step before callAdminActivity.
                mPresenter.tryOpenAdminActivity();
                return true;
            case R.id.about:
                navigateTo(AboutActivity.class);
                return true;
            case R.id.faq:
                navigateTo(FaqActivity.class);
                return true;
            case R.id.sync:
                synchronize();
                return true;
            case R.id.received_messages:
                navigateTo(ReceivedMessagesActivity.class);
                return true;
            case R.id.corporate_store:
                navigateTo(CorporateStoreActivity.class);
                return true;
            case R.id.status:
                navigateTo(StatusActivity.class);
                return true;
            case R.id.permissions:
                // The wifi status is set to false before the permissions screen opens.
                WifiReceiver.setWifiStatus(getApplicationContext(), false);
                navigateTo(PermissionsActivity.class);
                return true;
            case R.id.time_fence:
                showCurrentTimeFence();
                return true;
            case R.id.corporate_repository:
                navigateTo(CorporateRepositoryActivity.class);
                return true;
            case R.id.fix_play_store:
                navigateTo(FixPlayStoreActivity.class);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showCurrentTimeFence() {
        navigateTo(TimeFenceInfoActivity.class);
    }

    private void synchronize() {
        // The trading name is fetched again alongside the presenter's sync, so the label updates
        // after the sync.
        setupTradingName();
        mPresenter.sincronizar();
    }

    private void startKioskMode() {
        // This activity finishes before kiosk mode starts, and the application context is used for
        // the start.
        this.finish();
        KioskUtil.INSTANCE.startKioskMode(getApplicationContext());
    }

    private String[] getLocationAndPhone() {
        // API 31 (S) and above get the location-only set; earlier versions also need
        // READ_PHONE_STATE.
        return isAndroid12() ? LOCATION_AND_PHONE_FOR_ANDROID12 : LOCATION_AND_PHONE;
    }

    private boolean isAndroid12() {
        // Build.VERSION_CODES.S is API level 31.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UPDATE_REQUEST_CODE) {
            if (resultCode != RESULT_OK) {
                Log.i(TAG, "Update flow failed! Result code: " + resultCode);
            } else {
                Toast.makeText(mContext, getString(R.string.updated), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 15478) {
            // For request code 15478, RESULT_OK requests and sends the location. Otherwise, a
            // device owner with GPS blocked sees the GPS-terms toast, a non-device-owner stores
            // the work-profile GPS-disabled flag that onCreate checks, and a device owner without
            // the block gets no action.
            if (resultCode == RESULT_OK) {
                LocationUtil.requestAndSendLocation(mContext);
            } else if (ConnectEMMUtil.isInstanceDeviceOwner(mContext) && SharedPreferencesUtil.isGpsBlocked(mContext)) {
                Toast.makeText(mContext, getString(R.string.gps_term), Toast.LENGTH_LONG).show();
            } else if (!ConnectEMMUtil.isInstanceDeviceOwner(mContext)) {
                SharedPreferencesUtil.setWorkProfileGpsDisabled(mContext, true);
            }
        }
    }
}
