/*
 * Holds the views of one row in the app status list: icon, app name, cause text and the password
 * and time-fence indicator icons, looked up once when the holder is created.
 */
package br.com.ralvalio.connectemm.view.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.ralvalio.connectemm.R;

class LineAppHolder extends RecyclerView.ViewHolder {
    private final static String TAG = "LineAppHolder";
    public ImageView imageViewIcon;
    public ImageView imageViewPassword;
    public ImageView imageViewTimeFence;
    public TextView textViewName;
    public TextView textViewCause;

    /**
     * Hides the name, the cause and all three images; the row's itemView itself keeps its
     * visibility.
     */
    public void gone() {
        textViewName.setVisibility(View.GONE);
        textViewCause.setVisibility(View.GONE);
        imageViewIcon.setVisibility(View.GONE);
        imageViewPassword.setVisibility(View.GONE);
        imageViewTimeFence.setVisibility(View.GONE);
    }

    public LineAppHolder(View itemView) {
        super(itemView);
        textViewName = itemView.findViewById(R.id.text_view_app_name);
        textViewCause = itemView.findViewById(R.id.text_view_cause);
        imageViewIcon = itemView.findViewById(R.id.image_view_icon);
        imageViewPassword = itemView.findViewById(R.id.icon_password);
        imageViewTimeFence = itemView.findViewById(R.id.icon_time_fence);
    }
}
