/*
 * Runs a WorkManager job that calls SyncUtil.trySyncNow and then SyncUtil.doSync with a null
 * second argument, inside a Firebase performance trace. It reports success whatever either call
 * did.
 */
package br.com.ralvalio.connectemm.data.jobs;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import br.com.ralvalio.connectemm.util.SyncUtil;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

public class SyncWorker extends Worker {

    public static final long FREQUENCY_IN_HOURS_INVENTORY_NEED_RUN = 8L;
    private static final String TAG = "#EMM SyncWorker";
    private final Context mContext;

    public SyncWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        Trace trace = FirebasePerformance.startTrace("SyncWorker");
        Log.i(TAG, "doWork: ");

        // trySyncNow runs first, then doSync, both with the worker's context on WorkManager's
        // background thread.
        SyncUtil.trySyncNow(mContext);
        Log.i(TAG, "doWork doSync ");
        SyncUtil.doSync(mContext, null);

        // Success is returned even if neither sync did anything, so WorkManager never retries this
        // run.
        Result result = Result.success();
        trace.stop();

        return result;
    }

}
