/*
 * Provisioning screen that reads the pin, user data, Firebase token and environment settings from
 * its launch extras. It asks the presenter to enable the profile on first creation. On a tap of
 * the icon it forwards the same values to PostProvisioningActivity and finishes. The extras are
 * accepted only as a complete set; otherwise pincode stays null, which is what validateInfo checks
 * before moving on.
 */
package br.com.ralvalio.connectemm.view.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.model.EnvironmentConfig;
import br.com.ralvalio.connectemm.model.UserModel;
import br.com.ralvalio.connectemm.presenter.EnableProfilePresenter;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.view.base.BaseAppCompatActivity;

public class EnableProfileActivity extends BaseAppCompatActivity implements View.OnClickListener, EnableProfileActivityContract.View {

    private UserModel mUserModel;
    private EnvironmentConfig environmentConfig;
    /**
     * Stays null unless setValuesFromExtras found every required key, and validateInfo relies on
     * that.
     */
    private String pincode = null;
    private boolean isClientUseGooglePlay = false;
    private String instancePairId = null;
    private EnableProfileActivityContract.Presenter mPresenter;
    private Context mContext;
    private String tokenFirebase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enable_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mContext = this;
        mUserModel = new UserModel();
        setValuesFromExtras();

        addListeners();

        setupPresenter();

        // Skipped on recreation, e.g. after rotation, so enableProfile runs once per fresh launch.
        if (savedInstanceState == null) {
            mPresenter.enableProfile();//enable profile
        }
    }

    private void setValuesFromExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // All seven keys must be present or nothing is read, while the four environment keys
            // are optional and default to the empty string. Bundle.getString with a default also
            // returns the default when the stored value is null, so pincode is non-null once this
            // branch runs. environmentConfig is set in the same branch.
            if (extras.containsKey("pin_code")
                    && extras.containsKey("is_client_use_google_play")
                    && extras.containsKey("instancia_pair")
                    && extras.containsKey("user_email")
                    && extras.containsKey("user_name")
                    && extras.containsKey("user_last_name")
                    && extras.containsKey("firebase_token")
            ) {
                pincode = extras.getString("pin_code", ConnectEMMUtil.EMPTY_STRING);
                isClientUseGooglePlay = extras.getBoolean("is_client_use_google_play", false);
                instancePairId = extras.getString("instancia_pair", ConnectEMMUtil.EMPTY_STRING);
                mUserModel.setEmail(extras.getString("user_email", ConnectEMMUtil.EMPTY_STRING));
                mUserModel.setUsername(extras.getString("user_name", ConnectEMMUtil.EMPTY_STRING));
                mUserModel.setLastName(extras.getString("user_last_name", ConnectEMMUtil.EMPTY_STRING));
                tokenFirebase = extras.getString("firebase_token", ConnectEMMUtil.EMPTY_STRING);

                environmentConfig = new EnvironmentConfig(
                        extras.getString("environment_id", ConnectEMMUtil.EMPTY_STRING),
                        extras.getString("environment_auth_server_url", ConnectEMMUtil.EMPTY_STRING),
                        extras.getString("environment_server_url", ConnectEMMUtil.EMPTY_STRING),
                        extras.getString("environment_pin", ConnectEMMUtil.EMPTY_STRING));
            }
        }
    }

    private void addListeners() {
        findViewById(R.id.icon).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.icon) {
            // Disabling the icon before starting the next activity keeps a second tap from
            // launching it twice.
            if (validateInfo()) {
                view.setEnabled(false);//disable click
                callMainScreen();
            } else {
                showMessageError(mContext.getString(R.string.error_create_profile));
            }
        }
    }

    /**
     * Relays every value read in setValuesFromExtras under the same keys, so
     * PostProvisioningActivity receives what this screen got. environmentConfig is non-null here
     * because it is set together with pincode. finish() removes this screen from the back stack.
     */
    private void callMainScreen() {
        Intent intent = new Intent(EnableProfileActivity.this, PostProvisioningActivity.class);
        intent.putExtra("pin_code", pincode);
        intent.putExtra("is_client_use_google_play", isClientUseGooglePlay);
        intent.putExtra("instancia_pair", instancePairId);
        intent.putExtra("user_name", mUserModel.getUsername());
        intent.putExtra("user_last_name", mUserModel.getLastName());
        intent.putExtra("user_email", mUserModel.getEmail());
        intent.putExtra("environment_id", environmentConfig.getId());
        intent.putExtra("environment_pin", environmentConfig.getPin());
        intent.putExtra("environment_server_url", environmentConfig.getServerUrl());
        intent.putExtra("environment_auth_server_url", environmentConfig.getServerUrlAuth());
        intent.putExtra("firebase_token", tokenFirebase);
        startActivity(intent);
        finish();
    }

    /**
     * True exactly when the complete set of extras was read.
     */
    private boolean validateInfo() {
        return pincode != null;
    }

    @Override
    public void showMessageError(String errorMessage) {
        Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("#EMM EnblPrflActvt", "onDestroy ");
    }

    private void setupPresenter() {
        mPresenter = new EnableProfilePresenter(mContext, this);
    }
}
