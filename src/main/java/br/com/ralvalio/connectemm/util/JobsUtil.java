/*
 * Schedules the app's background work with JobScheduler and inspects or cancels what is pending.
 * Each create method builds a persisted job needing any network, takes an id from getFreeJobID,
 * schedules it, and wraps this in a performance trace plus a PerformanceUtil counter. Models reach
 * jobs as JSON strings in PersistableBundle extras: getPersistableBundleFromKeyCommand writes one
 * under a key and getModelFromJobKeyParams reads it back with the same key. Pending jobs are told
 * apart by a substring of their service class name.
 */
package br.com.ralvalio.connectemm.util;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;
import android.util.Log;

import br.com.ralvalio.connectemm.data.jobs.InventoryJobScheduler;
import br.com.ralvalio.connectemm.data.jobs.LocationJobScheduler;
import br.com.ralvalio.connectemm.data.jobs.NewApplicationJobScheduler;
import br.com.ralvalio.connectemm.data.jobs.RefreshTokenJobScheduler;
import br.com.ralvalio.connectemm.data.jobs.RemoveApplicationJobScheduler;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.gson.Gson;
import com.google.gson.internal.Primitives;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class JobsUtil {

    private static final String TAG = "#EMM JobsUtil";
    /**
     * Matched as a substring of pending jobs' service class names when cancelling install jobs.
     */
    private static final String INSTALL_APP_JOB_SCHEDULER = "InstallAppJobScheduler";
    /**
     * An in-memory counter, so ids start again at 1 in every new process; getFreeJobID skips the
     * ids that persisted jobs still hold.
     */
    private static final AtomicInteger jobIdCounter = new AtomicInteger(0);

    public static int getJobID() {
        return jobIdCounter.incrementAndGet();
    }

    /**
     * Takes one snapshot of pending jobs and advances the counter until an id absent from it comes
     * up. Example: pending ids 1 and 2 with the counter at 0 try 1, then 2, and return 3. Skipped
     * ids are not reused.
     */
    private static int getFreeJobID(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> pending = jobScheduler.getAllPendingJobs();
        int id;
        boolean used;
        do {
            id = getJobID();
            used = false;
            for (JobInfo job : pending) if (job.getId() == id) used = true;
        } while (used);
        return id;
    }

    /**
     * Primitives.wrap turns a primitive token such as int.class into Integer.class, so cast also
     * works for primitive tokens. A missing key yields a null string, which Gson turns into null.
     */
    public static <T> T getModelFromJobKeyParams(String key, JobParameters params, Class<T> clazz){
        PersistableBundle extras = params.getExtras();
        String masterPasswordJson = extras.getString(key);
        Gson gson = new Gson();
        T obj = gson.fromJson(masterPasswordJson, clazz);
        return Primitives.wrap(clazz).cast(obj);
    }

    /**
     * The JSON stored under key here is what getModelFromJobKeyParams parses back.
     */
    public static PersistableBundle getPersistableBundleFromKeyCommand(String key, Object command){
        Gson gson = new Gson();
        String json = gson.toJson(command);
        PersistableBundle persistableBundle = new PersistableBundle();
        persistableBundle.putString(key, json);
        return persistableBundle;
    }

    public static void createJobForCommandInventory(PersistableBundle persistableBundle, Context context) {
        Trace myTrace = FirebasePerformance.startTrace("createJobForCommandInventory");
        ComponentName serviceName = new ComponentName(context, InventoryJobScheduler.class);
        // An override deadline of 0 lets the job run at once even if the network constraint is
        // unmet. Backoff policy 0 is linear, with 1000 ms requested as the initial delay. Every
        // call adds another job; nothing checks for one already pending.
        JobInfo inventoryJobInfo = new JobInfo.Builder(getFreeJobID(context), serviceName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setRequiresCharging(false)
                .setPersisted(true)
                .setOverrideDeadline(0)
                .setBackoffCriteria(1000, 0)
                .setExtras(persistableBundle)
                .build();

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(inventoryJobInfo);
        PerformanceUtil.INSTANCE.incrementJobExecution("createJobForCommandInventory");
        myTrace.stop();
    }

    public static void createJobForCommandLocation(PersistableBundle persistableBundle, Context context) {
        Trace myTrace = FirebasePerformance.startTrace("createJobForCommandLocation");
        // A new location job is scheduled only when none is pending, so the extras of later calls
        // are dropped meanwhile.
        if (countNumberOfJobs(context, "LocationJobScheduler") > 0) {
            myTrace.stop();
            return;
        }
        ComponentName serviceName = new ComponentName(context, LocationJobScheduler.class);
        JobInfo inventoryJobInfo = new JobInfo.Builder(getFreeJobID(context), serviceName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setRequiresCharging(false)
                .setPersisted(true)
                .setOverrideDeadline(0)
                .setBackoffCriteria(1000, 0)
                .setExtras(persistableBundle)
                .build();

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(inventoryJobInfo);
        PerformanceUtil.INSTANCE.incrementJobExecution("createJobForCommandLocation");
        myTrace.stop();
    }

    public static void createJobForAddNewApplication(Context context, String packageName) {
        Trace myTrace = FirebasePerformance.startTrace("createJobForAddNewApplication");

        int count = countNumberOfJobs(context, "NewApplicationJobScheduler");
        // Only a count above 50 skips, so with exactly 50 pending a 51st is added.
        if (count > 50) {
            myTrace.stop();
            return;
        }
        PersistableBundle pb = new PersistableBundle();
        pb.putString("newApplication", packageName);
        ComponentName serviceName = new ComponentName(context, NewApplicationJobScheduler.class);
        // Repeats every 60000 ms as requested; the platform raises intervals below its own
        // minimum. The package travels under the newApplication key.
        JobInfo inventoryJobInfo = new JobInfo.Builder(getFreeJobID(context), serviceName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setRequiresCharging(false)
                .setPersisted(true)
                .setPeriodic(1000 * 60)
                .setExtras(pb)
                .build();

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(inventoryJobInfo);
        PerformanceUtil.INSTANCE.incrementJobExecution("createJobForAddNewApplication");
        myTrace.stop();
    }

    /**
     * Schedules a periodic job every 2 minutes with no extras on each call; nothing checks for an
     * existing one.
     */
    public static void createJobForRefreshToken(Context context) {
        Trace myTrace = FirebasePerformance.startTrace("createJobForRefreshToken");

        ComponentName serviceName = new ComponentName(context, RefreshTokenJobScheduler.class);
        JobInfo inventoryJobInfo = new JobInfo.Builder(getFreeJobID(context), serviceName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setRequiresCharging(false)
                .setPersisted(true)
                .setPeriodic(1000 * 60 * 2)
                .build();

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(inventoryJobInfo);
        PerformanceUtil.INSTANCE.incrementJobExecution("createJobForRefreshToken");
        myTrace.stop();
    }

    /**
     * Uses the same newApplication key as the add job and has no cap on how many are pending.
     */
    public static void createJobForRemoveApplication(Context context, String packageName) {
        Trace myTrace = FirebasePerformance.startTrace("createJobForRemoveApplication");

        PersistableBundle pb = new PersistableBundle();
        pb.putString("newApplication", packageName);
        ComponentName serviceName = new ComponentName(context, RemoveApplicationJobScheduler.class);
        JobInfo inventoryJobInfo = new JobInfo.Builder(getFreeJobID(context), serviceName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setRequiresCharging(false)
                .setPersisted(true)
                .setPeriodic(1000 * 60)
                .setExtras(pb)
                .build();

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(inventoryJobInfo);
         PerformanceUtil.INSTANCE.incrementJobExecution("createJobForRemoveApplication");
        myTrace.stop();
    }

    /**
     * With a null scheduler nothing is cancelled, but the counter is still incremented.
     */
    public static void cancelJobsInstallPending(Context context) {
        Trace myTrace = FirebasePerformance.startTrace("cancelJobsInstallPending");

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            List<JobInfo> allPendingJobs = jobScheduler.getAllPendingJobs();
            for (JobInfo pendingJob : allPendingJobs) {
                String className = pendingJob.getService().getClassName();
                if (className.contains(INSTALL_APP_JOB_SCHEDULER)) {
                    jobScheduler.cancel(pendingJob.getId());
                }
            }
        }
        PerformanceUtil.INSTANCE.incrementJobExecution("cancelJobsInstallPending");

        myTrace.stop();

    }

    /**
     * Cancels all jobs this app scheduled, periodic and persisted ones included; the counter moves
     * only when the scheduler exists.
     */
    public static void cancelAllJobs(Context context) {
        Trace myTrace = FirebasePerformance.startTrace("cancelAllJobs");
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            jobScheduler.cancelAll();
            PerformanceUtil.INSTANCE.incrementJobExecution("cancelAllJobs");
        } else {
            Log.e(TAG, "JobScheduler is null");
        }
        myTrace.stop();
    }

    /**
     * Counts by substring, so a class name containing another job's name is counted for both.
     * Returns 0 when nothing is pending.
     */
    public static int countNumberOfJobs(Context context, String classJobName) {
        Trace myTrace = FirebasePerformance.startTrace("countNumberOfJobs");
        int count = 0;
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> allPendingJobs = jobScheduler.getAllPendingJobs();
        Log.i(TAG, "createJobForInstallApp allPendingJobs: " + allPendingJobs.size());
        for (JobInfo jobInfo : allPendingJobs) {
            String className = jobInfo.getService().getClassName();
            if (className.contains(classJobName)) count++;
        }
        PerformanceUtil.INSTANCE.incrementJobExecution("countNumberOfJobs");
        myTrace.stop();
        return count;
    }

    public static List<JobInfo> getAllPendingJobs(Context context) {
        Trace myTrace = FirebasePerformance.startTrace("getAllPendingJobs");
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        PerformanceUtil.INSTANCE.incrementJobExecution("getAllPendingJobs");
        List<JobInfo> allPendingJobs = jobScheduler.getAllPendingJobs();
        myTrace.stop();
        return allPendingJobs;
    }


    /**
     * Keeps the text after the last dot, e.g. .data.jobs.InventoryJobScheduler gives
     * InventoryJobScheduler. The fallback is reached only when split yields nothing, as for a name
     * made only of dots.
     */
    public static String getSimpleNameByShortName(JobInfo jobInfo) {
        String shortClassName = jobInfo.getService().getShortClassName();
        String[] split = shortClassName.split("\\.");
        if (split.length > 0){
            return split[split.length - 1];
        }
        return "Sem Nome";
    }

}
