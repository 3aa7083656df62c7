/*
 * Contract for queued FeedbackSendModel rows: insert one, delete a batch, read a limited batch,
 * count them, and observe the full list and the count as LiveData.
 */
package br.com.ralvalio.connectemm.dao;

import androidx.lifecycle.LiveData;

import br.com.ralvalio.connectemm.model.roomModels.FeedbackSendModel;

import java.util.List;

public interface FeedbackSendDAO {

    void insert(FeedbackSendModel feedbackSendModel);

    void delete(List<FeedbackSendModel> feedbackSendModels);

    LiveData<List<FeedbackSendModel>> getLiveAllFeedbackSendModels();

    List<FeedbackSendModel> getFeedbackSendModels(int limit);

    LiveData<Integer> getLiveCount();

    Integer getCount();
}
