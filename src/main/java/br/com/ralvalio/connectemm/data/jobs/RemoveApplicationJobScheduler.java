/*
 * Reports a removed application to the backend from a JobScheduler job. onStartJob reads the
 * package name from the newApplication extra, wraps it in a one-item list and calls
 * sendRemovedApplication. That method builds a DeletedApplicationDTO per name and posts them with
 * the installation id on an IO thread. The job stays open until the observer calls jobFinished:
 * with a reschedule after an error or a non-success response, and without one otherwise. The
 * disposable kept from onSubscribe lets onStopJob cancel the request.
 */
package br.com.ralvalio.connectemm.data.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.util.Log;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.business.RemoveApplicationModelBusiness;
import br.com.ralvalio.connectemm.business.implementation.RemoveApplicationModelBusinessImpl;
import br.com.ralvalio.connectemm.data.implementation.RemoveApplicationModelRequestImpl;
import br.com.ralvalio.connectemm.model.DeletedApplicationDTO;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.Installation;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class RemoveApplicationJobScheduler extends JobService {

    public final static String TAG = "#EMM ScnPswUnlckDVCJbSc";
    private Context mContext;
    private JobParameters parameters;
    private Disposable disposable;

    @Override
    public boolean onStartJob(JobParameters parameters) {
        mContext = this;
        this.parameters = parameters;
        Log.i(TAG, "onStartJob");
        // The package name is read under the newApplication key. A missing extra gives
        // EMPTY_STRING, which is still sent as a package name.
        String oldApplication = parameters.getExtras().getString("newApplication",
                ConnectEMMUtil.EMPTY_STRING);

        List<String> packageNames = new ArrayList<>();
        packageNames.add(oldApplication);

        sendRemovedApplication(mContext, packageNames);
        // true keeps the job held after this method returns; the observer's callbacks end it with
        // jobFinished.
        return true;
    }


    public void sendRemovedApplication(Context context, List<String> packageNames) {
        RemoveApplicationModelBusiness removeApplicationModelBusiness =
                new RemoveApplicationModelBusinessImpl(context,
                        new RemoveApplicationModelRequestImpl(context));

        List<DeletedApplicationDTO> deletedApplications = new ArrayList<>();

        // Only the package name goes into each DTO, with no lookup on the device, so names of
        // packages already gone from the device still build a DTO.
        for (String packageName : packageNames) {
            deletedApplications.add(new DeletedApplicationDTO(packageName));
        }

        if (deletedApplications.isEmpty()) return;
        removeApplicationModelBusiness
                .removeApplication(Installation.getInstallationId(context), deletedApplications)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<Response<Void>>() {

                    // Flag scoped to this observer: onNext sets it for a non-success HTTP status,
                    // and onComplete passes it to jobFinished.
                    private boolean needsReschedule = false;

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored in the service's field so onStopJob can dispose the running
                        // request.
                        disposable = d;
                    }

                    @Override
                    public void onNext(Response<Void> aVoid) {
                        if (!aVoid.isSuccessful()) {
                            needsReschedule = true;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error always ends the job with a reschedule. The exception is
                        // reported only when Crashlytics is enabled in the build.
                        RemoveApplicationJobScheduler.this.jobFinished(parameters, true);
                        if (BuildConfig.CRASHLYTICS_ACTIVE) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // false marks the job done with no reschedule; an error status asks for one.
                        RemoveApplicationJobScheduler.this.jobFinished(parameters, needsReschedule);
                    }
                });
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // The running request is disposed; true asks JobScheduler to reschedule the stopped job.
        if (disposable != null) {
            disposable.dispose();
        }
        return true;
    }
}
