/*
 * Hides or unhides the apps listed for hiding, according to the hidden flag in the command data.
 * internalRun refuses an unhide while a password is pending and otherwise runs ExecuteTask on a
 * background thread. ExecuteTask reads the stored package list, drops any package whose name
 * contains com.android.settings, and toggles hidden state with the PASSWORD_CHANGE cause. On
 * Android N and later it also applies the matching suspension through PasswordUtil.
 * toggleHiddenAfterDelay offers a delayed toggle that checks the pending flag again when it fires.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import br.com.ralvalio.connectemm.ConnectEMMDeviceAdminReceiver;
import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.PasswordUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.stream.Collectors;

public class CommandHide extends CommandBase {


    public static final String HIDDEN = "hidden";
    public static final String TAG = "#EMM-CommandHide";

    public static Boolean isPasswordUpdated = false;
    private Context mContext;

    @Override
    public void internalRun(Context context) {

        mContext = context;
        Map<String, String> data = getData();
        // parseBoolean yields true only for "true" in any letter case; a missing or other value
        // means unhide.
        boolean hidden = Boolean.parseBoolean(data.get(HIDDEN));

        Log.i(TAG, "internalRun " + hidden);
        // Hiding always proceeds, but unhiding is blocked while a password is pending, so apps
        // stay hidden until the password requirement is met.
        if (!hidden && SharedPreferencesUtil.hasPasswordPending(mContext)) {
            Log.i(TAG, "não é possível o Unhidden tem algum impeditivo para essa ação");
            return;
        }

        new ExecuteTask(context, hidden).execute();
    }

    private static void toggleHiddenAfterDelay(Context context, boolean hidden, ArrayList<String> packages) {

        Log.i(TAG, "toggleHiddenAfterDelay ");
        HandlerThread handlerThread = new HandlerThread("HandlerThread");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        // 120_000 ms is two minutes. The runnable checks the pending flag at that moment, so a
        // password set in the meantime cancels the toggle.
        long delay = 120_000L;

        Runnable runnable = () -> {
            if(SharedPreferencesUtil.hasPasswordPending(context)) {
                Log.i(TAG, "toggleHiddenAfterDelay ");
                ConnectEMMUtil.toggleHidden(context, packages, hidden, ConnectEMMUtil.CauseHidden.PASSWORD_CHANGE);
            }
        };

        handler.postDelayed(runnable, delay);
    }

    @Override
    public void runAfterFeedback(Context context) {

    }

    private static class ExecuteTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Held weakly, so the task does not keep the context from being collected.
         */
        private WeakReference<Context> contextRef;
        private boolean hidden;
        private int cont = 1;

        private ExecuteTask(Context context, boolean hidden) {
            this.contextRef = new WeakReference<>(context);
            this.hidden = hidden;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected Void doInBackground(Void... voids) {
            HashSet<String> packagesDisallowed;
            Context context = contextRef.get();
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName admin = ConnectEMMDeviceAdminReceiver.getComponentName(context);
            try {
                // Filtering by substring excludes any package whose name merely contains
                // com.android.settings, and the same filtered set is used for both hiding and
                // suspension.
                packagesDisallowed = new HashSet<>((HashSet<String>) SharedPreferencesUtil.getPackagesApplyHidden(context).stream().filter(p -> {
                                return !p.contains("com.android.settings");
                            }
                    )
                    .collect(Collectors.toSet()));
                ConnectEMMUtil.toggleHidden(context, new ArrayList<>(packagesDisallowed), hidden, ConnectEMMUtil.CauseHidden.PASSWORD_CHANGE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    PasswordUtil.suspendNow(devicePolicyManager, admin, packagesDisallowed, hidden);
                }
            } catch (Exception e) {
                Log.i("testeErro", " -> " + e.toString());
            }

            Log.i("testeErro", "qtd de vezes que entra aqui antes do erro  -> " + cont);
            cont++;
            return null;
        }

        @Override
        protected void onCancelled() {

        }
    }
}
