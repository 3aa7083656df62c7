/*
 * Receives the status intents that PackageInstaller delivers for an install session and turns each
 * one into app state. The status code is mapped to an InstallationFailEnum and recorded through
 * InstallationManager. A pending status instead opens the system confirmation screen. installFlow
 * then updates the repository record for the session on a background executor, sets the package's
 * entry in the installation queue to false and broadcasts INTENT_INSTALLATION_FINISHED.
 * IntentService runs onHandleIntent on a worker thread, and that method sets mContext and
 * emmRepository before installFlow's background task reads them.
 */
package br.com.ralvalio.connectemm.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Bundle;
import android.util.Log;

import br.com.ralvalio.connectemm.manager.installation.InstallationManager;
import br.com.ralvalio.connectemm.model.roomModels.AppModelPrivate;
import br.com.ralvalio.connectemm.repository.EmmRepository;
import br.com.ralvalio.connectemm.util.AppExecutors;
import br.com.ralvalio.connectemm.util.InstallationFailEnum;

public class InstallAppService extends IntentService {
    
    private static final String TAG = "#EMM InstallService";

    /**
     * Action of the broadcast built in installFlow; it carries the extras "packageName" and
     * "status".
     */
    public static final String INTENT_INSTALLATION_FINISHED = "RALVALIO_INSTALLATION_FINISHED";

    /**
     * Reassigned on every onHandleIntent and read later by the background task in installFlow, so
     * installFlow may only run after onHandleIntent has set it.
     */
    private Context mContext;

    private EmmRepository emmRepository;

    /**
     * Android creates services through a public no-arg constructor; this one supplies the worker
     * thread name.
     */
    public InstallAppService() {
        this("InstallAppService");
    }

    public InstallAppService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mContext = getApplicationContext();

        emmRepository = EmmRepository.getInstance(mContext);

        // A missing status extra gives -2, which matches none of the PackageInstaller constants in
        // the switch. It therefore takes the default branch and still reaches installFlow.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -2);
        String packageName = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME);
        String otherPackageName = intent.getStringExtra(PackageInstaller.EXTRA_OTHER_PACKAGE_NAME);
        // A missing session id gives -1. installFlow then broadcasts only if the repository
        // returns a record for that id.
        int sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1);

        // Every extra is logged at error level before the status is handled, so unexpected
        // payloads appear in the log.
        logAllKeysAndValues(intent);

        switch (status) {
            case PackageInstaller.STATUS_SUCCESS:
                Log.d("verifica", "Instalação do app " + packageName + " concluida com sucesso");

                // packageName comes straight from the intent extra and is passed on even when the
                // extra is absent.
                InstallationManager.updateInstallationStatus(mContext, packageName, InstallationFailEnum.SUCCESS);

                break;
            // No status is recorded while waiting for the user; the confirmation screen is shown
            // and installFlow below is skipped until the final status arrives.
            case PackageInstaller.STATUS_PENDING_USER_ACTION:
                Log.d("verifica", "Aguardando instalação do app " + packageName);
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                // application context rather than an activity. If there is no confirmation intent,
                // the case breaks and installFlow runs with the pending status.
                Intent confirmIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                if (confirmIntent != null) {
                    confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(confirmIntent);
                    return;
                }
                break;
            case PackageInstaller.STATUS_FAILURE:
                InstallationManager.updateInstallationStatus(mContext, packageName, InstallationFailEnum.FAIL_TO_INSTALL);
                break;
            case PackageInstaller.STATUS_FAILURE_BLOCKED:
                InstallationManager.updateInstallationStatus(mContext, packageName, InstallationFailEnum.FAIL_TO_INSTALL_BLOCKED);
                break;
            case PackageInstaller.STATUS_FAILURE_ABORTED:
                InstallationManager.updateInstallationStatus(mContext, packageName, InstallationFailEnum.FAIL_TO_INSTALL_ABORTED);
                break;
            case PackageInstaller.STATUS_FAILURE_INVALID:
                InstallationManager.updateInstallationStatus(mContext, packageName, InstallationFailEnum.FAIL_TO_INSTALL_INVALID);
                break;
            case PackageInstaller.STATUS_FAILURE_CONFLICT:
                InstallationManager.updateInstallationStatus(mContext, packageName, InstallationFailEnum.FAIL_TO_INSTALL_CONFLICT);
                // The conflicting package name is logged only when present, but installFlow
                // receives it in either case.
                if (otherPackageName != null) {
                    Log.d("verifica",
                            "Instalação do app " + packageName + " conflita com o app já instalado " + otherPackageName);
                }
                break;
            case PackageInstaller.STATUS_FAILURE_STORAGE:
                InstallationManager.updateInstallationStatus(mContext, packageName, InstallationFailEnum.FAIL_TO_INSTALL_STORAGE);
                break;
            case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
                InstallationManager.updateInstallationStatus(mContext, packageName, InstallationFailEnum.FAIL_TO_INSTALL_INCOMPATIBLE);
                break;
            // Unknown codes are only logged. No InstallationFailEnum is recorded for them.
            default:
                Log.d("verifica", "Instalação do app " + packageName + " concluida com falha com o status: " + status);
                break;
        }
        // Runs for every status except a launched user confirmation, including unknown codes, so
        // the queue entry is released and the broadcast is sent each time the session is found.
        installFlow(sessionId, status, otherPackageName);

    }

    /**
     * Extras with a null value print as "NULL" so the line is still written.
     */
    private void logAllKeysAndValues(Intent intent){
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    Log.e(TAG, key + " : " + (bundle.get(key) != null ? bundle.get(key) : "NULL"));
                }
            }
        }

    /**
     * Atualiza em background o último status de instalação da sessão, remove o app da fila de instalação
     * e envia o broadcast INTENT_INSTALLATION_FINISHED com o nome do pacote.
     *
     * @param sessionId id da sessão de instalação
     * @param status status da instalação retornado pelo PackageInstaller
     * @param otherPackageName nome do pacote em conflito, se houver
     */
    private void installFlow(int sessionId, int status, String otherPackageName) {
        // Runs on the shared four-thread "others" pool after onHandleIntent has returned. Tasks
        // from consecutive intents can therefore run at the same time.
        AppExecutors.getInstance().others().execute(() -> {
            AppModelPrivate mAppModelPrivate = emmRepository.updateLastInstallationStatusBySessionId(sessionId, status, otherPackageName);

            // The update returns the record it changed. If it returns null, a plain lookup by
            // session id is tried so the queue can still be released.
            if (mAppModelPrivate == null) {
                mAppModelPrivate = emmRepository.getAppModelPrivateBySessionId(sessionId);
            }

            if (mAppModelPrivate != null) {
                // The queue entry is keyed by package name. Setting it to false happens before the
                // broadcast, so receivers already see the package out of the queue.
                InstallationManager.INSTANCE.getInstallationQueue().put(mAppModelPrivate.getPackageName(), false);

                Intent intent = new Intent(INTENT_INSTALLATION_FINISHED);
                intent.putExtra("packageName", mAppModelPrivate.getPackageName());
                intent.putExtra("status", "Install Finished");
                mContext.sendBroadcast(intent);
            }
        });
    }
}
