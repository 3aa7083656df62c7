/*
 * Deletes, probes and opens content URIs. openFileInAnotherApp derives a MIME type from the URI
 * path's extension and hands the URI to any activity that can view it.
 */
package br.com.ralvalio.connectemm.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import br.com.ralvalio.connectemm.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class StorageUtil {

    public static void deleteFile(Context context, Uri uri){
        context.getContentResolver().delete(uri, null, null);
    }

    /**
     * Returns true when a read-only descriptor could be opened. If opening throws, the descriptor
     * stays null and the result is false. If only close throws, the result is still true.
     */
    public static boolean contentUriExists(Context context, Uri uri) {
        ParcelFileDescriptor fileDescriptor = null;
        try {
            fileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            if (fileDescriptor != null) {
                fileDescriptor.close();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return fileDescriptor != null;
    }

    public static void openFileInAnotherApp(Context context, Uri uri) {
        String mime = getMimeType(uri.getPath());
        context.grantUriPermission(context.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.grantUriPermission(context.getPackageName(), uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, mime);
        // Starting the intent with no matching activity would throw, so this check shows a short
        // toast instead.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context,
                    context.getString(R.string.open_file_in_another_app_not_localized),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * For example "/docs/report.pdf" gives extension "pdf" and its registered type. An unknown or
     * missing extension yields null, which is then passed on as the intent's type.
     */
    private static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

}
