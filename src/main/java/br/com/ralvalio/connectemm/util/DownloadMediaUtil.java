/*
 * Downloads three kinds of backend-provided files through the system DownloadManager: CA
 * certificates, media contents and a kiosk background image. It then reacts when each download
 * finishes. The two downloadFile overloads ask the backend, via Retrofit, for a URL keyed by the
 * installation id and the model's key, and pass the trimmed response body as that URL to
 * getCertificate or getMediaContent. Each download method enqueues a request into its own
 * subfolder of the app's external files dir and registers a one-shot ACTION_DOWNLOAD_COMPLETE
 * receiver. That receiver resolves the local file with getFileFromDownloadManager, then installs
 * the certificate, records the image path or notifies the activity. Non-successful responses and
 * network failures are stored as BackendRetry rows in EmmRepository.
 */
package br.com.ralvalio.connectemm.util;

import android.app.DownloadManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.data.implementation.GetCertificateRequestImpl;
import br.com.ralvalio.connectemm.data.implementation.GetMediaContentRequestImpl;
import br.com.ralvalio.connectemm.model.roomModels.BackendRetry;
import br.com.ralvalio.connectemm.model.roomModels.CertificateModel;
import br.com.ralvalio.connectemm.model.roomModels.MediaContentModel;
import br.com.ralvalio.connectemm.repository.EmmRepository;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.time.LocalDate;

import java.io.File;
import java.io.FileNotFoundException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadMediaUtil {

    private static final String TAG = "#EMM DownloadUtil";
    public static final String AUTHORITY_CONNECTEMM = "br.com.ralvalio.connectemm";
    public static final String INSTALL_APP_JOB_SCHEDULER = "InstallAppJobScheduler";

    /**
     * Downloads a certificate into the "certs" subfolder under certificateFileName and installs it
     * as a CA certificate once it completes; nothing is returned, so a failed download shows up
     * only in the log.
     */
    public static void getCertificate(Uri uri, final Context context, String certificateFileName) {

        DownloadManager.Request request = null;

        // The Request constructor rejects URIs it cannot handle (DownloadManager accepts only http
        // and https), so a malformed backend URL ends here with a log line instead of propagating.
        try {
            request = new DownloadManager.Request(uri);
        } catch (Exception e) {
            Log.i(TAG, "getFile:  Exception " + e.getLocalizedMessage());
        }

        if (request == null) {
            Log.i(TAG, "request == null ");
            return;
        }

        request.setTitle(context.getString(R.string.downloading));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setDestinationInExternalFilesDir(context, "certs", certificateFileName);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The id from enqueue is captured as final so the receiver below can single out its own
        // completion among every DownloadManager completion broadcast.
        final long downloadId = manager.enqueue(request);

        // The receiver stays registered on the caller's context until its own download completes;
        // broadcasts for other ids return early and leave it registered.
        context.registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context2,
                                  Intent intent) {

                long idDownload = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (idDownload != downloadId) {
                    return;
                }

                // The outer context, not context2, is used for the lookup and for unregistering,
                // so the same context that registered the receiver also removes it.
                File file2 = getFileFromDownloadManager(context, idDownload);
                if (file2 != null && file2.exists()) {
                    installCertificate(file2, context);
                } else {
                    Log.e(TAG, "file2 not exists");
                }

                // Reached whether or not the file was found, so each receiver handles exactly one
                // matching completion and then stops listening.
                context.unregisterReceiver(this);
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }


    /**
     * Enqueues a media content download and informs the activity when it completes.
     *
     * @return the download id, or 0 if the request could not be created
     */
    public static long getMediaContent(Uri uri, final Context context, MediaContentModel mediaContentModel, boolean forceOpenAfterDownload) {

        // Same enqueue-and-listen flow as getCertificate, but the file goes into the
        // "media_contents" subfolder under a name built from the model's type and id.
        DownloadManager.Request request = null;

        try {
            request = new DownloadManager.Request(uri);
        } catch (Exception e) {
            Log.i(TAG, "getFile:  Exception " + e.getLocalizedMessage());
        }

        if (request == null) {
            Log.i(TAG, "request == null ");
            return 0;
        }

        request.setTitle(context.getString(R.string.downloading, mediaContentModel));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setDestinationInExternalFilesDir(context, "media_contents", mediaContentModel.getNameFileMediaContentByTypeAndId());
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        final long downloadId = downloadManager.enqueue(request);

        context.registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context2,
                                  Intent intent) {

                long idDownload = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (idDownload != downloadId) {
                    return;
                }

                File file2 = getFileFromDownloadManager(context, idDownload);
                // Both branches notify the activity, with the boolean telling whether the file is
                // on disk, so the UI hears back even when the download failed;
                // forceOpenAfterDownload is passed through unchanged.
                if (file2 != null && file2.exists()) {
                    ConnectEMMUtil.informActivityAboutMediaContentAvailable(context, mediaContentModel, true, forceOpenAfterDownload);
                } else {
                    Log.e(TAG, "file2 not exists");
                    ConnectEMMUtil.informActivityAboutMediaContentAvailable(context, mediaContentModel, false, forceOpenAfterDownload);
                }

                context.unregisterReceiver(this);
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Returned right after the receiver is registered, while the download is normally still in
        // progress.
        return downloadId;

    }


    /**
     * Downloads the kiosk background image into the "kiosk_custom" subfolder under
     * customKioskImageName and reports the outcome to the activity.
     */
    public static void downloadCustomKioskImage(Uri uri, final Context context, String customKioskImageName) {

        DownloadManager.Request request = null;

        try {
            request = new DownloadManager.Request(uri);
        } catch (Exception e) {
            Log.i(TAG, "getFile:  Exception " + e.getLocalizedMessage());
        }

        if (request == null) {
            Log.i(TAG, "request == null ");
            return;
        }

        request.setTitle(context.getString(R.string.downloading, customKioskImageName));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setDestinationInExternalFilesDir(context, "kiosk_custom", customKioskImageName);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        final long downloadId = manager.enqueue(request);

        context.registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context2,
                                  Intent intent) {

                long idDownload = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (idDownload != downloadId) {
                    return;
                }

                File file2 = getFileFromDownloadManager(context, idDownload);
                if (file2 != null && file2.exists()) {
                    // The path is saved before the activity is told, so anything reacting to the
                    // success flag can already read the new image path from shared preferences.
                    SharedPreferencesUtil.setCustomKioskBackgroundImagePath(context, file2.getPath());
                    ConnectEMMUtil.informActivityAboutCustomKioskConfiguration(context, true);
                } else {
                    Log.e(TAG, "file2 not exists");
                    ConnectEMMUtil.informActivityAboutCustomKioskConfiguration(context, false);
                }

                context.unregisterReceiver(this);
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Turns a download id into a File. It prefers the COLUMN_LOCAL_URI value and falls back to
     * getUriForDownloadedFile. It returns null when the query finds no row or neither source
     * yields a path. The URI's path part is used directly as a file-system path.
     */
    private static File getFileFromDownloadManager(Context context, long idDownload) {

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(idDownload);
        Cursor c = downloadManager.query(q);

        try {
            if (c.moveToFirst()) {
                int count = c.getCount();

                if (count > 0) {
                    String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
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

                    return new File(parsedUri.getPath());
                }
            }
        } finally {
            // The finally block closes the cursor on every exit, including the early null returns
            // inside the try.
            c.close();
        }

        return null;

    }

    /**
     * Wraps the file in a content URI from the app's FileProvider, opens it read-only and hands
     * the descriptor plus DevicePolicyManager to ConnectEMMUtil.installCaCertificate; the install
     * result is only logged.
     */
    private static void installCertificate(File file2, Context context) {
        Log.d(TAG, "installCertificate: ");
        // FileProvider.getUriForFile throws IllegalArgumentException when the file is not under a
        // path configured for that provider authority; only FileNotFoundException is caught below.
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY_CONNECTEMM + ".GenericProvider", file2);

        ContentResolver contentResolver = context.getContentResolver();
        try {
            DevicePolicyManager device = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            AssetFileDescriptor cert = contentResolver.openAssetFileDescriptor(uri, "r");
            boolean installed = ConnectEMMUtil.installCaCertificate(cert, device, context);
            Log.e(TAG, "installCaCertificate " + installed);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Could not find certificate file" + e.getLocalizedMessage());
        }

    }

    /**
     * Requests the certificate's download URL. Before the call, PermissionUtil lifts restrictions
     * and, on Android 6.0 and later, applies permissions. The call is asynchronous, so this method
     * returns before any download starts.
     */
    public static void downloadFile(final CertificateModel certificateModel, final Context mContext) {
        Log.i(TAG, "downloadFile: certificateModel.getCertificateKey() " + certificateModel.getCertificateKey());

        PermissionUtil.removeRestrictions(mContext);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            PermissionUtil.applyPermissions(mContext);

        GetCertificateRequestImpl getCertificateRequest = new GetCertificateRequestImpl(mContext);

        Call<ResponseBody> call = getCertificateRequest.getCertificate(Installation.getInstallationId(mContext), certificateModel.getCertificateKey());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.isSuccessful()) {
                    try {
                        // The successful body is read as a plain URL string; trim drops
                        // surrounding whitespace or a trailing newline before parsing. An
                        // exception here, including one from a null body, is reported but not
                        // queued for retry.
                        getCertificate(Uri.parse(response.body().string().trim()), mContext, certificateModel.getCertificateFileName());
                    } catch (Exception e) {
                        if (BuildConfig.CRASHLYTICS_ACTIVE) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        e.printStackTrace();
                    }
                } else {
                    // Only non-2xx responses here and network failures in onFailure are queued for
                    // a later retry.
                    addRequestToRetry(mContext, certificateModel);
                    Log.i(TAG, "onResponse: " + response.body());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(TAG, "server contact failed");
                addRequestToRetry(mContext, certificateModel);
                if (BuildConfig.CRASHLYTICS_ACTIVE) {
                    FirebaseCrashlytics.getInstance().recordException(t);
                }
            }
        });

    }

    /**
     * Stores the whole certificate model as JSON together with today's date, so a later retry can
     * rebuild the request. The second constructor argument is 2 here and 4 in the media variant.
     */
    private static void addRequestToRetry(Context mContext, CertificateModel certificateModel) {
        EmmRepository.getInstance(mContext).addBackendRetryItem(new BackendRetry(0, 2,
                LocalDate.now(), JsonUtil.toJson(certificateModel)));
    }

    /**
     * Same backend-then-download flow as the certificate overload, for media contents.
     * forceOpenAfterDownloadIfActivity is forwarded to getMediaContent and also kept in any retry
     * record.
     */
    public static void downloadFile(final MediaContentModel mediaContentModel, final Context mContext, final boolean forceOpenAfterDownloadIfActivity) {
        Log.i(TAG, "downloadFile: mediaContentModel.getMediaContentKey() " + mediaContentModel.getMediaContentKey());

        PermissionUtil.removeRestrictions(mContext);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            PermissionUtil.applyPermissions(mContext);

        GetMediaContentRequestImpl getMediaContentRequest = new GetMediaContentRequestImpl(mContext);

        Call<ResponseBody> call = getMediaContentRequest.getMediaContent(Installation.getInstallationId(mContext), mediaContentModel.getMediaContentKey());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        getMediaContent(Uri.parse(response.body().string().trim()), mContext, mediaContentModel, forceOpenAfterDownloadIfActivity);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (BuildConfig.CRASHLYTICS_ACTIVE) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                } else {
                    Log.i(TAG, "onResponse: " + response.body());
                    addRequestToRetry(mContext, mediaContentModel, forceOpenAfterDownloadIfActivity);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(TAG, "server contact failed");
                if (BuildConfig.CRASHLYTICS_ACTIVE) {
                    FirebaseCrashlytics.getInstance().recordException(t);
                }
                addRequestToRetry(mContext, mediaContentModel, forceOpenAfterDownloadIfActivity);
            }
        });
    }

    /**
     * The model and the flag are each serialized to JSON, wrapped together in a
     * MultipleDataHolder, and that holder is serialized again. The stored payload is therefore
     * JSON holding two JSON strings; for example the flag true is stored as the string "true".
     */
    private static void addRequestToRetry(Context mContext, MediaContentModel mediaContentModel, boolean forceOpenAfterDownloadIfActivity) {
        EmmRepository.getInstance(mContext).addBackendRetryItem(new BackendRetry(0, 4,
                LocalDate.now(), JsonUtil.toJson(new MultipleDataHolder(JsonUtil.toJson(mediaContentModel), JsonUtil.toJson(forceOpenAfterDownloadIfActivity)))));
    }
}
