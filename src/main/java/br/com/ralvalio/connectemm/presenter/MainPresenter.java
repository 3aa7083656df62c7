/*
 * Presenter for the main screen of a device management agent, driving an attached view through the
 * contract interface. endProvision completes setup: it stores the provisioned flag, schedules a
 * token send two minutes later, sets up background workers and shows the provisioned info, and it
 * requests a location send unless the location-disclosure flag is set. Other methods gate the
 * admin screen behind a stored password, observe repository LiveData to store availability flags
 * for the corporate store and repository, and add user restrictions through DevicePolicyManager.
 * sincronizar starts a sync and gets the result back through syncFinished, since the class is its
 * own SyncUtil.WorkSync callback.
 */
package br.com.ralvalio.connectemm.presenter;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.ConnectEMMDeviceAdminReceiver;
import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.manager.commands.CommandEnum;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandInventory;
import br.com.ralvalio.connectemm.model.roomModels.AppModelPrivate;
import br.com.ralvalio.connectemm.model.roomModels.MediaContentModel;
import br.com.ralvalio.connectemm.repository.EmmRepository;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.LocationUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;
import br.com.ralvalio.connectemm.util.SyncUtil;
import br.com.ralvalio.connectemm.util.WorkManagerUtil;
import br.com.ralvalio.connectemm.view.activities.MainContract;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainPresenter extends Presenter implements MainContract.Presenter, SyncUtil.WorkSync {

    private final static String TAG = "#EMM MainPresenter";

    /**
     * Delay in milliseconds for updateRefreshToken: 120000 ms is two minutes.
     */
    private static final int DELAY_REFRESH_TOKEN_TWO_MINUTES = 120000;

    private final MainContract.View mView;

    private EmmRepository emmRepository;

    public MainPresenter(Context context, MainContract.View view) {
        super(context);
        this.mView = view;

        emmRepository = EmmRepository.getInstance(getContext());
    }

    @Override
    public void dpcInstalled() {
        // endProvision sets this flag before it calls here, so that path reaches the info branch;
        // a direct call before provisioning shows the not-provisioned state instead.
        if (!SharedPreferencesUtil.isProvisionedSuccessfully(getContext())) {
            dpcNotProvisioned();
            return;
        }
        getViewOrCatchException().finishAndHideLoading();
        getViewOrCatchException().showInfo();

        getViewOrCatchException().syncGroupAfterProvision();
    }

    @Override
    public void verifyNeedShowNotifyModeKiosk() {
        // Only device-owner instances change the kiosk notification; other instances leave it as
        // it is.
        if (!ConnectEMMUtil.isInstanceDeviceOwner(getContext())) {
            return;
        }
        if(SharedPreferencesUtil.isPossibleEnableKioskMode(getContext())){
            getViewOrCatchException().showNotificationModeKiosk();
        } else {
            getViewOrCatchException().hideNotificationModeKiosk();
        }
    }

    @Override
    public void permissionGranted(boolean isToSendInventory) {
        // When the flag is false, nothing happens.
        if (isToSendInventory) {
            sendInventoryAfterProvision();
        }
    }

    public void endProvision() {
        getViewOrCatchException().finishAndHideLoading();
        getViewOrCatchException().checkPermission();
        // This must come before dpcInstalled at the end of this method, or that call would take
        // the not-provisioned branch.
        SharedPreferencesUtil.setProvisionedSuccessfully(getContext(), true);
        updateRefreshToken();
        getViewOrCatchException().showDialogProvisionedWithSuccess();

        WorkManagerUtil.setupWorkers(getContext());

        dpcInstalled();

        // sendLocationNow checks the same flag again, so the location is only sent when the flag
        // is false.
        if (!SharedPreferencesUtil.getShowLocationDivulgation(getContext())) {
            sendLocationNow();
        }
    }

    private void sendLocationNow() {

        if (SharedPreferencesUtil.getShowLocationDivulgation(getContext())) {
            return;
        }

        Log.i(TAG, "sendLocationNow: ");
        LocationUtil.requestAndSendLocation(getContext());
    }

    private void updateRefreshToken() {
        // The runnable runs once on the main thread after two minutes, and no reference to the
        // Handler is kept.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ConnectEMMUtil.sendTokenNow(getContext());
            }
        }, DELAY_REFRESH_TOKEN_TWO_MINUTES);
    }

    public void instanceDisableOk() {
        // Takes the same path as a normal provisioning end.
        endProvision();
    }

    private void sendInventoryAfterProvision() {
        CommandInventory commandInventory = new CommandInventory();
        // The inventory command reads its type from the "command" key, which is set to the
        // INVENTORY enum name.
        Map<String,String> map = new HashMap<>();
        map.put("command", CommandEnum.INVENTORY.name());
        commandInventory.setData(map);
        commandInventory.run(getContext());
    }

    private void dpcNotProvisioned() {
        getViewOrCatchException().finishAndHideLoading();
        getViewOrCatchException().showDPCNotProvisioned();
    }

    @Override
    public void tryOpenAdminActivity() {
        getViewOrCatchException().showDialogAskPasswordToOpenAdminActivity();
    }

    @Override
    public void verifyPasswordToCallAdminActivity(String passwordEntered) {
        // The comparison ignores case, and a mismatch does nothing, with no feedback to the view.
        if (passwordEntered.equalsIgnoreCase(SharedPreferencesUtil.getPasswordAcessAdminScreen(getContext()))) {
            getViewOrCatchException().callAdminActivity();
        }
    }

    private MainContract.View getViewOrCatchException() {
        // Only records the error, and only when Crashlytics is enabled in the build config; the
        // view is returned even when it is null.
        if (mView == null && BuildConfig.CRASHLYTICS_ACTIVE) {
            FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("view not attached"));
        }
        return mView;
    }

    @Override
    public String getValueToShowUser(String value) {
        // A null or empty value becomes the "unsolicited" text, and isToShowUser then reports that
        // text as not for display.
        return TextUtils.isEmpty(value) ? getContext().getString(R.string.unsolicited) : value;
    }

    @Override
    public boolean isToShowUser(Context context, String value) {
        return !TextUtils.isEmpty(value) && !value.equals(context.getString(R.string.unsolicited));
    }

    @Override
    public void isCorporateStoreActivated() {
        // The observer is tied to the view's lifecycle owner, and each emission rewrites the
        // stored flag: a null or empty list gives false, and any other list gives true.
        emmRepository.getAllAppModelPrivate().observe(getViewOrCatchException().getOwner(), new Observer<List<AppModelPrivate>>() {
            @Override
            public void onChanged(List<AppModelPrivate> appModelPrivates) {
                if(appModelPrivates == null || appModelPrivates.isEmpty()){
                    Log.i(TAG,"appModelPrivates: false");
                    Log.i(TAG,"appModelPrivates: "+appModelPrivates);
                    SharedPreferencesUtil.setCorporateStoreAvailable(getContext(), false);
                } else {
                    Log.i(TAG,"setCorporateStoreAvailable: true ");
                    SharedPreferencesUtil.setCorporateStoreAvailable(getContext(), true);
                }
            }
        });
    }

    @Override
    public void isCorporateRepositoryActivated() {
        emmRepository.getAllMediaContents().observe(getViewOrCatchException().getOwner(), new Observer<List<MediaContentModel>>() {
            @Override
            public void onChanged(List<MediaContentModel> mediaContentModels) {
                // Unlike the store check, a null list here gives true; only a non-null empty list
                // gives false.
                if(mediaContentModels != null && mediaContentModels.isEmpty()){
                    SharedPreferencesUtil.setCorporateRepositoryAvailable(getContext(), false);
                }else{
                    SharedPreferencesUtil.setCorporateRepositoryAvailable(getContext(), true);
                }
            }
        });
    }

    @Override
    public void sincronizar() {
        getViewOrCatchException().showLoading();
        // Passing this as the callback makes syncFinished hide the loading shown above.
        SyncUtil.doSync(getContext(), this);
    }

    public void applyPolicies(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName component = ConnectEMMDeviceAdminReceiver.getComponentName(context);
        // Any admin gets the unknown-sources restriction; safe boot needs API 23 or higher plus
        // device owner, factory reset needs device owner only, and debugging features are blocked
        // only in non-debug builds.
        dpm.addUserRestriction(component, UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ConnectEMMUtil.isInstanceDeviceOwner(context)) {
            dpm.addUserRestriction(component, UserManager.DISALLOW_SAFE_BOOT);
        }

        if (ConnectEMMUtil.isInstanceDeviceOwner(context)) {
            dpm.addUserRestriction(component, UserManager.DISALLOW_FACTORY_RESET);
        }

        if (!isDebug()) {
            dpm.addUserRestriction(component, UserManager.DISALLOW_DEBUGGING_FEATURES);
        }
    }

    public Boolean isDebug() {
        // Boxes the build-config debug flag; applyPolicies auto-unboxes it.
        return BuildConfig.DEBUG;
    }

    @Override
    public void syncFinished(boolean isToShowSyncSucess) {
        // Either way, a long toast is shown and the loading started by sincronizar is hidden.
        if (isToShowSyncSucess) {
            Toast.makeText(getContext(), "Sincronizado com sucesso", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getContext(), "Problema ao sincronizar", Toast.LENGTH_LONG).show();
        }
        getViewOrCatchException().hideLoading();
    }
}
