/*
 * Replaces the stored time-fence list. Any existing fences are removed first; then the JSON array
 * from the command data is saved and parsed with Gson into TimeFence objects, which are applied
 * when at least one was parsed.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.model.TimeFence;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;
import br.com.ralvalio.connectemm.util.TimeFenceUtil;

import com.google.gson.Gson;

public class CommandAddTimeFence extends CommandBase {

    private static final String TAG = "#TIM CommndAddTimeFence";

    public static final String KEY_LIST_TIME_FENCE = "timesFence";

    private Context mContext;

    @Override
    public void internalRun(Context context) {
        mContext = context;
        Log.i(TAG, "internalRun ");


        String jsonListTimeFence = SharedPreferencesUtil.getJsonTimeFence(mContext);
        // Removal runs only when a list was stored, and it happens before the stored JSON is
        // overwritten below.
        if (!TextUtils.isEmpty(jsonListTimeFence)) {
            TimeFenceUtil.removeCurrentTimeFence(mContext);
        }

        jsonListTimeFence = (String) getData().get(KEY_LIST_TIME_FENCE);
        SharedPreferencesUtil.saveJsonTimeFence(context, jsonListTimeFence);
        // Gson returns null for a null or empty string, so a missing key skips the apply step,
        // while the raw value is still saved.
        TimeFence[] timeFences = new Gson().fromJson(jsonListTimeFence, TimeFence[].class);

        if (timeFences != null && timeFences.length > 0) {
            Log.i(TAG, "timeFences " + timeFences.length);
            TimeFenceUtil.applyTimeFence(mContext, timeFences, null);
        }
    }

    @Override
    public void runAfterFeedback(Context context) {

    }

}
