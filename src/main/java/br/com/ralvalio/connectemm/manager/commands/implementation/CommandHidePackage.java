/*
 * Reads a hide-or-show flag and a comma-separated package list from the command data, and passes
 * them to a background task. That task calls ConnectEMMUtil.toggleHidden with cause BLOCK_APP.
 * internalRun does the parsing on the calling thread, and runAfterFeedback does nothing.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CommandHidePackage extends CommandBase {

    public static final String TAG = "#EMM CommndHidePckg";

    private static final String HIDDEN = "hidden";
    private static final String KEY_PACKAGES = "packages";
    private Context mContext;

    @Override
    public void internalRun(Context context) {
        this.mContext = context;
        Map<String, String> data = getData();
        // Boolean.valueOf gives true only for "true" in any case, so a missing or other value
        // means the packages are shown, not hidden.
        boolean hide = Boolean.valueOf(data.get(HIDDEN));
        Log.i(TAG, "internalRun " + hide);

        String packagesString = data.get(KEY_PACKAGES);
        packagesString = ConnectEMMUtil.getCorrectPackageName(packagesString);
        // An empty or null list after normalisation ends the command, and no task is started.
        if (TextUtils.isEmpty(packagesString))
            return;
        // Commas with any surrounding spaces split the list, so "a , b,a" becomes {a, b}; the set
        // drops duplicates.
        Set<String> packagesSet = new HashSet<>(
                Arrays.asList(packagesString.split("\\s*,\\s*")));

        new ExecuteTask(mContext, hide, packagesSet).execute();
    }

    @Override
    public void runAfterFeedback(Context context) {

    }

    private static class ExecuteTask extends AsyncTask<Void, Integer, Void> {

        /**
         * The context is held weakly, so get() may return null once the task runs.
         */
        private WeakReference<Context> contextRef;
        private boolean hidden;
        private Set<String> packages;

        private ExecuteTask(Context mContext, boolean hidden, Set<String> packages) {
            this.contextRef = new WeakReference<>(mContext);
            this.hidden = hidden;
            this.packages = packages;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The set is copied into a new list because toggleHidden takes a list.
            ConnectEMMUtil.toggleHidden(contextRef.get(), new ArrayList<>(packages), hidden, ConnectEMMUtil.CauseHidden.BLOCK_APP);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onCancelled() {
        }
    }
}
