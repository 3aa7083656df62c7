/*
 * Lists apps flagged as hidden, each row showing the app's icon and label from PackageManager,
 * indicator icons for the password or time-fence cause, and a cause message. When a package cannot
 * be resolved, its row is hidden at once. The model is then removed after the bind pass, and the
 * failure is logged and sent to Crashlytics. The list given to the constructor is kept by
 * reference, so those removals also change the caller's list.
 */
package br.com.ralvalio.connectemm.view.adapters;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.model.AppStatusModel;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

public class ListAppAdapter extends RecyclerView.Adapter<LineAppHolder> {

    private static final String TAG = "#EMM ListAppAdapter";
    private final List<AppStatusModel> appStatusModels;
    private final Context context;

    public ListAppAdapter(List<AppStatusModel> appStatusModels, Context context) {
        this.appStatusModels = appStatusModels;
        this.context = context;
    }

    @NonNull
    @Override
    public LineAppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_status, parent, false);
        return new LineAppHolder(v);
    }

    @Override
    public void onBindViewHolder(LineAppHolder holder, final int position) {

        PackageManager pm = context.getPackageManager();
        AppStatusModel appStatusModel = appStatusModels.get(position);

        try {
            // MATCH_UNINSTALLED_PACKAGES also resolves packages uninstalled with their data kept,
            // so only a package unknown to the system reaches the catch.
            ApplicationInfo applicationInfo = pm.getApplicationInfo(appStatusModel.getPackageName(), PackageManager.MATCH_UNINSTALLED_PACKAGES);
            holder.itemView.setVisibility(View.VISIBLE);
            holder.imageViewIcon.setImageDrawable(applicationInfo.loadIcon(pm));
            holder.textViewName.setText(applicationInfo.loadLabel(pm));
            // The row and each icon are set to VISIBLE or GONE explicitly, so a recycled row keeps
            // no state from another app.
            holder.imageViewPassword.setVisibility(appStatusModel.isHiddenByPassword() ? View.VISIBLE : View.GONE);
            holder.imageViewTimeFence.setVisibility(appStatusModel.isHiddenByTimeFence() ? View.VISIBLE : View.GONE);
            holder.textViewCause.setText(getTextByCause(appStatusModel.isHiddenByTimeFence(), appStatusModel.isHiddenByPassword()));
        } catch (PackageManager.NameNotFoundException e) {
            // RecyclerView refuses changes while it binds rows, so the list changes after this pass.
            holder.itemView.post(() -> {
                // Removal is by object, not index; the notify calls then use the position captured
                // when the row was bound.
                appStatusModels.remove(appStatusModel);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, appStatusModels.size());
                notifyDataSetChanged();
            });
            holder.itemView.setVisibility(View.GONE);
            Log.e(TAG, "Não foi possível recuperar o app do package: " + appStatusModel.getPackageName(), e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public int getItemCount() {
        return appStatusModels != null ? appStatusModels.size() : 0;
    }

    /**
     * Password takes precedence. With both flags true you get the reset-password message, with
     * only the time fence the usage-hours message, and with neither the generic out-of-compliance
     * text.
     */
    private String getTextByCause(boolean isHiddenByTimeFence, boolean isHiddenByPassword) {
        if (isHiddenByPassword) {
            return "Fora de conformidade:\nRedefina sua senha";
        }
        if (isHiddenByTimeFence) {
            return "Fora do horário de uso";
        }
        return "Fora de conformidade";
    }
}
