/*
 * Handles a command that announces a media content item. It builds a MediaContentModel from the
 * key, name and type in the command data, inserts it only when no record with that key exists yet,
 * and shows a new-content notification in that case. It then marks the corporate repository as
 * available and requests a download through MediaContentDownloaderManager, unless the file already
 * exists under the GenericProvider content URI.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.manager.mediacontent.MediaContentDownloaderManager;
import br.com.ralvalio.connectemm.model.roomModels.MediaContentModel;
import br.com.ralvalio.connectemm.repository.EmmRepository;
import br.com.ralvalio.connectemm.util.NotificationUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;
import br.com.ralvalio.connectemm.util.StorageUtil;

import java.util.Map;

public class CommandAddMediaContent extends CommandBase {
    public static final String KEY_MEDIA_CONTENT = "mediaContentKey";
    public static final String KEY_MEDIA_CONTENT_TYPE = "mediaContentType";
    public static final String KEY_MEDIA_CONTENT_NAME = "mediaContentName";

    private static final String TAG = "#EMM CommndAddMdiaCo";

    private EmmRepository emmRepository = null;
    private Context mContext;

    @Override
    public void internalRun(Context context) {
        mContext = context;

        Log.i(TAG, "internalRun: ");

        Map<String, String> data = getData();
        String mediaContentKey = data.get(KEY_MEDIA_CONTENT);
        String mediaContentName = data.get(KEY_MEDIA_CONTENT_NAME);
        String mediaContentType = data.get(KEY_MEDIA_CONTENT_TYPE);

        final MediaContentModel mediaContentModel
                = new MediaContentModel(mediaContentKey, mediaContentName, mediaContentType);

        emmRepository = EmmRepository.getInstance(mContext);
        // The lookup and insert share one Room transaction, so two commands for the same key
        // cannot both find it missing and insert it twice; the notification fires only for a newly
        // inserted item.
        emmRepository.getEmmDatabase().runInTransaction(() -> {
                    MediaContentModel mediaContentModelByKey
                            = emmRepository.getMediaContentModelByKey(mediaContentKey);
                    if(mediaContentModelByKey == null) {
                        emmRepository.insertMediaContent(mediaContentModel);
                        NotificationUtil.createNotificationNewMediaContentAvailable(mContext);
                    }
                }
        );

        // Set on every run, whether or not the item was new.
        SharedPreferencesUtil.setCorporateRepositoryAvailable(mContext, true);

        // The download is skipped only when this URI already resolves, so an item that is already
        // in the database but whose file is absent is downloaded again.
        Uri uriMedia = Uri.parse("content://br.com.ralvalio.connectemm.GenericProvider/my_media_contents/" +
                mediaContentModel.getNameFileMediaContentByTypeAndId());
        if(!StorageUtil.contentUriExists(mContext, uriMedia)) {
            MediaContentDownloaderManager.INSTANCE
                    .downloadMediaContent(mContext, mediaContentModel, false);
        }
    }

    @Override
    public void runAfterFeedback(Context context) {
    }

}
