package br.com.ralvalio.connectemm.util;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import br.com.ralvalio.connectemm.data.jobs.BackendRetryWorker;
import br.com.ralvalio.connectemm.data.jobs.CallHistoryWorker;
import br.com.ralvalio.connectemm.data.jobs.DataUsagesWorker;
import br.com.ralvalio.connectemm.data.jobs.FeedbackWorker;
import br.com.ralvalio.connectemm.data.jobs.InstallationWorker;
import br.com.ralvalio.connectemm.data.jobs.InventoryWorker;
import br.com.ralvalio.connectemm.data.jobs.LocationWorker;
import br.com.ralvalio.connectemm.data.jobs.PackageMonitorWorker;
import br.com.ralvalio.connectemm.data.jobs.SyncWorker;
import br.com.ralvalio.connectemm.model.CommandFeedbackModel;
import br.com.ralvalio.connectemm.model.roomModels.FeedbackSendModel;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Schedules the app's periodic workers, each as unique work named after its class, and reads
 * their state back for the debug screens. WorkManager tags every request with its worker's class
 * name.
 */
public class WorkManagerUtil {

    private static final long DEFAULT_FREQUENCY_IN_HOURS = 24L;

    /**
     * Run after provisioning and whenever a frequency changes; the schedules are updated in
     * place. The location worker waits for the location disclosure.
     */
    public static void setupWorkers(Context context) {
        enqueue(context, SyncWorker.class, SyncWorker.FREQUENCY_IN_HOURS_INVENTORY_NEED_RUN, TimeUnit.HOURS);
        enqueue(context, FeedbackWorker.class, DEFAULT_FREQUENCY_IN_HOURS, TimeUnit.HOURS);
        enqueue(context, InventoryWorker.class, SharedPreferencesUtil.getFrequencyInHoursInventoryNeedRun(context), TimeUnit.HOURS);
        enqueue(context, InstallationWorker.class, SharedPreferencesUtil.getFrequencyInMinutesInstallationNeedRun(context), TimeUnit.MINUTES);
        enqueue(context, BackendRetryWorker.class, DEFAULT_FREQUENCY_IN_HOURS, TimeUnit.HOURS);
        enqueue(context, DataUsagesWorker.class, DEFAULT_FREQUENCY_IN_HOURS, TimeUnit.HOURS);
        enqueue(context, CallHistoryWorker.class, DEFAULT_FREQUENCY_IN_HOURS, TimeUnit.HOURS);
        createWorkerToCollectApps(context);
        if (!SharedPreferencesUtil.getShowLocationDivulgation(context)) {
            createWorkerToCollectGeolocation(context);
        }
    }

    public static void createWorkerToCollectApps(Context context) {
        enqueue(context, PackageMonitorWorker.class, DEFAULT_FREQUENCY_IN_HOURS, TimeUnit.HOURS);
    }

    public static void createWorkerToCollectGeolocation(Context context) {
        enqueue(context, LocationWorker.class, SharedPreferencesUtil.getFrequencyInHoursLocationNeedRun(context), TimeUnit.HOURS);
    }

    /**
     * Periods under WorkManager's minimum of 15 minutes run every 15 minutes.
     */
    private static void enqueue(Context context, Class<? extends ListenableWorker> worker, long period, TimeUnit unit) {
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(worker, period, unit).setConstraints(constraints).build();
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(worker.getSimpleName(), ExistingPeriodicWorkPolicy.UPDATE, request);
    }

    public static LiveData<List<WorkInfo>> getWorkInfoList(Class<? extends ListenableWorker> worker) {
        return WorkManager.getInstance().getWorkInfosByTagLiveData(worker.getName());
    }

    public static List<WorkInfo> filterWorkInfoByEnqueuedAndRunning(List<WorkInfo> workInfoList) {
        List<WorkInfo> filtered = new ArrayList<>();
        for (WorkInfo workInfo : workInfoList) {
            if (workInfo.getState() == WorkInfo.State.ENQUEUED || workInfo.getState() == WorkInfo.State.RUNNING) {
                filtered.add(workInfo);
            }
        }
        return filtered;
    }

    /**
     * The simple class name of the worker, from the class-name tag.
     */
    public static String getSimpleNameByTag(WorkInfo workInfo) {
        for (String tag : workInfo.getTags()) {
            if (tag.startsWith("br.com.ralvalio")) {
                return tag.substring(tag.lastIndexOf('.') + 1);
            }
        }
        return "";
    }

    public static CommandFeedbackModel getListModelFromListSQLite(FeedbackSendModel model) {
        return new Gson().fromJson(model.getStringJSON(), CommandFeedbackModel.class);
    }
}
