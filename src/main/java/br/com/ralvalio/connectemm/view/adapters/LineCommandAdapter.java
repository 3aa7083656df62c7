package br.com.ralvalio.connectemm.view.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.model.CommandModel;

import java.util.List;

/**
 * Shows CommandModel entries in a RecyclerView, one command_line_view row per command with its
 * type, ID and date. Tapping the ID opens a dialog with that command's payload.
 */
public class LineCommandAdapter extends RecyclerView.Adapter<LineHolder> {

    private final List<CommandModel> mCommands;
    private final Context mContext;

    /**
     * The list is kept by reference; the context is the one the payload dialog is built from.
     */
    public LineCommandAdapter(List<CommandModel> commands, Context context) {
        mCommands = commands;
        mContext = context;
    }

    @NonNull
    @Override
    public LineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.command_line_view, parent, false);
        return new LineHolder(v);
    }

    @Override
    public void onBindViewHolder(LineHolder holder, final int position) {
        holder.textViewType.setText(mCommands.get(position).getCommandType());
        holder.textViewId.setText(mCommands.get(position).getId());
        holder.textViewTime.setText(mCommands.get(position).getDate());

        // The listener is replaced on each bind. It reads the command at the position captured at
        // bind time and shows the payload's toString in a dialog that the Ok button closes.
        holder.textViewId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

                alertDialogBuilder.setTitle("Payload");

                alertDialogBuilder.setMessage(mCommands.get(position).getPayload().toString());

                alertDialogBuilder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        return mCommands != null ? mCommands.size() : 0;
    }
}
