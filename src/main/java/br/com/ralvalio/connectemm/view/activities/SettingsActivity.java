/*
 * Shows the kiosk-mode settings menu as a list of tappable rows and routes each tap to another
 * screen, a leave-kiosk password dialog or a sync. onCreate builds the rows from stored
 * preferences and hands them to a ConfigItemsAdapter whose click handler dispatches on each row's
 * SettingItem. The isLoading flag is shared state. A sync tap sets it and rebuilds the list so the
 * sync row shows its loading state, and syncFinished clears it and rebuilds the list again.
 */
package br.com.ralvalio.connectemm.view.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandLeaveKioskMode;
import br.com.ralvalio.connectemm.model.ConfigItem;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;
import br.com.ralvalio.connectemm.util.SyncUtil;
import br.com.ralvalio.connectemm.view.activities.bluetooth.BluetoothManagerActivity;
import br.com.ralvalio.connectemm.view.adapters.ConfigItemsAdapter;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends AppCompatActivity implements SyncUtil.WorkSync {

    private Context mContext;
    RecyclerView rvConfig;
    List<ConfigItem> configItemList;
    boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //KIOSK MODE
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setDefaultStatusBarColor();

        setContentView(R.layout.activity_settings);
        // Must be set before setupConfigItemList runs, because every row icon is loaded through
        // mContext.
        mContext = this;
        isLoading = false;
        rvConfig = findViewById(R.id.rvConfig);
        setupConfigItemList();
        setupRecyclerView(configItemList);

    }

    public void synchronize() {
        SyncUtil.doSync(this, this);
    }

    /**
     * Dispatches a tapped row by its SettingItem. SYNC taps are ignored while isLoading is true,
     * so repeated taps during a running sync do not start a second one.
     */
    ConfigItemsAdapter.OnClickHandler onClickHandler = configItem -> {

        switch (configItem.getSettingItem()) {
            case BLUETOOTH:
                Intent i = new Intent(getApplicationContext(), BluetoothManagerActivity.class);
                startActivity(i);
                break;
            case WIFI:
                Intent intent = new Intent(getApplicationContext(), WifiManagerActivity.class);
                startActivity(intent);
                break;
            case ABOUT:
                Intent intent1 = new Intent(getApplicationContext(), AboutActivity.class);
                startActivity(intent1);
                break;
            case EXIT_KIOSK:
                onBackdoorClicked();
                break;
            case SYNC:
                if (!isLoading) {
                    // Sets loading and redraws the list before the sync starts, so the sync row
                    // shows its loading state until syncFinished clears it.
                    updateSyncFeedback(true);
                    synchronize();
                }
                break;
        }
    };

    /**
     * Builds the leave-kiosk dialog from a custom layout whose own buttons handle the result.
     * Every press of OK dismisses the dialog, whether or not the code matched.
     */
    public void onBackdoorClicked() {

        LayoutInflater inflater = this.getLayoutInflater();
        View layoutCustomDialog = inflater.inflate(R.layout.layout_custom_dialog_exit_kiosk, null);

        EditText editTextSenha = layoutCustomDialog.findViewById(R.id.edit_text_password);
        Button buttonOk = layoutCustomDialog.findViewById(R.id.button_ok);
        Button buttonCancelar = layoutCustomDialog.findViewById(R.id.button_cancel);
        AppCompatCheckBox checkBoxShowPassword = layoutCustomDialog.findViewById(R.id.checkbox_show_password);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setView(layoutCustomDialog);

        final AlertDialog dialog = dialogBuilder.create();

        // Switches the field between plain and masked text as the checkbox changes.
        checkBoxShowPassword.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                editTextSenha.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                editTextSenha.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });

        buttonCancelar.setOnClickListener(view -> {
            dialog.dismiss();
        });

        buttonOk.setOnClickListener(view -> {
            // The input is trimmed and compared, ignoring case, against a fixed code and against
            // the leave code stored in preferences, and either match runs exitKioskMode. For
            // example, " Abc " matches a stored "abc".
            String password = editTextSenha.getText().toString().trim();

            if (password.equalsIgnoreCase("<EXIT_KIOSK_PASSWORD>") || password.equalsIgnoreCase(SharedPreferencesUtil.getLeaveCodeKioskMode(getApplicationContext()))) {
                exitKioskMode();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.incorrect_password), Toast.LENGTH_LONG).show();
            }
            dialog.dismiss();
        });

        // When the field gains focus, the dialog window is told to keep the soft keyboard visible.
        editTextSenha.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                ConnectEMMUtil.toastDebug(getApplicationContext(), "hasFocus");
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });

        // Uses the same lock-screen flags as the activity window, so the dialog can also show over
        // the keyguard.
        dialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        dialog.show();

    }

    private void exitKioskMode() {
        new CommandLeaveKioskMode().run(mContext);
    }

    /**
     * Rebuilds configItemList from scratch on every call. Wi-Fi, Bluetooth and sync rows are added
     * only when their preference allows, and the About and leave-kiosk rows are always added last.
     * The sync row's loading flag is copied from isLoading, which is how updateSyncFeedback shows
     * progress.
     */
    private void setupConfigItemList() {
        configItemList = new ArrayList<>();

        if (SharedPreferencesUtil.isPossibleEnableWifiInKioskMode(getApplicationContext())) {
            configItemList.add(new ConfigItem(ContextCompat.getDrawable(mContext, R.drawable.ic_signal_wifi_gray), getString(R.string.title_wifi), ConfigItemsAdapter.SettingItem.WIFI));
        }
        if (SharedPreferencesUtil.isPossibleEnableBluetoothInKioskMode(getApplicationContext())) {
            configItemList.add(new ConfigItem(ContextCompat.getDrawable(mContext, R.drawable.ic_bluetooth_24px), getString(R.string.title_bluetooth), ConfigItemsAdapter.SettingItem.BLUETOOTH));
        }
        if (SharedPreferencesUtil.isEnableSyncButton(getApplicationContext())) {
            if (!isLoading) {
                configItemList.add(new ConfigItem(ContextCompat.getDrawable(mContext, R.drawable.ic_sync), getString(R.string.sync), ConfigItemsAdapter.SettingItem.SYNC));
            } else {
                ConfigItem configItem = new ConfigItem(ContextCompat.getDrawable(mContext, R.drawable.ic_sync), getString(R.string.sync), ConfigItemsAdapter.SettingItem.SYNC);
                configItem.setLoading(true);
                configItemList.add(configItem);
            }
        }
        configItemList.add(new ConfigItem(ContextCompat.getDrawable(mContext, R.drawable.ic_about), getString(R.string.about), ConfigItemsAdapter.SettingItem.ABOUT));
        configItemList.add(new ConfigItem(ContextCompat.getDrawable(mContext, R.drawable.ic_exit), getString(R.string.title_exit_kiosk_mode), ConfigItemsAdapter.SettingItem.EXIT_KIOSK));

        int qtdItens = configItemList.size();

    }

    /**
     * Sets a new adapter on every call instead of updating the old one, so each rebuild redraws
     * the whole list from the given items.
     */
    private void setupRecyclerView(List<ConfigItem> configItemList) {

        RecyclerView recyclerView = findViewById(R.id.rvConfig);

        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);

        ConfigItemsAdapter configItemsAdapter = new ConfigItemsAdapter(configItemList, onClickHandler);
        recyclerView.setAdapter(configItemsAdapter);

    }

    /**
     * The flag is stored first because setupConfigItemList reads isLoading to decide the sync
     * row's state.
     */
    public void updateSyncFeedback(boolean isLoading) {
        this.isLoading = isLoading;
        setupConfigItemList();
        setupRecyclerView(configItemList);
    }

    /**
     * Called through the WorkSync instance passed to SyncUtil.doSync. It clears loading so the
     * sync row becomes tappable again, then toasts success or failure according to fetchSucess.
     */
    @Override
    public void syncFinished(boolean fetchSucess) {

        updateSyncFeedback(false);

        if (fetchSucess){
            Toast.makeText(this, "Sincronizado com sucesso", Toast.LENGTH_LONG).show();
        }else {
          Toast.makeText(this, "Problema ao sincronizar", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * On API 23 and above, makes the status bar transparent and switches it to dark icons. Below
     * 23 the window keeps its default bar.
     */
    private void setDefaultStatusBarColor() {
        if (Build.VERSION.SDK_INT >= 23) {
            int color = getColor(android.R.color.transparent);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
