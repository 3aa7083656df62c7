/*
 * Declares the storage operations on BackendRetry records: insert, read all or the first of one
 * type, delete by id, and delete all.
 */
package br.com.ralvalio.connectemm.dao;

import br.com.ralvalio.connectemm.model.roomModels.BackendRetry;

import java.util.List;

public interface BackendRetryDAO {

    void insert(BackendRetry backendRetry);

    List<BackendRetry> getAllRetries();

    BackendRetry getOnlyLocation(long type);

    void delete(Long id);

    void clean();
}
