/*
 * Shows pending JobScheduler jobs and WorkManager work for seven worker classes in one searchable
 * expandable list, with separate job and work counts. Jobs are read on creation and again from the
 * refresh menu item. Work arrives through LiveData observers, each storing its filtered list in
 * its own field and calling refreshList, which rebuilds workInfoList from all the per-type lists.
 * Both paths end in updateList, which merges jobs and works into jobOrWorkerScheduledItemList and
 * reapplies the search text. The menu can also cancel all jobs or all work.
 */
package br.com.ralvalio.connectemm.view.activities;

import android.app.job.JobInfo;
import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.data.jobs.CallHistoryWorker;
import br.com.ralvalio.connectemm.data.jobs.FeedbackWorker;
import br.com.ralvalio.connectemm.data.jobs.InstallationWorker;
import br.com.ralvalio.connectemm.data.jobs.InventoryWorker;
import br.com.ralvalio.connectemm.data.jobs.LocationWorker;
import br.com.ralvalio.connectemm.data.jobs.PackageMonitorWorker;
import br.com.ralvalio.connectemm.data.jobs.SyncWorker;
import br.com.ralvalio.connectemm.model.JobOrWorkerScheduledItem;
import br.com.ralvalio.connectemm.util.JobsUtil;
import br.com.ralvalio.connectemm.util.WorkManagerUtil;
import br.com.ralvalio.connectemm.view.adapters.JobInfoExpandableListAdapter;
import br.com.ralvalio.connectemm.view.base.BaseAppCompatActivity;

import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ListScheduledJobsAndWorksActivity extends BaseAppCompatActivity {

    /**
     * Only formatted into the header message; nothing here limits how many jobs are listed.
     */
    private final int MAX_JOB_SCHEDULED = 100;

    private TextView tvJobInfoCount;
    private TextView tvJobInfoMessage;
    private TextView tvWorkInfoCount;
    private Context mContext;
    ExpandableListView expandableListView;
    ExpandableListAdapter expandableListAdapter;
    private TextView edSearch;

    /**
     * Merged list that the search box filters; updateList replaces it on every call.
     */
    List<JobOrWorkerScheduledItem> jobOrWorkerScheduledItemList;
    /**
     * One list per worker type. Each observer callback replaces its own list wholesale, so
     * refreshList rebuilds the combined list from current snapshots without duplicates.
     */
    List<WorkInfo> logCallHistoryInfoList = new ArrayList<>();
    List<WorkInfo> logEnterKioskWorkInfoList = new ArrayList<>();
    List<WorkInfo> logExitKioskWorkInfoList = new ArrayList<>();
    List<WorkInfo> feedbackWorkInfoList = new ArrayList<>();
    List<WorkInfo> locationWorkInfoList = new ArrayList<>();
    List<WorkInfo> inventoryWorkInfoList = new ArrayList<>();
    List<WorkInfo> installAppWorkInfoList = new ArrayList<>();
    List<WorkInfo> syncAppWorkInfoList = new ArrayList<>();
    List<WorkInfo> managemadAppsWorkInfoList = new ArrayList<>();
    /**
     * Combined work list rebuilt by refreshList; its size is the work count shown on screen.
     */
    List<WorkInfo> workInfoList = new ArrayList<>();
    /**
     * Starts as an empty list so updateList has a job list to read before setupJobs assigns one.
     */
    List<JobInfo> allPendingJobs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheduled_jobs_and_works);
        mContext = this;

        tvJobInfoMessage = findViewById(R.id.tvDebugItemMessage);
        tvJobInfoCount = findViewById(R.id.tvDebugItemCount);
        tvWorkInfoCount = findViewById(R.id.tvWorkItemCount);
        edSearch = findViewById(R.id.edSearch);

        tvJobInfoMessage.setText(getString(R.string.job_scheduled_item_message, MAX_JOB_SCHEDULED));

        // setupJobs runs before setupSearch because it assigns jobOrWorkerScheduledItemList, which
        // the text listener reads without a null check.
        setupJobs();
        setupWorkers();
        setupSearch();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_workers_and_jobs, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.clean_jobs:
                // The job list on screen is not re-read here; it changes only when the refresh
                // item runs setupJobs.
                cancelAllJobs();
                return true;
            case R.id.refresh_jobs:
                // Re-reads only the jobs; work entries keep coming from the observers.
                setupJobs();
                return true;
            case R.id.clean_workers:
                cancelAllWorkers();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    private void cancelAllWorkers() {
        // Cancels all unfinished work in WorkManager, not only the seven classes observed here.
        WorkManager.getInstance().cancelAllWork();
    }

    private void cancelAllJobs() {
        JobsUtil.cancelAllJobs(this);
    }

    private void setupWorkers() {
        // Each observer callback later clears and refills this same instance inside refreshList.
        workInfoList = new ArrayList<>();

        // Each class has its own observer tied to this activity's lifecycle. Callbacks can arrive
        // in any order, so each one replaces only its own field and then recomputes the whole
        // list.
        WorkManagerUtil.getWorkInfoList(CallHistoryWorker.class).observe(this, this::addLogCallHistoryWorkList);
        WorkManagerUtil.getWorkInfoList(FeedbackWorker.class).observe(this, this::addFeedbackInWorkList);
        WorkManagerUtil.getWorkInfoList(InventoryWorker.class).observe(this, this::addInventoryInWorkList);
        WorkManagerUtil.getWorkInfoList(LocationWorker.class).observe(this, this::addLocationInWorkList);
        WorkManagerUtil.getWorkInfoList(SyncWorker.class).observe(this, this::addSyncInWorkList);
        WorkManagerUtil.getWorkInfoList(InstallationWorker.class).observe(this, this::addInstallAppInWorkList);
        WorkManagerUtil.getWorkInfoList(PackageMonitorWorker.class).observe(this, this::addManagedAppsInWorkList);
    }

    /**
     * Every add*InWorkList method follows this pattern: replace one per-type field with the
     * filtered snapshot, then rebuild everything through refreshList.
     */
    private void addLogCallHistoryWorkList(List<WorkInfo> workInfos) {
        logCallHistoryInfoList.clear();
        logCallHistoryInfoList = WorkManagerUtil.filterWorkInfoByEnqueuedAndRunning(workInfos);
        refreshList();
    }

    private void addLogEnterKioskInWorkList(List<WorkInfo> workInfos) {
        logEnterKioskWorkInfoList.clear();
        logEnterKioskWorkInfoList = WorkManagerUtil.filterWorkInfoByEnqueuedAndRunning(workInfos);
        refreshList();
    }

    private void addLogExitKioskInWorkList(List<WorkInfo> workInfos) {
        logExitKioskWorkInfoList.clear();
        logExitKioskWorkInfoList = WorkManagerUtil.filterWorkInfoByEnqueuedAndRunning(workInfos);
        refreshList();
    }

    private void addFeedbackInWorkList(List<WorkInfo> workInfos) {
        feedbackWorkInfoList.clear();
        feedbackWorkInfoList = WorkManagerUtil.filterWorkInfoByEnqueuedAndRunning(workInfos);
        refreshList();
    }

    private void addInventoryInWorkList(List<WorkInfo> workInfos) {
        inventoryWorkInfoList.clear();
        inventoryWorkInfoList = WorkManagerUtil.filterWorkInfoByEnqueuedAndRunning(workInfos);
        refreshList();
    }

    private void addLocationInWorkList(List<WorkInfo> workInfos) {
        locationWorkInfoList.clear();
        locationWorkInfoList = WorkManagerUtil.filterWorkInfoByEnqueuedAndRunning(workInfos);
        refreshList();
    }

    private void addSyncInWorkList(List<WorkInfo> workInfos) {
        syncAppWorkInfoList.clear();
        syncAppWorkInfoList = WorkManagerUtil.filterWorkInfoByEnqueuedAndRunning(workInfos);
        refreshList();
    }

    private void addInstallAppInWorkList(List<WorkInfo> workInfos) {
        installAppWorkInfoList.clear();
        installAppWorkInfoList = WorkManagerUtil.filterWorkInfoByEnqueuedAndRunning(workInfos);
        refreshList();
    }

    private void addManagedAppsInWorkList(List<WorkInfo> workInfos) {
        managemadAppsWorkInfoList.clear();
        managemadAppsWorkInfoList = WorkManagerUtil.filterWorkInfoByEnqueuedAndRunning(workInfos);
        refreshList();
    }

    /**
     * Concatenates the per-type lists in a fixed order, whichever observer fired. For example,
     * with 1 feedback and 2 sync entries, workInfoList holds the feedback item first and then both
     * sync items, and the work count reads 3.
     */
    private void refreshList() {
        workInfoList.clear();
        workInfoList.addAll(logEnterKioskWorkInfoList);
        workInfoList.addAll(logExitKioskWorkInfoList);
        workInfoList.addAll(feedbackWorkInfoList);
        workInfoList.addAll(locationWorkInfoList);
        workInfoList.addAll(inventoryWorkInfoList);
        workInfoList.addAll(installAppWorkInfoList);
        workInfoList.addAll(managemadAppsWorkInfoList);
        workInfoList.addAll(syncAppWorkInfoList);
        workInfoList.addAll(logCallHistoryInfoList);

        // Uses the last job snapshot from setupJobs, so a work change does not query JobScheduler
        // again.
        updateList(allPendingJobs, workInfoList);
    }

    private void setupJobs() {
        allPendingJobs = JobsUtil.getAllPendingJobs(mContext);
        updateList(allPendingJobs, workInfoList);
    }

    /**
     * Jobs always come before works in the merged list. The counts use the unfiltered inputs, so
     * they do not shrink when a search hides items.
     */
    private void updateList(List<JobInfo> allPendingJob, List<WorkInfo> workInfoList) {
        // Monta na memoria a lista de itens de jobs e de workInfo
        jobOrWorkerScheduledItemList = new ArrayList<>();

        jobOrWorkerScheduledItemList.addAll(buildJobList(allPendingJob));
        jobOrWorkerScheduledItemList.addAll(buildWorkList(workInfoList));

        // Depois de montar a lista, chama o setup do expandablelistview
        if (edSearch.getText().toString().isEmpty()) {
            setupExpandableListView(jobOrWorkerScheduledItemList);
        } else {
            setupExpandableListView(jobOrWorkerScheduledItemList, edSearch.getText().toString());
        }

        tvJobInfoCount.setText(getString(R.string.job_scheduled_item_count_message, allPendingJob.size()));
        tvWorkInfoCount.setText(getString(R.string.work_scheduled_item_count_message, workInfoList.size()));
    }

    private Collection<? extends JobOrWorkerScheduledItem> buildWorkList(List<WorkInfo> workInfoList) {
        // Maps each WorkInfo to an item typed "Worker". Its status text is the state name, such as
        // ENQUEUED or RUNNING, and its details are the output data's key-value pairs.
        return workInfoList.stream()
                .map(jobInfo -> new JobOrWorkerScheduledItem(
                        "Worker",
                        WorkManagerUtil.getSimpleNameByTag(jobInfo),
                        jobInfo.getState().toString(),
                        jobInfo.getOutputData().getKeyValueMap()))
                .collect(Collectors.toList());
    }

    private Collection<? extends JobOrWorkerScheduledItem> buildJobList(List<JobInfo> jobInfoList) {
        return jobInfoList.stream()
                .map(jobInfo -> {
                    // Converts the job's interval in milliseconds to a Duration so formatDuration
                    // can show whole hours; an interval of 0 shows "0 horas".
                    java.time.Duration duration = java.time.Duration.of(jobInfo.getIntervalMillis(), ChronoUnit.MILLIS);
                    return new JobOrWorkerScheduledItem(
                            "Job",
                            JobsUtil.getSimpleNameByShortName(jobInfo),
                            formatDuration(duration),
                            bundleToMap(jobInfo.getExtras())
                    );
                })
                .collect(Collectors.toList());
    }

    private void setupSearch() {
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads jobOrWorkerScheduledItemList as it is at typing time; updateList replaces
                // it, and later keystrokes filter the newer list.
                if (s.toString().isEmpty()) {
                    setupExpandableListView(jobOrWorkerScheduledItemList);
                } else {
                    setupExpandableListView(jobOrWorkerScheduledItemList, s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Keeps items whose title contains the search text, ignoring case; for example "sync" keeps a
     * title containing "Sync". Only the title is searched, not the status or details.
     */
    void setupExpandableListView(List<JobOrWorkerScheduledItem> debugItemList, String search) {

        List<JobOrWorkerScheduledItem> debugItemListFiltered = new ArrayList();

        for (JobOrWorkerScheduledItem item : debugItemList) {
            if (item.getTitle().toLowerCase().contains(search.toLowerCase())) {
                debugItemListFiltered.add(item);
            }
        }

        setupExpandableListView(debugItemListFiltered);
    }

    /**
     * Recreates the adapter on each call, so expanded groups collapse whenever the data or the
     * search text changes.
     */
    void setupExpandableListView(List<JobOrWorkerScheduledItem> debugItemList) {
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        expandableListAdapter = new JobInfoExpandableListAdapter(ListScheduledJobsAndWorksActivity.this, debugItemList);

        expandableListView.setAdapter((JobInfoExpandableListAdapter) expandableListAdapter);
        expandableListView.setOnGroupExpandListener(groupPosition -> {
        });

        expandableListView.setOnGroupCollapseListener(groupPosition -> {
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning false leaves child clicks unconsumed, so the default handling still
                // runs.
                return false;
            }
        });
    }

    /**
     * Truncates to whole hours by integer division: 5,400,000 ms is 5400 s, and 5400 / 3600 gives
     * "1 horas". The sign is applied separately to the absolute value, so -7200 s gives "-2
     * horas".
     */
    public static String formatDuration(java.time.Duration duration) {
        long seconds = duration.getSeconds();
        long absSeconds = Math.abs(seconds);

        String horas = absSeconds / 3600 + " horas";

        return seconds < 0 ? "-" + horas : horas;
    }

    /**
     * Copies every key of the bundle into a new HashMap with its raw value; an empty bundle gives
     * an empty map.
     */
    public static Map<String, Object> bundleToMap(PersistableBundle persistableBundle) {
        Map<String, Object> map = new HashMap<>();
        Set<String> keys = persistableBundle.keySet();
        for (String key : keys) {
            Object object = persistableBundle.get(key);
            map.put(key, object);
        }
        return map;
    }
}
