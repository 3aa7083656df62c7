/*
 * Records CommandExecuted rows and reads them back, newest first by id. The constructor builds one
 * insert adapter, and insert runs it in its own transaction. The two reads are blocking queries
 * whose rows become entities through __entityCursorConverter_CommandExecuted. Both reads order by
 * id descending, so the largest id counts as the latest.
 */
package br.com.ralvalio.connectemm.dao;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import br.com.ralvalio.connectemm.model.roomModels.CommandExecuted;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class CommandExecutedDAO_Impl implements CommandExecutedDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CommandExecuted> __insertionAdapterOfCommandExecuted;

  public CommandExecutedDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCommandExecuted = new EntityInsertionAdapter<CommandExecuted>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR ABORT: a row that breaks a constraint makes insert throw and the transaction
        // roll back, instead of replacing the stored row.
        return "INSERT OR ABORT INTO `CommandExecuted` (`id`,`createdAt`,`commandName`,`commandCategory`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CommandExecuted value) {
        // A null field, including the id, is bound as SQL NULL.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getCreatedAt() == null) {
          stmt.bindNull(2);
        } else {
          // createdAt is stored as text exactly as given; the reads order by id, not by this
          // column.
          stmt.bindString(2, value.getCreatedAt());
        }
        if (value.getCommandName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCommandName());
        }
        if (value.getCommandCategory() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCommandCategory());
        }
      }
    };
  }

  @Override
  public void insert(CommandExecuted commandExecuted) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCommandExecuted.insert(commandExecuted);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public CommandExecuted getLastCommandExecutedByCategory(String category) {
    // Returns the row with the highest id in that category, or null when the category has no rows.
    // A null category binds NULL, which matches nothing.
    final String _sql = "SELECT * FROM CommandExecuted WHERE commandCategory = ? ORDER BY id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (category == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, category);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return _cursor.moveToFirst() ? __entityCursorConverter_CommandExecuted(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CommandExecuted> getAllCommandExecuted(int limit) {
    // Newest rows first, at most limit of them. With ids 1 to 8 and limit 5, the result holds ids
    // 8, 7, 6, 5 and 4. A limit of 0 gives an empty list, and a negative limit means no upper
    // bound in SQLite.
    final String _sql = "SELECT * FROM CommandExecuted ORDER BY id DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<CommandExecuted> _result = new ArrayList<CommandExecuted>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_CommandExecuted(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Builds an entity from the cursor's current row, matching columns by name and keeping SQL NULL
   * as null for each field.
   */
  private CommandExecuted __entityCursorConverter_CommandExecuted(Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
    final int _cursorIndexOfCommandName = CursorUtil.getColumnIndexOrThrow(_cursor, "commandName");
    final int _cursorIndexOfCommandCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "commandCategory");
    final CommandExecuted _entity = new CommandExecuted();
    if (_cursor.isNull(_cursorIndexOfId)) {
      _entity.setId(null);
    } else {
      _entity.setId(_cursor.getLong(_cursorIndexOfId));
    }
    if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
      _entity.setCreatedAt(null);
    } else {
      _entity.setCreatedAt(_cursor.getString(_cursorIndexOfCreatedAt));
    }
    if (_cursor.isNull(_cursorIndexOfCommandName)) {
      _entity.setCommandName(null);
    } else {
      _entity.setCommandName(_cursor.getString(_cursorIndexOfCommandName));
    }
    if (_cursor.isNull(_cursorIndexOfCommandCategory)) {
      _entity.setCommandCategory(null);
    } else {
      _entity.setCommandCategory(_cursor.getString(_cursorIndexOfCommandCategory));
    }
    return _entity;
  }

  /**
   * No type converters are needed; every column is a long or a string.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
