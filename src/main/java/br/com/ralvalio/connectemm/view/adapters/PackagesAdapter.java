/*
 * Backs a list of PackageItem entries with one row each, inflated from the kiosk_mode_item layout.
 * getView looks up each item's package through the PackageManager to show its installed icon and
 * label. A package that cannot be found is logged, reported to Crashlytics and shown by package
 * name alone. Entries for this app's own package are instead labelled and given an icon by
 * activity name, from app resources.
 */
package br.com.ralvalio.connectemm.view.adapters;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.model.PackageItem;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

public class PackagesAdapter extends BaseAdapter {

    public static final String PLAY_STORE_PACKAGE = "com.android.vending";
    public static final String CORPORATE_STORE_ACTIVITY = "CorporateStoreActivity";
    public static final String CORPORATE_REPOSITORY_ACTIVITY = "CorporateRepositoryActivity";
    public static final String SETTINGS_ACTIVITY = "SettingsActivity";

    private static final String TAG = "#EMM PckgsAdpter";
    private final Context mContext;
    private final List<PackageItem> packages;

    /**
     * Holds the caller's list itself, so the row count and items follow later changes to that
     * list.
     */
    public PackagesAdapter(Context context, List<PackageItem> packages) {
        this.mContext = context;
        this.packages = packages;
    }

    @Override
    public int getCount() {
        return packages.size();
    }

    @NonNull
    @Override
    public PackageItem getItem(int position) {
        return packages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable across changes to the list.
        return position;
    }

    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ApplicationInfo appInfo = null;
        PackageManager packageManager = mContext.getPackageManager();

        try {
            appInfo = packageManager.getApplicationInfo(getItem(position).getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "N\u00e3o foi poss\u00edvel recuperar o app do package: " + getItem(position).getPackageName(), e );
            FirebaseCrashlytics.getInstance().recordException (e);
            // The failure path always inflates a fresh row rather than reuse convertView, and sets
            // only the name text, so the icon stays as the layout defines it.
            convertView=LayoutInflater.from(mContext).inflate(R.layout.kiosk_mode_item, parent, false);
            ((TextView)convertView.findViewById(R.id.pkg_name)).setText(getItem(position).getPackageName());
            return convertView;
        }

        if (convertView==null) {
            convertView=LayoutInflater.from(mContext).inflate(R.layout.kiosk_mode_item, parent, false);
        }

        ImageView logoIv = convertView.findViewById(R.id.pkg_icon);
        // The installed icon is set first so the own-package branch below can replace it with a
        // bundled mipmap.
        logoIv.setImageDrawable(appInfo.loadIcon(packageManager));
        TextView nameTv = convertView.findViewById(R.id.pkg_name);

        PackageItem c = getItem(position);

        // For own-package entries, a null activity name, or one matching none of the three
        // constants, sets neither text nor icon here, so the row keeps the app icon set above.
        if (mContext.getPackageName().equals(c.getPackageName())) {
            if (c.getActivityName() != null) {
                switch (c.getActivityName()) {
                    case CORPORATE_STORE_ACTIVITY:
                        nameTv.setText(mContext.getString(R.string.corporate_store));
                        logoIv.setImageResource(R.mipmap.ic_private_store);
                        break;
                    case CORPORATE_REPOSITORY_ACTIVITY:
                        nameTv.setText(mContext.getString(R.string.corporate_repository));
                        logoIv.setImageResource(R.mipmap.ic_private_repository);
                        break;
                    case SETTINGS_ACTIVITY:
                        nameTv.setText(mContext.getString(R.string.settings));
                        logoIv.setImageResource(R.mipmap.ic_config);
                        break;
                }
            }
        } else {
            nameTv.setText(appInfo.loadLabel(packageManager));
        }
        return convertView;
    }
}
