/*
 * Downloads APK files through the system DownloadManager and hands the finished files to
 * installation code. A lazily created singleton carries a static running flag that marks a
 * download or install in progress. The deprecated instance downloadApp asks the backend for the
 * APK URL, then getApp enqueues it. getApp can poll progress into a CorporateStoreActivity
 * ProgressBar and registers a completion receiver that installs directly as device owner or
 * delegates to an InstallAppDownloaded context. The static downloadApp and setupDownloadListener
 * split this into an enqueue step and a blocking polling loop that broadcasts progress under
 * INTENT_DOWNLOAD.
 */
package br.com.ralvalio.connectemm.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.data.implementation.GetApplicationRequestImpl;
import br.com.ralvalio.connectemm.manager.installation.InstallationManager;
import br.com.ralvalio.connectemm.model.roomModels.AppModelPrivate;
import br.com.ralvalio.connectemm.repository.EmmRepository;
import br.com.ralvalio.connectemm.view.activities.CorporateStoreActivity;
import br.com.ralvalio.connectemm.view.activities.InstallAppDownloaded;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadUtil {
    public static final String AUTHORITY_CONNECTEMM = "br.com.ralvalio.connectemm";
    private static final String TAG = "#EMM DownloadUtil";
    /**
     * Prefix the static downloadApp puts before the package name in each request description,
     * tagging every app download with its package.
     */
    public static final String RALVALIO_DOWNLOAD_MARK = "ralvalio-";
    /**
     * Action of the progress broadcasts sent by setupDownloadListener, carrying a String extra
     * packageName and a double extra progress from 0 to 100.
     */
    public static final String INTENT_DOWNLOAD = "RALVALIO_DOWNLOAD_PROGRESS";
    private static DownloadUtil INSTANCE;
    /**
     * Static, so a single flag covers every caller and the singleton; isRunning reads it.
     */
    private static boolean running = false;
    private static boolean threadIsRunning = false;

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized DownloadUtil getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DownloadUtil();
        }
        return INSTANCE;
    }

    public boolean isRunning() {
        return running;
    }

    private DownloadUtil() {

    }

    @Deprecated
    public void downloadApp(final AppModelPrivate appModelPrivate, final Context mContext, ProgressBar progressBar, boolean forceInstall) {

        // running is set before the backend call and reset on each failure before getApp; from
        // getApp onward the download code manages it. forceInstall can only set the model flag to
        // true, never clear it.
        running = true;
        Log.i(TAG, "run: dowloadApp " + appModelPrivate.getPackageName());

        PermissionUtil.removeRestrictions(mContext);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            PermissionUtil.applyPermissions(mContext);

        if (forceInstall) {
            appModelPrivate.setForceInstall(true);
        }

        GetApplicationRequestImpl getApplicationRequest = new GetApplicationRequestImpl(mContext);

        Call<ResponseBody> call = getApplicationRequest.getApplication(Installation.getInstallationId(mContext), appModelPrivate.getPackageName());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {

                    try {
                        // A successful body holds the APK URL as plain text.
                        Uri uri = Uri.parse(response.body().string().trim());
                        getApp(uri, mContext, appModelPrivate.getPackageName(), appModelPrivate.getFileName(), progressBar);

                    } catch (IOException e) {
                        Log.e(TAG, "onResponse: " + e.getLocalizedMessage());
                        running = false;
                    }
                } else {
                    running = false;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(TAG, "server contact failed");
                running = false;
            }
        });

    }

    /**
     * Enqueues an APK into the "apps" subfolder and returns the download id at once, without
     * registering a receiver; callers pair it with setupDownloadListener. Unlike getApp, the
     * Request constructor is not guarded, so a URI the platform rejects throws to the caller.
     */
    public static long downloadApp(Context context, Uri uri, String fileName, String appName, String packageName) {

        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(context.getString(R.string.downloading, appName));
        request.setDescription(RALVALIO_DOWNLOAD_MARK + packageName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setDestinationInExternalFilesDir(context, "apps", fileName);
        DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The start is logged before enqueue, so the entry exists even if enqueue then throws.
        EmmRepository.getInstance(context).logInstallation(packageName, "Download iniciado");

        return downloadManager.enqueue(request);
    }

    /**
     * Blocks the calling thread, querying the download back to back, until the status is
     * successful or failed, the row is gone, or no DownloadManager is available; it therefore has
     * to run off the main thread. Every pass, including the last, broadcasts the current progress.
     */
    public static void setupDownloadListener(Context context, String packageName, Long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        boolean isDownloadFinished = false;
        while (!isDownloadFinished) {
            if (downloadId <= 0)
                continue;

            if (downloadManager == null)
                break;

            DownloadManager.Query q = new DownloadManager.Query();
            q.setFilterById(downloadId);
            Cursor cursor = downloadManager.query(q);

            if(cursor.getCount() <= 0) {
                cursor.close();
                break;
            }

            cursor.moveToFirst();
            int bytesDownloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            int bytesTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

            // While the total size is unknown (DownloadManager reports -1) or zero, progress stays
            // 0; for example 3,000,000 of 12,000,000 bytes gives 25.0.
            double progress = bytesTotal > 0 ? ((double)bytesDownloaded / (double)bytesTotal * 100) : 0;

            if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL){
                isDownloadFinished = true;
            }
            // A failed download is reported to InstallationManager as FAIL_TO_DOWNLOAD_APK;
            // success reports nothing here and only ends the loop.
            if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED){
                InstallationManager.updateInstallationStatus(context, packageName, InstallationFailEnum.FAIL_TO_DOWNLOAD_APK);
                isDownloadFinished = true;
            }
            Intent intent = new Intent(INTENT_DOWNLOAD);
            intent.putExtra("packageName", packageName);
            intent.putExtra("progress", progress);
            context.sendBroadcast(intent);

            cursor.close();
        }
    }

    /**
     * Enqueues the APK into the "apps" subfolder under fileName and logs the start. A non-null
     * progressBar requires context to be a CorporateStoreActivity, because the poller casts it to
     * run on the UI thread.
     */
    private void getApp(Uri uri, final Context context, final String packageName, String fileName, ProgressBar progressBar) {

        running = true;
        Log.i(TAG, "getApp: packageName " + packageName);
        Log.i(TAG, "getApp: url " + uri);
        DownloadManager.Request request = null;

        try {
            request = new DownloadManager.Request(uri);
        } catch (Exception e) {
            running = false;
            e.printStackTrace();
        }

        if (request == null) {
            running = false;
            return;
        }

        request.setTitle(context.getString(R.string.downloading));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setDestinationInExternalFilesDir(context, "apps", fileName);
        DownloadManager manager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        final long idDownload = manager.enqueue(request);
        EmmRepository.getInstance(context).logInstallation(packageName, "Download iniciado");

        if (progressBar != null) {
            updateProgressBar(manager, idDownload, progressBar, context);
        }

        // The receiver fires once for its own id, logs the finish, then picks an install path;
        // broadcasts for other downloads return early and keep it registered.
        context.registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context2,
                                  Intent intent) {

                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != idDownload)
                    return;

                EmmRepository.getInstance(context).logInstallation(packageName, "Download finalizado");

                // as device owner the app is installed directly
                if (ConnectEMMUtil.isInstanceDeviceOwner(context)){
                    onDownloadCompleted(context2, packageName, fileName);
                    // This branch unregisters through context2 and returns, so the unregister at
                    // the end of onReceive is not reached a second time.
                    context2.unregisterReceiver(this);
                    running = false;
                    return;
                }

                // Without device owner, installation goes to the context only when it implements
                // InstallAppDownloaded; for any other context the receiver just unregisters and
                // leaves running unchanged.
                if (context instanceof InstallAppDownloaded) {

                    File file2 = getFileFromDownloadManager(context, idDownload);
                    if (file2 != null && file2.exists()) {
                        Log.i(TAG, "onReceive: " + FileProvider.getUriForFile(context, AUTHORITY_CONNECTEMM + ".GenericProvider", file2));
                        ((InstallAppDownloaded) context).installAppDownloaded(fileName, packageName);
                    } else {
                        Log.e(TAG, "file2.exists() nOK ");
                    }

                    running = false;
                }

                context.unregisterReceiver(this);
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Public copy of the lookup in DownloadMediaUtil. It tries the local URI, then
     * getUriForDownloadedFile, and returns null when there is no row or no path. The cursor is
     * closed on every return.
     */
    public static File getFileFromDownloadManager(Context context, long idDownload) {
        Log.e(TAG, "getFileFromDownloadManager  idDownloadFinished " + idDownload);
        DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(idDownload);
        Cursor cursor = downloadManager.query(query);

        try {
            if (cursor.moveToFirst()) {
                int count = cursor.getCount();

                if (count > 0) {
                    String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    Uri parsedUri;
                    if (uriString != null) {
                        parsedUri = Uri.parse(uriString);
                    } else {
                        parsedUri = downloadManager.getUriForDownloadedFile(idDownload);
                        if (parsedUri == null) {
                            Log.e(TAG, "parsedUri == null ");
                            return null;
                        }
                    }

                    if (parsedUri.getPath() == null) {
                        Log.e(TAG, "getPath() == null ");
                        return null;
                    }
                    Log.e(TAG, "getFileFromDownloadManager  parsedUri.getPath() " + parsedUri.getPath());
                    return new File(parsedUri.getPath());
                }
            }
        } finally {
            cursor.close();
        }

        return null;
    }

    /**
     * Runs a polling loop on the others() executor of AppExecutors and pushes the percentage to
     * the bar through runOnUiThread. The loop stops after the pass that sees SUCCESSFUL or FAILED,
     * or as soon as the row is gone.
     */
    private static void updateProgressBar(DownloadManager manager, Long result, ProgressBar progressBar, Context context) {
        Runnable confRunnable = () -> {
            boolean finishDownload = false;
            while (!finishDownload) {

                DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById(result);

                Cursor cursor = manager.query(q);
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    break;
                }
                double bytesDownloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
              double bytesTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED){
                    finishDownload = true;
                }

                // A zero total is replaced by 1 so the division stays finite; 0 of 0 bytes then
                // shows 0%.
                if (bytesTotal == 0) {
                    bytesTotal = 1;
                }
                // For example 5,000,000 of 20,000,000 bytes gives 25.0, which the bar receives as
                // 25.
                double progress = (bytesDownloaded / bytesTotal * 100);

                ((CorporateStoreActivity) context).runOnUiThread(() -> progressBar.setProgress((int) progress));

               cursor.close();
            }
        };

        AppExecutors.getInstance().others().execute(confRunnable);
    }

    /**
     * Installs the downloaded APK through InstallationUtil by file and package name. running is
     * held true only for the duration of that call, and the finally block clears it even after a
     * caught IOException.
     */
    private void onDownloadCompleted(Context context, String packageName, String fileName) {
        Log.d(TAG, "onDownloadCompleted: " + packageName);
        Log.d(TAG, "onDownloadCompleted: " + fileName);
        boolean isInstalledByManual = false;

        try {
            running = true;
            isInstalledByManual = InstallationUtil.installAppDownloadedByFileNameAndPackageName(context, fileName, packageName);
            Log.e(TAG, "installed " + isInstalledByManual + " package " + packageName);
            ConnectEMMUtil.isPackageInstalled(packageName, context.getPackageManager());

        } catch (IOException e) {
            Log.e(TAG, "Error installing package: " + packageName, e);

        } finally {
            running = false;
        }
    }

    /**
     * Public install entry point for callers that already hold a downloaded file, with the same
     * running bracket around the install as onDownloadCompleted.
     */
    public void onDownloaded(Context context, String fileName, String packageName) {
        Log.d(TAG, "onDownloadCompleted fileName: " + fileName);

        boolean isInstalledByManual = false;

        running = true;

        try {
            isInstalledByManual = InstallationUtil.installAppDownloadedByFileNameAndPackageName(context, fileName, packageName);
            Log.d(TAG, "installed: " + isInstalledByManual);
        } catch (IOException e) {
            Log.e(TAG, "Error installing fileName: " + fileName, e);
        } finally {
            running = false;
        }
    }

}
