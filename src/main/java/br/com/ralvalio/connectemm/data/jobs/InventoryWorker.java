/*
 * Performs an inventory from a WorkManager job, the same way a received command would. It builds a
 * CommandInventory, gives it a data map naming the INVENTORY command, and runs it with the
 * worker's context inside a Firebase performance trace.
 */
package br.com.ralvalio.connectemm.data.jobs;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import br.com.ralvalio.connectemm.manager.commands.CommandEnum;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandInventory;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.HashMap;
import java.util.Map;

public class InventoryWorker extends Worker {

    private static final String TAG = "#EMM InventoryWorker";
    private final Context mContext;

    public InventoryWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        Trace trace = FirebasePerformance.startTrace("InventoryWorker");
        Log.i(TAG, "doWork: ");

        CommandInventory commandInventory = new CommandInventory();
        Map<String, String> data = new HashMap<>();
        // The command is named by the enum constant's name, the only entry in the map.
        data.put("command", CommandEnum.INVENTORY.name());
        commandInventory.setData(data);
        commandInventory.run(mContext);

        // Success is returned whatever run did, so WorkManager has no failure to retry.
        Result result = Result.success();
        trace.stop();

        return result;
    }
}
