/*
 * Declares the contract for fetching, per installation id, a stream of MediaContentValidator
 * lists.
 */
package br.com.ralvalio.connectemm.business;

import br.com.ralvalio.connectemm.model.MediaContentValidator;

import java.util.List;

import io.reactivex.Observable;

public interface GetFilesGroupsBusiness {
    Observable<List<MediaContentValidator>> getFilesGroups(String installationId);
}
