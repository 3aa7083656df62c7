/*
 * Fetches the location from a WorkManager job, the way a received GEOLOCATION command would. It
 * appends a line through LogUtil, builds a CommandLocation with a data map naming that command,
 * and runs it with the worker's context inside a Firebase performance trace.
 */
package br.com.ralvalio.connectemm.data.jobs;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import br.com.ralvalio.connectemm.manager.commands.CommandEnum;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandLocation;
import br.com.ralvalio.connectemm.util.LogUtil;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.HashMap;
import java.util.Map;

public class LocationWorker extends Worker {

    private static final String TAG = "#EMM LocationWorker";
    private final Context mContext;

    public LocationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        Trace trace = FirebasePerformance.startTrace("LocationWorker");
        // Recorded through LogUtil as well as in logcat below.
        LogUtil.appendLog(mContext, "#EMM LocationWorker Worker on");
        Log.i(TAG, "doWork: ");

        CommandLocation commandLocation = new CommandLocation();
        Map<String, String> data = new HashMap<>();
        data.put("command", CommandEnum.GEOLOCATION.name());
        commandLocation.setData(data);
        commandLocation.run(mContext);

        // Success is returned whatever run did, so WorkManager never retries this run.
        Result result = Result.success();
        trace.stop();

        return result;
    }
}
