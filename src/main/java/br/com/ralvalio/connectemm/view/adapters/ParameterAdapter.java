/*
 * Turns a map of parameter names to values into a RecyclerView list where each row reads "name ->
 * value", and a tap copies that text to the clipboard. The constructor flattens the map into two
 * index-aligned lists, which the bind and count methods read.
 */
package br.com.ralvalio.connectemm.view.adapters;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralvalio.connectemm.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ParameterAdapter extends RecyclerView.Adapter<ParameterAdapter.MyViewHolder> {

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        MyViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.tvParameter);
        }
    }

    /**
     * The lists are index-aligned: values.get(i) belongs to parameters.get(i), in the map's keySet
     * iteration order.
     */
    private List<String> parameters, values;

    public ParameterAdapter(Map<String, Object> map) {
        parameters = new ArrayList<>();
        values = new ArrayList<>();
        for (String key: map.keySet()) {
            parameters.add(key);
            Object value = map.get(key);
            if (value != null) {
                values.add(value.toString());
            } else {
                // A null value is shown as the text "null", so both lists keep the same length.
                values.add("null");
            }
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_parameter, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // For key "timeout" mapped to 30 this yields "timeout -> 30".
        String content = parameters.get(position) + " -> " + values.get(position);
        holder.textView.setText(content);
        holder.itemView.setOnClickListener(view -> copyContent(view.getContext(), content));
    }

    private void copyContent(Context context, String content) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(
                Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("content", content);
        // If no clipboard service is returned, nothing is copied and no toast appears.
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, "Copiado", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getItemCount() {
        // The constructor adds to both lists together, so the sizes match and this is simply their
        // shared size.
        int length = parameters.size() > values.size() ? parameters.size() : values.size();
        return length;
    }
}
