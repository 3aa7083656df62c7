/*
 * Asks the backend to disable a companion app instance, identified by a fixed package name, and
 * disables that package locally once the backend accepts. internalRun skips everything when the
 * package is already disabled. Otherwise it sends a NotWorkProfileAppModel carrying this
 * installation's id and, on an HTTP success, calls disableNotWorkProfile. A non-success response
 * or a transport error stores the same model as JSON in a BackendRetry row through EmmRepository.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.data.implementation.NotWorkProfileAppModelRequestImpl;
import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.model.DeviceIdentification;
import br.com.ralvalio.connectemm.model.NotWorkProfileAppModel;
import br.com.ralvalio.connectemm.model.roomModels.BackendRetry;
import br.com.ralvalio.connectemm.repository.EmmRepository;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.Installation;
import br.com.ralvalio.connectemm.util.JsonUtil;
import br.com.ralvalio.connectemm.util.LogUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.time.LocalDate;

import retrofit2.Response;

public class CommandDisableInstance extends CommandBase {

    @Override
    public void internalRun(Context context) {

        // Checking first avoids a second backend call once the package is already disabled.
        if (thisInstanceDisabled(context)) {
            LogUtil.appendLog(context, "CommandDisableInstance: Instance Disabled");
            return;
        }
        final NotWorkProfileAppModel notWorkProfileAppModel = createNotWorkProfileAppModel(context);

        new NotWorkProfileAppModelRequestImpl(context).disableInstance(notWorkProfileAppModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<Void>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Response<Void> response) {
                        // Only a 2xx response disables the package, so the backend must confirm
                        // before the local change.
                        if (response.isSuccessful()) {
                            CommandDisableInstance.disableNotWorkProfile(context);
                        } else {
                            addRequestToRetry(context, notWorkProfileAppModel);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (BuildConfig.CRASHLYTICS_ACTIVE) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        // Errors and rejected responses take the same retry path, and both leave
                        // the package enabled.
                        addRequestToRetry(context, notWorkProfileAppModel);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void addRequestToRetry(Context context, NotWorkProfileAppModel notWorkProfileAppModel) {
        // The row stores the current date and the model serialised to JSON, alongside the fixed
        // values 0L and 1 passed as given.
        BackendRetry backendRetry = new BackendRetry(
                0L,
                1,
                LocalDate.now(),
                JsonUtil.toJson(notWorkProfileAppModel));

        EmmRepository emmRepository = EmmRepository.getInstance(context);
        emmRepository.addBackendRetryItem(backendRetry);
    }

    private boolean thisInstanceDisabled(Context context) {

        PackageManager pm = context.getPackageManager();
        int stateIntance;
        try {
            // getApplicationEnabledSetting throws IllegalArgumentException when the package is not
            // installed. That case is reported as not disabled, so the request is still sent.
            stateIntance = pm.getApplicationEnabledSetting("br.com.ralvalio.connectemm.hom");
        } catch (IllegalArgumentException e) {
            if (BuildConfig.CRASHLYTICS_ACTIVE) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return false;
        }

        // Only the explicit DISABLED state counts; the default state, the enabled state and
        // DISABLED_USER all return false.
        return PackageManager.COMPONENT_ENABLED_STATE_DISABLED == stateIntance;
    }

    private NotWorkProfileAppModel createNotWorkProfileAppModel(Context context) {

        DeviceIdentification device = new DeviceIdentification(Installation.getInstallationId(context));
        return new NotWorkProfileAppModel(device, ConnectEMMUtil.EMPTY_STRING);
    }

    /**
     * Static and public, so callers need no command instance. Passing 0 as flags disables the
     * package with no extra options, and an unknown package is only reported, not rethrown.
     */
    public static void disableNotWorkProfile(Context context) {
        Log.i("#EMM CmmndDsablInstnc", "disableNotWorkProfile ");
        PackageManager pm = context.getPackageManager();
        try {
            pm.setApplicationEnabledSetting("br.com.ralvalio.connectemm.hom", PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        } catch (IllegalArgumentException e) {
            if (BuildConfig.CRASHLYTICS_ACTIVE) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    @Override
    public void runAfterFeedback(Context context) {

    }
}
