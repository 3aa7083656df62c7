/*
 * Implements FeedbackSendDAO on a Room database. Inserts and batch deletes run through adapters
 * built in the constructor, each inside its own transaction. Every read turns cursor rows into
 * models through one converter. The date travels as LocalDateTime text, written with toString and
 * read back with parse. The live list and the live count re-run their queries when Room's
 * invalidation tracker reports a change to FeedbackSendModel.
 */
package br.com.ralvalio.connectemm.dao;

import android.database.Cursor;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import br.com.ralvalio.connectemm.model.roomModels.FeedbackSendModel;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class FeedbackSendDAO_Impl implements FeedbackSendDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FeedbackSendModel> __insertionAdapterOfFeedbackSendModel;
  private final EntityDeletionOrUpdateAdapter<FeedbackSendModel> __deletionAdapterOfFeedbackSendModel;

  public FeedbackSendDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFeedbackSendModel = new EntityInsertionAdapter<FeedbackSendModel>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, an id already in the table makes insert throw, and the transaction rolls
        // back.
        return "INSERT OR ABORT INTO `FeedbackSendModel` (`id`,`date`,`stringJSON`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeedbackSendModel value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getDate() == null) {
          stmt.bindNull(2);
        } else {
          // LocalDateTime.toString writes ISO-8601 local text, which the converter's parse reads
          // back. Text stored in any other form fails there with DateTimeParseException.
          stmt.bindString(2, value.getDate().toString());
        }
        if (value.getStringJSON() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStringJSON());
        }
      }
    };
    this.__deletionAdapterOfFeedbackSendModel = new EntityDeletionOrUpdateAdapter<FeedbackSendModel>(__db) {
      @Override
      public String createQuery() {
        // Deletes match on id alone. A model with a null id binds NULL, which equals nothing, so
        // no row is deleted for it.
        return "DELETE FROM `FeedbackSendModel` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeedbackSendModel value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
  }

  @Override
  public void insert(FeedbackSendModel feedbackSendModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insert is used rather than insertAndReturnId, so the new row id is not reported to the
      // caller.
      __insertionAdapterOfFeedbackSendModel.insert(feedbackSendModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(List<FeedbackSendModel> feedbackSendModels) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All models are deleted in one transaction. Ids with no row are skipped, and an exception
      // on any delete rolls back the batch.
      __deletionAdapterOfFeedbackSendModel.handleMultiple(feedbackSendModels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<FeedbackSendModel>> getLiveAllFeedbackSendModels() {
    final String _sql = "SELECT * FROM FeedbackSendModel";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // While observed, call() re-runs in the background whenever FeedbackSendModel changes. Rows
    // come back in no declared order.
    return __db.getInvalidationTracker().createLiveData(new String[]{"FeedbackSendModel"}, false, new Callable<List<FeedbackSendModel>>() {
      @Override
      public List<FeedbackSendModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<FeedbackSendModel> _result = new ArrayList<FeedbackSendModel>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_FeedbackSendModel(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Every re-run reuses the query, so it returns to Room's pool only when the callable is
        // garbage collected.
        _statement.release();
      }
    });
  }

  @Override
  public List<FeedbackSendModel> getFeedbackSendModels(int limit) {
    // There is no ORDER BY, so SQLite decides which rows fill the limit. A negative limit means no
    // limit.
    final String _sql = "SELECT * FROM FeedbackSendModel LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<FeedbackSendModel> _result = new ArrayList<FeedbackSendModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_FeedbackSendModel(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<Integer> getLiveCount() {
    final String _sql = "SELECT COUNT(*) FROM FeedbackSendModel";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"FeedbackSendModel"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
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
   * This is the blocking form of getLiveCount, so like the other direct queries it must run off
   * the main thread.
   */
  @Override
  public Integer getCount() {
    final String _sql = "SELECT COUNT(*) FROM FeedbackSendModel";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // COUNT(*) always returns one non-null row, so the null branch is only a fallback.
      return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getInt(0) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private FeedbackSendModel __entityCursorConverter_FeedbackSendModel(Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
    final int _cursorIndexOfStringJSON = CursorUtil.getColumnIndexOrThrow(_cursor, "stringJSON");
    final FeedbackSendModel _entity = new FeedbackSendModel();
    if (_cursor.isNull(_cursorIndexOfId)) {
      _entity.setId(null);
    } else {
      _entity.setId(_cursor.getLong(_cursorIndexOfId));
    }
    if (_cursor.isNull(_cursorIndexOfDate)) {
      _entity.setDate(null);
    } else {
      // parse expects the ISO-8601 text written by bind. The seconds may be absent, because
      // toString drops them when they are zero.
      _entity.setDate(LocalDateTime.parse(_cursor.getString(_cursorIndexOfDate)));
    }
    if (_cursor.isNull(_cursorIndexOfStringJSON)) {
      _entity.setStringJSON(null);
    } else {
      _entity.setStringJSON(_cursor.getString(_cursorIndexOfStringJSON));
    }
    return _entity;
  }

  /**
   * Returns an empty list because the LocalDateTime column is converted inline with toString and
   * parse rather than through a type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
