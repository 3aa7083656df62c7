package br.com.ralvalio.connectemm.util;

import android.content.Context;
import android.os.Build;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Network state for sync, inventory and the kiosk status bar.
 */
public class ConnectivityUtil {

    private static final String NETWORK_TYPE_WIFI = "WIFI";
    private static final String NETWORK_TYPE_MOBILE = "MOBILE";

    public static boolean isConnected(Context context) {
        return NetWorkingUtil.isOnline(context);
    }

    /**
     * "WIFI", "MOBILE", or "" with no connection.
     */
    public static String getNetworkType(Context context) {
        if (!NetWorkingUtil.isOnline(context)) {
            return "";
        }
        return NetWorkingUtil.isOnlineUsingWifi(context) ? NETWORK_TYPE_WIFI : NETWORK_TYPE_MOBILE;
    }

    /**
     * The cell signal level, 0 (none) to 4 (great); 0 before Android P.
     */
    public static int getCellSignalStrength(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        SignalStrength signalStrength = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSignalStrength();
        return signalStrength == null ? 0 : signalStrength.getLevel();
    }
}
