/*
 * Reports a newly installed application to the backend from a JobScheduler job. onStartJob reads
 * the package name from the newApplication extra and passes it in a one-item list to
 * sendNewApplication. That method builds an InstalledApplicationDTO for each package and posts the
 * list through the business layer on an IO thread. A successful reply goes to
 * handlePermissionResponse, and the permission UI feedback runs on completion only if that call
 * returned true. A failed status or an error stores the request as a BackendRetry row in the
 * repository.
 */
package br.com.ralvalio.connectemm.data.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.util.Log;

import br.com.ralvalio.connectemm.business.NewApplicationModelBusiness;
import br.com.ralvalio.connectemm.business.implementation.NewApplicationModelBusinessImpl;
import br.com.ralvalio.connectemm.data.implementation.NewApplicationModelRequestImpl;
import br.com.ralvalio.connectemm.exception.ServerErrorException;
import br.com.ralvalio.connectemm.model.InstalledApplicationDTO;
import br.com.ralvalio.connectemm.model.roomModels.BackendRetry;
import br.com.ralvalio.connectemm.repository.EmmRepository;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.Installation;
import br.com.ralvalio.connectemm.util.JsonUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class NewApplicationJobScheduler extends JobService {

    public final static String TAG = "#EMM ScnPswUnlckDVCJbSc";
    private Context mContext;
    private JobParameters parameters;

    @Override
    public boolean onStartJob(JobParameters parameters) {
        mContext = this;
        this.parameters = parameters;
        Log.i(TAG, "onStartJob");
        // A missing extra yields ConnectEMMUtil.EMPTY_STRING, which is still added to the list and
        // looked up like any package name.
        String newApplication = parameters.getExtras().getString("newApplication",
                ConnectEMMUtil.EMPTY_STRING);
        List<String> packageNames = new ArrayList<>();
        packageNames.add(newApplication);
        sendNewApplication(mContext, packageNames);
        // false: the request runs on its own scheduler and jobFinished is never called, so the job
        // is done once the request is handed on.
        return false;
    }

    /**
     * Takes any number of package names; each DTO lookup and the request use the given context.
     */
    public void sendNewApplication(Context context, List<String> packageNames) {
        NewApplicationModelBusiness newApplicationModelBusiness =
                new NewApplicationModelBusinessImpl(context,
                        new NewApplicationModelRequestImpl(context));
        String deviceId = Installation.getInstallationId(context);
        List<InstalledApplicationDTO> installedApplications =
                new ArrayList<>();
        for (String packageName : packageNames) {
            InstalledApplicationDTO installedApplicationDTO =
                    ConnectEMMUtil.getInstalledApplicationDTO(context, packageName);
            // A null DTO is logged and that package dropped, so one unresolvable name does not
            // stop the rest of the list.
            if (installedApplicationDTO == null) {
                Log.e(TAG, "PackageName: "
                        + packageName
                        + " retornou um ApplicationDTO null");
                continue;
            }
            installedApplications.add(installedApplicationDTO);
        }
        // With nothing to send, neither a request nor a retry record is made.
        if (installedApplications.isEmpty()) return;
        // One-element array so the anonymous observer can write the flag: onNext sets it and
        // onComplete reads it.
        final boolean[] gotAnyPermission = {false};
        newApplicationModelBusiness
                .addApplication(deviceId, installedApplications)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<Response<ResponseBody>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Not Implemented
                    }

                    @Override
                    public void onNext(Response<ResponseBody> responseBodyResponse) {
                        if (responseBodyResponse.isSuccessful()) {
                            // The flag takes the result of handlePermissionResponse for the
                            // response body. While it stays false, onComplete skips the UI
                            // feedback.
                            gotAnyPermission[0] = ConnectEMMUtil.handlePermissionResponse(responseBodyResponse.body(),
                                    context);
                        } else addRequestToRetry(context, installedApplications);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are recorded with Crashlytics unconditionally, wrapped in
                        // ServerErrorException, and the whole list is queued for retry.
                        FirebaseCrashlytics.getInstance().recordException(new ServerErrorException(e));
                        addRequestToRetry(context, installedApplications);
                    }

                    @Override
                    public void onComplete() {
                        if (!gotAnyPermission[0]) return;
                        ConnectEMMUtil.handlePermissionUIFeedback(context);
                    }
                });
    }

    /**
     * Stores the whole DTO list as JSON with today's date, so a later retry can resend the same
     * applications.
     */
    private void addRequestToRetry(Context context, List<InstalledApplicationDTO> installedApplicationDTO) {
        EmmRepository.getInstance(context).addBackendRetryItem(
                new BackendRetry(
                        0L,
                        0,
                        LocalDate.now(),
                        JsonUtil.toJson(installedApplicationDTO)
                )
        );
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // false means no reschedule is requested if the system stops the job.
        return false;
    }
}
