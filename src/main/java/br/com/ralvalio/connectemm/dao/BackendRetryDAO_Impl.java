/*
 * Stores and reads BackendRetry rows in the BackendRetry table. The constructor builds one insert
 * adapter and two shared DELETE statements. insert, delete and clean each run in their own
 * transaction, which commits only if the statement finishes. getAllRetries and getOnlyLocation are
 * blocking reads whose rows become entities through __entityCursorConverter_BackendRetry. The date
 * is written through DateConverter.localDateToLong and read back through longToLocalDate, so the
 * two directions must stay paired.
 */
package br.com.ralvalio.connectemm.dao;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import br.com.ralvalio.connectemm.model.roomModels.BackendRetry;
import br.com.ralvalio.connectemm.model.roomModels.DateConverter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class BackendRetryDAO_Impl implements BackendRetryDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BackendRetry> __insertionAdapterOfBackendRetry;
  private final SharedSQLiteStatement __preparedStmtOfDelete;
  private final SharedSQLiteStatement __preparedStmtOfClean;

  public BackendRetryDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBackendRetry = new EntityInsertionAdapter<BackendRetry>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `BackendRetry` (`id`,`type`,`date`,`data`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BackendRetry value) {
        // Type and date are always bound as numbers; only data can be written as SQL NULL.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getType());
        // The date goes through DateConverter.localDateToLong, and the converter below reads it
        // back with longToLocalDate, so both must use the same encoding.
        stmt.bindLong(3, DateConverter.localDateToLong(value.getDate()));
        if (value.getData() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getData());
        }
      }
    };
    // Compiled once and reused by delete; the id is its only argument.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM BackendRetry WHERE id = ?";
      }
    };
    // Compiled once and reused by clean; it takes no arguments and empties the whole table.
    this.__preparedStmtOfClean = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM BackendRetry";
      }
    };
  }

  /**
   * OR REPLACE, since a merged location retry is written again under its id; id 0 lets SQLite
   * choose a new one.
   */
  @Override
  public void insert(BackendRetry backendRetry) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBackendRetry.insert(backendRetry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<BackendRetry> getAllRetries() {
    // A blocking read of every stored retry, in the order SQLite returns them; an empty table
    // gives an empty list.
    final String _sql = "SELECT * FROM BackendRetry";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<BackendRetry> _result = new ArrayList<BackendRetry>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_BackendRetry(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public BackendRetry getOnlyLocation(long type) {
    // Returns the first row with the given type, or null when no row has it. With several rows of
    // that type, which one is returned is not fixed, because there is no ORDER BY.
    final String _sql = "SELECT * FROM BackendRetry WHERE type = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return _cursor.moveToFirst() ? __entityCursorConverter_BackendRetry(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void delete(Long id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    // A null id binds NULL, which matches no row, so nothing is deleted.
    if (id == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindLong(1, id);
    }
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void clean() {
    // Deletes every row; the finally block releases the shared statement even when the delete
    // throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClean.acquire();
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClean.release(_stmt);
    }
  }

  private BackendRetry __entityCursorConverter_BackendRetry(Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
    final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
    final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
    // No isNull checks here: the row's values go straight into the constructor, with id and date
    // read as longs and type as an int.
    return new BackendRetry(_cursor.getLong(_cursorIndexOfId), _cursor.getInt(_cursorIndexOfType), DateConverter.longToLocalDate(_cursor.getLong(_cursorIndexOfDate)), _cursor.getString(_cursorIndexOfData));
  }

  /**
   * No type converters are declared; DateConverter is called directly in bind and in the row
   * converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
