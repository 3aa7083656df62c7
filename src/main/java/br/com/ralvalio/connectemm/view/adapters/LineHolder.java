/*
 * Holds the three text views of a command row (type, ID, time) that LineCommandAdapter fills; they
 * are looked up once here, so binding skips findViewById.
 */
package br.com.ralvalio.connectemm.view.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.ralvalio.connectemm.R;

class LineHolder extends RecyclerView.ViewHolder {
    private final static String TAG = "LineHolder";
    public TextView textViewId;
    public TextView textViewType;
    public TextView textViewTime;

    public LineHolder(View itemView) {
        super(itemView);
        textViewType = itemView.findViewById(R.id.text_view_type_command);
        textViewId = itemView.findViewById(R.id.text_view_id_command);
        textViewTime = itemView.findViewById(R.id.text_view_time);
    }
}
