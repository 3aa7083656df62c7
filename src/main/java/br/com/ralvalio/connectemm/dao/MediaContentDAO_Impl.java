/*
 * Persists MediaContentModel rows in a Room-managed SQLite table and reads them back, either once
 * on the calling thread or as LiveData that re-runs its query whenever the table changes. The
 * constructor prepares insert, delete and update adapters plus two reusable delete statements, all
 * bound to the database passed in. Every write method wraps its statement in a transaction begun
 * and ended on that database, so a failure rolls the change back. Reads map each cursor row field
 * by field into a new model, turning SQL NULL into Java null, and all lookups by key or name use
 * LIKE, so their arguments act as patterns.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import br.com.ralvalio.connectemm.model.roomModels.MediaContentModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class MediaContentDAO_Impl implements MediaContentDAO {
  /**
   * Shared by every adapter and query below; all transactions and invalidation tracking go through
   * this one instance.
   */
  private final RoomDatabase __db;

  /**
   * Turns each model into a bound INSERT OR REPLACE, so inserting a model that clashes with a
   * uniqueness constraint on an existing row deletes that row and writes the new one instead of
   * failing.
   */
  private final EntityInsertionAdapter<MediaContentModel> __insertionAdapterOfMediaContentModel;

  private final EntityDeletionOrUpdateAdapter<MediaContentModel> __deletionAdapterOfMediaContentModel;

  private final EntityDeletionOrUpdateAdapter<MediaContentModel> __updateAdapterOfMediaContentModel;

  /**
   * Compiled once and reused: callers acquire it, bind, execute and release, so the SQL is not
   * prepared again on each delete.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteMediaContentById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMediaContentByContentKey;

  public MediaContentDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binding positions 1 to 4 follow the column order in the INSERT; a null getter binds SQL NULL
    // rather than failing.
    this.__insertionAdapterOfMediaContentModel = new EntityInsertionAdapter<MediaContentModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `MediaContentModel` (`id`,`mediaContentKey`,`mediaContentName`,`mediaContentType`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MediaContentModel value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getMediaContentKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMediaContentKey());
        }
        if (value.getMediaContentName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMediaContentName());
        }
        if (value.getMediaContentType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMediaContentType());
        }
      }
    };
    // Deletes by primary key only; the other fields of the passed model are ignored, so a model
    // with just its id set is enough.
    this.__deletionAdapterOfMediaContentModel = new EntityDeletionOrUpdateAdapter<MediaContentModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `MediaContentModel` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MediaContentModel value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    // UPDATE OR ABORT makes a constraint clash abort the statement and throw; update() then never
    // marks its transaction successful, so the whole batch rolls back.
    this.__updateAdapterOfMediaContentModel = new EntityDeletionOrUpdateAdapter<MediaContentModel>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `MediaContentModel` SET `id` = ?,`mediaContentKey` = ?,`mediaContentName` = ?,`mediaContentType` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MediaContentModel value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getMediaContentKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMediaContentKey());
        }
        if (value.getMediaContentName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMediaContentName());
        }
        if (value.getMediaContentType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMediaContentType());
        }
        // The id is bound twice, once as the new value and once in WHERE, so a model with id 7
        // rewrites row 7 in place and keeps its id; a model with a null id matches no row because
        // id = NULL is never true in SQL.
        if (value.getId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getId());
        }
      }
    };
    // Same effect as the delete adapter, but it takes a bare id instead of a model, so callers can
    // delete without loading the row first.
    this.__preparedStmtOfDeleteMediaContentById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MediaContentModel WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMediaContentByContentKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // LIKE treats % and _ in the bound key as wildcards, so passing "img%" deletes every row
        // whose key starts with img; SQLite's LIKE also ignores ASCII case by default.
        final String _query = "DELETE FROM MediaContentModel WHERE mediaContentKey LIKE ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(MediaContentModel... mediaContentModel) {
    // Room's guard against running this blocking call inside a suspending transaction; it comes
    // first so it throws before anything is written.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All models are inserted inside one transaction: if the third of five fails, ending the
      // transaction rolls back the first two as well.
      __insertionAdapterOfMediaContentModel.insert(mediaContentModel);
      __db.setTransactionSuccessful();
    } finally {
      // If setTransactionSuccessful has not run, ending here rolls the transaction back; if it
      // has, the work is committed.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(MediaContentModel mediaContentModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deleting a model whose id matches no row changes nothing and does not throw.
      __deletionAdapterOfMediaContentModel.handle(mediaContentModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(MediaContentModel... mediaContentModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each model is bound and executed in turn against the same compiled statement; models whose
      // id matches no row are skipped without an error.
      __updateAdapterOfMediaContentModel.handleMultiple(mediaContentModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMediaContentById(Long idMediaContent) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMediaContentById.acquire();
    int _argIndex = 1;
    // A null id binds NULL, and id = NULL matches nothing, so the call then deletes no rows.
    if (idMediaContent == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, idMediaContent);
    }
    __db.beginTransaction();
    try {
      // The count of removed rows is discarded, so callers cannot tell whether anything was
      // deleted.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released only after the transaction ends, even on failure, so the shared statement is free
      // for the next caller.
      __preparedStmtOfDeleteMediaContentById.release(_stmt);
    }
  }

  @Override
  public void deleteMediaContentByContentKey(String mediaContentKey) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMediaContentByContentKey.acquire();
    int _argIndex = 1;
    // Null binds NULL, and LIKE NULL matches nothing, so no rows are removed.
    if (mediaContentKey == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, mediaContentKey);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMediaContentByContentKey.release(_stmt);
    }
  }

  @Override
  public LiveData<List<MediaContentModel>> getAllMediaContents() {
    final String _sql = "SELECT * FROM MediaContentModel";
    // Acquired once and reused by every re-run of the callable below, so it is not released after
    // the first query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData watches the MediaContentModel table; after any write to it the callable runs
    // again off the main thread and the new list is posted to observers. Passing false means the
    // query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"MediaContentModel"}, false, new Callable<List<MediaContentModel>>() {
      @Override
      public List<MediaContentModel> call() throws Exception {
        // The cursor is closed in finally on each run, while the statement stays open for the next
        // one.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once per query and throw if the SELECT * result lacks
          // one of the four expected columns.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMediaContentKey = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaContentKey");
          final int _cursorIndexOfMediaContentName = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaContentName");
          final int _cursorIndexOfMediaContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaContentType");
          // Sized from the row count; an empty table yields an empty list, never null.
          final List<MediaContentModel> _result = new ArrayList<MediaContentModel>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MediaContentModel _item;
            _item = new MediaContentModel();
            final Long _tmpId;
            // Each column is checked for SQL NULL first, so a NULL id stays null instead of being
            // read as a number.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final String _tmpMediaContentKey;
            if (_cursor.isNull(_cursorIndexOfMediaContentKey)) {
              _tmpMediaContentKey = null;
            } else {
              _tmpMediaContentKey = _cursor.getString(_cursorIndexOfMediaContentKey);
            }
            _item.setMediaContentKey(_tmpMediaContentKey);
            final String _tmpMediaContentName;
            if (_cursor.isNull(_cursorIndexOfMediaContentName)) {
              _tmpMediaContentName = null;
            } else {
              _tmpMediaContentName = _cursor.getString(_cursorIndexOfMediaContentName);
            }
            _item.setMediaContentName(_tmpMediaContentName);
            final String _tmpMediaContentType;
            if (_cursor.isNull(_cursorIndexOfMediaContentType)) {
              _tmpMediaContentType = null;
            } else {
              _tmpMediaContentType = _cursor.getString(_cursorIndexOfMediaContentType);
            }
            _item.setMediaContentType(_tmpMediaContentType);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement must outlive the LiveData's many queries, so it goes back to the pool only
      // when this callable is garbage-collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public MediaContentModel getMediaContentById(Long idMediaContent) {
    final String _sql = "SELECT * FROM MediaContentModel WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (idMediaContent == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, idMediaContent);
    }
    // Unlike the LiveData queries, this one runs synchronously on the calling thread and returns
    // once the cursor is read.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMediaContentKey = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaContentKey");
      final int _cursorIndexOfMediaContentName = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaContentName");
      final int _cursorIndexOfMediaContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaContentType");
      final MediaContentModel _result;
      // Only the first row is read; with no matching row the method returns null rather than
      // throwing.
      if(_cursor.moveToFirst()) {
        _result = new MediaContentModel();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpMediaContentKey;
        if (_cursor.isNull(_cursorIndexOfMediaContentKey)) {
          _tmpMediaContentKey = null;
        } else {
          _tmpMediaContentKey = _cursor.getString(_cursorIndexOfMediaContentKey);
        }
        _result.setMediaContentKey(_tmpMediaContentKey);
        final String _tmpMediaContentName;
        if (_cursor.isNull(_cursorIndexOfMediaContentName)) {
          _tmpMediaContentName = null;
        } else {
          _tmpMediaContentName = _cursor.getString(_cursorIndexOfMediaContentName);
        }
        _result.setMediaContentName(_tmpMediaContentName);
        final String _tmpMediaContentType;
        if (_cursor.isNull(_cursorIndexOfMediaContentType)) {
          _tmpMediaContentType = null;
        } else {
          _tmpMediaContentType = _cursor.getString(_cursorIndexOfMediaContentType);
        }
        _result.setMediaContentType(_tmpMediaContentType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released here because this statement serves a single query, unlike the LiveData variants
      // that keep theirs until finalize.
      _statement.release();
    }
  }

  @Override
  public MediaContentModel getMediaContentModelByKey(String mediaContentKey) {
    // Because LIKE is a pattern match, a key such as "a_c" matches both "abc" and "axc"; when
    // several rows match, the first row the cursor yields is returned and the rest are ignored.
    final String _sql = "SELECT * FROM MediaContentModel WHERE mediaContentKey LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (mediaContentKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mediaContentKey);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMediaContentKey = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaContentKey");
      final int _cursorIndexOfMediaContentName = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaContentName");
      final int _cursorIndexOfMediaContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaContentType");
      final MediaContentModel _result;
      if(_cursor.moveToFirst()) {
        _result = new MediaContentModel();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpMediaContentKey;
        if (_cursor.isNull(_cursorIndexOfMediaContentKey)) {
          _tmpMediaContentKey = null;
        } else {
          _tmpMediaContentKey = _cursor.getString(_cursorIndexOfMediaContentKey);
        }
        _result.setMediaContentKey(_tmpMediaContentKey);
        final String _tmpMediaContentName;
        if (_cursor.isNull(_cursorIndexOfMediaContentName)) {
          _tmpMediaContentName = null;
        } else {
          _tmpMediaContentName = _cursor.getString(_cursorIndexOfMediaContentName);
        }
        _result.setMediaContentName(_tmpMediaContentName);
        final String _tmpMediaContentType;
        if (_cursor.isNull(_cursorIndexOfMediaContentType)) {
          _tmpMediaContentType = null;
        } else {
          _tmpMediaContentType = _cursor.getString(_cursorIndexOfMediaContentType);
        }
        _result.setMediaContentType(_tmpMediaContentType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<MediaContentModel> getLiveMediaContentModelByKey(String mediaContentKey) {
    // Same pattern query as getMediaContentModelByKey, but run again after every change to the
    // table; observers receive null whenever no row matches.
    final String _sql = "SELECT * FROM MediaContentModel WHERE mediaContentKey LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (mediaContentKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mediaContentKey);
    }
    // The bound key is fixed when the LiveData is created; watching a different key needs a new
    // LiveData from another call.
    return __db.getInvalidationTracker().createLiveData(new String[]{"MediaContentModel"}, false, new Callable<MediaContentModel>() {
      @Override
      public MediaContentModel call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMediaContentKey = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaContentKey");
          final int _cursorIndexOfMediaContentName = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaContentName");
          final int _cursorIndexOfMediaContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaContentType");
          final MediaContentModel _result;
          if(_cursor.moveToFirst()) {
            _result = new MediaContentModel();
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            _result.setId(_tmpId);
            final String _tmpMediaContentKey;
            if (_cursor.isNull(_cursorIndexOfMediaContentKey)) {
              _tmpMediaContentKey = null;
            } else {
              _tmpMediaContentKey = _cursor.getString(_cursorIndexOfMediaContentKey);
            }
            _result.setMediaContentKey(_tmpMediaContentKey);
            final String _tmpMediaContentName;
            if (_cursor.isNull(_cursorIndexOfMediaContentName)) {
              _tmpMediaContentName = null;
            } else {
              _tmpMediaContentName = _cursor.getString(_cursorIndexOfMediaContentName);
            }
            _result.setMediaContentName(_tmpMediaContentName);
            final String _tmpMediaContentType;
            if (_cursor.isNull(_cursorIndexOfMediaContentType)) {
              _tmpMediaContentType = null;
            } else {
              _tmpMediaContentType = _cursor.getString(_cursorIndexOfMediaContentType);
            }
            _result.setMediaContentType(_tmpMediaContentType);
          } else {
            _result = null;
          }
          return _result;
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

  @Override
  public LiveData<MediaContentModel> getMediaContentModelByName(String mediaContentName) {
    // Matches on name rather than key, with the same LIKE pattern rules and first-row-only result.
    final String _sql = "SELECT * FROM MediaContentModel WHERE mediaContentName LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (mediaContentName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mediaContentName);
    }
    // Changes to any row of the table trigger a new query, not only changes to the matching row.
    return __db.getInvalidationTracker().createLiveData(new String[]{"MediaContentModel"}, false, new Callable<MediaContentModel>() {
      @Override
      public MediaContentModel call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMediaContentKey = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaContentKey");
          final int _cursorIndexOfMediaContentName = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaContentName");
          final int _cursorIndexOfMediaContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaContentType");
          final MediaContentModel _result;
          if(_cursor.moveToFirst()) {
            _result = new MediaContentModel();
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            _result.setId(_tmpId);
            final String _tmpMediaContentKey;
            if (_cursor.isNull(_cursorIndexOfMediaContentKey)) {
              _tmpMediaContentKey = null;
            } else {
              _tmpMediaContentKey = _cursor.getString(_cursorIndexOfMediaContentKey);
            }
            _result.setMediaContentKey(_tmpMediaContentKey);
            final String _tmpMediaContentName;
            if (_cursor.isNull(_cursorIndexOfMediaContentName)) {
              _tmpMediaContentName = null;
            } else {
              _tmpMediaContentName = _cursor.getString(_cursorIndexOfMediaContentName);
            }
            _result.setMediaContentName(_tmpMediaContentName);
            final String _tmpMediaContentType;
            if (_cursor.isNull(_cursorIndexOfMediaContentType)) {
              _tmpMediaContentType = null;
            } else {
              _tmpMediaContentType = _cursor.getString(_cursorIndexOfMediaContentType);
            }
            _result.setMediaContentType(_tmpMediaContentType);
          } else {
            _result = null;
          }
          return _result;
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
   * Empty because every column maps directly to Long or String, so no type converter is needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
