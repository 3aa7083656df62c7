/*
 * Schedules exact wake-up alarms that deliver to AlarmBroadcastReceiver and keeps track of them so
 * they can be cancelled later. Each alarm takes a request code from a counter stored in
 * SharedPreferences (getUniqueIdAlarm), and that code is added to a stored set of running ids
 * (saveAlarmId). cancelAllAlarms reads that set and rebuilds a matching PendingIntent for each id
 * so AlarmManager can drop it. The id has to be drawn before the PendingIntent is built, and it is
 * saved after scheduling even if scheduling fails.
 */
package br.com.ralvalio.connectemm.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.exception.AlarmErrorException;
import br.com.ralvalio.connectemm.receiver.AlarmBroadcastReceiver;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AlarmUtil {

    private static final String TAG = "#EMM AlarmUtil";

    public static final int CODE_TYPE_START = 0;
    public static final int CODE_TYPE_END = 9;

    /**
     * Keys of the extras that setAlarm puts on the alarm intent.
     */
    public static final String KEY_APPLICATIONS = "applications";
    public static final String KEY_TYPE_ALARM = "alarmType";
    public static final String KEY_ID_ALARM = "alarmId";
    public static final String ALARM_TIME = "alarmTime";

    /**
     * Agenda um alarme exato que dispara o AlarmBroadcastReceiver no horário informado, levando o tipo
     * do alarme e a lista de aplicativos, e registra o id do alarme.
     */
    public static void setAlarm(Context context, long alarmTime, int alarmType, List<String> applications) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // A past time is only logged and reported. The alarm is still scheduled, and AlarmManager
        // fires a past RTC alarm right away.
        if (alarmTime < System.currentTimeMillis()) {
            Log.e(TAG, "ERROR - Trying to schedule an alarm in the past");
            if (BuildConfig.CRASHLYTICS_ACTIVE){
                Exception e = new AlarmErrorException("Trying to schedule an alarm in the past");
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            Log.e(TAG, "time is in FUTURE");
        }

        // The id is also the PendingIntent request code. Distinct codes keep alarms from sharing
        // one PendingIntent and its extras.
        int idAlarm = getUniqueIdAlarm(context);

        Log.e(TAG, "idAlarm : " + idAlarm);
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);

        intent.putExtra(ALARM_TIME, alarmTime);
        intent.putExtra(KEY_TYPE_ALARM, alarmType);
        intent.putExtra(KEY_ID_ALARM, idAlarm);
        // The cast requires the caller to pass an ArrayList; any other List type throws
        // ClassCastException here.
        intent.putStringArrayListExtra(KEY_APPLICATIONS,(ArrayList<String>) applications);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, idAlarm, intent,
                PendingIntentExt.Companion.getCompatFlag(PendingIntentExt.CompatFlag.FLAG_IMMUTABLE));

        try {
            // From API 23 on, setExactAndAllowWhileIdle lets the alarm fire while the device is in
            // Doze; older versions use plain setExact.
            if (Build.VERSION.SDK_INT >= 23){
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            }
        } catch ( Exception e){
            if (BuildConfig.CRASHLYTICS_ACTIVE){
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        saveAlarmId(context, idAlarm);
    }

    /**
     * Método para registro interno dos ids de alarmes agendados em SharedPreferences.
     *
     * O conjunto salvo é copiado, o novo id é adicionado e o conjunto é salvo novamente.
     *
     * @param context contexto da aplicação
     * @param alarmId id unico referencia aos intervalos de tempos setados
     */
    private static void saveAlarmId(Context context, long alarmId) {
        // A new HashSet is built so the set returned from preferences is not changed in place
        // before it is written back.
        Set<String> ids = new HashSet<>(SharedPreferencesUtil.getAlarmIdsRunning(context));

        ids.add(String.valueOf(alarmId));

        SharedPreferencesUtil.setAlarmIdsRunning(context, ids);
    }

    /**
     * Método para realizar o cancelamento de todos os alarmes registrados, cancelando no AlarmManager
     * o PendingIntent de cada id salvo e o próprio PendingIntent.
     */
    public static void cancelAllAlarms(final Context context) {
        Set<String> idsList = new HashSet<>(SharedPreferencesUtil.getAlarmIdsRunning(context));

        for (String id : idsList){
            Log.d(TAG, "cancelAllAlarms id: " + id);
            Intent alarmIntent = new Intent(context, AlarmBroadcastReceiver.class);
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Ids must be numeric strings, as saveAlarmId writes them. The parse sits outside the
            // try.
            int requestCode = Integer.valueOf(id);

            try {
                // The rebuilt intent has no extras, but PendingIntent matching ignores extras. The
                // same receiver component plus the same request code therefore finds the alarm's
                // PendingIntent.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntentExt.Companion.getCompatFlag(PendingIntentExt.CompatFlag.FLAG_IMMUTABLE) | PendingIntent.FLAG_CANCEL_CURRENT);

                // manager.cancel removes the scheduled alarm, and pendingIntent.cancel then
                // invalidates the PendingIntent itself.
                manager.cancel(pendingIntent);
                pendingIntent.cancel();
                Log.d(TAG, "cancelAllAlarms ok");
            } catch ( Exception e){
                if (BuildConfig.CRASHLYTICS_ACTIVE){
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
    }

    /**
     * Increments a stored counter, with -1 or Integer.MAX_VALUE resetting it to 0 first. For
     * example, a stored 41 saves and returns 42, and a stored MAX_VALUE returns 1, so ids stay
     * between 1 and MAX_VALUE.
     */
    private static int getUniqueIdAlarm(Context context) {
        int lastAlarmId = SharedPreferencesUtil.getAlarmId(context);

        if (lastAlarmId == Integer.MAX_VALUE || lastAlarmId == -1) {
            lastAlarmId = 0;
        }

        lastAlarmId += 1;

        SharedPreferencesUtil.setLastAlarmId(context, lastAlarmId);

        return lastAlarmId;
    }
}
