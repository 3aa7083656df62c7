/*
 * Defines the Room database implementation behind EMMDatabase: it creates, drops, validates and
 * clears seven tables, and hands out one lazily built DAO per table. createOpenHelper wires a
 * RoomOpenHelper delegate into the SQLite open helper, so the library calls back into
 * createAllTables, onCreate, onOpen, the migration hooks and onValidateSchema as the file is
 * opened. The invalidation tracker is told about the same seven table names, and onOpen
 * initialises it once the connection exists. The DAO getters share the database instance as their
 * lock and each caches its DAO in a volatile field, so every caller gets the same DAO object.
 */
package br.com.ralvalio.connectemm.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import br.com.ralvalio.connectemm.dao.AppModelPrivateDAO;
import br.com.ralvalio.connectemm.dao.AppModelPrivateDAO_Impl;
import br.com.ralvalio.connectemm.dao.BackendRetryDAO;
import br.com.ralvalio.connectemm.dao.BackendRetryDAO_Impl;
import br.com.ralvalio.connectemm.dao.CertificateDAO;
import br.com.ralvalio.connectemm.dao.CertificateDAO_Impl;
import br.com.ralvalio.connectemm.dao.CommandExecutedDAO;
import br.com.ralvalio.connectemm.dao.CommandExecutedDAO_Impl;
import br.com.ralvalio.connectemm.dao.DebugItemDAO;
import br.com.ralvalio.connectemm.dao.DebugItemDAO_Impl;
import br.com.ralvalio.connectemm.dao.FeedbackSendDAO;
import br.com.ralvalio.connectemm.dao.FeedbackSendDAO_Impl;
import br.com.ralvalio.connectemm.dao.MediaContentDAO;
import br.com.ralvalio.connectemm.dao.MediaContentDAO_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Unchecked and deprecation warnings are suppressed because the Room base-class hooks and raw
 * collections used below trigger them.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class EMMDatabase_Impl extends EMMDatabase {
  // Each DAO field starts null and is filled at most once by its getter; volatile lets the
  // unsynchronized null check in the getter see a fully built DAO published by another thread.
  private volatile AppModelPrivateDAO _appModelPrivateDAO;

  private volatile CertificateDAO _certificateDAO;

  private volatile MediaContentDAO _mediaContentDAO;

  private volatile FeedbackSendDAO _feedbackSendDAO;

  private volatile DebugItemDAO _debugItemDAO;

  private volatile CommandExecutedDAO _commandExecutedDAO;

  private volatile BackendRetryDAO _backendRetryDAO;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Schema version 15 is passed to the delegate; RoomOpenHelper compares it and the identity
    // hashes given after the delegate with what is stored in the file to choose between create,
    // migrate or validate.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(15) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Every column except the primary key is nullable here, which is why the matching
        // TableInfo.Column entries below pass notNull false.
        db.execSQL("CREATE TABLE IF NOT EXISTS `AppModelPrivate` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `state` INTEGER, `package_name` TEXT, `appTitle` TEXT, `version` TEXT, `urlDownload` TEXT, `urlLogo` TEXT, `fileName` TEXT, `versionCode` INTEGER, `forceInstall` INTEGER, `lastInstallationStatus` INTEGER, `installationAttempt` INTEGER, `packageConflicted` TEXT, `sessionID` INTEGER, `installationLogs` TEXT)");
        // SQLite treats NULLs as distinct in a unique index, so several rows with a NULL
        // package_name can coexist, but two rows with the same non-null name violate the
        // constraint.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_AppModelPrivate_package_name` ON `AppModelPrivate` (`package_name`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `CertificateModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `certificateKey` TEXT, `certificateType` TEXT, `certificateFileName` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `MediaContentModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `mediaContentKey` TEXT, `mediaContentName` TEXT, `mediaContentType` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `FeedbackSendModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `date` TEXT, `stringJSON` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `DebugItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `date` TEXT, `feedbackSentAt` TEXT, `commandTitle` TEXT, `exception` TEXT, `isBySync` INTEGER, `data` TEXT)");
        // Same rule for DebugItem: two rows with the same non-null date text break the unique
        // index, while NULL dates may repeat.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_DebugItem_date` ON `DebugItem` (`date`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `CommandExecuted` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `createdAt` TEXT, `commandName` TEXT, `commandCategory` TEXT)");
        // Only BackendRetry declares NOT NULL columns; inserts with a null type, date or data
        // fail, and validation at the end of onValidateSchema expects notNull true for all four
        // columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `BackendRetry` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `date` INTEGER NOT NULL, `data` TEXT NOT NULL)");
        // Room keeps its schema identity in this bookkeeping table; it is not one of the entity
        // tables and is neither dropped nor cleared by the methods below.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps exactly one row, so rerunning creation
        // overwrites the stored hash rather than adding a second one; the value must equal the
        // first hash passed after the delegate.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9a797c091d70bb82043353625ec1a324')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Drops the seven entity tables, leaving room_master_table in place; IF EXISTS makes each
        // drop harmless when a table was never created.
        db.execSQL("DROP TABLE IF EXISTS `AppModelPrivate`");
        db.execSQL("DROP TABLE IF EXISTS `CertificateModel`");
        db.execSQL("DROP TABLE IF EXISTS `MediaContentModel`");
        db.execSQL("DROP TABLE IF EXISTS `FeedbackSendModel`");
        db.execSQL("DROP TABLE IF EXISTS `DebugItem`");
        db.execSQL("DROP TABLE IF EXISTS `CommandExecuted`");
        db.execSQL("DROP TABLE IF EXISTS `BackendRetry`");
        // mCallbacks is null when no callbacks were registered on the builder, so the null check
        // avoids an exception; each callback is told about the destructive migration after all
        // tables are gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      protected void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // Runs after createAllTables has built the schema, so registered callbacks see a database
        // whose tables already exist.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase must be set before the tracker is initialised, and both happen before user
        // callbacks so that queries issued from onOpen work and are tracked.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Removes the triggers Room uses to keep full-text tables in sync, so migration statements
        // do not run against stale triggers.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // No post-migration work is needed; the method exists only because the delegate requires it.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Validation builds the expected shape of each table, reads the real shape with
        // TableInfo.read and stops at the first table that differs. The map is sized to the 15
        // columns. The primary key position is 1 for id and 0 for every other column, and no
        // column has a default value.
        final HashMap<String, TableInfo.Column> _columnsAppModelPrivate = new HashMap<String, TableInfo.Column>(15);
        _columnsAppModelPrivate.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppModelPrivate.put("state", new TableInfo.Column("state", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppModelPrivate.put("package_name", new TableInfo.Column("package_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppModelPrivate.put("appTitle", new TableInfo.Column("appTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppModelPrivate.put("version", new TableInfo.Column("version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppModelPrivate.put("urlDownload", new TableInfo.Column("urlDownload", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppModelPrivate.put("urlLogo", new TableInfo.Column("urlLogo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppModelPrivate.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppModelPrivate.put("versionCode", new TableInfo.Column("versionCode", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppModelPrivate.put("forceInstall", new TableInfo.Column("forceInstall", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppModelPrivate.put("lastInstallationStatus", new TableInfo.Column("lastInstallationStatus", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppModelPrivate.put("installationAttempt", new TableInfo.Column("installationAttempt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppModelPrivate.put("packageConflicted", new TableInfo.Column("packageConflicted", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppModelPrivate.put("sessionID", new TableInfo.Column("sessionID", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppModelPrivate.put("installationLogs", new TableInfo.Column("installationLogs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppModelPrivate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppModelPrivate = new HashSet<TableInfo.Index>(1);
        // The expected index must be unique with package_name in ascending order; an index missing
        // from the file, or one that is not unique, counts as a mismatch.
        _indicesAppModelPrivate.add(new TableInfo.Index("index_AppModelPrivate_package_name", true, Arrays.asList("package_name"), Arrays.asList("ASC")));
        final TableInfo _infoAppModelPrivate = new TableInfo("AppModelPrivate", _columnsAppModelPrivate, _foreignKeysAppModelPrivate, _indicesAppModelPrivate);
        // TableInfo.read inspects the schema as it really is in the opened file, so an existing
        // file whose columns were altered outside Room fails here.
        final TableInfo _existingAppModelPrivate = TableInfo.read(db, "AppModelPrivate");
        // The invalid result carries a message naming the table, the expected shape and the shape
        // found, and RoomOpenHelper reports it as an error instead of opening a mismatched
        // database.
        if (!_infoAppModelPrivate.equals(_existingAppModelPrivate)) {
          return new RoomOpenHelper.ValidationResult(false, "AppModelPrivate(br.com.ralvalio.connectemm.model.roomModels.AppModelPrivate).\n"
                  + " Expected:\n" + _infoAppModelPrivate + "\n"
                  + " Found:\n" + _existingAppModelPrivate);
        }
        // CertificateModel is checked the same way: four nullable columns, no foreign keys and no
        // indices.
        final HashMap<String, TableInfo.Column> _columnsCertificateModel = new HashMap<String, TableInfo.Column>(4);
        _columnsCertificateModel.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificateModel.put("certificateKey", new TableInfo.Column("certificateKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificateModel.put("certificateType", new TableInfo.Column("certificateType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCertificateModel.put("certificateFileName", new TableInfo.Column("certificateFileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCertificateModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCertificateModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCertificateModel = new TableInfo("CertificateModel", _columnsCertificateModel, _foreignKeysCertificateModel, _indicesCertificateModel);
        final TableInfo _existingCertificateModel = TableInfo.read(db, "CertificateModel");
        if (!_infoCertificateModel.equals(_existingCertificateModel)) {
          return new RoomOpenHelper.ValidationResult(false, "CertificateModel(br.com.ralvalio.connectemm.model.roomModels.CertificateModel).\n"
                  + " Expected:\n" + _infoCertificateModel + "\n"
                  + " Found:\n" + _existingCertificateModel);
        }
        // MediaContentModel also has four nullable columns, no foreign keys and no indices.
        final HashMap<String, TableInfo.Column> _columnsMediaContentModel = new HashMap<String, TableInfo.Column>(4);
        _columnsMediaContentModel.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaContentModel.put("mediaContentKey", new TableInfo.Column("mediaContentKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaContentModel.put("mediaContentName", new TableInfo.Column("mediaContentName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaContentModel.put("mediaContentType", new TableInfo.Column("mediaContentType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediaContentModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMediaContentModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMediaContentModel = new TableInfo("MediaContentModel", _columnsMediaContentModel, _foreignKeysMediaContentModel, _indicesMediaContentModel);
        final TableInfo _existingMediaContentModel = TableInfo.read(db, "MediaContentModel");
        if (!_infoMediaContentModel.equals(_existingMediaContentModel)) {
          return new RoomOpenHelper.ValidationResult(false, "MediaContentModel(br.com.ralvalio.connectemm.model.roomModels.MediaContentModel).\n"
                  + " Expected:\n" + _infoMediaContentModel + "\n"
                  + " Found:\n" + _existingMediaContentModel);
        }
        // FeedbackSendModel has three nullable columns; both the foreign key set and the index set
        // are empty.
        final HashMap<String, TableInfo.Column> _columnsFeedbackSendModel = new HashMap<String, TableInfo.Column>(3);
        _columnsFeedbackSendModel.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedbackSendModel.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedbackSendModel.put("stringJSON", new TableInfo.Column("stringJSON", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFeedbackSendModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFeedbackSendModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFeedbackSendModel = new TableInfo("FeedbackSendModel", _columnsFeedbackSendModel, _foreignKeysFeedbackSendModel, _indicesFeedbackSendModel);
        final TableInfo _existingFeedbackSendModel = TableInfo.read(db, "FeedbackSendModel");
        if (!_infoFeedbackSendModel.equals(_existingFeedbackSendModel)) {
          return new RoomOpenHelper.ValidationResult(false, "FeedbackSendModel(br.com.ralvalio.connectemm.model.roomModels.FeedbackSendModel).\n"
                  + " Expected:\n" + _infoFeedbackSendModel + "\n"
                  + " Found:\n" + _existingFeedbackSendModel);
        }
        // DebugItem has seven nullable columns plus the unique date index, which has to match as
        // well.
        final HashMap<String, TableInfo.Column> _columnsDebugItem = new HashMap<String, TableInfo.Column>(7);
        _columnsDebugItem.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDebugItem.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDebugItem.put("feedbackSentAt", new TableInfo.Column("feedbackSentAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDebugItem.put("commandTitle", new TableInfo.Column("commandTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDebugItem.put("exception", new TableInfo.Column("exception", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDebugItem.put("isBySync", new TableInfo.Column("isBySync", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDebugItem.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDebugItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDebugItem = new HashSet<TableInfo.Index>(1);
        // The expected index mirrors index_DebugItem_date from createAllTables: unique, on the
        // date column only, ascending.
        _indicesDebugItem.add(new TableInfo.Index("index_DebugItem_date", true, Arrays.asList("date"), Arrays.asList("ASC")));
        final TableInfo _infoDebugItem = new TableInfo("DebugItem", _columnsDebugItem, _foreignKeysDebugItem, _indicesDebugItem);
        final TableInfo _existingDebugItem = TableInfo.read(db, "DebugItem");
        if (!_infoDebugItem.equals(_existingDebugItem)) {
          return new RoomOpenHelper.ValidationResult(false, "DebugItem(br.com.ralvalio.connectemm.model.roomModels.DebugItem).\n"
                  + " Expected:\n" + _infoDebugItem + "\n"
                  + " Found:\n" + _existingDebugItem);
        }
        // CommandExecuted has four nullable columns and no indices.
        final HashMap<String, TableInfo.Column> _columnsCommandExecuted = new HashMap<String, TableInfo.Column>(4);
        _columnsCommandExecuted.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommandExecuted.put("createdAt", new TableInfo.Column("createdAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommandExecuted.put("commandName", new TableInfo.Column("commandName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommandExecuted.put("commandCategory", new TableInfo.Column("commandCategory", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCommandExecuted = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCommandExecuted = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCommandExecuted = new TableInfo("CommandExecuted", _columnsCommandExecuted, _foreignKeysCommandExecuted, _indicesCommandExecuted);
        final TableInfo _existingCommandExecuted = TableInfo.read(db, "CommandExecuted");
        if (!_infoCommandExecuted.equals(_existingCommandExecuted)) {
          return new RoomOpenHelper.ValidationResult(false, "CommandExecuted(br.com.ralvalio.connectemm.model.roomModels.CommandExecuted).\n"
                  + " Expected:\n" + _infoCommandExecuted + "\n"
                  + " Found:\n" + _existingCommandExecuted);
        }
        // BackendRetry is the one table whose expected columns are all notNull true, matching its
        // NOT NULL schema; a file holding a nullable version of this table fails validation.
        final HashMap<String, TableInfo.Column> _columnsBackendRetry = new HashMap<String, TableInfo.Column>(4);
        // The id column is INTEGER, is the sole primary key (position 1) and is not null, as its
        // CREATE statement declares.
        _columnsBackendRetry.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBackendRetry.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBackendRetry.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBackendRetry.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBackendRetry = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBackendRetry = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBackendRetry = new TableInfo("BackendRetry", _columnsBackendRetry, _foreignKeysBackendRetry, _indicesBackendRetry);
        final TableInfo _existingBackendRetry = TableInfo.read(db, "BackendRetry");
        if (!_infoBackendRetry.equals(_existingBackendRetry)) {
          return new RoomOpenHelper.ValidationResult(false, "BackendRetry(br.com.ralvalio.connectemm.model.roomModels.BackendRetry).\n"
                  + " Expected:\n" + _infoBackendRetry + "\n"
                  + " Found:\n" + _existingBackendRetry);
        }
        // Reached only when all seven tables matched; the null message means there is nothing to
        // report.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "9a797c091d70bb82043353625ec1a324", "7897b2f9e84afaf2029d0343b82bb7ec");
    // The helper is configured with the context, the database name and the callback above; a null
    // name makes the SQLite helper open an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // Whichever factory the configuration carries builds the helper, so the callback logic above
    // runs no matter which SQLite implementation backs it.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no full-text shadow tables and no views; the
    // seven table names passed to the tracker must match createAllTables for change notifications
    // to fire.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "AppModelPrivate","CertificateModel","MediaContentModel","FeedbackSendModel","DebugItem","CommandExecuted","BackendRetry");
  }

  @Override
  public void clearAllTables() {
    // Clearing every table blocks, so calling this from the main thread raises an exception unless
    // main-thread queries were allowed.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All seven deletes run in one transaction, so a failure part way through rolls back every
      // one and no table is left cleared on its own.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `AppModelPrivate`");
      _db.execSQL("DELETE FROM `CertificateModel`");
      _db.execSQL("DELETE FROM `MediaContentModel`");
      _db.execSQL("DELETE FROM `FeedbackSendModel`");
      _db.execSQL("DELETE FROM `DebugItem`");
      _db.execSQL("DELETE FROM `CommandExecuted`");
      _db.execSQL("DELETE FROM `BackendRetry`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached; on an exception it
      // rolls back and the exception still propagates after this block.
      super.endTransaction();
      // A full write-ahead-log checkpoint moves logged pages into the main file before vacuuming;
      // the returned cursor is closed right away because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so when a caller still holds an outer
      // transaction the space is not reclaimed now.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Each DAO reports the type converter classes it needs; Room checks this map against the
    // converters supplied to the builder.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AppModelPrivateDAO.class, AppModelPrivateDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(CertificateDAO.class, CertificateDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(MediaContentDAO.class, MediaContentDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(FeedbackSendDAO.class, FeedbackSendDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(DebugItemDAO.class, DebugItemDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(CommandExecutedDAO.class, CommandExecutedDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(BackendRetryDAO.class, BackendRetryDAO_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // An empty set: this database declares no automatic migration specs, so Room has none to
    // instantiate.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No automatic migrations exist, so this always returns an empty list.
    return Arrays.asList();
  }

  @Override
  public AppModelPrivateDAO getAppModelDAO() {
    // Double-checked lazy init: the fast path reads the volatile field without locking, and the
    // second check inside the lock stops two threads from each building a DAO.
    if (_appModelPrivateDAO != null) {
      return _appModelPrivateDAO;
    } else {
      synchronized(this) {
        if(_appModelPrivateDAO == null) {
          _appModelPrivateDAO = new AppModelPrivateDAO_Impl(this);
        }
        return _appModelPrivateDAO;
      }
    }
  }

  @Override
  public CertificateDAO getCertificateDAO() {
    // Same double-checked pattern, with the database instance itself as the lock shared by every
    // getter.
    if (_certificateDAO != null) {
      return _certificateDAO;
    } else {
      synchronized(this) {
        if(_certificateDAO == null) {
          _certificateDAO = new CertificateDAO_Impl(this);
        }
        return _certificateDAO;
      }
    }
  }

  @Override
  public MediaContentDAO getMediaContentDAO() {
    // Same pattern; the first caller builds the DAO and later callers get the cached instance.
    if (_mediaContentDAO != null) {
      return _mediaContentDAO;
    } else {
      synchronized(this) {
        if(_mediaContentDAO == null) {
          _mediaContentDAO = new MediaContentDAO_Impl(this);
        }
        return _mediaContentDAO;
      }
    }
  }

  @Override
  public FeedbackSendDAO getFeedbackSendDAO() {
    // Same pattern; the DAO is built with this database, so it runs its queries through this
    // instance.
    if (_feedbackSendDAO != null) {
      return _feedbackSendDAO;
    } else {
      synchronized(this) {
        if(_feedbackSendDAO == null) {
          _feedbackSendDAO = new FeedbackSendDAO_Impl(this);
        }
        return _feedbackSendDAO;
      }
    }
  }

  @Override
  public DebugItemDAO getDebugItemDAO() {
    // Same double-checked pattern for the DebugItem DAO.
    if (_debugItemDAO != null) {
      return _debugItemDAO;
    } else {
      synchronized(this) {
        if(_debugItemDAO == null) {
          _debugItemDAO = new DebugItemDAO_Impl(this);
        }
        return _debugItemDAO;
      }
    }
  }

  @Override
  public CommandExecutedDAO getCommandExecutedDAO() {
    // Same double-checked pattern for the CommandExecuted DAO.
    if (_commandExecutedDAO != null) {
      return _commandExecutedDAO;
    } else {
      synchronized(this) {
        if(_commandExecutedDAO == null) {
          _commandExecutedDAO = new CommandExecutedDAO_Impl(this);
        }
        return _commandExecutedDAO;
      }
    }
  }

  @Override
  public BackendRetryDAO getBackendRetryDAO() {
    // Same double-checked pattern; the BackendRetry DAO works on the only table with non-null
    // columns, so its inserts must supply every field.
    if (_backendRetryDAO != null) {
      return _backendRetryDAO;
    } else {
      synchronized(this) {
        if(_backendRetryDAO == null) {
          _backendRetryDAO = new BackendRetryDAO_Impl(this);
        }
        return _backendRetryDAO;
      }
    }
  }
}
