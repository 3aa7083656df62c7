/*
 * Shows the stored command debug items from EmmRepository in an expandable list, and can email the
 * full set. Both repository LiveData observers, the search watcher and the checkbox listener
 * rebuild the list from the debugItems field, which always holds the latest unfiltered list.
 * Checkboxes are combined with OR in checkboxFilter, and the search is a case-insensitive
 * substring match on the command title. A failed email send stores the items as a BackendRetry
 * through the repository.
 */
package br.com.ralvalio.connectemm.view.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.data.implementation.SendEmailRequestImpl;
import br.com.ralvalio.connectemm.exception.ServerErrorException;
import br.com.ralvalio.connectemm.model.roomModels.BackendRetry;
import br.com.ralvalio.connectemm.model.roomModels.DebugItem;
import br.com.ralvalio.connectemm.repository.EmmRepository;
import br.com.ralvalio.connectemm.util.Installation;
import br.com.ralvalio.connectemm.util.JsonUtil;
import br.com.ralvalio.connectemm.util.LogUtil;
import br.com.ralvalio.connectemm.view.adapters.DebugExpandableListAdapter;
import br.com.ralvalio.connectemm.view.base.BaseAppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.time.LocalDate;
import java.util.function.Function;
import java.util.stream.Collectors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class ListCommandsActivity extends BaseAppCompatActivity{

    private String TAG = "#EMM ListCommands";

    /**
     * Only used to fill the debug_item_message text in onCreate.
     */
    public static final int SHOW_MAX_ITEMS = 500;
    ExpandableListView expandableListView;

    private Context mContext;
    private TextView tvDebugItemMessage, tvDebugItemCount;
    private CheckBox checkboxWithUuid, checkboxWithoutUuid,
                     checkboxWithFeedback, checkboxWithoutFeedback,
                     checkboxBySync;
    private TextView edSearch;

    ExpandableListAdapter expandableListAdapter;

    /**
     * Starts empty, so any rebuild that runs before the first LiveData emission shows an empty
     * list.
     */
    List<DebugItem> debugItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_commands);

        mContext = this;

        tvDebugItemMessage = findViewById(R.id.tvDebugItemMessage);
        tvDebugItemCount = findViewById(R.id.tvDebugItemCount);
        checkboxWithUuid = findViewById(R.id.checkboxWithUuid);
        checkboxWithoutUuid = findViewById(R.id.checkboxWithoutUuid);
        checkboxWithFeedback = findViewById(R.id.checkboxWithFeedback);
        checkboxWithoutFeedback = findViewById(R.id.checkboxWithoutFeedback);
        checkboxBySync = findViewById(R.id.checkboxBySync);
        edSearch = findViewById(R.id.edSearch);

        // With all five boxes checked, every item passes checkboxFilter, because each item either
        // has or lacks a command_uuid.
        checkboxWithUuid.setChecked(true);
        checkboxWithoutUuid.setChecked(true);
        checkboxWithFeedback.setChecked(true);
        checkboxWithoutFeedback.setChecked(true);
        checkboxBySync.setChecked(true);

        checkboxWithUuid.setOnCheckedChangeListener(listener);
        checkboxWithoutUuid.setOnCheckedChangeListener(listener);
        checkboxWithFeedback.setOnCheckedChangeListener(listener);
        checkboxWithoutFeedback.setOnCheckedChangeListener(listener);
        checkboxBySync.setOnCheckedChangeListener(listener);

        tvDebugItemMessage.setText(getString(R.string.debug_item_message, SHOW_MAX_ITEMS));

        EmmRepository emmRepository = EmmRepository.getInstance(mContext);
        // Shows the repository's total count. Each rebuild overwrites the same view with the
        // filtered count, so the number shown comes from whichever ran last.
        emmRepository.getDebugItemCount().observe(this,
                integer -> tvDebugItemCount.setText(getString(R.string.debug_item_count_message, integer)));

        // Each emission replaces debugItems and rebuilds the list, reapplying any search text
        // already typed.
        emmRepository.getAllDebugItem().observe(this, debugList -> {
            debugItems = debugList;

            if (edSearch.getText().toString().isEmpty())
                setupExpandableListView(debugItems);
            else
                setupExpandableListView(debugItems, edSearch.getText().toString());
        });

        setupSearch();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_list_commands, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItemId = item.getItemId();
        if (menuItemId == R.id.send_by_email) {
            sendCommandsByEmail();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void sendCommandsByEmail() {

        SendEmailRequestImpl sendEmailRequest = new SendEmailRequestImpl(this);
        // Sends the whole unfiltered debugItems list, regardless of checkboxes or search.
        // subscribeOn(io) keeps the request off the main thread, and observeOn(main) lets the
        // callbacks show Toasts.
        sendEmailRequest.sendEmail(Installation.getInstallationId(this), debugItems)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Observer<Response<Void>>() {
                @Override
                public void onSubscribe(Disposable d) { }

                @Override
                public void onNext(Response<Void> voidResponse) {

                    LogUtil.appendLog(getBaseContext(), TAG + " sendCommandsByEmail() - onNext: statusCode: " + voidResponse.code());

                    // Only an exact 200 counts as success. Any other code, such as 204 or 500,
                    // queues a retry and shows send_fail.
                    if (voidResponse.code() == 200) {
                        Toast.makeText(getBaseContext(),
                                getBaseContext().getString(R.string.send_success),
                                Toast.LENGTH_LONG)
                                .show();
                    } else {
                        addRequestToRetry();
                        Toast.makeText(getBaseContext(),
                                getBaseContext().getString(R.string.send_fail),
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }

                @Override
                public void onError(Throwable e) {

                    LogUtil.appendLog(getBaseContext(), TAG + " sendCommandsByEmail() - onError: " + e.getLocalizedMessage());

                    // Transport or other errors are wrapped in ServerErrorException before being
                    // recorded, then treated like a non-200 reply.
                    FirebaseCrashlytics.getInstance().recordException(new ServerErrorException(e));
                    Toast.makeText(getBaseContext(),
                            getBaseContext().getString(R.string.send_fail),
                            Toast.LENGTH_LONG)
                            .show();
                    addRequestToRetry();
                }

                @Override
                public void onComplete() { }
            });
    }

    private void addRequestToRetry() {
        EmmRepository emmRepository = EmmRepository.getInstance(mContext);

        /** Add para reenvio **/
        emmRepository.addBackendRetryItem(new BackendRetry(
            0L, 7, LocalDate.now(), JsonUtil.toJson(debugItems)));
    }

    private void setupSearch() {
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // An empty query goes through the overload without a search, so only the checkbox
                // filter applies.
                if (charSequence.toString().isEmpty())
                    setupExpandableListView(debugItems);
                else
                    setupExpandableListView(debugItems, charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        });
    }

    /**
     * Rebuilds from the full list with only the checkbox filter. The search text is not reapplied
     * on this path until the text changes again.
     */
    CompoundButton.OnCheckedChangeListener listener = (compoundButton, b) -> setupExpandableListView(debugItems);

    void setupExpandableListView(List<DebugItem> debugItems, String searchContent) {
        List<DebugItem> listDebugItem = new ArrayList<>();

        for (DebugItem item :
                debugItems) {
            // Lower-cases both sides, so the query "lock" matches a title "Lock Screen". The
            // matches are then passed through the checkbox overload, so both filters apply.
            if (item.getCommandTitle().toLowerCase().contains(searchContent.toLowerCase())) {
                listDebugItem.add(item);
            }
        }
        setupExpandableListView(listDebugItem);
    }

    void setupExpandableListView(List<DebugItem> debugItems) {
        List<DebugItem> listDebugItem = debugItems.stream()
            .filter(this::checkboxFilter)
            .collect(Collectors.toList());

        logInfos(listDebugItem);

        tvDebugItemCount.setText(getString(R.string.debug_item_count_message, listDebugItem.size()));

        expandableListView = findViewById(R.id.expandableListView);
        // A new adapter is created and set on every rebuild, replacing the previous one.
        expandableListAdapter = new DebugExpandableListAdapter(this, listDebugItem);
        expandableListView.setAdapter(expandableListAdapter);
        expandableListView.setOnGroupExpandListener(groupPosition -> {
        });

        expandableListView.setOnGroupCollapseListener(groupPosition -> {
        });

        expandableListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            return false;
        });
    }

    private void logCountDuplicatas(List<DebugItem> listDebugItem) {
        // Counts how many items share each command_uuid value and logs the result as JSON.
        List<String> commandUuidList = listDebugItem.stream().map(e ->
            (String)e.getData().get("command_uuid")).collect(Collectors.toList());

        Map<String, Long> countMap = countByStreamToMap(commandUuidList);

        String json = new Gson().toJson(countMap);

        Log.d(TAG, "Json Count de duplicatas: ");
        Log.d(TAG, json);
    }

    private void logCountCommandType(List<DebugItem> listDebugItem) {
        // Counts how many items share each command title and logs the result as JSON.
        List<String> commandTypeList = listDebugItem.stream().map(DebugItem::getCommandTitle).collect(Collectors.toList());

        Map<String, Long> countMap = countByStreamToMap(commandTypeList);

        String json = new Gson().toJson(countMap);

        Log.d(TAG, "Json Count de CommandType: ");
        Log.d(TAG, json);
    }

    public <T> Map<T, Long> countByStreamToMap(List<T> items) {
        // The merge function adds counts for repeated keys, so ["a","b","a"] gives {a=2, b=1}.
        // Without a merge function, toMap would throw IllegalStateException on the duplicate "a".
        return items.stream().collect(Collectors.toMap(
            Function.identity(),
            obj -> 1L,
            (Long count1, Long count2) -> count1 + count2
        ));
    }

    boolean checkboxFilter(DebugItem item) {
        // An item passes if any checked box matches it. For example, with only "with feedback"
        // checked, an item that has a uuid but no feedback is rejected; with both uuid boxes
        // checked, every item passes whatever the other boxes say.
        boolean hasUuid = item.getData().containsKey("command_uuid");
        boolean hasFeedback = item.getFeedbackSentAt() != null;
        boolean isBySync = item.getIsBySync();

        if (checkboxWithUuid.isChecked() && hasUuid)
            return true;

        if (checkboxWithoutUuid.isChecked() && !hasUuid)
            return true;

        if (checkboxWithFeedback.isChecked() && hasFeedback)
            return true;

        if (checkboxWithoutFeedback.isChecked() && !hasFeedback)
            return true;

        if (checkboxBySync.isChecked() && isBySync)
            return true;

        return false;
    }

    private void logInfos(List<DebugItem> listDebugItem) {
    }
}
