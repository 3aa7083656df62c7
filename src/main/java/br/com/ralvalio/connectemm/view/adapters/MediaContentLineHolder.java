/*
 * Holds one media row's views: the media name, the "obtaining file" text and the open button,
 * which MediaContentAdapter swaps between in-progress and ready states.
 */
package br.com.ralvalio.connectemm.view.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.ralvalio.connectemm.R;

class MediaContentLineHolder extends RecyclerView.ViewHolder {

    TextView tvNameMedia;
    TextView tvObtainingFile;
    Button buttonOpen;

    MediaContentLineHolder(View itemView) {
        super(itemView);
        tvNameMedia = itemView.findViewById(R.id.tvNameMedia);
        tvObtainingFile = itemView.findViewById(R.id.tvObtainingFile);
        buttonOpen = itemView.findViewById(R.id.buttonOpen);
    }
}
