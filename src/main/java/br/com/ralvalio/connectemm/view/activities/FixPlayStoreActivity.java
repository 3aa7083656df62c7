/*
 * Screen that guides the user through recovering from a Play Store problem, delegating the work to
 * a presenter. The two clickable views forward to the presenter: the Wi-Fi text calls verifyWifi
 * and the button calls fixProblemWithGP. The presenter reports back through the View callbacks.
 * showLoading clears the text and disables the button, showMessage fills the text,
 * enableButtonFixProblemGP unlocks the button, and finishProcess locks it again. The button starts
 * disabled, so the fix can only be triggered after the presenter has enabled it.
 */
package br.com.ralvalio.connectemm.view.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.presenter.FixPlayStorePresenter;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.view.base.BaseAppCompatActivity;

public class FixPlayStoreActivity extends BaseAppCompatActivity implements FixPlayStoreContract.View {
    private static final String TAG = "#EMM FixPlayStrActvty";
    private FixPlayStoreContract.Presenter mPresenter;
    private Context mContext;

    private TextView textViewWifi;
    private Button buttonRemoveAccount;
    private ProgressBar progressBar;
    private ImageView imageViewToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_fix_play_store);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        imageViewToolbar = findViewById(R.id.image_view_toolbar);
        customDevice(toolbar, imageViewToolbar);


        textViewWifi = findViewById(R.id.text_view_wifi);
        buttonRemoveAccount = findViewById(R.id.button_remove_account);
        progressBar = findViewById(R.id.progressBar);

        // Disabled until the presenter calls enableButtonFixProblemGP, so the fix cannot run
        // before that step.
        buttonRemoveAccount.setEnabled(false);

        // The presenter must exist before the listeners below are attached, because both listeners
        // dereference mPresenter.
        setupPresenter();

        textViewWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.verifyWifi();
            }
        });

        buttonRemoveAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.fixProblemWithGP();
            }
        });
    }

    /**
     * Shows a modal alert with one Ok button that only dismisses it; the alert triggers no further
     * action.
     */
    @Override
    public void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.alert));
        builder.setMessage(mContext.getString(R.string.alert_fix_play_store));
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.show();
    }

    private void setupPresenter() {
        mPresenter = new FixPlayStorePresenter(mContext, this);
    }

    /**
     * Clears the status text and disables the button, so a pending fix cannot be started while
     * work is in progress.
     */
    @Override
    public void showLoading() {
        textViewWifi.setText(ConnectEMMUtil.EMPTY_STRING);
        progressBar.setVisibility(View.VISIBLE);
        buttonRemoveAccount.setEnabled(false);
    }

    @Override
    public void hideLoading() {
        // INVISIBLE keeps the bar's space in the layout, so surrounding views do not shift when
        // loading ends.
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showMessage(String msg) {
        textViewWifi.setText(msg);
    }

    @Override
    public void enableButtonFixProblemGP() {
        buttonRemoveAccount.setEnabled(true);
    }

    /**
     * Re-disables the button after the fix runs, so it cannot be triggered twice without the
     * presenter enabling it again.
     */
    @Override
    public void finishProcess() {
        buttonRemoveAccount.setEnabled(false);
    }
}
