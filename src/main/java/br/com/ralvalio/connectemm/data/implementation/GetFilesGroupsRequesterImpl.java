package br.com.ralvalio.connectemm.data.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.data.configuration.ConnectEMMAPI;
import br.com.ralvalio.connectemm.data.configuration.ConnectEMMConfig;
import br.com.ralvalio.connectemm.model.MediaContentValidator;

import java.util.List;

import io.reactivex.Observable;

/**
 * Lists the files of the device's groups, to check a media link against them.
 */
public class GetFilesGroupsRequesterImpl extends BaseRequester {

    public GetFilesGroupsRequesterImpl(Context context) {
        super(context);
    }

    public Observable<List<MediaContentValidator>> getFilesGroups(String metadata) {
        return ConnectEMMConfig.createRetrofit(getContext(), true)
                .create(ConnectEMMAPI.class)
                .getFilesGroups(metadata);
    }
}
