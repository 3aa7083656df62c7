/*
 * Acknowledges commands from a WorkManager job. It reads up to 200 of the latest debug items the
 * repository reports as lacking feedback and turns each into a feedback model marked ACKNOWLEDGED.
 * The whole list then goes to FeedbackUtil to be sent. The repository is looked up when work
 * starts, and a Firebase performance trace spans the whole run.
 */
package br.com.ralvalio.connectemm.data.jobs;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import br.com.ralvalio.connectemm.model.CommandFeedbackModel;
import br.com.ralvalio.connectemm.model.roomModels.DebugItem;
import br.com.ralvalio.connectemm.repository.EmmRepository;
import br.com.ralvalio.connectemm.util.FeedbackUtil;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.stream.Collectors;

public class FeedbackWorker extends Worker {
    public static final String TAG = "#EMM CmmndFdbckJbSchdlr";
    public static final String KEY_OBJECT_FEEDBACK = "objectFeedback";
    EmmRepository emmRepository;
    private Context mContext;

    public FeedbackWorker(@NonNull @NotNull Context context, @NonNull @NotNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.mContext = context;
    }

    @NonNull
    @NotNull
    @Override
    public Result doWork() {
        Trace trace = FirebasePerformance.startTrace("FeedbackWorker");
        // The repository is resolved at the start of each run, not in the constructor, so this
        // field stays null until doWork runs.
        emmRepository = EmmRepository.getInstance(mContext);
        Log.i(TAG, "onStartJob");
        // The batch is capped at 200 items; an empty result becomes an empty list that is still
        // passed to sendFeedback.
        List<CommandFeedbackModel> commandFeedbackModelList =
                emmRepository.getLastsDebugItemsWithoutFeedback(200)
                        .stream()
                        .map(i -> this.mapToFeedbackModel(i))
                        .collect(Collectors.toList());

        FeedbackUtil.INSTANCE.sendFeedback(mContext, commandFeedbackModelList);

        // Success is reported whatever sendFeedback did, so WorkManager never retries this run.
        Result result = Result.success();
        trace.stop();

        return result;
    }

    /**
     * The command id is read from the item's data under command_uuid and cast to String; no other
     * field of the item is carried over.
     */
    private CommandFeedbackModel mapToFeedbackModel(DebugItem debugItem) {
        CommandFeedbackModel feedback = new CommandFeedbackModel((String) debugItem.getData().get("command_uuid"));
        feedback.setStatusCode(CommandFeedbackModel.StatusCode.ACKNOWLEDGED);
        return feedback;
    }

    private static List<DebugItem> logCountWithoutFeedback(List<DebugItem> list) {
        return list.stream()
                .filter(i -> i.getData().get("command_uuid") != null && i.getFeedbackSentAt() == null)
                .collect(Collectors.toList());
    }
}
