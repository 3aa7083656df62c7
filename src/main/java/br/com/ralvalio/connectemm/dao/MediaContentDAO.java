/*
 * Contract for MediaContentModel rows: varargs insert and update, deletes by entity, id or content
 * key, and lookups by id, key or name. The key and name lookups include LiveData forms for
 * observation, and the others return a value directly.
 */
package br.com.ralvalio.connectemm.dao;

import androidx.lifecycle.LiveData;

import br.com.ralvalio.connectemm.model.roomModels.MediaContentModel;

import java.util.List;

public interface MediaContentDAO {

    void insert(MediaContentModel... mediaContentModel);

    void delete(MediaContentModel mediaContentModel);

    void update(MediaContentModel... mediaContentModel);

    void deleteMediaContentById(Long idMediaContent);

    void deleteMediaContentByContentKey(String mediaContentKey);

    LiveData<List<MediaContentModel>> getAllMediaContents();

    MediaContentModel getMediaContentById(Long idMediaContent);

    MediaContentModel getMediaContentModelByKey(String mediaContentKey);

    LiveData<MediaContentModel> getLiveMediaContentModelByKey(String mediaContentKey);

    LiveData<MediaContentModel> getMediaContentModelByName(String mediaContentName);
}
