/*
 * Lists scheduled jobs or workers (JobOrWorkerScheduledItem) in an ExpandableListView. Each header
 * shows the item's title, description and type, and its single child shows the item's map as
 * key/value rows in a nested RecyclerView. getGroup and getChild both return the item at the group
 * position. getChildView passes the map on as it is, without the key sorting the debug adapter
 * applies.
 */
package br.com.ralvalio.connectemm.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.model.JobOrWorkerScheduledItem;

import java.util.List;
import java.util.Map;

public class JobInfoExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<JobOrWorkerScheduledItem> mDataset;

    public JobInfoExpandableListAdapter(Context context, List<JobOrWorkerScheduledItem> models) {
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
        // The child is the same item as the group; getChildView reads its map.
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
        JobOrWorkerScheduledItem model = (JobOrWorkerScheduledItem) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_title_work_and_job, null);
        }
        String title = model.getTitle();

        // An empty or missing title falls back to a localized placeholder.
        if (title == null || title.isEmpty()) {
            title = convertView.getContext().getString(R.string.job_scheduled_item_command_unknown);
        }

        TextView tvCommand = (TextView) convertView.findViewById(R.id.tvCommand);
        TextView tvDateTime = (TextView) convertView.findViewById(R.id.tvDateTime);
        TextView tvType = (TextView) convertView.findViewById(R.id.tvType);

        tvCommand.setText(title);
        // The description goes into the view the shared header layout names for date and time.
        tvDateTime.setText(model.getDesc());
        tvType.setText(model.getType());

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        JobOrWorkerScheduledItem model = (JobOrWorkerScheduledItem) getChild(groupPosition, childPosition);
        // Passed unchanged, so row order follows the map's own iteration order.
        Map<String, Object> data = model.getMap();

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_content_debug, null);
        }

        RecyclerView recyclerView = convertView.findViewById(R.id.rvParameters);

        setupRecyclerView(recyclerView, data);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Sets a new layout manager and adapter on every bind; the divider check stops recycled
     * children from gaining one more divider each time.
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
