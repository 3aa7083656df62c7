/*
 * Answers whether the device has a usable connection. isOnline and isOnlineUsingWifi read
 * ConnectivityManager, using NetworkInfo below API 23 and the active network's capabilities from
 * 23 on, while hasConnection actually pings a host. It also holds the terms and FAQ paths and
 * their full addresses.
 */
package br.com.ralvalio.connectemm.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import br.com.ralvalio.connectemm.BuildConfig;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;

public class NetWorkingUtil {
    public static final String URL_TERMS = "/term";
    public static final String URL_FAQ = "/faq";
    public static final String URL_TERMS_COMPLETE = "https://emm.vendor.example/emm/api/v1" + "/app/" + URL_TERMS;
    public static final String URL_FAQ_COMPLETE = "https://emm.vendor.example/emm/api/v1" + "/app/" + URL_FAQ;

    /**
     * From API 23 only Wi-Fi or cellular transport counts, so an active network with neither, such
     * as Ethernet alone, gives false. Below 23 a network still connecting counts too. Caught
     * errors give false, and reporting them depends on CRASHLYTICS_ACTIVE.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                connected = networkInfo != null && networkInfo.isConnectedOrConnecting();
            } catch (Exception ex) {
                if (BuildConfig.CRASHLYTICS_ACTIVE)
                    FirebaseCrashlytics.getInstance().recordException(ex);
            }
        } else {
            try {
                Network network = connectivityManager.getActiveNetwork();
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                if (networkCapabilities != null) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        connected = true;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        connected = true;
                    }
                }
            } catch (NullPointerException ex) {
                if (BuildConfig.CRASHLYTICS_ACTIVE)
                    FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
        return connected;
    }

    /**
     * Returns false whenever isOnline does. Below API 23 it checks the Wi-Fi NetworkInfo rather
     * than the active network; from 23 on the active network must have Wi-Fi transport.
     */
    public static boolean isOnlineUsingWifi(Context context) {
        if (isOnline(context)) {
            boolean isWifi = false;
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                try {
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    isWifi = (networkInfo != null && networkInfo.isConnectedOrConnecting());
                } catch (Exception ex) {
                    if (BuildConfig.CRASHLYTICS_ACTIVE)
                        FirebaseCrashlytics.getInstance().recordException(ex);
                }
            } else {
                Network network = connectivityManager.getActiveNetwork();
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                if (networkCapabilities != null) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        isWifi = true;
                    }
                }
            }

            return isWifi;
        }
        return false;
    }

    /**
     * Sends one ping and blocks until it exits; exit status 0 means a reply came back. The
     * process's streams are closed and it is destroyed even when the wait is interrupted.
     */
    public static boolean hasConnection() throws InterruptedException, IOException {
        String command = "ping -c 1 google.com";
        Process process = Runtime.getRuntime().exec(command);
        try {
            return (process.waitFor() == 0);
        } finally {
            process.getOutputStream().close();
            process.getInputStream().close();
            process.getErrorStream().close();
            process.destroy();
        }
    }


}
