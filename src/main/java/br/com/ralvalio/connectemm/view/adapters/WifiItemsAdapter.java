/*
 * Shows Wi-Fi networks in a RecyclerView, one row per distinct SSID. Each row has a signal icon, a
 * saved, connected or incorrect-password label, and a delete or policy icon chosen by item type.
 * The constructor sorts the given items so SCAN_AND_SAVED ones come first, then drops later
 * entries whose SSID repeats. Binding reads the connected SSID, the static loading flag and the
 * set of SSIDs with incorrect passwords kept in shared preferences. Taps go to the OnClickHandler
 * with the position and item.
 */
package br.com.ralvalio.connectemm.view.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiConfiguration;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WifiItemsAdapter extends RecyclerView.Adapter<WifiItemsAdapter.MyViewHolder> {

    private static final String TAG = "#EMM WifiItemsAdapter";
    /**
     * Static, so one flag is shared by every adapter instance; while it is true, bound rows hide
     * the status label.
     */
    private static boolean loadingWifi = false;
    private Context mContext;
    /**
     * Compared case-insensitively with each row's SSID; it starts as ConnectEMMUtil.EMPTY_STRING.
     */
    private String ssidConected = ConnectEMMUtil.EMPTY_STRING;

    /**
     * Receives row taps from onBindViewHolder with the bound position and item.
     */
    public interface OnClickHandler {
        void onClick(int pos, WifiItem wifiItem);
    }

    private OnClickHandler onClickHandler;

    /**
     * Mutable holder whose fields onBindViewHolder reads directly; changes made through its
     * setters after the adapter is built show only after a rebind.
     */
    public static class WifiItem {

        String ssid;
        int signalLevel;
        ItemType itemType;
        WifiConfiguration wifiConfiguration;

        public WifiItem(String ssid, int signalLevel, ItemType itemType,
                 WifiConfiguration wifiConfiguration) {
            this.ssid = ssid;
            this.signalLevel = signalLevel;
            this.itemType = itemType;
            this.wifiConfiguration = wifiConfiguration;
        }

        public String getSsid() {
            return ssid;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public int getSignalLevel() {
            return signalLevel;
        }

        public void setSignalLevel(int signalLevel) {
            this.signalLevel = signalLevel;
        }

        public ItemType getItemType() {
            return itemType;
        }

        public void setItemType(ItemType itemType) {
            this.itemType = itemType;
        }

        public WifiConfiguration getWifiConfiguration() {
            return wifiConfiguration;
        }

        public void setWifiConfiguration(WifiConfiguration wifiConfiguration) {
            this.wifiConfiguration = wifiConfiguration;
        }
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvSSID, tvSSIDIsSaved;
        ImageView ivDelete, ivSignal, ivPolicy;
        MyViewHolder(View view) {
            super(view);
            tvSSID = view.findViewById(R.id.tvSSID);
            tvSSIDIsSaved = view.findViewById(R.id.tvSSIDIsSaved);
            ivDelete = view.findViewById(R.id.ivDelete);
            ivSignal = view.findViewById(R.id.ivSignal);
            ivPolicy = view.findViewById(R.id.ivPolicy);
        }
    }

    public static boolean isLoadingWifi() {
        return loadingWifi;
    }

    public static void setLoadingWifi(boolean loadingWifi) {
        WifiItemsAdapter.loadingWifi = loadingWifi;
    }

    /**
     * Rebinds every row so the connected label moves to the new SSID.
     */
    public void udpateWifiConected(String ssidConected) {
        this.ssidConected = ssidConected;
        notifyDataSetChanged();
    }

    public enum ItemType {
        SCAN,
        SCAN_AND_SAVED,
        SAVED,
        SAVED_BY_POLICY
    }

    public enum PasswordType {
        CORRECT,
        INCORRECT,
        UNKNWON
    }

    private List<WifiItem> mDataset;

    public WifiItemsAdapter(List<WifiItem> mDataset,
                            OnClickHandler onClickHandler) {
        // Sorts the caller's list in place. SCAN_AND_SAVED items rank before all others, and every
        // other pair compares equal: (SCAN_AND_SAVED, SAVED) gives -1, (SAVED, SCAN_AND_SAVED)
        // gives +1, and two of either kind give 0. Collections.sort is stable, so the order within
        // each group is kept.
        Collections.sort(mDataset, new Comparator<WifiItem>() {
            @Override
            public int compare(WifiItem wifiItem, WifiItem wifiItem2) {
                int compare = 0;
                if (wifiItem.getItemType() == ItemType.SCAN_AND_SAVED) {
                    compare--;
                }
                if (wifiItem2.getItemType() == ItemType.SCAN_AND_SAVED) {
                    compare++;
                }
                if (wifiItem.getItemType() == ItemType.SCAN_AND_SAVED &&
                        wifiItem2.getItemType() == ItemType.SCAN_AND_SAVED) {
                    return 0;
                }
                return compare;
            }
        });
        // Deduplication runs after sorting, so when one SSID appears both as SCAN_AND_SAVED and as
        // another type, the SCAN_AND_SAVED entry is the one kept.
        this.mDataset = filterDataset(mDataset);
        this.onClickHandler = onClickHandler;
    }

    /**
     * Keeps the first item seen for each SSID (exact, case-sensitive match) and preserves order;
     * each item is checked against all kept ones, so the cost grows with the square of the list
     * size.
     */
    private List<WifiItem> filterDataset(List<WifiItem> items) {
        List<WifiItem> itemsFiltered = new ArrayList<>();
        for (WifiItem item : items) {
            boolean isUnique = true;
            for (WifiItem existingItem : itemsFiltered) {
                if (existingItem.getSsid().equals(item.getSsid())) {
                    isUnique = false;
                    break;
                }
            }
            
            if(isUnique){
                itemsFiltered.add(item);
            }
        }
        return itemsFiltered;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_wifi, parent, false);
        // mContext is set only here, so onBindViewHolder, which reads it, depends on a holder
        // having been created first.
        mContext = parent.getContext();
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int pos) {
        Context context = holder.itemView.getContext();

        String ssid = mDataset.get(pos).ssid;
        // The incorrect-password set is read from shared preferences on each bind, and it changes
        // the label of SCAN_AND_SAVED rows only.
        boolean thisSsidHasPasswordIncorrect =  SharedPreferencesUtil
                .getSetWifiWithPasswordIncorrect (mContext).contains(ssid);

        Log.i(TAG, "onBindViewHolder: thisSsidHasPasswordIncorrect "+thisSsidHasPasswordIncorrect +" ssid "+ssid);
        holder.tvSSID.setText(ssid);

        holder.ivSignal.setImageDrawable(getSignalDrawable(context, mDataset.get(pos).signalLevel));

        // The label defaults to the saved-network text and becomes the connected text when this
        // SSID matches ssidConected ignoring case; for a SCAN_AND_SAVED row with an incorrect
        // password it is then replaced again.
        holder.tvSSIDIsSaved.setText(mContext.getString(R.string.network_save));
        if(ssidConected.equalsIgnoreCase(mDataset.get(pos).ssid)) {
            holder.tvSSIDIsSaved.setText(R.string.wifi_connected);
        }
        
        // Each type shows exactly one of the delete, signal and policy icons, and only
        // SCAN_AND_SAVED shows the label.
        switch (mDataset.get(pos).itemType) {
            case SCAN:
                holder.tvSSIDIsSaved.setVisibility(View.GONE);
                holder.ivDelete.setVisibility(View.GONE);
                holder.ivSignal.setVisibility(View.VISIBLE);
                holder.ivPolicy.setVisibility(View.GONE);
                break;
            case SCAN_AND_SAVED:
                if(thisSsidHasPasswordIncorrect) {
                    holder.tvSSIDIsSaved.setText(mContext
                            .getString(R.string.incorrect_password));
                }
                holder.tvSSIDIsSaved.setVisibility(View.VISIBLE);
                holder.ivDelete.setVisibility(View.GONE);
                holder.ivSignal.setVisibility(View.VISIBLE);
                holder.ivPolicy.setVisibility(View.GONE);
                break;
            case SAVED:
                holder.tvSSIDIsSaved.setVisibility(View.GONE);
                holder.ivDelete.setVisibility(View.VISIBLE);
                holder.ivSignal.setVisibility(View.GONE);
                holder.ivPolicy.setVisibility(View.GONE);
                break;
            case SAVED_BY_POLICY:
                holder.tvSSIDIsSaved.setVisibility(View.GONE);
                holder.ivDelete.setVisibility(View.GONE);
                holder.ivSignal.setVisibility(View.GONE);
                holder.ivPolicy.setVisibility(View.VISIBLE);
                break;
        }

        // While loading, the text is hidden for every type; otherwise the switch's choice stands.
        if(isLoadingWifi()) {
            holder.tvSSIDIsSaved.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pos is the position captured at bind time, so the handler gets the index and
                // item as of the last bind.
                onClickHandler.onClick(pos, mDataset.get(pos));
            }
        });
    }

    /**
     * Levels 0 to 4 pick the matching gray bar icon; any other value, such as -1 or 5, gets the
     * generic gray Wi-Fi icon.
     */
    public static Drawable getSignalDrawable(Context context, int signalLevel) {
        switch (signalLevel) {
            case 0:
                return context.getDrawable(R.drawable.ic_signal_wifi_0_gray);
            case 1:
                return context.getDrawable(R.drawable.ic_signal_wifi_1_gray);
            case 2:
                return context.getDrawable(R.drawable.ic_signal_wifi_2_gray);
            case 3:
                return context.getDrawable(R.drawable.ic_signal_wifi_3_gray);
            case 4:
                return context.getDrawable(R.drawable.ic_signal_wifi_4_gray);
            default:
                return context.getDrawable(R.drawable.ic_signal_wifi_gray);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

}
