/*
 * Runs a JobScheduler job that asks ConnectEMMUtil to send the token now. It returns false, so the
 * job counts as finished once that call returns.
 */
package br.com.ralvalio.connectemm.data.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.util.Log;

import br.com.ralvalio.connectemm.util.ConnectEMMUtil;

public class RefreshTokenJobScheduler extends JobService {

    private static final String TAG = "#EMM RefreshTknJbSchdlr";
    private Context mContext = this;

    @Override
    public boolean onStartJob(JobParameters params) {
        ConnectEMMUtil.sendTokenNow(mContext);
        Log.i(TAG, "onStartJob");
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
