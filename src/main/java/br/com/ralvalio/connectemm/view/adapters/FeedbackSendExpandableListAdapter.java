/*
 * Shows FeedbackSendModel records in an ExpandableListView: each header gives the command UUID and
 * date, and the single child lists the error details and command UUID as rows in a nested
 * RecyclerView. Both getGroupView and getChildView convert the stored record with
 * WorkManagerUtil.getListModelFromListSQLite and read the resulting CommandFeedbackModel. The
 * child reuses the debug content layout and the same RecyclerView setup as the debug adapter.
 */
package br.com.ralvalio.connectemm.view.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.model.CommandFeedbackModel;
import br.com.ralvalio.connectemm.model.roomModels.FeedbackSendModel;
import br.com.ralvalio.connectemm.util.WorkManagerUtil;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackSendExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<FeedbackSendModel> mDataset;

    public FeedbackSendExpandableListAdapter(Context context, List<FeedbackSendModel> models) {
        this.context = context;
        this.mDataset = models;
    }

    @Override
    public int getGroupCount() {
        return mDataset.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Retorna 1: cada grupo tem um único conteúdo filho.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mDataset.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child is the whole record, the same object getGroup returns; getChildView derives
        // its rows from it.
        return mDataset.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        FeedbackSendModel model = (FeedbackSendModel) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_title_feeback, null);
        }

        // Converted again on every header bind; nothing is cached between calls.
        CommandFeedbackModel feedbackModel = WorkManagerUtil.getListModelFromListSQLite(model);
        String commandUuid = feedbackModel.getCommandUuid();

        // Missing or empty UUID shows a localized placeholder instead.
        if (commandUuid == null || commandUuid.isEmpty()) {
            commandUuid = convertView.getContext().getString(R.string.feedback_send_item_command_unknown);
        }

        TextView tvCommand = (TextView) convertView.findViewById(R.id.tvCommand);
        TextView tvDateTime = (TextView) convertView.findViewById(R.id.tvDateTime);

        tvCommand.setText(commandUuid);

        // The java.time formatting runs only on API 26 and up; below that the date view is not
        // written here and keeps whatever text it already had.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy 'ás' HH:mm:ss");
            // The record already holds a LocalDateTime, so no string parsing is needed, unlike the
            // debug adapter.
            LocalDateTime dateTime = model.getDate();
            String formattedDate = dateTime.format(formatter);
            tvDateTime.setText(formattedDate);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        FeedbackSendModel model = (FeedbackSendModel) getChild(groupPosition, childPosition);
        CommandFeedbackModel feedbackModel = WorkManagerUtil.getListModelFromListSQLite(model);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_content_debug, null);
        }

        RecyclerView recyclerView = convertView.findViewById(R.id.rvParameters);

        // Built fresh on each bind with two fixed labels; as a HashMap it imposes no row order,
        // unlike the key-sorted map of the debug adapter.
        final HashMap<String, Object> data = new HashMap<>();

        data.put("Error Details", feedbackModel.getErrorDetails());
        data.put("Command Uuid", feedbackModel.getCommandUuid());

        setupRecyclerView(recyclerView, data);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * New layout manager and adapter per bind; the divider is added once per RecyclerView so
     * recycled children do not stack dividers.
     */
    private void setupRecyclerView(RecyclerView recyclerView, Map<String, Object> data) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(new ParameterAdapter(data));
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        }
    }
}
