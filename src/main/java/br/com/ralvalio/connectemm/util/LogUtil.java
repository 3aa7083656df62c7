/*
 * Collects this process's recent logcat output as text, newest line first.
 */
package br.com.ralvalio.connectemm.util;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class LogUtil {

    private final static String TAG = "#EMM";
    private static final int LIMIT_LINES = 3000;
    /**
     * Computed once when the class loads.
     */
    private static final String processId = Integer.toString(android.os.Process.myPid());

    public static void appendLog(Context context, String logMessage) {
    }

    /**
     * Runs logcat with -d, which dumps the buffer and exits, and keeps each line containing the
     * pid digits anywhere. Lines are appended from last to first, up to 3000: with 5000 matches
     * the newest 3000 come out newest first. On IOException whatever was built so far is returned.
     */
    public static StringBuilder geStringBuilderLogs() {
        StringBuilder log = new StringBuilder();
        try {
            String[] command = new String[]{"logcat", "-d"};
            Process process = Runtime.getRuntime().exec(command);
            List<String> logs = new ArrayList<>();
            try (BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()))) {
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    if (line.contains(processId)) logs.add(line);
                }
            } finally {
                process.destroy();
            }
            int count = 0;
            for (int i = logs.size() - 1; i >= 0; i--) {
                log.append(logs.get(i));
                log.append(System.lineSeparator());
                count++;
                if (count >= LIMIT_LINES) {
                    break;
                }
            }

        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "Log failed", e);
        }
        return log;
    }

}
