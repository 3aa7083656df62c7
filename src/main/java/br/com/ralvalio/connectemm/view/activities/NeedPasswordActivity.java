/*
 * Tells the user that a password must be set and opens the system password settings when the
 * button is pressed. The message depends on which password notifications NotificationUtil reports
 * as running. The activity handles its own button clicks as a View.OnClickListener.
 */
package br.com.ralvalio.connectemm.view.activities;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.util.NotificationUtil;

public class NeedPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String HIDDEN = "hidden";

    public static final String TAG = "#EMM NeedPsswrdActvty";
    private TextView textViewNeedPassword;
    private TextView textViewNotIgnore;
    private Button buttonNeedPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_need_password);
        textViewNeedPassword = findViewById(R.id.text_view_need_password);
        textViewNotIgnore = findViewById(R.id.text_view_not_ignore);
        buttonNeedPassword = findViewById(R.id.button_need_password);

        if (NotificationUtil.hasPasswordDeviceNotificationRunning(this)) {
            Log.i(TAG, "needPasswordDevice ");
            textViewNeedPassword.setText(getString(R.string.access_config_device));
        }
        // Checked after the device case and not exclusive with it, so when both notifications are
        // running the work-profile text wins. With neither running, the layout's default text
        // stays.
        if (NotificationUtil.hasPasswordWorkProfileNotificationRunning(this)) {
            textViewNeedPassword.setText(getString(R.string.access_config_wp));
        }

        textViewNotIgnore.setText(getString(R.string.not_ignore));

        buttonNeedPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_need_password) {
            // Standard DevicePolicyManager action that asks the system to let the user set a new
            // screen-lock password; it is launched with FLAG_ACTIVITY_CLEAR_TOP.
            Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
