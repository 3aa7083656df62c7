package br.com.ralvalio.connectemm.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.receiver.NotificationReceiver;
import br.com.ralvalio.connectemm.view.activities.CorporateRepositoryActivity;
import br.com.ralvalio.connectemm.view.activities.CorporateStoreActivity;
import br.com.ralvalio.connectemm.view.activities.MainActivity;
import br.com.ralvalio.connectemm.view.activities.NeedPasswordActivity;
import br.com.ralvalio.connectemm.view.activities.UserInfoActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

/**
 * Builds, posts, looks up and cancels this app's local notifications. All of them go on one
 * channel and are keyed by the fixed ids below.
 */
public class NotificationUtil {


    public static final String TAG = "#EMM NotificationUtil";
    /**
     * These values are the ids passed to NotificationManager.notify, and the lookups below compare
     * against them. Each must stay distinct, or one notification replaces or is mistaken for
     * another.
     */
    public static int NOTIFICATION_MESSAGE_ID = 2;
    public static int NOTIFICATION_NEW_FIELDS_ID = 3;
    public static int NOTIFICATION_NEED_PASSWORD_WORK_PROFILE = 4;
    public static int NOTIFICATION_NEED_PASSWORD_DEVICE = 5;
    public static int NOTIFICATION_FIND_BY_SOUND = 6;
    public static int NOTIFICATION_NEED_ENABLE_MODE_KIOSK = 7;
    public static int NOTIFICATION_TOGGLE_APPS = 8;
    public static int NOTIFICATION_NEW_APP_CORPORATE_STORE = 9;
    public static int NOTIFICATION_NEW_FILE_CORPORATE_REPOSITORY = 10;

    private static final String NOTIFICATION_CHANNEL_ID = "channel_connect_emm";
    private static final String NOTIFICATION_CHANNEL_NAME = "Connect EMM";
    private static final String NOTIFICATION_CHANNEL_DESCRIPTION = "Connect EMM Messages";



    /**
     * Returns null below Oreo, so callers must check before using the channel.
     */
    public static NotificationChannel getNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Once a channel exists, the system keeps its importance and vibration. Changing them
            // here has no effect on installs that already created the channel, unless the channel
            // ID changes.
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(NOTIFICATION_CHANNEL_DESCRIPTION);
            // The pattern is wait 0 ms, vibrate 1000 ms, pause 500 ms, vibrate 1000 ms, which is
            // 2.5 s in total.
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.enableVibration(true);
            return channel;
        }
        return null;
    }


    @SuppressLint({"UnspecifiedImmutableFlag", "ObsoleteSdkInt"})
    public static NotificationCompat.Builder getNotification(@NonNull Context context, @NonNull String title,
                                                             @NonNull String description, int icon,
                                                             PendingIntent pendingIntent) {

        NotificationCompat.Builder notification;
        notification = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        // PRIORITY_MAX and DEFAULT_ALL only matter below Oreo. From Oreo on, the channel's
        // importance and vibration decide how the notification alerts.
        notification.setAutoCancel(true).
                setDefaults(Notification.DEFAULT_ALL).
                setSmallIcon(icon).
                setTicker(title).setPriority(Notification.PRIORITY_MAX).
                setContentTitle(title).
                setContentText(description).
                setContentIntent(pendingIntent).
                setAutoCancel(true).
                setContentInfo(title);

        return notification;

    }

    /**
     * Wraps an intent so a notification tap opens its activity, creating an immutable
     * PendingIntent through PendingIntentExt.
     */
    private static PendingIntent buildPendingIntent(Context context, Intent intent) {

        // setFlags replaces any flags already on the intent. With SINGLE_TOP and CLEAR_TOP, an
        // open instance of the activity gets the intent in onNewIntent and the activities above it
        // are closed, instead of a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every activity PendingIntent uses request code -1, and Intent matching ignores extras,
        // so intents for the same activity class resolve to one shared PendingIntent. Without
        // FLAG_UPDATE_CURRENT an existing one is reused as is, so extras added later would not
        // reach the activity.
        return PendingIntent.getActivity(context, -1,
                intent, PendingIntentExt.Companion.getCompatFlag(PendingIntentExt.CompatFlag.FLAG_IMMUTABLE));

    }

    private static PendingIntent getIntentWithActivity(Context context, Class<? extends Activity> clazz) {
        Intent intent = new Intent(context, clazz);
        return buildPendingIntent(context, intent);
    }

    /**
     * cria notificação local
     *
     * @param title   titulo da notificação
     * @param message mensagem que será exibido na notificação
     */
    public static void createNotification(@NonNull Context context, @NonNull String title,
                                          @NonNull String message) {

        PendingIntent pendingIntent = getIntentWithActivity(context, MainActivity.class);

        // Every message reuses NOTIFICATION_MESSAGE_ID, so only the latest message stays visible.
        NotificationCompat.Builder notification = getNotification(context, title, message, R.drawable.ic_notification, pendingIntent);

        // Envia a notificação
        notify(context, notification, NOTIFICATION_MESSAGE_ID);
    }

    /**
     * cria notificação local de bloqueio do app
     *
     * @param context contexto necessario pra instanciação de classes
     */
    public static void createNotificationNewPassword(@NonNull Context context) {
        Log.i(TAG, "createNotificationDeviceS");
        PendingIntent pendingIntent = getIntentWithActivity(context, NeedPasswordActivity.class);

        // Ongoing with no auto cancel, so neither a tap nor a swipe removes it. It stays until
        // cancelNotifications is called with NOTIFICATION_NEED_PASSWORD_DEVICE.
        @SuppressLint("UnspecifiedImmutableFlag")
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        notification.setDefaults(Notification.DEFAULT_ALL).
                setSmallIcon(android.R.drawable.ic_dialog_info).
                setTicker(context.getString(R.string.device_title_new_password)).setPriority(Notification.PRIORITY_MAX).
                setContentTitle(context.getString(R.string.device_title_new_password)).
                setContentText(context.getString(R.string.insert_new_password_device)).
                setContentIntent(pendingIntent).
                setContentInfo(context.getString(R.string.title_new_password)).setOngoing(true);

        notify(context, notification, NOTIFICATION_NEED_PASSWORD_DEVICE);
    }

    /**
     * cria notificação local de bloqueio do perfil de trabalho
     *
     * @param context contexto necessario pra instanciação de classes
     */
    public static void createNotificationWorkProfile(@NonNull Context context) {
        Log.i(TAG, "createNotificationWorkProfileS");
        // This builds the same intent as the device variant, so both lock notifications open the
        // same shared PendingIntent.
        PendingIntent pendingIntent = buildPendingIntent(context, new Intent(context, NeedPasswordActivity.class));

        @SuppressLint("UnspecifiedImmutableFlag")
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);

        notification.setDefaults(Notification.DEFAULT_ALL).
                setSmallIcon(android.R.drawable.ic_dialog_info).
                setTicker(context.getString(R.string.work_profile_new_password)).setPriority(Notification.PRIORITY_MAX).
                setContentTitle(context.getString(R.string.work_profile_new_password)).
                setContentText(context.getString(R.string.insert_new_password_profile)).
                setContentIntent(pendingIntent).
                setContentInfo(context.getString(R.string.title_new_password)).setOngoing(true);


        notify(context, notification, NOTIFICATION_NEED_PASSWORD_WORK_PROFILE);
    }

    /**
     * cria notificação local de gatilho do fence
     *
     * @param context contexto necessario pra instanciação de classes
     * @param value   se 0, habilita o uso. Caso contrário, desabilita
     */
    public static void createNotificationToggleApps(@NonNull Context context, int value) {
        String message;
        // Zero selects the start message and any other value selects the end message, so callers
        // must pass exactly 0 to get the start text.
        if (value == 0) {
            Log.d(TAG, "habilitar apps");
            message = context.getString(R.string.time_fence_start);
        } else {
            Log.d(TAG, "desabilitar  apps");
            message = context.getString(R.string.time_fence_end);
        }


        PendingIntent pendingIntent = buildPendingIntent(context, new Intent(context, MainActivity.class));

        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        notification.setAutoCancel(true).
                setDefaults(Notification.DEFAULT_ALL).
                setSmallIcon(android.R.drawable.ic_dialog_info).
                setTicker(message).setPriority(Notification.PRIORITY_MAX).
                setContentTitle(context.getString(R.string.app_name)).
                setContentText(message).
                setContentIntent(pendingIntent).
                setContentInfo(message).setOngoing(false);

        // Start and end messages share one id, so the newer one replaces the older.
        notify(context, notification, NOTIFICATION_TOGGLE_APPS);
    }


    /**
     * cria notificação local de encontrar celular por som
     *
     * @param context contexto necessario pra instanciação de classes
     */
    public static void createNotificationFindBySound(@NonNull Context context) {

        // The extra's value matches the request code 700 used below.
        Intent intentSound = new Intent(context, NotificationReceiver.class).
                putExtra("keyFindBySound", 700);
        PendingIntent pendingIntentSound = PendingIntent.getBroadcast(context, 700,
                intentSound, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntentExt.Companion.getCompatFlag(PendingIntentExt.CompatFlag.FLAG_IMMUTABLE));

        @SuppressLint("UnspecifiedImmutableFlag")
        NotificationCompat.Builder notification = getNotification(context, context.getString(R.string.app_name), context.getString(R.string.locate_device),
                android.R.drawable.ic_dialog_info, pendingIntentSound);

        // Envia a notificação
        notify(context, notification, NOTIFICATION_FIND_BY_SOUND);
    }


    /**
     * cria notificação local que precisara habilitar o mode kiosk
     *
     * @param context contexto para acesso de classes necessarias
     */
    public static void createNotificationModeKiosk(@NonNull Context context) {
        Log.i(TAG, "createNotificationModeKiosk");

        PendingIntent pendingIntent = buildPendingIntent(context, new Intent(context, MainActivity.class));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        builder.setAutoCancel(true).
                setDefaults(Notification.DEFAULT_ALL).
                setSmallIcon(android.R.drawable.ic_dialog_info).setPriority(Notification.PRIORITY_MAX).
                setContentTitle(context.getString(R.string.app_name)).
                setContentText(context.getString(R.string.mode_kiosk_available)).
                setContentIntent(pendingIntent).
                setContentInfo(context.getString(R.string.mode_kiosk_available));


        notify(context, builder, NOTIFICATION_NEED_ENABLE_MODE_KIOSK);
    }


    /**
     * cria notificação local que novo app está disponivel na loja corporativa
     *
     * @param context contexto para acesso de classes necessarias
     */
    public static void createNotificationNewAppAvailable(@NonNull Context context) {
        Log.i(TAG, "createNotificationNewAppAvailable");
        PendingIntent pendingIntent = buildPendingIntent(context, new Intent(context, CorporateStoreActivity.class));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        builder.setAutoCancel(true).
                setDefaults(Notification.DEFAULT_ALL).
                setSmallIcon(android.R.drawable.ic_dialog_info).setPriority(Notification.PRIORITY_MAX).
                setContentTitle(context.getString(R.string.app_name)).
                setContentText(context.getString(R.string.new_app_corporate_store)).
                setContentIntent(pendingIntent).
                setContentInfo(context.getString(R.string.new_app_corporate_store));
        notify(context, builder, NOTIFICATION_NEW_APP_CORPORATE_STORE);
    }

    /**
     * cria notificação local que nova conteúdo está disponivel na midioteca corporativa
     *
     * @param context contexto para acesso de classes necessarias
     */
    public static void createNotificationNewMediaContentAvailable(@NonNull Context context) {
        Log.i(TAG, "createNotificationNewMediaContentAvailable");
        PendingIntent pendingIntent = buildPendingIntent(context, new Intent(context, CorporateRepositoryActivity.class));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        builder.setAutoCancel(true).
                setDefaults(Notification.DEFAULT_ALL).
                setSmallIcon(android.R.drawable.ic_dialog_info).setPriority(Notification.PRIORITY_MAX).
                setContentTitle(context.getString(R.string.app_name)).
                setContentText(context.getString(R.string.new_media_content_corporate_store)).
                setContentIntent(pendingIntent).
                setContentInfo(context.getString(R.string.media_content_available));
        notify(context, builder, NOTIFICATION_NEW_FILE_CORPORATE_REPOSITORY);
    }

    /**
     * cria notificação local de que necessitara preencher novos campos
     *
     * @param context   necessario pra instanciação de classes
     * @param message   string que será exibida na notificação
     * @param dataTypes array de tipos de dados que terão que ser inseridos
     */
    public static void createNotificationNewFields(@NonNull Context context, @NonNull String message,
                                                   ArrayList<String> dataTypes) {

        Intent intent = new Intent(context, NotificationReceiver.class).
                putExtra("keyEditData", 200);
        intent.putExtra("action", UserInfoActivity.UserInfoActivityTypes.REQUIRED_FIELDS.name());
        // dataTypes is not checked here, and a null list is stored as the extra unchanged.
        intent.putStringArrayListExtra("required_field_types", dataTypes);

        // Request codes 200, 300 and 700 keep the three broadcast PendingIntents apart, since
        // extras do not count when matching. FLAG_UPDATE_CURRENT swaps in this call's extras, so
        // tapping an older notification delivers the latest dataTypes list.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 200,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntentExt.Companion.getCompatFlag(PendingIntentExt.CompatFlag.FLAG_IMMUTABLE));

        NotificationCompat.Builder notification = getNotification(context, context.getString(R.string.required_fields),
                message, android.R.drawable.ic_dialog_info, pendingIntent);
        // Ongoing means the user cannot swipe it away. The auto cancel set in getNotification
        // still removes it when tapped.
        notification.setOngoing(true);
        // Envia a notificação
        notify(context, notification, NOTIFICATION_NEW_FIELDS_ID);
    }

    /**
     * cria notificação local de que necessitara preencher novos campos adicional
     *
     * @param context necessario pra instanciação de classes
     * @param message string que será exibida na notificação
     */
    public static void createNotificationNewAdditionalFields(@NonNull Context context, @NonNull String message) {

        @SuppressLint("UnspecifiedImmutableFlag")
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 300,
                new Intent(context, NotificationReceiver.class).putExtra("keyEditAdditionalData", 300),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntentExt.Companion.getCompatFlag(PendingIntentExt.CompatFlag.FLAG_IMMUTABLE));

        @SuppressLint("UnspecifiedImmutableFlag")
        NotificationCompat.Builder notification = getNotification(context, context.getString(R.string.required_fields), message,
                android.R.drawable.ic_dialog_info, pendingIntent);
        // This shares NOTIFICATION_NEW_FIELDS_ID with createNotificationNewFields, so posting
        // either one replaces the other.
        notification.setOngoing(true);
        // Envia a notificação
        notify(context, notification, NOTIFICATION_NEW_FIELDS_ID);
    }


    /**
     * dispara uma notificação
     *
     * @param context      contexto da aplicação
     * @param id           id da notificação
     * @param notification notificação a ser enviada para o canal
     */
    private static void notify(@NonNull Context context,
                               @NonNull NotificationCompat.Builder notification, int id) {
        // If the service is unavailable, the notification is dropped without any error.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // No Android Oreo é necessário notificar através de um canal
        if (nm != null) {
            NotificationChannel channel;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channel = getNotificationChannel();
                if (channel != null) {
                    // This runs on every post. Creating a channel that already exists does not
                    // reset the user's settings for it.
                    nm.createNotificationChannel(channel);
                }

            }
            // Posting with an id already shown replaces that notification instead of adding a new
            // one.
            nm.notify(id, notification.build());
        }
    }


    /**
     * retorna todas as notificações
     *
     * @param context contexto
     * @return notificação do tipo @StatusBarNotification
     */
    private static StatusBarNotification[] getStatusBarNotifications(@NonNull Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getActiveNotifications needs API 23, which is why both lookups below check for M first.
        // It only returns this app's notifications.
        return mNotificationManager.getActiveNotifications();
    }

    /**
     * verifica se já existe uma notificação (Perfil de trabalho ou dispositivo) "de pé"
     *
     * @param context contexto para acesso ao NotificationManager
     * @return true se já tiver uma notificação de bloqueio
     */
    public static boolean hasPasswordNotificationRunning(@NonNull Context context) {
        // Short-circuits, so the work profile lookup runs only when no device lock notification
        // was found. Each lookup reads the active list separately.
        return hasPasswordDeviceNotificationRunning(context) || hasPasswordWorkProfileNotificationRunning(context);
    }

    /**
     * verifica se já existe uma notificação (dispositivo) "de pé"
     *
     * @param context contexto para acesso ao NotificationManager
     * @return true se já tiver uma notificação de bloqueio
     */
    public static boolean hasPasswordDeviceNotificationRunning(@NonNull Context context) {
        // Below M the result is always false, so a caller relying on it would post the lock
        // notification again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            boolean temNotificacao = false;
            // recupera todas as notificações
            StatusBarNotification[] currentNotifications = NotificationUtil.getStatusBarNotifications(context);
            // The loop does not stop at the first match. The result is true if any active
            // notification carries the id.
            for (StatusBarNotification sb : currentNotifications) {
                if (sb.getId() == NotificationUtil.NOTIFICATION_NEED_PASSWORD_DEVICE) {
                    temNotificacao = true;
                }
            }
            Log.i(TAG, "hasPasswordDeviceNotificationRunning has " + temNotificacao);

            return temNotificacao;

        } else {
            Log.i(TAG, "hasPasswordDeviceNotificationRunning false (< Build.VERSION_CODES.M)");
        }
        return false;
    }


    /**
     * verifica se já existe uma notificação (perfil de trabalho) "de pé"
     *
     * @param context contexto para acesso ao NotificationManager
     * @return true se já tiver uma notificação de bloqueio
     */
    public static boolean hasPasswordWorkProfileNotificationRunning(@NonNull Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            boolean temNotificacao = false;
            // recupera todas as notificações
            StatusBarNotification[] currentNotifications = NotificationUtil.getStatusBarNotifications(context);
            for (StatusBarNotification sb : currentNotifications) {
                if (sb.getId() == NotificationUtil.NOTIFICATION_NEED_PASSWORD_WORK_PROFILE) {
                    temNotificacao = true;
                }
            }
            Log.i(TAG, "hasPasswordWorkProfileNotificationRunning has " + temNotificacao);

            return temNotificacao;

        } else {
            Log.i(TAG, "hasPasswordWorkProfileNotificationRunning false ");
        }
        return false;
    }


    /**
     * cancela notificação por id
     *
     * @param context contexto da aplicação
     * @param id      id da notificação a ser cancelada
     */
    public static void cancelNotifications(@NonNull Context context, int id) {
        NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // Cancelling an id that is not showing does nothing. Failures are logged and, when
            // enabled, sent to Crashlytics without being rethrown.
            nMgr.cancel(id);
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
            if (BuildConfig.CRASHLYTICS_ACTIVE) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

        }
    }
}
