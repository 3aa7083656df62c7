/*
 * Acts on notification taps by reading integer markers from the intent. A value of 200 under
 * keyEditData opens the required-fields screen, 300 under keyEditAdditionalData opens the
 * additional-info screen, and 700 under keyFindBySound stops the find-by-sound alarm. The keys are
 * checked independently, so one intent carrying several markers triggers each matching action.
 */
package br.com.ralvalio.connectemm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.ralvalio.connectemm.manager.commands.implementation.CommandFindBYSound;
import br.com.ralvalio.connectemm.view.activities.UserAdditionalInfoActivity;
import br.com.ralvalio.connectemm.view.activities.UserInfoActivity;

import java.util.ArrayList;

/**
 * Receiver to listen clicks in notifications
 */

@SuppressWarnings("All")
public class NotificationReceiver extends BroadcastReceiver {

    private static final String TAG = "#EMM NotfctnReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // keyNeedPassword is only logged; no action depends on it.
        int keyNeedPassword = intent.getIntExtra("keyNeedPassword", -1);
        Log.i(TAG, "onReceive " + keyNeedPassword);
        int keyEditData = intent.getIntExtra("keyEditData", -1);

        if (keyEditData == 200) {
            Intent openActivityIntent = new Intent(context, UserInfoActivity.class);
            openActivityIntent.putExtra("action", UserInfoActivity.UserInfoActivityTypes.REQUIRED_FIELDS.name());
            // The list of required field types is passed through unchanged, and is null if the
            // extra is absent.
            ArrayList<String> requiredNames = intent.getStringArrayListExtra("required_field_types");
            openActivityIntent.putStringArrayListExtra("required_field_types", requiredNames);
            // NEW_TASK is needed because a receiver's Context is not an Activity.
            openActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(openActivityIntent);
        }

        int keyEditAdditionalData = intent.getIntExtra("keyEditAdditionalData", -1);

        if (keyEditAdditionalData == 300) {
            Intent openActivityIntent = new Intent(context, UserAdditionalInfoActivity.class);
            openActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(openActivityIntent);
        }

        int keyFindBySound = intent.getIntExtra("keyFindBySound", -1);

        if (keyFindBySound == 700) {
            CommandFindBYSound.stopAlarm();
        }
    }
}
