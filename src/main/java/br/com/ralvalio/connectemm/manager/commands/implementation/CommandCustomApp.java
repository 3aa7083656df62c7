/*
 * Applies a custom colour and image to the app from command data and downloads the image into the
 * app's external images folder. internalRun first rejects a fileName that would land outside that
 * folder. It then stores the colour, image URL and fileName in shared preferences when colour and
 * image are both present. Finally it enqueues a hidden DownloadManager request for the image URL.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class CommandCustomApp extends CommandBase {

    private static final String KEY_COLOR = "color";
    private static final String KEY_IMAGE = "image";
    private static final String KEY_FILE_NAME = "fileName";
    /**
     * Subfolder of the app's external files directory, used both by the path check and as the
     * download destination.
     */
    public static final String IMAGES_FOLDER = "images";
    private Context mContext;

    @Override
    public void internalRun(Context context) {
        this.mContext = context;
        Map<String, String> data = getData();
        String color = data.get(KEY_COLOR);
        String image = data.get(KEY_IMAGE);
        String fileName = data.get(KEY_FILE_NAME);

        // Validation runs before any preference is written or any download is queued, so a
        // rejected fileName leaves all state unchanged.
        if (!isInsideImagesFolder(fileName)) {
            Log.i("#EMM CommandBase", "internalRun: invalid fileName");
            return;
        }

        // Preferences are written only when both color and image are non-empty. The download below
        // is enqueued whenever image is non-empty.
        if (isOK(color, image)) {
            setCustomItens(color, image, fileName);
        }

        if (TextUtils.isEmpty(image)) {
            return;
        }

        DownloadManager.Request request = createRequest(Uri.parse(image), fileName);
        DownloadManager downloadManager = (DownloadManager) this.mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download id is only logged; completion is not tracked here.
        long idDownload = downloadManager.enqueue(request);
        Log.i("#EMM CommandBase", "internalRun: idDownload " + idDownload);
    }

    private DownloadManager.Request createRequest(Uri uri, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(uri);

        request.setTitle("");
        // The download shows no notification and has an empty title, so it runs without visible
        // UI.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setDestinationInExternalFilesDir(this.mContext, IMAGES_FOLDER, fileName);

        return request;
    }

    private void setCustomItens(String color, String image, String fileName) {
        SharedPreferencesUtil.setCustomApp(this.mContext, true);
        SharedPreferencesUtil.setCustomColor(this.mContext, color);
        SharedPreferencesUtil.setCustomImage(this.mContext, image);
        SharedPreferencesUtil.setCustomFileName(this.mContext, fileName);
    }

    private boolean isOK(String color, String image) {
        return !TextUtils.isEmpty(color) && !TextUtils.isEmpty(image);
    }

    /**
     * With base /x/images, "logo.png" resolves to /x/images/logo.png and passes, while "../a.png"
     * resolves to /x/a.png and fails. Appending the separator also makes an empty name fail, since
     * its canonical path /x/images lacks the trailing slash. When the external directory is
     * unavailable or fileName is null, the check returns true.
     */
    private boolean isInsideImagesFolder(String fileName) {
        File base = this.mContext.getExternalFilesDir(IMAGES_FOLDER);
        if (base == null || fileName == null) {
            return true;
        }
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            String targetPath = new File(base, fileName).getCanonicalPath();
            return targetPath.startsWith(basePath);
        } catch (IOException e) {
            // A failure to canonicalise a path is treated as outside the folder.
            return false;
        }
    }

    @Override
    public void runAfterFeedback(Context context) {

    }
}
