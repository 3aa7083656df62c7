package br.com.ralvalio.connectemm.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.model.MessageModel;

import java.util.List;

/**
 * Lists the messages received from the administrator: text and date.
 */
public class ReceivedMessagesAdapter extends RecyclerView.Adapter<LineHolder> {

    private final List<MessageModel> mMessages;

    public ReceivedMessagesAdapter(Context context, List<MessageModel> messages) {
        mMessages = messages;
    }

    @NonNull
    @Override
    public LineHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.command_line_view, parent, false);
        return new LineHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull LineHolder holder, int position) {
        holder.textViewType.setText(mMessages.get(position).getBody());
        holder.textViewId.setVisibility(View.GONE);
        holder.textViewTime.setText(mMessages.get(position).getDate());
    }

    @Override
    public int getItemCount() {
        return mMessages != null ? mMessages.size() : 0;
    }
}
