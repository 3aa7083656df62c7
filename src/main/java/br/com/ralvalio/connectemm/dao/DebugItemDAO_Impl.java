/*
 * Implements DebugItemDAO on a Room database with hand-bound SQLite statements. Writes go through
 * adapters and one shared statement built in the constructor, and each write runs inside its own
 * transaction. Every read maps cursor rows through one converter. The data map goes to JSON text
 * through a shared Gson on write and is parsed back on read, so the bind methods and the converter
 * must keep the same seven columns. The two LiveData reads re-run their queries whenever Room's
 * invalidation tracker reports a change to DebugItem.
 */
package br.com.ralvalio.connectemm.dao;

import android.database.Cursor;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;
import br.com.ralvalio.connectemm.model.roomModels.DebugItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The data map is stored as JSON text, so a command uuid in it can be found with LIKE.
 */
@SuppressWarnings("unchecked")
public final class DebugItemDAO_Impl implements DebugItemDAO {
  /**
   * Gson instances are thread-safe, so one static instance serves every DAO and thread.
   */
  private static final Gson GSON = new Gson();

  /**
   * Erasure leaves no class literal for Map<String, String>, so the anonymous TypeToken subclass
   * keeps the full generic type for fromJson.
   */
  private static final Type DATA_TYPE = new TypeToken<Map<String, String>>() {}.getType();

  private final RoomDatabase __db;

  /**
   * Each of these extends Room's SharedSQLiteStatement, which compiles its SQL once and lends the
   * compiled statement out between acquire and release.
   */
  private final EntityInsertionAdapter<DebugItem> __insertionAdapterOfDebugItem;
  private final EntityDeletionOrUpdateAdapter<DebugItem> __updateAdapterOfDebugItem;
  private final SharedSQLiteStatement __preparedStmtOfKeepLast;

  public DebugItemDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDebugItem = new EntityInsertionAdapter<DebugItem>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a row whose id already exists fail with a constraint exception, and
        // insert's transaction then rolls back. The column order here must match bind indexes 1 to
        // 7 below.
        return "INSERT OR ABORT INTO `DebugItem` (`id`,`date`,`feedbackSentAt`,`commandTitle`,`exception`,`isBySync`,`data`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DebugItem value) {
        // A null id binds SQL NULL, which leaves the key value to the rules of the table's id
        // column.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getDate() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDate());
        }
        if (value.getFeedbackSentAt() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFeedbackSentAt());
        }
        if (value.getCommandTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCommandTitle());
        }
        if (value.getException() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getException());
        }
        if (value.isBySync() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.isBySync());
        }
        if (value.getData() == null) {
          stmt.bindNull(7);
        } else {
          // A map with the single entry k to v is stored as the text {"k":"v"}.
          stmt.bindString(7, GSON.toJson(value.getData()));
        }
      }
    };
    this.__updateAdapterOfDebugItem = new EntityDeletionOrUpdateAdapter<DebugItem>(__db) {
      @Override
      public String createQuery() {
        // The same id is bound twice, as the new value and in WHERE, so an update never moves a
        // row to another key. A null id makes WHERE id = NULL match nothing, so the row is left
        // unchanged and no error is raised.
        return "UPDATE OR ABORT `DebugItem` SET `id` = ?,`date` = ?,`feedbackSentAt` = ?,`commandTitle` = ?,`exception` = ?,`isBySync` = ?,`data` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DebugItem value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getDate() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDate());
        }
        if (value.getFeedbackSentAt() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFeedbackSentAt());
        }
        if (value.getCommandTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCommandTitle());
        }
        if (value.getException() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getException());
        }
        if (value.isBySync() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.isBySync());
        }
        if (value.getData() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, GSON.toJson(value.getData()));
        }
        if (value.getId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getId());
        }
      }
    };
    this.__preparedStmtOfKeepLast = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Keeps the rows with the count highest ids. With ids 1 to 10 and count 3, rows 8, 9 and
        // 10 stay and seven are deleted. Count 0 empties the subquery, so every row goes. A
        // negative LIMIT means no limit in SQLite, so then nothing is deleted.
        return "DELETE FROM DebugItem WHERE id NOT IN (SELECT id FROM DebugItem ORDER BY id DESC LIMIT ?)";
      }
    };
  }

  @Override
  public Long insert(DebugItem debugItem) {
    // This is Room's guard against a blocking call inside a suspending transaction. Room also
    // refuses main-thread access unless the database allows it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite rowid of the new row. setTransactionSuccessful is reached only if the
      // insert did not throw, so a failure is rolled back by endTransaction.
      final long _result = __insertionAdapterOfDebugItem.insertAndReturnId(debugItem);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void keepLast(int count) {
    // The statement is acquired before the transaction and released in finally, so it goes back
    // even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfKeepLast.acquire();
    _stmt.bindLong(1, count);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfKeepLast.release(_stmt);
    }
  }

  @Override
  public void update(DebugItem debugItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Updates by primary key. An unmatched row is skipped silently, and the affected-row count
      // from the adapter is discarded.
      __updateAdapterOfDebugItem.handle(debugItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(List<DebugItem> debugItems) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All items are updated in one transaction, so an exception on any of them rolls back the
      // whole list.
      __updateAdapterOfDebugItem.handleMultiple(debugItems);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<DebugItem>> getAllDebugItem() {
    final String _sql = "SELECT * FROM DebugItem ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // While the LiveData has active observers, the tracker re-runs call() on a background executor
    // whenever DebugItem changes. The false means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"DebugItem"}, false, new Callable<List<DebugItem>>() {
      @Override
      public List<DebugItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<DebugItem> _result = new ArrayList<DebugItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_DebugItem(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The single acquired query is reused by every re-run, so it returns to Room's pool only
        // when the callable is garbage collected.
        _statement.release();
      }
    });
  }

  @Override
  public List<DebugItem> getAllDebugItemLimited(int limit) {
    // Results come newest id first. A limit of zero returns an empty list, and a negative limit
    // means no limit.
    final String _sql = "SELECT * FROM DebugItem ORDER BY id DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DebugItem> _result = new ArrayList<DebugItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_DebugItem(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DebugItem getDebugItemByCommandUUID(String uuid) {
    // The argument is matched anywhere in the stored JSON, keys included, so it must appear
    // exactly as Gson wrote it. LIKE treats % and _ in the argument as wildcards and ignores ASCII
    // case. A null uuid makes the pattern NULL, so no row matches and the method returns null.
    // When several rows match, LIMIT 1 without ORDER BY leaves the choice of row to SQLite.
    final String _sql = "SELECT * FROM DebugItem WHERE data LIKE '%' || ? || '%' LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (uuid == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, uuid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return _cursor.moveToFirst() ? __entityCursorConverter_DebugItem(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DebugItem> getDebugItemByUUIDList(SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final List<DebugItem> _result = new ArrayList<DebugItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_DebugItem(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public List<DebugItem> getLastsDebugItemsWithoutFeedback(int limit) {
    final String _sql = "SELECT * FROM DebugItem WHERE feedbackSentAt IS NULL ORDER BY id DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DebugItem> _result = new ArrayList<DebugItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_DebugItem(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<Integer> getCount() {
    final String _sql = "SELECT COUNT(*) FROM DebugItem";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"DebugItem"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // COUNT(*) always yields one non-null row, so this returns the row count and the null
          // branch is only a fallback.
          return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getInt(0) : null;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Builds a new DebugItem from the cursor's current row. Column indexes are looked up by name on
   * every call, and getColumnIndexOrThrow throws if a column is absent. SQL NULL in any column
   * becomes a null field.
   */
  private DebugItem __entityCursorConverter_DebugItem(Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
    final int _cursorIndexOfFeedbackSentAt = CursorUtil.getColumnIndexOrThrow(_cursor, "feedbackSentAt");
    final int _cursorIndexOfCommandTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "commandTitle");
    final int _cursorIndexOfException = CursorUtil.getColumnIndexOrThrow(_cursor, "exception");
    final int _cursorIndexOfIsBySync = CursorUtil.getColumnIndexOrThrow(_cursor, "isBySync");
    final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
    final DebugItem _entity = new DebugItem();
    if (_cursor.isNull(_cursorIndexOfId)) {
      _entity.setId(null);
    } else {
      _entity.setId(_cursor.getLong(_cursorIndexOfId));
    }
    if (_cursor.isNull(_cursorIndexOfDate)) {
      _entity.setDate(null);
    } else {
      _entity.setDate(_cursor.getString(_cursorIndexOfDate));
    }
    if (_cursor.isNull(_cursorIndexOfFeedbackSentAt)) {
      _entity.setFeedbackSentAt(null);
    } else {
      _entity.setFeedbackSentAt(_cursor.getString(_cursorIndexOfFeedbackSentAt));
    }
    if (_cursor.isNull(_cursorIndexOfCommandTitle)) {
      _entity.setCommandTitle(null);
    } else {
      _entity.setCommandTitle(_cursor.getString(_cursorIndexOfCommandTitle));
    }
    if (_cursor.isNull(_cursorIndexOfException)) {
      _entity.setException(null);
    } else {
      _entity.setException(_cursor.getString(_cursorIndexOfException));
    }
    if (_cursor.isNull(_cursorIndexOfIsBySync)) {
      _entity.setIsBySync(null);
    } else {
      _entity.setIsBySync(_cursor.getInt(_cursorIndexOfIsBySync));
    }
    if (_cursor.isNull(_cursorIndexOfData)) {
      _entity.setData(null);
    } else {
      // Text that is not valid JSON for a string-to-string map makes Gson throw, which aborts the
      // whole read.
      _entity.setData(GSON.fromJson(_cursor.getString(_cursorIndexOfData), DATA_TYPE));
    }
    return _entity;
  }

  /**
   * Returns an empty list because the data map, the only non-primitive column, is converted inline
   * with Gson in bind and in the cursor converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
