/*
 * Contract for the DebugItem table: insert returning the new row id, trimming to the newest rows,
 * single and batch updates, newest-first reads, a text lookup inside the data map, a caller-built
 * query, and observable list and count.
 */
package br.com.ralvalio.connectemm.dao;

import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SupportSQLiteQuery;

import br.com.ralvalio.connectemm.model.roomModels.DebugItem;

import java.util.List;

public interface DebugItemDAO {

    Long insert(DebugItem debugItem);

    void keepLast(int count);

    void update(DebugItem debugItem);

    void update(List<DebugItem> debugItems);

    LiveData<List<DebugItem>> getAllDebugItem();

    List<DebugItem> getAllDebugItemLimited(int limit);

    DebugItem getDebugItemByCommandUUID(String uuid);

    List<DebugItem> getDebugItemByUUIDList(SupportSQLiteQuery query);

    List<DebugItem> getLastsDebugItemsWithoutFeedback(int limit);

    LiveData<Integer> getCount();
}
