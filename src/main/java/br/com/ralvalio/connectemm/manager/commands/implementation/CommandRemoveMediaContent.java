package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.content.Context;
import android.net.Uri;

import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.manager.mediacontent.MediaContentDownloaderManager;
import br.com.ralvalio.connectemm.model.roomModels.MediaContentModel;
import br.com.ralvalio.connectemm.repository.EmmRepository;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.StorageUtil;
import br.com.ralvalio.connectemm.view.adapters.MediaContentAdapter;

/**
 * Deletes a corporate file and its entry, the inverse of CommandAddMediaContent.
 */
public class CommandRemoveMediaContent extends CommandBase {

    @Override
    protected void internalRun(Context context) {
        String mediaContentKey = getData().get(CommandAddMediaContent.KEY_MEDIA_CONTENT);
        EmmRepository repository = EmmRepository.getInstance(context);
        MediaContentModel mediaContentModel = repository.getMediaContentModelByKey(mediaContentKey);
        if (mediaContentModel == null) {
            return;
        }
        StorageUtil.deleteFile(context, Uri.parse(MediaContentAdapter.COMPLETE_PATH_CONNECT_EMM_GENERIC_PROVIDER
                + mediaContentModel.getNameFileMediaContentByTypeAndId()));
        repository.deleteMediaContentByContentKey(mediaContentKey);
        MediaContentDownloaderManager.INSTANCE.getDownloadQueue().remove(mediaContentKey);
        ConnectEMMUtil.informActivityAboutMediaContentAvailable(context, mediaContentModel, false, false);
    }

    @Override
    public void runAfterFeedback(Context context) {

    }
}
