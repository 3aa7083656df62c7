/*
 * Feeds an ExpandableListView with DebugItem records. Each group header summarizes one item:
 * command title, UUID, dates, exception and origin. The single child under each header lists the
 * item's data map as sorted key/value rows in a nested RecyclerView. getGroup and getChild both
 * index mDataset by group position, and getChild hands back the item's data map, which
 * getChildView sorts before giving it to setupRecyclerView. The list is held by reference, not
 * copied.
 */
package br.com.ralvalio.connectemm.view.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.model.roomModels.DebugItem;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class DebugExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Caller's list, kept by reference; group positions index straight into it, one group per
     * item.
     */
    private List<DebugItem> mDataset;

    public DebugExpandableListAdapter(Context context, List<DebugItem> models) {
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
        // The child object is the item's data map, the same map the header reads command_uuid and
        // created_at from.
        return mDataset.get(groupPosition).getData();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions double as IDs; since hasStableIds is false, the list view does not rely on
        // them surviving data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only child position 0 exists, so every child ID is 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        DebugItem model = (DebugItem) getGroup(groupPosition);

        // A non-null convertView is a recycled header, so every view below must be set or reset on
        // each call, not only when inflating.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_title_debug, null);
        }

        String commandTitle = model.getCommandTitle();
        String commandUuid = (String) model.getData().get("command_uuid");
        String createdAt = (String) model.getData().get("created_at");
        String exception = model.getException();
        String feedbackSentAt = model.getFeedbackSentAt();

        // A blank title or UUID falls back to localized placeholder strings read through the
        // view's context.
        if (commandTitle == null || commandTitle.isEmpty()) {
            commandTitle = convertView.getContext().getString(R.string.debug_item_command_unknown);
        }
        if (commandUuid == null || commandUuid.isEmpty()) {
            commandUuid = convertView.getContext().getString(R.string.debug_item_command_without_uuid);
        }

        TextView tvCommand = (TextView) convertView.findViewById(R.id.tvCommand);
        TextView tvDateTime = (TextView) convertView.findViewById(R.id.tvDateTime);
        TextView tvCreatedAt = (TextView) convertView.findViewById(R.id.tvCreatedAt);
        TextView tvFeedbackSentAt = (TextView) convertView.findViewById(R.id.tvFeedbackSentAt);
        TextView tvType = (TextView) convertView.findViewById(R.id.tvType);
        TextView tvException = (TextView) convertView.findViewById(R.id.tvException);
        TextView tvCommandUUID = (TextView) convertView.findViewById(R.id.tvCommandUUID);

        // Clears what a recycled header may hold from another item: type and exception are hidden
        // and both optional dates emptied, then set again only if this item has them.
        tvType.setVisibility(View.GONE);
        tvException.setVisibility(View.GONE);
        tvCreatedAt.setText("");
        tvFeedbackSentAt.setText("");

        tvCommand.setText(commandTitle);
        tvCommandUUID.setText(commandUuid);

        // Day, month and four-digit year, the literal 'ás', then 24-hour time with seconds.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy 'ás' HH:mm:ss");
        // getDate is LocalDateTime text, whatever its fraction of a second. The output puts the day
        // first and drops the fraction.
        String formattedDate = LocalDateTime
                .parse(model.getDate(), DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                .format(formatter);
        tvDateTime.setText(formattedDate);

        if (!TextUtils.isEmpty(createdAt)) {
            // ISO_DATE_TIME also accepts a trailing offset or zone; parsing into LocalDateTime
            // keeps the clock time as written and does not convert it to the device's zone.
            String formattedCreatedAt = LocalDateTime
                    .parse(createdAt, DateTimeFormatter.ISO_DATE_TIME)
                    .format(formatter);
            tvCreatedAt.setText(formattedCreatedAt);
        }

        // Only null skips this step, and the value is read as a plain local date-time with no
        // offset allowed.
        if (feedbackSentAt != null) {
            String formattedFeedbackSentAt = LocalDateTime
                    .parse(feedbackSentAt, DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                    .format(formatter);
            tvFeedbackSentAt.setText(formattedFeedbackSentAt);
        }

        if (!TextUtils.isEmpty(exception)) {
            tvException.setVisibility(View.VISIBLE);
            tvException.setText(exception);
        }

        // Both checks write tvType; when an item came by sync and also lacks createdAt, the later
        // check wins and 'Gerado no Device' replaces 'By Sync'.
        if (model.getIsBySync()) {
            tvType.setVisibility(View.VISIBLE);
            tvType.setText("By Sync");
        }

        if (TextUtils.isEmpty(createdAt)) {
            tvType.setVisibility(View.VISIBLE);
            tvType.setText("Gerado no Device");
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // getChild returns the item's data map, hence the cast.
        Map<String, Object> data = (Map<String, Object>) getChild(groupPosition, childPosition);
        // Sorting by key and collecting into a LinkedHashMap keeps the rows in alphabetical key
        // order; keys from a Map are already unique, so the merge function is never called.
        Map<String, Object> dataSorted = data.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        Map.Entry::getValue,
                        (oldVal, newVal) -> oldVal, // Função para resolver colisões
                        LinkedHashMap::new)); // Tipo de mapa

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_content_debug, null);
        }

        setupRecyclerView(convertView.findViewById(R.id.rvParameters), dataSorted);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Rebinds the nested list on every call with a new layout manager and a new ParameterAdapter.
     * The divider is added only when none exists, because a recycled child keeps its RecyclerView
     * and its decorations, and each rebind would otherwise stack one more divider.
     */
    private void setupRecyclerView(RecyclerView recyclerView,  Map<String, Object> data) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(new ParameterAdapter(data));
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        }
    }
}
