/*
 * Handles a weekly time-fence alarm: it drops the fired alarm id from the running set, shows a
 * notification, hides or unhides the listed apps, and schedules the same alarm seven days later
 * through AlarmUtil. timeFenceStart and timeFenceEnd are public, so other code can apply a fence
 * directly. Both update the stored time-fence flag and hidden-package set, then announce the
 * change with TIME_FENCE_MODIFY_ACTION.
 */
package br.com.ralvalio.connectemm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.ralvalio.connectemm.util.AlarmUtil;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.NotificationUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings("All")
public class AlarmBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "#EMM AlrmBroadcastRcvr";

    public static final String TIME_FENCE_MODIFY_ACTION = "br.com.ralvalio.connectmdm.TIME_FENCE_MODIFY_ACTION";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Missing extras fall back to -1 for id and type and 1 ms for the time; a type of -1 ends
        // the handling below.
        int alarmId = intent.getIntExtra("alarmId", -1);
        long time = intent.getLongExtra("alarmTime", 1);
        int alarmType = intent.getIntExtra("alarmType", -1);
        ArrayList<String> packages = intent.getStringArrayListExtra("applications");
        Log.d(TAG, "Recebido o alarm id " + alarmId);

        // Runs before the type check, so the id leaves the running set even when no new alarm is
        // scheduled.
        removeAlarmId(context, alarmId);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Example: an alarm fired for Monday 08:00 is rescheduled for the next Monday 08:00. The
        // base is the extra's time, not the current clock, so late delivery does not shift the
        // schedule.
        calendar.add(Calendar.DATE, 7);
        int profile_type = alarmType;

        if (profile_type == -1) {
            return;
        }
        Log.d(TAG, "Novo alarme para dia " + calendar.get(Calendar.DAY_OF_MONTH) + " mes "
                + calendar.get(Calendar.MONTH) + " ano: " + calendar.get(Calendar.YEAR) + " tipo " + profile_type
                + " hora " + calendar.get(Calendar.HOUR_OF_DAY) + " minuto " + calendar.get(Calendar.MINUTE));

        NotificationUtil.createNotificationToggleApps(context, profile_type);

        // Type 0 unhides the apps; every other type hides them.
        if (profile_type == 0) {
            Log.d(TAG, "habilitar apps " + packages);
            timeFenceStart(context, packages);
        } else {
            Log.d(TAG, "desabilitar apps " + packages);
            timeFenceEnd(context, packages);
        }

        AlarmUtil.setAlarm(context, calendar.getTimeInMillis(), profile_type, packages);
    }

    public static void timeFenceStart(Context context, List<String> hiddenApps) {
        SharedPreferencesUtil.setTimeFence(context, false);
        ConnectEMMUtil.toggleHidden(context, hiddenApps, false, ConnectEMMUtil.CauseHidden.TIME_FENCE);
        SharedPreferencesUtil.setPackagesHiddenAtMomentBecauseTimeFence(context, new HashSet<>());
        sendBroadcast(context);
    }

    public static void timeFenceEnd(Context context, List<String> hiddenApps) {
        SharedPreferencesUtil.setTimeFence(context, true);
        ConnectEMMUtil.toggleHidden(context, hiddenApps, true, ConnectEMMUtil.CauseHidden.TIME_FENCE);
        // Replaces the hidden-by-fence set with exactly the listed packages, rather than adding to
        // earlier ones; timeFenceStart empties it instead.
        SharedPreferencesUtil.setPackagesHiddenAtMomentBecauseTimeFence(context, new HashSet<>(hiddenApps));
        sendBroadcast(context);
    }

    private static void sendBroadcast(Context context) {
        // Kiosk mode is told first, with a null argument, and then the action is broadcast.
        if (SharedPreferencesUtil.isRunnningKioskMode(context)) {
            ConnectEMMUtil.informActivityAboutPackageModify(context, null);
        }
        Log.i(TAG, "sendBroadcast action: " + TIME_FENCE_MODIFY_ACTION);
        context.sendBroadcast(new Intent(TIME_FENCE_MODIFY_ACTION));
    }

    /**
     * Remove alarmId from Time Fence Preferences
     */
    private void removeAlarmId(Context context, int alarmId) {
        Set<String> alarmIds = SharedPreferencesUtil.getAlarmIdsRunning(context);
        // The copy is changed and written back, even when the id was not present, so the set
        // returned by preferences is never modified.
        HashSet<String> hashSet = new HashSet<>(alarmIds);
        Log.i(TAG, "hashSet size : " + hashSet.size());
        if (hashSet.remove(String.valueOf(alarmId))) {
            Log.i(TAG, "Alarme removido com sucesso, id : " + alarmId);
        }
        SharedPreferencesUtil.setAlarmIdsRunning(context, hashSet);
    }

}
