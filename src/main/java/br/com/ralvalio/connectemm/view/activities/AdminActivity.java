/*
 * Admin screen that binds a Wi-Fi switch and two reset buttons to an AdminContract.Presenter, to
 * which every action is forwarded; the presenter calls back through showLoading, hideLoading and
 * showDialogFactoryReset. The presenter is created first, the switch takes its initial state from
 * it, and only then are listeners attached.
 */
package br.com.ralvalio.connectemm.view.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.presenter.AdminPresenter;
import br.com.ralvalio.connectemm.view.base.BaseAppCompatActivity;

public class AdminActivity extends BaseAppCompatActivity implements AdminContract.View {
    private Context mContext;
    private AdminContract.Presenter mPresenter;
    private ImageView imageViewToolbar;
    private Switch mSwitch;
    private ProgressBar mProgressBar;
    private TextView mTextViewModify;
    private Button mButtonfactoryReset;
    private Button mButtonAccountsReset;
    private static final String TAG = "#EMM AdminActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);

        mContext = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        imageViewToolbar = findViewById(R.id.image_view_toolbar);
        customDevice(toolbar,imageViewToolbar);

        // Must run before the switch is initialised, since that step reads the Wi-Fi state from
        // the presenter.
        setupPresenter();

        mSwitch = findViewById(R.id.toggle_button);
        mProgressBar = findViewById(R.id.progress_bar);
        mTextViewModify = findViewById(R.id.text_view_modify);
        mButtonfactoryReset = findViewById(R.id.button_factory_reset);
        mButtonAccountsReset = findViewById(R.id.button_reset_accounts);

        // Set before listeners() runs, so loading the initial state does not fire
        // toggleWifiStatus.
        mSwitch.setChecked(mPresenter.getWifiEnableStatus());

        listeners();
    }

    private void listeners(){
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every user toggle goes straight to the presenter. While showLoading is in effect
                // the switch is disabled, so no further toggles arrive until hideLoading.
                mPresenter.toggleWifiStatus(isChecked);
            }
        });

        mButtonfactoryReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button only asks the presenter; the reset itself needs the OK button of
                // showDialogFactoryReset, which calls confirmFactoryReset.
                mPresenter.tryFactoryReset();
            }
        });

        mButtonAccountsReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.resetAccounts();
            }
        });
    }

    private void setupPresenter() {
        mPresenter = new AdminPresenter(mContext, this);
    }

    @Override
    public void showLoading() {
        // Disables the switch and shows the progress bar and the modify label; hideLoading
        // reverses all three.
        mSwitch.setEnabled(false);
        mProgressBar.setVisibility(View.VISIBLE);
        mTextViewModify.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        mSwitch.setEnabled(true);
        mProgressBar.setVisibility(View.GONE);
        mTextViewModify.setVisibility(View.GONE);
    }

    @Override
    public void showDialogFactoryReset() {
        // Only the OK button reaches confirmFactoryReset; Cancel has no listener and just
        // dismisses the dialog.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(mContext.getString(R.string.factory_reset))
                .setMessage(mContext.getString(R.string.message_factory_reset))
                .setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.confirmFactoryReset();
                    }
                })
                .setNegativeButton(mContext.getString(R.string.cancel), null)
                .show();
    }
}
