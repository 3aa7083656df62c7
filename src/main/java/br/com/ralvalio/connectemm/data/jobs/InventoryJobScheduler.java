package br.com.ralvalio.connectemm.data.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.business.implementation.InventoryModelBusinessImpl;
import br.com.ralvalio.connectemm.data.implementation.InventoryModelRequestImpl;
import br.com.ralvalio.connectemm.model.InventoryModel;
import br.com.ralvalio.connectemm.util.JobsUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

/**
 * JobService that uploads the InventoryModel passed in the job extras under KEY_OBJECT_INVENTORY.
 */
public class InventoryJobScheduler extends JobService {

    public static final String KEY_OBJECT_INVENTORY = "objectInventory";
    private JobParameters parameters;
    private Disposable disposable;

    @Override
    public boolean onStartJob(final JobParameters parameters) {
        this.parameters = parameters;

        InventoryModel inventoryModel =
                JobsUtil.getModelFromJobKeyParams(KEY_OBJECT_INVENTORY, parameters, InventoryModel.class);

        new InventoryModelBusinessImpl(this, new InventoryModelRequestImpl(this))
                .sendInventory(inventoryModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<Void>>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        InventoryJobScheduler.this.disposable = disposable;
                    }

                    @Override
                    public void onNext(Response<Void> voidResponse) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        InventoryJobScheduler.this.jobFinished(InventoryJobScheduler.this.parameters, true);
                        if (BuildConfig.CRASHLYTICS_ACTIVE) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        InventoryJobScheduler.this.jobFinished(InventoryJobScheduler.this.parameters, false);
                    }
                });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // The running upload is disposed; true asks JobScheduler to reschedule the stopped job.
        if (disposable != null) {
            disposable.dispose();
        }
        return true;
    }
}
