/*
 * Collects a user's email, first name and last name in one of three modes chosen by an intent
 * extra: editing stored data, starting device provisioning, or filling fields the server requires.
 * onCreate picks the mode, adds one text input per requested item to the content layout, and
 * records in fields which items were added. A shared watcher re-runs validation on every keystroke
 * to enable or disable the Continue button. On Continue, setUserData copies the inputs into a
 * UserModel and a RequiredFieldModelDTO, passes them to UserDataPresenter, and then saves,
 * finishes, navigates or provisions depending on the mode. A delayed handler separately keeps the
 * screen in lock task mode whenever the presenter asks for it.
 */
package br.com.ralvalio.connectemm.view.activities;

import static br.com.ralvalio.connectemm.model.AndroidConfigModel.RequiredFieldTypes.EMAIL;
import static br.com.ralvalio.connectemm.model.AndroidConfigModel.RequiredFieldTypes.FIRST_NAME;
import static br.com.ralvalio.connectemm.model.AndroidConfigModel.RequiredFieldTypes.LAST_NAME;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.data.implementation.AdditionalFieldModelRequestImpl;
import br.com.ralvalio.connectemm.data.implementation.RequiredFieldModelRequestImpl;
import br.com.ralvalio.connectemm.exception.ProvisionException;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandWipeCorp;
import br.com.ralvalio.connectemm.model.AndroidConfigModel;
import br.com.ralvalio.connectemm.model.EnvironmentConfig;
import br.com.ralvalio.connectemm.model.RequiredFieldModelDTO;
import br.com.ralvalio.connectemm.model.UserModel;
import br.com.ralvalio.connectemm.presenter.UserDataPresenter;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.NetWorkingUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;
import br.com.ralvalio.connectemm.view.base.BaseAppCompatActivity;
import br.com.ralvalio.connectemm.view.component.RalvalioTextField;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the View side of UserInfoContract: the presenter calls back into showMessageError,
 * showNoConnection and startActivityProvision.
 */
public class UserInfoActivity extends BaseAppCompatActivity implements UserInfoContract.View, View.OnClickListener {

    private static final String TAG = "#EMM " + UserInfoActivity.class.getSimpleName();

    /**
     * Intent extra key whose value must be the exact name of a UserInfoActivityTypes constant,
     * because valueOf throws IllegalArgumentException for any other non-null name. Without the key
     * the activity stays in EDIT.
     */
    public static final String ACTION_USER_INFO_ACTIVITY = "action";

    private Context mContext;

    /**
     * Passed to startActivityForResult so onActivityResult can tell a provisioning result apart
     * from other results. Both codes are handled the same way there.
     */
    private static final int REQUEST_PROVISION_MANAGED_PROFILE = 1;
    private static final int REQUEST_PROVISION_DEVICE_OWNER = 2;

    private LinearLayout mLayoutProvisioned;
    private TextView textViewNotShowLayoutProvisioned;
    private TextView mTextViewInfo;
    private Button mButtonContinue;

    private FrameLayout mLayoutLoading;

    /**
     * EDIT is the mode whenever the intent carries no action extra.
     */
    private UserInfoActivityTypes type = UserInfoActivityTypes.EDIT;

    private UserDataPresenter mPresenter;
    private RequiredFieldModelDTO mRequiredFieldModelDTO;

    private UserModel userModel;

    private LinearLayout mLayoutContent;

    private AndroidConfigModel mAndroidConfigModel;

    /**
     * The entries depend on the mode. EDIT and PROVISIONING store localized resource strings,
     * while REQUIRED_FIELDS stores raw RequiredFieldTypes names from the intent, so
     * loadUserAndDTOFromScreen checks both forms.
     */
    private List<String> fields = new ArrayList<>();
    /**
     * Every input added to the layout, in display order. Validation and tag lookup both iterate
     * this list, so an input left out of it is neither validated nor read.
     */
    private List<RalvalioTextField> textFields;

    /**
     * Stays null unless the provisioning extras set it or FORCE_DEDICAD overrides it. It is handed
     * unchanged to completeProvision.
     */
    private String provisioningType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_data);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView imageView = findViewById(R.id.image_view_toolbar);
        customDevice(toolbar, imageView);

        mContext = this;

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(ACTION_USER_INFO_ACTIVITY)) {
            this.type = UserInfoActivityTypes.valueOf(extras.getString(ACTION_USER_INFO_ACTIVITY));
        }

        mLayoutProvisioned = findViewById(R.id.layout_provisioned_success);
        textViewNotShowLayoutProvisioned = findViewById(R.id.text_view_not_show_dialog);

        mButtonContinue = findViewById(R.id.button_continue);
        mTextViewInfo = findViewById(R.id.text_view_info);
        mLayoutLoading = findViewById(R.id.layout_loading);
        mLayoutContent = findViewById(R.id.layout_content);
        // Must be created before any of the load methods run, since each of them appends to it.
        textFields = new ArrayList<>();

        textViewNotShowLayoutProvisioned.setOnClickListener(this);
        mButtonContinue.setOnClickListener(this);

        mRequiredFieldModelDTO = new RequiredFieldModelDTO();

        // The presenter has to exist before the mode branches. Continue, the text watcher, the
        // kiosk check in onResume, back handling and menu creation all call it.
        setupPresenter();

        Log.i("debug 1", "type 1 -> " + type +
                "\nEMAIL -> " + EMAIL.name() +
                "\nFIRST_NAME -> " + FIRST_NAME.name() +
                "\nLAST_NAME -> " + LAST_NAME.name()
        );

        switch (type) {
            case EDIT:
                // EDIT builds its form only when the intent has extras, so a bare launch shows no
                // inputs and Continue has nothing to validate.
                if (extras != null) {
                    userModel = SharedPreferencesUtil.getUserModel(mContext);
                    loadAdditionalFieldsToEdit();
                    hideCodeValid();
                    mButtonContinue.setText(mContext.getString(R.string.change));
                    mTextViewInfo.setVisibility(View.GONE);
                }
                break;
            case PROVISIONING:

                Log.i(TAG, "onCreate: PROVISIONING ");

                mAndroidConfigModel = new AndroidConfigModel();
                // mAndroidConfigModel is already non-null at this point, so later provisioning
                // code never sees null even when the activity returns early here.
                if (extras == null) return;

                // provisioningType is read only when the required field list is present. Otherwise
                // it stays null unless the build flag below replaces it.
                if (extras.containsKey("required_field_types")) {
                    fields = extras.getStringArrayList("required_field_types");
                    provisioningType = extras.getString("android_provisioning_type", ConnectEMMUtil.EMPTY_STRING);
                }

                // When this build flag is set, it overrides any provisioning type sent in the
                // intent.
                if (BuildConfig.FORCE_DEDICAD)
                    provisioningType = "ANDROID_DEDICATED_DEVICE";

                // The config is filled only when all three keys are present. If one is missing,
                // the model keeps whatever defaults its constructor gives.
                if (extras.containsKey("pin_code") && extras.containsKey("is_client_use_google_play") && extras.containsKey("required_field_types")) {
                    mAndroidConfigModel.setPin(extras.getString("pin_code", ConnectEMMUtil.EMPTY_STRING));
                    mAndroidConfigModel.setGooglePlay(extras.getBoolean("is_client_use_google_play", false));
                    mAndroidConfigModel.setRequiredFieldTypes(extras.getStringArrayList("required_field_types"));
                }

                // Provisioning is the only mode that shows the success layout; the other modes
                // hide it.
                showCodeValid();
                loadAndroidConfigAtProvisioning();

                break;
            case REQUIRED_FIELDS:
                if (extras != null && extras.containsKey("required_field_types")) {
                    fields = extras.getStringArrayList("required_field_types");
                }

                hideCodeValid();
                loadRequiredFields();
                break;
            default:
                break;
        }
    }

    /**
     * Adds an input only for a stored value that is non-null, non-empty and does not contain the
     * unsolicited resource string. Maximum lengths are 100 for email, 20 for first name and 40 for
     * last name. The first name input is tagged with R.string.name, but fields records
     * R.string.first_name, and loadUserAndDTOFromScreen depends on exactly this pairing.
     */
    private void loadAdditionalFieldsToEdit() {
        fields = new ArrayList<>();

        if (userModel.getEmail() != null && !userModel.getEmail().isEmpty() &&
                !userModel.getEmail().contains(mContext.getString(R.string.unsolicited))) {
            RalvalioTextField itemField = new RalvalioTextField(mContext);
            itemField.setTag(mContext.getString(R.string.email));
            itemField.setLabel(mContext.getString(R.string.email));
            itemField.setValue(userModel.getEmail());
            itemField.setTextMaxLength(100);
            itemField.addTextChangedListener(mTextWatcher);
            textFields.add(itemField);
            mLayoutContent.addView(itemField);
            fields.add(mContext.getString(R.string.email));
        }

        if (userModel.getUsername() != null && !userModel.getUsername().isEmpty() &&
                !userModel.getUsername().contains(mContext.getString(R.string.unsolicited))) {
            RalvalioTextField itemField = new RalvalioTextField(mContext);
            itemField.setTag(mContext.getString(R.string.name));
            itemField.setLabel(mContext.getString(R.string.name));
            itemField.setValue(userModel.getUsername());
            itemField.setTextMaxLength(20);
            itemField.addTextChangedListener(mTextWatcher);
            textFields.add(itemField);
            mLayoutContent.addView(itemField);
            fields.add(mContext.getString(R.string.first_name));
        }

        if (userModel.getLastName() != null && !userModel.getLastName().isEmpty() &&
                !userModel.getLastName().contains(mContext.getString(R.string.unsolicited))) {
            RalvalioTextField itemField = new RalvalioTextField(mContext);
            itemField.setTag(mContext.getString(R.string.last_name));
            itemField.setLabel(mContext.getString(R.string.last_name));
            itemField.setValue(userModel.getLastName());
            itemField.setTextMaxLength(40);
            itemField.addTextChangedListener(mTextWatcher);
            textFields.add(itemField);
            mLayoutContent.addView(itemField);
            fields.add(mContext.getString(R.string.last_name));
        }
    }

    /**
     * Resets fields and builds empty inputs for each required type in the provisioning config,
     * recording their localized names. The tags and length limits are the same as in edit mode.
     */
    private void loadAndroidConfigAtProvisioning() {
        fields = new ArrayList<>();

        if (mAndroidConfigModel.getRequiredFieldTypes().contains(EMAIL.name())) {
            RalvalioTextField itemField = new RalvalioTextField(mContext);
            itemField.setTag(mContext.getString(R.string.email));
            itemField.setLabel(mContext.getString(R.string.email));
            itemField.setTextMaxLength(100);
            itemField.addTextChangedListener(mTextWatcher);
            textFields.add(itemField);
            mLayoutContent.addView(itemField);
            fields.add(mContext.getString(R.string.email));
        }

        if (mAndroidConfigModel.getRequiredFieldTypes().contains(FIRST_NAME.name())) {
            RalvalioTextField itemField = new RalvalioTextField(mContext);
            itemField.setTag(mContext.getString(R.string.name));
            itemField.setLabel(mContext.getString(R.string.name));
            itemField.setTextMaxLength(20);
            itemField.addTextChangedListener(mTextWatcher);
            textFields.add(itemField);
            mLayoutContent.addView(itemField);
            fields.add(mContext.getString(R.string.first_name));
        }

        if (mAndroidConfigModel.getRequiredFieldTypes().contains(LAST_NAME.name())) {
            RalvalioTextField itemField = new RalvalioTextField(mContext);
            itemField.setTag(mContext.getString(R.string.last_name));
            itemField.setLabel(mContext.getString(R.string.last_name));
            itemField.setTextMaxLength(40);
            itemField.addTextChangedListener(mTextWatcher);
            textFields.add(itemField);
            mLayoutContent.addView(itemField);
            fields.add(mContext.getString(R.string.last_name));
        }
    }

    /**
     * Reads fields as delivered in the intent, holding enum names, and does not add to it. The
     * enum names are what loadUserAndDTOFromScreen later matches in this mode.
     */
    private void loadRequiredFields() {
        if (fields.contains(EMAIL.name())) {
            RalvalioTextField itemField = new RalvalioTextField(mContext);
            itemField.setTag(mContext.getString(R.string.email));
            itemField.setLabel(mContext.getString(R.string.email));
            itemField.setTextMaxLength(100);
            itemField.addTextChangedListener(mTextWatcher);
            textFields.add(itemField);
            mLayoutContent.addView(itemField);
        }

        if (fields.contains(FIRST_NAME.name())) {
            RalvalioTextField itemField = new RalvalioTextField(mContext);
            itemField.setTag(mContext.getString(R.string.name));
            itemField.setLabel(mContext.getString(R.string.name));
            itemField.setTextMaxLength(20);
            itemField.addTextChangedListener(mTextWatcher);
            textFields.add(itemField);
            mLayoutContent.addView(itemField);
        }

        if (fields.contains(LAST_NAME.name())) {
            RalvalioTextField itemField = new RalvalioTextField(mContext);
            itemField.setTag(mContext.getString(R.string.last_name));
            itemField.setLabel(mContext.getString(R.string.last_name));
            itemField.setTextMaxLength(40);
            itemField.addTextChangedListener(mTextWatcher);
            textFields.add(itemField);
            mLayoutContent.addView(itemField);
        }
    }

    /**
     * Both request implementations receive this activity, and the presenter receives it as its
     * contract View.
     */
    private void setupPresenter() {
        RequiredFieldModelRequestImpl requestRequired = new RequiredFieldModelRequestImpl(this);
        AdditionalFieldModelRequestImpl requestAdditional = new AdditionalFieldModelRequestImpl(this);
        this.mPresenter = new UserDataPresenter(mContext, this, requestRequired, requestAdditional);
    }

    private void showCodeValid() {
        mLayoutProvisioned.setVisibility(View.VISIBLE);
    }

    private void hideCodeValid() {
        mLayoutProvisioned.setVisibility(View.GONE);
    }

    public enum UserInfoActivityTypes {
        PROVISIONING,
        EDIT,
        REQUIRED_FIELDS
    }

    @Override
    public void onClick(View view) {
        // Continue validates with error messages shown and submits only if every input passes. The
        // other link only hides the success layout.
        switch (view.getId()) {
            case R.id.button_continue:
                if (allFieldsIsValidated(true)) {
                    setUserData();
                }
                break;
            case R.id.text_view_not_show_dialog:
                mLayoutProvisioned.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * As a field initializer, the watcher is built when the activity is constructed, so it already
     * exists when onCreate attaches it. On each keystroke it validates every input silently and
     * toggles the Continue button.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // empty
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            mButtonContinue.setEnabled(allFieldsIsValidated(false));
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // empty
        }
    };

    /**
     * Validate if all needed fields have contents.
     *
     * @param showMessage tells if the error messages must be shown
     * @return true if all the fields where validated
     */
    private boolean allFieldsIsValidated(boolean showMessage) {
        // The loop stops at the first failing input, so only one error is reported. With no inputs
        // the result is true.
        boolean isAllOk = true;
        String error = null;

        for (RalvalioTextField textField : textFields) {
            if (!mPresenter.validateField(textField.getValue())) {
                isAllOk = false;
                error = getString(R.string.incorrect_field);
                break;
            }

            // The extra email check applies only to an input whose label equals the email string,
            // with or without the edit prefix joined by one space. Any other input gets only the
            // generic check.
            if ((textField.getLabel().equals(mContext.getString(R.string.edit) + " " + mContext.getString(R.string.email)) ||
                    textField.getLabel().equals(mContext.getString(R.string.email))) &&
                    !mPresenter.validateEmail(textField.getValue())) {
                isAllOk = false;
                error = getString(R.string.incorrect_email);
                break;
            }
        }

        // Messages are shown only on a Continue click, never for the silent checks made while
        // typing.
        if (showMessage && error != null) {
            showMessageError(error);
        }
        return isAllOk;
    }

    private boolean isAndroid9OrLess() {
        // Q is API level 29, so API 28 gives true and API 29 gives false.
        return android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    private void setUserData() {
        // When offline, an inline notice replaces submission and nothing is read, saved or sent.
        if (!NetWorkingUtil.isOnline(mContext)) {
            showNoConnection();
            return;
        }

        // EDIT and REQUIRED_FIELDS start from the stored user, so values without an input on
        // screen keep their stored content. Provisioning starts from an empty model.
        if (type == UserInfoActivityTypes.EDIT || type == UserInfoActivityTypes.REQUIRED_FIELDS) {
            userModel = SharedPreferencesUtil.getUserModel(mContext);
        } else {
            userModel = new UserModel();
        }

        // Must run before saveUser and before any use of mRequiredFieldModelDTO below, because it
        // fills both objects.
        loadUserAndDTOFromScreen();
        mPresenter.saveUser(userModel);

        switch (type) {
            case EDIT:
                SharedPreferencesUtil.saveUserModel(mContext, userModel);
                SharedPreferencesUtil.setFieldUserUpdate(mContext, mContext.getString(R.string.registration_data));

                // Sends the DTO only if at least one field was read from the screen.
                updateFields();

                // On API 29 and above this marks provisioning done, sets post-provisioning step 4
                // and returns RESULT_OK to the caller. On API 28 and below it restarts
                // MainActivity in a cleared task instead.
                if (!isAndroid9OrLess()) {
                    SharedPreferencesUtil.setProvisionedSuccessfully(this, true);
                    SharedPreferencesUtil.setStepPostProvisioning(mContext, 4);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Intent intent1 = new Intent(this, MainActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent1);
                    finish();
                }
                break;
            case REQUIRED_FIELDS:
                SharedPreferencesUtil.saveUserModel(mContext, userModel);
                SharedPreferencesUtil.setShowUpdateUserFieldsDialog(mContext, true);

                // Unlike edit mode, this sends the DTO even when it lists no fields.
                mPresenter.updateRequiredFields(mRequiredFieldModelDTO);

                navigateTo(MainActivity.class);
                finish();
                break;
            case PROVISIONING:
                SharedPreferencesUtil.saveUserModel(mContext, userModel);
                // The user is saved locally before provisioning starts, so the data persists even
                // if provisioning later fails.
                provision(mAndroidConfigModel);
                break;
            default:
                break;
        }
    }

    /**
     * Load the user and dto data from the fields in the screen.
     */
    private void loadUserAndDTOFromScreen() {
        Map<String, String> fieldsValues = new HashMap<>();
        List<String> keysFields = new ArrayList<>();

        // For example, in REQUIRED_FIELDS with fields set to EMAIL and LAST_NAME, the email and
        // last name inputs are read. keysFields becomes EMAIL, LAST_NAME and fieldsValues gets the
        // keys email and lastName. The first name input is looked up by the R.string.name tag, not
        // by first_name.
        if (fields.contains(getString(R.string.email)) || fields.contains(EMAIL.name())) {
            String email = getRalvalioTextFieldByTag(getString(R.string.email)).getValue();
            userModel.setEmail(email);
            keysFields.add(EMAIL.toString());
            fieldsValues.put("email", email);
        }
        if (fields.contains(getString(R.string.first_name)) || fields.contains(FIRST_NAME.name())) {
            String name = getRalvalioTextFieldByTag(getString(R.string.name)).getValue();
            userModel.setUsername(name);
            keysFields.add(FIRST_NAME.toString());
            fieldsValues.put("firstName", name);
        }
        if (fields.contains(getString(R.string.last_name)) || fields.contains(LAST_NAME.name())) {
            String last_name = getRalvalioTextFieldByTag(getString(R.string.last_name)).getValue();
            userModel.setLastName(last_name);
            keysFields.add(LAST_NAME.toString());
            fieldsValues.put("lastName", last_name);
        }

        // The DTO is overwritten on each submission, so it always reflects only the latest screen
        // values.
        mRequiredFieldModelDTO.setFieldsValues(fieldsValues);
        mRequiredFieldModelDTO.setFields(keysFields);
    }

    /**
     * Get a field in the list of RalvalioTextField.
     *
     * @param tag identifies the field.
     * @return the RalvalioTextField with the correct tag
     */
    private RalvalioTextField getRalvalioTextFieldByTag(String tag) {
        // Returns the first input whose tag equals the given string, or null when no input has
        // that tag.
        for (RalvalioTextField item :
                textFields) {
            if (item.getTag().equals(tag)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Sends the required fields to the presenter, if any were filled.
     */
    private void updateFields() {
        if (!mRequiredFieldModelDTO.getFields().isEmpty()) {
            mPresenter.updateRequiredFields(mRequiredFieldModelDTO);
        }
    }


    private void provision(AndroidConfigModel androidConfig) {

        // Uses the application context for the online check, so the result does not depend on this
        // activity's state.
        if (NetWorkingUtil.isOnline(getApplicationContext())) {

            if (mContext == null) {
                showMessageError(mContext.getString(R.string.error_create_profile));
                return;
            }

            // The environment config comes from shared preferences. The presenter decides whether
            // provisioning can start, may call startActivityProvision back on this activity, and a
            // true result closes this screen.
            EnvironmentConfig config = SharedPreferencesUtil.getEnvironmentConfig(getApplicationContext());
            if (mPresenter.completeProvision(config, androidConfig, provisioningType)) {
                finish();
            }

        } else {
            showMessageError(mContext.getString(R.string.no_connection));
        }
    }

    @Override
    public void startActivityProvision(Intent intent, boolean isDeviceOwner) {
        // With WITHOUT_GOOGLE_PROVISION set, the given intent is ignored and AdbProvisionActivity
        // is started without waiting for a result. Otherwise the request code records whether this
        // was a device owner or managed profile request.
        if (BuildConfig.WITHOUT_GOOGLE_PROVISION) {
            startActivity(new Intent(this, AdbProvisionActivity.class));
        } else {
            if (isDeviceOwner) {
                startActivityForResult(intent, REQUEST_PROVISION_DEVICE_OWNER);
            } else {
                startActivityForResult(intent, REQUEST_PROVISION_MANAGED_PROFILE);
            }
        }
    }

    @Override
    public void showMessageError(final String error) {
        Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i(TAG, "onActivityResult: requestCode " + requestCode);

        // Other request codes are ignored. A result other than OK is logged and recorded in
        // Crashlytics, and the activity stays open.
        if (requestCode == REQUEST_PROVISION_MANAGED_PROFILE || requestCode == REQUEST_PROVISION_DEVICE_OWNER) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else {
                Log.e(TAG, "Falha ao provisionar");
                FirebaseCrashlytics.getInstance().recordException(new ProvisionException("Falha ao provisionar - requestCode: " + requestCode));
            }
        }
    }

    @Override
    public void showNoConnection() {
        // The notice reuses the info text view, which edit mode hides in onCreate, and makes it
        // visible in red.
        mTextViewInfo.setText(R.string.no_connection);
        mTextViewInfo.setTextColor(mContext.getResources().getColor(R.color.red));
        mTextViewInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Returns if the view is currently visible.
     * @param view the view to be verified.
     * @return true if the view is visible.
     */
    private boolean isVisible(LinearLayout view) {
        // 0 is the value of View.VISIBLE.
        return view.getVisibility() == 0;
    }

    /**
     * A Handler to keep the kiosk mode active
     */
    private final Handler kioskHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onResume() {
        super.onResume();
        // Runs 1500 ms after each resume. If the presenter wants the screen locked, lock task mode
        // starts only when none is active, using isInLockTaskMode below API 23 and
        // getLockTaskModeState from API 23 on.
        kioskHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPresenter.needLockScreen(mContext)) {
                    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    try {
                        if (Build.VERSION.SDK_INT < 23) {
                            if (!am.isInLockTaskMode()) {
                                startLockTask();
                            }
                        } else {
                            if (am.getLockTaskModeState() == ActivityManager.LOCK_TASK_MODE_NONE) {
                                startLockTask();
                            }
                        }
                    } catch (final Exception e) {
                        if (BuildConfig.CRASHLYTICS_ACTIVE) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        // Only a thrown exception reschedules the check, every 1000 ms until it
                        // succeeds or the activity pauses. A check that finds no lock needed does
                        // not repeat.
                        kioskHandler.postDelayed(this, 1000);
                    }
                }
            }
        }, 1500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A null token removes every pending callback, including retries, so the kiosk check
        // restarts on the next onResume.
        kioskHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // Back navigation is ignored while the presenter requires the screen to be locked.
        if (!mPresenter.needLockScreen(mContext)) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // the menu is only offered while provisioning in kiosk mode
        if (!mPresenter.needLockScreen(mContext) || type != UserInfoActivityTypes.PROVISIONING) return true;

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_provision, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The restart item hands this activity to CommandWipeCorp.runAfterFeedback, and the
        // selection is still passed on to the superclass.
        if (item.getItemId() == R.id.restart) {
            new CommandWipeCorp().runAfterFeedback(this);
        }
        return super.onOptionsItemSelected(item);
    }
}
