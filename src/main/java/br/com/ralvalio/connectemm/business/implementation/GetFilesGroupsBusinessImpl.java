/*
 * Passes file-group requests straight to GetFilesGroupsRequesterImpl and returns its Observable
 * unchanged; the Context is used only to build BaseBusinessImpl.
 */
package br.com.ralvalio.connectemm.business.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.business.GetFilesGroupsBusiness;
import br.com.ralvalio.connectemm.data.implementation.GetFilesGroupsRequesterImpl;
import br.com.ralvalio.connectemm.model.MediaContentValidator;

import java.util.List;

import io.reactivex.Observable;

public class GetFilesGroupsBusinessImpl extends BaseBusinessImpl implements GetFilesGroupsBusiness {

    private final GetFilesGroupsRequesterImpl mRequester;

    public GetFilesGroupsBusinessImpl(Context context, GetFilesGroupsRequesterImpl requester) {
        super(context);
        this.mRequester = requester;
    }

    @Override
    public Observable<List<MediaContentValidator>> getFilesGroups(String installationId) {
        // No scheduling, mapping or error handling is added here, so threading and failures are
        // whatever the requester's Observable gives.
        return this.mRequester.getFilesGroups(installationId);
    }
}
