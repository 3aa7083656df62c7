/*
 * Success listener base for Play services tasks that runs a subclass handler and records any
 * Exception it throws to Crashlytics instead of letting it propagate.
 */
package br.com.ralvalio.connectemm.manager.listener;

import android.content.Context;

import br.com.ralvalio.connectemm.manager.commands.CommandBase;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class OnSuccessExceptionFeedback<TResult>
        implements OnSuccessListener<TResult> {

    private final CommandBase commandBase;
    private final Context context;

    public OnSuccessExceptionFeedback(CommandBase commandBase, Context context) {
        this.commandBase = commandBase;
        this.context = context;
    }

    @Override
    public void onSuccess(TResult taskSnapshot) {
        try {
            onSuccessExceptionFeedback(taskSnapshot);
        }catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Subclasses put their success handling here; exceptions thrown from it never reach the task
     * framework.
     */
    public abstract void onSuccessExceptionFeedback(TResult taskSnapshot);
}
