/*
 * Plays an alarm sound on repeat so a device can be located, shows a notification and reports the
 * result as feedback. internalRun calls play, which releases any earlier SoundPool, builds a new
 * one with alarm usage attributes and loads the sample; playback starts from the load listener. A
 * successful setup adds the notification and an ACKNOWLEDGED status, while an exception yields an
 * error status. The static pool lets stopAlarm end the sound from outside a command instance.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.model.CommandFeedbackModel;
import br.com.ralvalio.connectemm.util.FeedbackUtil;
import br.com.ralvalio.connectemm.util.NotificationUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CommandFindBYSound extends CommandBase {

    public static final String KEY_INTENT_FIND_BY_SOUND = "keyFindBySound";
    public static final int REQUEST_CODE_FIND_BY_SOUND = 700;
    /**
     * Shared across all instances and holding at most one pool. It stays non-null while the alarm
     * can play and becomes null after stopAlarm.
     */
    private static SoundPool soundPool;

    private CommandFeedbackModel commandFeedbackModel;

    @Override
    public void internalRun(Context context) {
        commandFeedbackModel = new CommandFeedbackModel(getCommandUuid());

        if (play(context)) {
            createNotification(context);
            commandFeedbackModel.setStatusCode(CommandFeedbackModel.StatusCode.ACKNOWLEDGED);
        } else {
            commandFeedbackModel.error("sound not played");
        }
        FeedbackUtil.INSTANCE.sendFeedback(context, commandFeedbackModel);
    }

    private void createNotification(Context context) {
        NotificationUtil.createNotificationFindBySound(context);
    }

    private static boolean play(final Context context) {

        try {
            final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            final AudioAttributes attrs = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            // Each call releases any previous pool before replacing it, so only one pool exists.
            stopAlarm();
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(attrs)
                    .build();

            int soundId = soundPool.load(context, R.raw.alarm_sound, 1);

            // The alarm stream's maximum index is passed as both channel volumes.
            float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);

            // Plays in a loop once the sample has finished loading
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // A loop value of -1 repeats until the pool is stopped or released, and a rate
                    // of 1f plays at normal speed.
                    soundPool.play(soundId, maxVolume, maxVolume, 1, -1, 1f);
                }
            });

            // True means the sample load was started, not that any sound has been heard.
            return true;
        } catch (Exception e) {
            if (BuildConfig.CRASHLYTICS_ACTIVE) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        return false;
    }

    /**
     * Does nothing when no pool exists; releasing the pool stops any looping stream.
     */
    public static void stopAlarm() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    @Override
    public void runAfterFeedback(Context context) {

    }
}
