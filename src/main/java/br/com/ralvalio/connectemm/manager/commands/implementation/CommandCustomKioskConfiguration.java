/*
 * Replaces the kiosk-mode background configuration on a device-owner instance from command data.
 * internalRun first wipes the previous setup: the stored image file, the image position, the image
 * path and the colour. It then stores the new colour if one is given. When no image URL is sent,
 * it tells the kiosk activity to drop the custom look. Otherwise it derives a file extension from
 * the URL, starts the image download through DownloadMediaUtil and saves the image position.
 * Because clearing happens first, each command replaces the earlier configuration instead of
 * merging with it.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.DownloadMediaUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;

import java.io.File;
import java.util.Map;

public class CommandCustomKioskConfiguration extends CommandBase {

    private static final String TAG = "#EMM CommndCstmKkConf";
    private static final String KEY_HASH_COLOR = "hashColor";
    private static final String KEY_CUSTOM_KIOSK_IMAGE = "customKioskImageKey";
    private static final String KEY_POSITION_IMAGE = "imagePosition";
    /**
     * Base name of the downloaded background; the extension taken from the URL is appended, e.g.
     * custom_background_kiosk.png.
     */
    private static final String FILE_NAME = "custom_background_kiosk";
    private static final int FIRST_POSITION = 0;

    @Override
    public void internalRun(Context context) {

        // Only a device-owner instance applies the configuration; otherwise nothing is cleared or
        // stored.
        if (!ConnectEMMUtil.isInstanceDeviceOwner(context)) {
            return;
        }

        Map<String, String> data = getData();
        Log.i(TAG, "data " + data);

        clearAllCustomKioskData(context);

        String hashColor = data.get(KEY_HASH_COLOR);
        if (!TextUtils.isEmpty(hashColor)) {
            SharedPreferencesUtil.setCustomKioskColor(context, hashColor);
        }

        String urlImage = data.get(KEY_CUSTOM_KIOSK_IMAGE);

        if (TextUtils.isEmpty(urlImage)) {// Usuario já não tem mais a config de Kiosk customizada retire ela imediatamente.
            ConnectEMMUtil.informActivityAboutCustomKioskConfiguration(context, true);
            return;
        }

        String fileFormat = extractFileFormatFromURI(urlImage);
        // An empty extension stops here after the old settings were already cleared, leaving no
        // background configured.
        if (TextUtils.isEmpty(fileFormat)) {
            return;
        }

        String fileNameWithExtension = FILE_NAME + "." + fileFormat;

        Uri imageUri = Uri.parse(urlImage.trim());

        DownloadMediaUtil.downloadCustomKioskImage(imageUri, context, fileNameWithExtension);

        String imagePosition = data.get(KEY_POSITION_IMAGE);
        SharedPreferencesUtil.setCustomPositionImage(context, imagePosition);

    }

    private void clearAllCustomKioskData(Context context) {
        clearImageConfiguration(context);
        clearColorConfiguration(context);
    }

    private void clearImageConfiguration(Context context) {
        deleteCurrentFile(context);
        SharedPreferencesUtil.setCustomPositionImage(context, ConnectEMMUtil.EMPTY_STRING);
        SharedPreferencesUtil.setCustomKioskBackgroundImagePath(context, ConnectEMMUtil.EMPTY_STRING);
    }


    private void clearColorConfiguration(Context context) {
        SharedPreferencesUtil.setCustomKioskColor(context, ConnectEMMUtil.EMPTY_STRING);
    }

    private void deleteCurrentFile(Context context) {
        String fileUriString = SharedPreferencesUtil.getCustomKioskBackgroundImagePath(context);

        if (TextUtils.isEmpty(fileUriString)) {
            return;
        }

        Uri fileUri = Uri.parse(fileUriString);

        File file = new File(fileUri.getPath());

        if (file.exists()) {
            boolean deleted = file.delete();
            if (deleted) {
                Log.d(TAG, "File deleted: " + file.getPath());
            } else {
                Log.d(TAG, "File NOT deleted: " + file.getPath());
            }
        }
    }

    private String extractFileFormatFromURI(String urlImage) {
        String imageUrlCleanWithExtension = extractURLAndFormat(urlImage);

        //Separa a url pelo ponto para pegar o formato da imagem
        String[] items = imageUrlCleanWithExtension.split("\\.");

        if (items.length > FIRST_POSITION) {
            return items[items.length - 1];
        }

        return "";
    }

    private String extractURLAndFormat(String urlImage) {
        // split drops trailing empty strings, so an input made only of question marks gives an
        // empty array and the method returns an empty string.
        String[] itensURL = urlImage.split("\\?");

        if (itensURL.length > FIRST_POSITION) {
            return itensURL[FIRST_POSITION];
        }

        return "";
    }


    @Override
    public void runAfterFeedback(Context context) {

    }
}
