/*
 * Maps AppModelPrivate entities to and from the AppModelPrivate SQLite table through Room. Writes
 * go through three reusable pieces built once in the constructor: an insert adapter, an update
 * adapter keyed by id, and a shared statement that bumps the attempt counter. Each write runs in
 * its own transaction, which commits only when the statement completes without throwing. Reads
 * build a RoomSQLiteQuery, run it, and decode each cursor row with
 * __entityCursorConverter_AppModelPrivate, the one place where columns become fields.
 * getAllAppModelPrivate is the only observable read; the others block and return on the calling
 * thread.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import br.com.ralvalio.connectemm.model.roomModels.AppModelPrivate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The state is stored as its code and the installation log as a JSON array.
 */
@SuppressWarnings("unchecked")
public final class AppModelPrivateDAO_Impl implements AppModelPrivateDAO {
  /**
   * One Gson instance is shared by every bind and every read; Gson instances are thread-safe, so
   * the adapters and query threads can use it without locking.
   */
  private static final Gson GSON = new Gson();

  /**
   * Captures the full ArrayList<String> type, which a plain Class object cannot express, so
   * fromJson returns a list of strings for the installationLogs column.
   */
  private static final Type LOGS_TYPE = new TypeToken<ArrayList<String>>() {}.getType();

  /**
   * The database that every statement here is compiled against and whose transactions wrap each
   * write.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by insert; it binds all fifteen columns in the order
   * its INSERT lists them.
   */
  private final EntityInsertionAdapter<AppModelPrivate> __insertionAdapterOfAppModelPrivate;
  /**
   * Used by update; it binds the same fifteen columns and then binds the id a second time, at
   * position 16, for the WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter<AppModelPrivate> __updateAdapterOfAppModelPrivate;
  /**
   * Holds the compiled attempt-counter UPDATE, so repeated calls do not compile it again.
   */
  private final SharedSQLiteStatement __preparedStmtOfIncrementInstallationAttempt;

  public AppModelPrivateDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE: when the new row collides with an existing one on a uniqueness
    // constraint, SQLite deletes the old row and writes this one instead of failing.
    this.__insertionAdapterOfAppModelPrivate = new EntityInsertionAdapter<AppModelPrivate>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `AppModelPrivate` (`id`,`state`,`package_name`,`appTitle`,`version`,`urlDownload`,`urlLogo`,`fileName`,`versionCode`,`forceInstall`,`lastInstallationStatus`,`installationAttempt`,`packageConflicted`,`sessionID`,`installationLogs`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppModelPrivate value) {
        // Each nullable field is bound with bindNull when absent, so a null in the entity becomes
        // SQL NULL rather than 0 or an empty string. Positions 1 to 15 must follow the column
        // order of createQuery.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getState() == null) {
          stmt.bindNull(2);
        } else {
          // When reading, the converter turns this integer back into a state by indexing
          // AppState.values() with it.
          stmt.bindLong(2, value.getState().getCode());
        }
        if (value.getPackageName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPackageName());
        }
        if (value.getAppTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAppTitle());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getVersion());
        }
        if (value.getUrlDownload() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUrlDownload());
        }
        if (value.getUrlLogo() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUrlLogo());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFileName());
        }
        if (value.getVersionCode() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getVersionCode());
        }
        if (value.getForceInstall() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getForceInstall());
        }
        if (value.getLastInstallationStatus() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getLastInstallationStatus());
        }
        if (value.getInstallationAttempt() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getInstallationAttempt());
        }
        if (value.getPackageConflicted() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getPackageConflicted());
        }
        if (value.getSessionID() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getSessionID());
        }
        if (value.getInstallationLogs() == null) {
          stmt.bindNull(15);
        } else {
          // The list becomes one JSON text; for example, a list holding "a" and "b" is stored as
          // ["a","b"], and an empty list is stored as []. Only a null list is written as SQL NULL.
          stmt.bindString(15, GSON.toJson(value.getInstallationLogs()));
        }
      }
    };
    // UPDATE OR ABORT rewrites every column of the row whose id equals the entity's id. A
    // constraint violation aborts the statement and throws. When no row has that id, nothing is
    // written and no row is added.
    this.__updateAdapterOfAppModelPrivate = new EntityDeletionOrUpdateAdapter<AppModelPrivate>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `AppModelPrivate` SET `id` = ?,`state` = ?,`package_name` = ?,`appTitle` = ?,`version` = ?,`urlDownload` = ?,`urlLogo` = ?,`fileName` = ?,`versionCode` = ?,`forceInstall` = ?,`lastInstallationStatus` = ?,`installationAttempt` = ?,`packageConflicted` = ?,`sessionID` = ?,`installationLogs` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppModelPrivate value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getState() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getState().getCode());
        }
        if (value.getPackageName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPackageName());
        }
        if (value.getAppTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAppTitle());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getVersion());
        }
        if (value.getUrlDownload() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUrlDownload());
        }
        if (value.getUrlLogo() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUrlLogo());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFileName());
        }
        if (value.getVersionCode() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getVersionCode());
        }
        if (value.getForceInstall() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getForceInstall());
        }
        if (value.getLastInstallationStatus() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getLastInstallationStatus());
        }
        if (value.getInstallationAttempt() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getInstallationAttempt());
        }
        if (value.getPackageConflicted() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getPackageConflicted());
        }
        if (value.getSessionID() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getSessionID());
        }
        if (value.getInstallationLogs() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, GSON.toJson(value.getInstallationLogs()));
        }
        // Position 16 feeds WHERE `id` = ?. A null id binds NULL, and because NULL never compares
        // equal in SQL, the update then changes no row.
        if (value.getId() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getId());
        }
      }
    };
    // COALESCE treats a NULL counter as 0, so NULL becomes 1 and 2 becomes 3. Rows are matched by
    // package_name: every row with that name is bumped, and an unknown name changes nothing.
    this.__preparedStmtOfIncrementInstallationAttempt = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE AppModelPrivate SET installationAttempt = COALESCE(installationAttempt, 0) + 1 WHERE package_name = ?";
      }
    };
  }

  @Override
  public void insert(AppModelPrivate appModelPrivate) {
    // assertNotSuspendingTransaction is Room's check that this blocking call is not made from
    // inside a suspending transaction. The begin, setTransactionSuccessful, endTransaction
    // sequence commits only if the insert returns; an exception skips setTransactionSuccessful,
    // and endTransaction in finally then rolls back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppModelPrivate.insert(appModelPrivate);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(AppModelPrivate appModelPrivate) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity and runs the UPDATE, with the same commit-or-roll-back pattern as
      // insert.
      __updateAdapterOfAppModelPrivate.handle(appModelPrivate);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAppModelPrivateByPackageName(List<String> packageNames) {
    __db.assertNotSuspendingTransaction();
    // The SQL is rebuilt on each call because the placeholder count follows the list size: three
    // names give DELETE ... IN (?,?,?), and an empty list gives IN () with nothing bound.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM AppModelPrivate WHERE package_name IN (");
    // A null list throws NullPointerException here, at size(), before any SQL runs.
    StringUtil.appendPlaceholders(_stringBuilder, packageNames.size());
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled directly rather than through a SharedSQLiteStatement, because the SQL text changes
    // with the list length.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Arguments are bound from position 1 in list order. A null name binds NULL, which matches no
    // row, and a duplicate name matches the same rows again without harm.
    for (String _item : packageNames) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void incrementInstallationAttempt(String packageName) {
    // acquire hands out the statement compiled in the constructor. It is bound before the
    // transaction starts, and the finally block releases it for the next caller even when the
    // update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfIncrementInstallationAttempt.acquire();
    // A null name binds NULL, and package_name = NULL matches no row, so the call changes nothing.
    if (packageName == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, packageName);
    }
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfIncrementInstallationAttempt.release(_stmt);
    }
  }

  @Override
  public LiveData<List<AppModelPrivate>> getAllAppModelPrivate() {
    // Unlike the other reads, this query is not released after one run; the same RoomSQLiteQuery
    // is reused every time the LiveData recomputes.
    final String _sql = "SELECT * FROM AppModelPrivate";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // createLiveData watches the AppModelPrivate table through the invalidation tracker and reruns
    // the Callable after writes to it while the LiveData has active observers. false means the
    // query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"AppModelPrivate"}, false, new Callable<List<AppModelPrivate>>() {
      @Override
      public List<AppModelPrivate> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The list is sized to the row count; an empty table yields an empty list, never null.
          final List<AppModelPrivate> _result = new ArrayList<AppModelPrivate>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_AppModelPrivate(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The shared query goes back to Room's pool only when this Callable is garbage-collected,
        // because every recompute needs it until then.
        _statement.release();
      }
    });
  }

  @Override
  public List<AppModelPrivate> getAllAppModelPrivateDirect() {
    // Same query and result as getAllAppModelPrivateNotLive: a one-shot blocking read of all rows
    // on the calling thread.
    final String _sql = "SELECT * FROM AppModelPrivate";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<AppModelPrivate> _result = new ArrayList<AppModelPrivate>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_AppModelPrivate(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      // Cursor and query are both released in finally, so they are freed even when decoding a row
      // throws.
      _statement.release();
    }
  }

  @Override
  public List<AppModelPrivate> getAllAppModelPrivateNotLive() {
    // A blocking snapshot of the whole table; unlike getAllAppModelPrivate, it does not follow
    // later changes.
    final String _sql = "SELECT * FROM AppModelPrivate";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<AppModelPrivate> _result = new ArrayList<AppModelPrivate>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_AppModelPrivate(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AppModelPrivate> getAllAppModelPrivateByNotInstalled() {
    // Keeps rows whose state is NULL or any stored value other than 1. The IS NULL test is needed
    // because state != 1 is not true for NULL in SQL, so those rows would otherwise be dropped.
    final String _sql = "SELECT * FROM AppModelPrivate WHERE state IS NULL OR state != 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<AppModelPrivate> _result = new ArrayList<AppModelPrivate>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_AppModelPrivate(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AppModelPrivate getAppModelPrivateByPackageName(String packageName) {
    // LIMIT 1 with no ORDER BY: when several rows share the name, which one comes back is not
    // fixed.
    final String _sql = "SELECT * FROM AppModelPrivate WHERE package_name = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (packageName == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, packageName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // moveToFirst is false on an empty result, so an unknown name returns null rather than
      // throwing.
      return _cursor.moveToFirst() ? __entityCursorConverter_AppModelPrivate(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AppModelPrivate> getAppModelPrivateListByPackageNames(List<String> packageNames) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM AppModelPrivate WHERE package_name IN (");
    StringUtil.appendPlaceholders(_stringBuilder, packageNames.size());
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The IN list is built as in deleteAppModelPrivateByPackageName; the argument count passed to
    // acquire must equal the number of placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, packageNames.size());
    int _argIndex = 1;
    // The result holds only names that exist, in an order SQLite chooses rather than the input
    // order. Duplicate names in the input do not duplicate rows, and a null entry matches nothing.
    for (String _item : packageNames) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<AppModelPrivate> _result = new ArrayList<AppModelPrivate>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_AppModelPrivate(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AppModelPrivate getAppModelPrivateBySessionId(int sessionId) {
    // The int session id is bound as a long and compared with the sessionID column, which the
    // converter reads as a long.
    final String _sql = "SELECT * FROM AppModelPrivate WHERE sessionID = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, sessionId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Returns null when no row has that session id.
      return _cursor.moveToFirst() ? __entityCursorConverter_AppModelPrivate(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Turns the cursor's current row into a new AppModelPrivate. It does not move the cursor, so
   * callers must position it first.
   */
  private AppModelPrivate __entityCursorConverter_AppModelPrivate(Cursor _cursor) {
    // Columns are looked up by name on every row, so the column order of SELECT * does not matter;
    // a missing column makes getColumnIndexOrThrow throw IllegalArgumentException.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
    final int _cursorIndexOfPackage_name = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
    final int _cursorIndexOfAppTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "appTitle");
    final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
    final int _cursorIndexOfUrlDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "urlDownload");
    final int _cursorIndexOfUrlLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "urlLogo");
    final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
    final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "versionCode");
    final int _cursorIndexOfForceInstall = CursorUtil.getColumnIndexOrThrow(_cursor, "forceInstall");
    final int _cursorIndexOfLastInstallationStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "lastInstallationStatus");
    final int _cursorIndexOfInstallationAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "installationAttempt");
    final int _cursorIndexOfPackageConflicted = CursorUtil.getColumnIndexOrThrow(_cursor, "packageConflicted");
    final int _cursorIndexOfSessionID = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionID");
    final int _cursorIndexOfInstallationLogs = CursorUtil.getColumnIndexOrThrow(_cursor, "installationLogs");
    final AppModelPrivate _entity = new AppModelPrivate();
    // Each column is tested with isNull first, so SQL NULL becomes a null field instead of the 0
    // or default that a Cursor getter would return.
    if (_cursor.isNull(_cursorIndexOfId)) {
      _entity.setId(null);
    } else {
      _entity.setId(_cursor.getLong(_cursorIndexOfId));
    }
    if (_cursor.isNull(_cursorIndexOfState)) {
      _entity.setState(null);
    } else {
      // The stored integer is used as an index into AppState.values(); a value outside 0 to
      // values().length - 1 throws ArrayIndexOutOfBoundsException.
      _entity.setState(AppModelPrivate.AppState.values()[_cursor.getInt(_cursorIndexOfState)]);
    }
    if (_cursor.isNull(_cursorIndexOfPackage_name)) {
      _entity.setPackageName(null);
    } else {
      _entity.setPackageName(_cursor.getString(_cursorIndexOfPackage_name));
    }
    if (_cursor.isNull(_cursorIndexOfAppTitle)) {
      _entity.setAppTitle(null);
    } else {
      _entity.setAppTitle(_cursor.getString(_cursorIndexOfAppTitle));
    }
    if (_cursor.isNull(_cursorIndexOfVersion)) {
      _entity.setVersion(null);
    } else {
      _entity.setVersion(_cursor.getString(_cursorIndexOfVersion));
    }
    if (_cursor.isNull(_cursorIndexOfUrlDownload)) {
      _entity.setUrlDownload(null);
    } else {
      _entity.setUrlDownload(_cursor.getString(_cursorIndexOfUrlDownload));
    }
    if (_cursor.isNull(_cursorIndexOfUrlLogo)) {
      _entity.setUrlLogo(null);
    } else {
      _entity.setUrlLogo(_cursor.getString(_cursorIndexOfUrlLogo));
    }
    if (_cursor.isNull(_cursorIndexOfFileName)) {
      _entity.setFileName(null);
    } else {
      _entity.setFileName(_cursor.getString(_cursorIndexOfFileName));
    }
    if (_cursor.isNull(_cursorIndexOfVersionCode)) {
      _entity.setVersionCode(null);
    } else {
      _entity.setVersionCode(_cursor.getLong(_cursorIndexOfVersionCode));
    }
    if (_cursor.isNull(_cursorIndexOfForceInstall)) {
      // The cast fixes the null argument to the Integer parameter type of setForceInstall.
      _entity.setForceInstall((Integer) null);
    } else {
      _entity.setForceInstall(_cursor.getInt(_cursorIndexOfForceInstall));
    }
    if (_cursor.isNull(_cursorIndexOfLastInstallationStatus)) {
      _entity.setLastInstallationStatus(null);
    } else {
      _entity.setLastInstallationStatus(_cursor.getInt(_cursorIndexOfLastInstallationStatus));
    }
    if (_cursor.isNull(_cursorIndexOfInstallationAttempt)) {
      _entity.setInstallationAttempt(null);
    } else {
      _entity.setInstallationAttempt(_cursor.getInt(_cursorIndexOfInstallationAttempt));
    }
    if (_cursor.isNull(_cursorIndexOfPackageConflicted)) {
      _entity.setPackageConflicted(null);
    } else {
      _entity.setPackageConflicted(_cursor.getString(_cursorIndexOfPackageConflicted));
    }
    if (_cursor.isNull(_cursorIndexOfSessionID)) {
      _entity.setSessionID(null);
    } else {
      _entity.setSessionID(_cursor.getLong(_cursorIndexOfSessionID));
    }
    if (_cursor.isNull(_cursorIndexOfInstallationLogs)) {
      _entity.setInstallationLogs(null);
    } else {
      // Parses the JSON text back into a list of strings through LOGS_TYPE. [] gives an empty
      // list, and text that is not valid JSON makes Gson throw.
      _entity.setInstallationLogs(GSON.fromJson(_cursor.getString(_cursorIndexOfInstallationLogs), LOGS_TYPE));
    }
    return _entity;
  }

  /**
   * Room asks each DAO which type-converter classes it needs; this one needs none, because state
   * and logs are converted inline.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
