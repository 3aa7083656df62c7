/*
 * Shows the locally stored feedback-send records in an expandable list with a live text search. It
 * also shows a count line and a line saying whether FeedbackWorker has work scheduled. Two
 * LiveData observers from EmmRepository feed the screen: one updates the count text, and the other
 * stores the full record list in debugItems and rebuilds the list. The search box and the data
 * observer both go through the two setupExpandableListView overloads, so the current search text
 * is reapplied whenever either the data or the text changes.
 */
package br.com.ralvalio.connectemm.view.activities;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.data.jobs.FeedbackWorker;
import br.com.ralvalio.connectemm.model.roomModels.FeedbackSendModel;
import br.com.ralvalio.connectemm.repository.EmmRepository;
import br.com.ralvalio.connectemm.util.WorkManagerUtil;
import br.com.ralvalio.connectemm.view.adapters.FeedbackSendExpandableListAdapter;
import br.com.ralvalio.connectemm.view.base.BaseAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class ListFeedbackSendActivity extends BaseAppCompatActivity {

    private TextView tvDebugItemStatus;
    private TextView tvDebugItemCount;
    private TextView tvDebugItemMessage;
    private Context mContext;
    ExpandableListView expandableListView;
    ExpandableListAdapter expandableListAdapter;
    private TextView edSearch;

    /**
     * Last full list emitted by the repository. It stays null until the first emission, which is
     * why the search listener checks it before filtering.
     */
    List<FeedbackSendModel> debugItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_feedback_send);
        mContext = this;

        tvDebugItemMessage = findViewById(R.id.tvDebugItemMessage);
        tvDebugItemStatus = findViewById(R.id.tvDebugItemStatus);
        tvDebugItemCount = findViewById(R.id.tvDebugItemCount);
        edSearch = findViewById(R.id.edSearch);

        // Getting JobScheduler by class needs API 23, so on older devices jobInfoList stays null
        // and the logging loop is skipped.
        List<JobInfo> jobInfoList = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            JobScheduler scheduler = mContext.getSystemService(JobScheduler.class);
            jobInfoList = scheduler.getAllPendingJobs();
        }
        if (jobInfoList != null) {
            for (JobInfo jobInfo : jobInfoList) {
                // Pending jobs are only written to the debug log under the tag "TAG"; nothing from
                // them reaches the screen.
                Log.d("TAG", jobInfo.toString());
            }
        }

        updateStatus();

        // Formats the number 100 into the item message string resource.
        tvDebugItemMessage.setText(getString(R.string.feedback_send_item_message, 100));

        EmmRepository emmRepository = EmmRepository.getInstance(mContext);
        emmRepository.getLiveFeedbackSendCount().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer feedbackSendCount) {
                tvDebugItemCount.setText(getString(R.string.feedback_send_item_count_message, feedbackSendCount));
            }
        });

        emmRepository.getLiveAllFeedbackSendModels().observe(this, debugItemList -> {
            debugItems = debugItemList;
            // Reapplies whatever is already typed, so a data change does not drop an active
            // search.
            if (edSearch.getText().toString().isEmpty()) {
                setupExpandableListView(debugItems);
            } else {
                setupExpandableListView(debugItems, edSearch.getText().toString());
            }
        });

        setupSearch();
    }

    private void updateStatus() {
        // Below API 24 this callback does nothing, and the status text keeps whatever the layout
        // set.
        WorkManagerUtil.getWorkInfoList(FeedbackWorker.class).observe(this, workInfos -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                List<WorkInfo> filteredWorkInfoList = WorkManagerUtil.filterWorkInfoByEnqueuedAndRunning(workInfos);
                // An empty filtered list shows the "not scheduled" text; one or more entries show
                // the "scheduled" text.
                if (filteredWorkInfoList.size() == 0) {
                    tvDebugItemStatus.setText("JobFeedback não esta agendado");
                } else {
                    tvDebugItemStatus.setText("JobFeedback esta agendado");
                }
            }
        });
    }

    private void setupSearch() {
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text typed before the first repository emission is ignored here; the data
                // observer applies it once the list arrives.
                if (debugItems == null) {
                    return;
                }
                if (s.toString().isEmpty()) {
                    setupExpandableListView(debugItems);
                } else {
                    setupExpandableListView(debugItems, s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Keeps records whose JSON text contains the search text, ignoring case; for example "erro"
     * keeps a record whose JSON contains "ERRO". If nothing matches, the list is still rebuilt and
     * shows no groups.
     */
    void setupExpandableListView(List<FeedbackSendModel> debugItemList, String search) {

        List<FeedbackSendModel> debugItemListFiltered = new ArrayList();

        for (FeedbackSendModel feedbackSendModel : debugItemList) {
            if (feedbackSendModel.getStringJSON().toLowerCase().contains(search.toLowerCase())) {
                debugItemListFiltered.add(feedbackSendModel);
            }
        }

        setupExpandableListView(debugItemListFiltered);
    }

    /**
     * Looks up the view and builds a new adapter on every call, so group expansion state is reset
     * on each data or search change.
     */
    void setupExpandableListView(List<FeedbackSendModel> debugItemList) {
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        expandableListAdapter = new FeedbackSendExpandableListAdapter(ListFeedbackSendActivity.this, debugItemList);

        expandableListView.setAdapter((FeedbackSendExpandableListAdapter) expandableListAdapter);
        expandableListView.setOnGroupExpandListener(groupPosition -> {
        });

        expandableListView.setOnGroupCollapseListener(groupPosition -> {
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning false leaves child clicks unconsumed, so the list's default handling
                // still runs.
                return false;
            }
        });
    }
}
