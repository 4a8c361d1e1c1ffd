/*
 * Implements the abstract usage stats database on Room. createOpenHelper supplies schema-version-4
 * callbacks that create, drop and validate five tables. createInvalidationTracker names the same
 * five tables for change observation, and each DAO accessor lazily builds one DAO implementation
 * bound to this database. When a database is opened, the delegate stores the handle and starts the
 * invalidation tracker before any user callbacks run, and clearAllTables empties every table in
 * one transaction before compacting the file. The table names, column lists and identity hash must
 * stay in step across createAllTables, dropAllTables, onValidateSchema, createInvalidationTracker
 * and clearAllTables, or opening an existing file fails validation.
 */
package com.dramevo.usagestats.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import dao.AppInfoDao;
import dao.AppInfoDao_Impl;
import dao.DailyUsageStatsDao;
import dao.DailyUsageStatsDao_Impl;
import dao.IAPSessionDao;
import dao.IAPSessionDao_Impl;
import dao.NotificationEventDao;
import dao.NotificationEventDao_Impl;
import dao.UsageEventDao;
import dao.UsageEventDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class UsageStatsDatabase_Impl extends UsageStatsDatabase {
  /**
   * Each DAO field is null until first requested and is volatile, so the double-checked accessors
   * below publish a fully built instance to other threads.
   */
  private volatile AppInfoDao _appInfoDao;

  private volatile DailyUsageStatsDao _dailyUsageStatsDao;

  private volatile IAPSessionDao _iAPSessionDao;

  private volatile NotificationEventDao _notificationEventDao;

  private volatile UsageEventDao _usageEventDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 4 is the schema version passed to RoomOpenHelper. The first string after the delegate must
    // equal the hash that createAllTables writes into room_master_table, because RoomOpenHelper
    // compares the stored hash with it when it opens an existing file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // PACKAGE_NAME is the primary key here, so this table holds at most one row per package;
        // the other four tables key on an autoincrement ID and can hold many rows for the same
        // package.
        db.execSQL("CREATE TABLE IF NOT EXISTS `AppInfoEntity` (`PACKAGE_NAME` TEXT NOT NULL, `APP_NAME` TEXT NOT NULL, `IS_SYSTEM_APP` INTEGER NOT NULL, `INSTALLATION_DATE` INTEGER NOT NULL, PRIMARY KEY(`PACKAGE_NAME`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `DailyUsageStatsEntity` (`TIMESTAMP` INTEGER NOT NULL, `PACKAGE_NAME` TEXT NOT NULL, `TOTAL_USAGE_TIME` INTEGER NOT NULL, `ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `IAPSessionEntity` (`PACKAGE_NAME` TEXT NOT NULL, `START_TIME` INTEGER NOT NULL, `DURATION` INTEGER NOT NULL, `ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `NotificationEvent` (`PACKAGE_NAME` TEXT NOT NULL, `TIMESTAMP` INTEGER NOT NULL, `ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `UsageEventEntity` (`PACKAGE_NAME` TEXT NOT NULL, `TIMESTAMP` INTEGER NOT NULL, `TYPE` INTEGER NOT NULL, `ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // room_master_table holds a single row keyed 42 that stores the identity hash; INSERT OR
        // REPLACE keeps it to one row when creation runs again.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '499ef29164ab7f6e3c73b2491535f55d')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Used on destructive migration. It drops only the five entity tables and leaves
        // room_master_table, after which RoomOpenHelper recreates the tables through
        // createAllTables.
        db.execSQL("DROP TABLE IF EXISTS `AppInfoEntity`");
        db.execSQL("DROP TABLE IF EXISTS `DailyUsageStatsEntity`");
        db.execSQL("DROP TABLE IF EXISTS `IAPSessionEntity`");
        db.execSQL("DROP TABLE IF EXISTS `NotificationEvent`");
        db.execSQL("DROP TABLE IF EXISTS `UsageEventEntity`");
        // Registered callbacks are optional, hence the null check; each one is told about the
        // destructive migration only after all five tables are gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        // RoomOpenHelper calls this after createAllTables on a fresh file, so user callbacks see
        // the empty tables already in place.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The handle and invalidation tracker are set before user onOpen callbacks run, so those
        // callbacks can already query and trigger observers.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Removes any full-text-search sync triggers before migration steps run; onPostMigrate
        // below does nothing afterward.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      // Reads each table's actual shape with TableInfo.read and compares it with the expected
      // columns, foreign keys and indices. It returns on the first mismatch, so later tables go
      // unchecked, and a passing result requires all five tables to match.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsAppInfoEntity = new HashMap<String, TableInfo.Column>(4);
        // Column arguments are name, SQL type, not-null flag, primary key position, default value
        // and origin. Position 1 makes PACKAGE_NAME the first and only key column, while the 0 on
        // the other three columns means they are not part of the key.
        _columnsAppInfoEntity.put("PACKAGE_NAME", new TableInfo.Column("PACKAGE_NAME", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppInfoEntity.put("APP_NAME", new TableInfo.Column("APP_NAME", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppInfoEntity.put("IS_SYSTEM_APP", new TableInfo.Column("IS_SYSTEM_APP", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppInfoEntity.put("INSTALLATION_DATE", new TableInfo.Column("INSTALLATION_DATE", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppInfoEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppInfoEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppInfoEntity = new TableInfo("AppInfoEntity", _columnsAppInfoEntity, _foreignKeysAppInfoEntity, _indicesAppInfoEntity);
        final TableInfo _existingAppInfoEntity = TableInfo.read(db, "AppInfoEntity");
        if (!_infoAppInfoEntity.equals(_existingAppInfoEntity)) {
          // The failure message names the table and prints the expected and found descriptions in
          // full, so it shows which column or key differs.
          return new RoomOpenHelper.ValidationResult(false, "AppInfoEntity(com.dramevo.usagestats.database.entity.AppInfoEntity).\n"
                  + " Expected:\n" + _infoAppInfoEntity + "\n"
                  + " Found:\n" + _existingAppInfoEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsDailyUsageStatsEntity = new HashMap<String, TableInfo.Column>(4);
        _columnsDailyUsageStatsEntity.put("TIMESTAMP", new TableInfo.Column("TIMESTAMP", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyUsageStatsEntity.put("PACKAGE_NAME", new TableInfo.Column("PACKAGE_NAME", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyUsageStatsEntity.put("TOTAL_USAGE_TIME", new TableInfo.Column("TOTAL_USAGE_TIME", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // ID is the key at position 1, matching PRIMARY KEY AUTOINCREMENT in createAllTables;
        // changing only one side makes validation fail on every open.
        _columnsDailyUsageStatsEntity.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDailyUsageStatsEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDailyUsageStatsEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDailyUsageStatsEntity = new TableInfo("DailyUsageStatsEntity", _columnsDailyUsageStatsEntity, _foreignKeysDailyUsageStatsEntity, _indicesDailyUsageStatsEntity);
        final TableInfo _existingDailyUsageStatsEntity = TableInfo.read(db, "DailyUsageStatsEntity");
        if (!_infoDailyUsageStatsEntity.equals(_existingDailyUsageStatsEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "DailyUsageStatsEntity(com.dramevo.usagestats.database.entity.DailyUsageStatsEntity).\n"
                  + " Expected:\n" + _infoDailyUsageStatsEntity + "\n"
                  + " Found:\n" + _existingDailyUsageStatsEntity);
        }
        // Same layout as DailyUsageStatsEntity, with START_TIME and DURATION as the not-null
        // payload columns.
        final HashMap<String, TableInfo.Column> _columnsIAPSessionEntity = new HashMap<String, TableInfo.Column>(4);
        _columnsIAPSessionEntity.put("PACKAGE_NAME", new TableInfo.Column("PACKAGE_NAME", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIAPSessionEntity.put("START_TIME", new TableInfo.Column("START_TIME", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIAPSessionEntity.put("DURATION", new TableInfo.Column("DURATION", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIAPSessionEntity.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIAPSessionEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIAPSessionEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIAPSessionEntity = new TableInfo("IAPSessionEntity", _columnsIAPSessionEntity, _foreignKeysIAPSessionEntity, _indicesIAPSessionEntity);
        final TableInfo _existingIAPSessionEntity = TableInfo.read(db, "IAPSessionEntity");
        if (!_infoIAPSessionEntity.equals(_existingIAPSessionEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "IAPSessionEntity(com.dramevo.usagestats.database.entity.IAPSessionEntity).\n"
                  + " Expected:\n" + _infoIAPSessionEntity + "\n"
                  + " Found:\n" + _existingIAPSessionEntity);
        }
        // Initial capacity 3 because this table has one fewer column than the others: no type or
        // total, only package, timestamp and ID.
        final HashMap<String, TableInfo.Column> _columnsNotificationEvent = new HashMap<String, TableInfo.Column>(3);
        _columnsNotificationEvent.put("PACKAGE_NAME", new TableInfo.Column("PACKAGE_NAME", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationEvent.put("TIMESTAMP", new TableInfo.Column("TIMESTAMP", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationEvent.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotificationEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotificationEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotificationEvent = new TableInfo("NotificationEvent", _columnsNotificationEvent, _foreignKeysNotificationEvent, _indicesNotificationEvent);
        final TableInfo _existingNotificationEvent = TableInfo.read(db, "NotificationEvent");
        if (!_infoNotificationEvent.equals(_existingNotificationEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "NotificationEvent(com.dramevo.usagestats.database.entity.NotificationEvent).\n"
                  + " Expected:\n" + _infoNotificationEvent + "\n"
                  + " Found:\n" + _existingNotificationEvent);
        }
        // UsageEventEntity is checked last, so any mismatch in an earlier table hides a mismatch
        // here.
        final HashMap<String, TableInfo.Column> _columnsUsageEventEntity = new HashMap<String, TableInfo.Column>(4);
        _columnsUsageEventEntity.put("PACKAGE_NAME", new TableInfo.Column("PACKAGE_NAME", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsageEventEntity.put("TIMESTAMP", new TableInfo.Column("TIMESTAMP", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsageEventEntity.put("TYPE", new TableInfo.Column("TYPE", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsageEventEntity.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUsageEventEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUsageEventEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUsageEventEntity = new TableInfo("UsageEventEntity", _columnsUsageEventEntity, _foreignKeysUsageEventEntity, _indicesUsageEventEntity);
        final TableInfo _existingUsageEventEntity = TableInfo.read(db, "UsageEventEntity");
        if (!_infoUsageEventEntity.equals(_existingUsageEventEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "UsageEventEntity(com.dramevo.usagestats.database.entity.UsageEventEntity).\n"
                  + " Expected:\n" + _infoUsageEventEntity + "\n"
                  + " Found:\n" + _existingUsageEventEntity);
        }
        // Reached only when all five comparisons matched, so no message is needed.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "499ef29164ab7f6e3c73b2491535f55d", "1d3f3532bd3cc5b7a22b8e8f2f1d6d1f");
    // Builds the SQLite helper from the configured context, file name and the callback above; the
    // factory held in the configuration decides which concrete helper is created.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No full-text shadow tables and no views, so both maps are empty and only the five listed
    // base tables are observed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // A table left out of this list would never notify observers of its changes, so it must track
    // the tables created above.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "AppInfoEntity","DailyUsageStatsEntity","IAPSessionEntity","NotificationEvent","UsageEventEntity");
  }

  @Override
  public void clearAllTables() {
    // Calling on the main thread is rejected before any work starts.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five deletes share one transaction, so they commit together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `AppInfoEntity`");
      _db.execSQL("DELETE FROM `DailyUsageStatsEntity`");
      _db.execSQL("DELETE FROM `IAPSessionEntity`");
      _db.execSQL("DELETE FROM `NotificationEvent`");
      _db.execSQL("DELETE FROM `UsageEventEntity`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even when a delete throws; without setTransactionSuccessful having been reached, the
      // transaction rolls back.
      super.endTransaction();
      // Forces a full write-ahead log checkpoint into the main database file before compaction,
      // and closes the returned cursor right away.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so compaction is skipped while a transaction
      // opened by a caller is still active.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation needs, so Room can check
    // that they were supplied when it initializes the database.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AppInfoDao.class, AppInfoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DailyUsageStatsDao.class, DailyUsageStatsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(IAPSessionDao.class, IAPSessionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(NotificationEventDao.class, NotificationEventDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UsageEventDao.class, UsageEventDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto migrations are declared, so this spec set and the migration list below are both
    // empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public AppInfoDao appInfoDao() {
    // Double-checked locking: the unsynchronized read serves the common case, and the second check
    // under the lock stops two threads from each creating a DAO.
    if (_appInfoDao != null) {
      return _appInfoDao;
    } else {
      synchronized(this) {
        if(_appInfoDao == null) {
          _appInfoDao = new AppInfoDao_Impl(this);
        }
        return _appInfoDao;
      }
    }
  }

  @Override
  public DailyUsageStatsDao dailyUsageStatsDao() {
    // Same lazy pattern as appInfoDao, giving one instance per database object.
    if (_dailyUsageStatsDao != null) {
      return _dailyUsageStatsDao;
    } else {
      synchronized(this) {
        if(_dailyUsageStatsDao == null) {
          _dailyUsageStatsDao = new DailyUsageStatsDao_Impl(this);
        }
        return _dailyUsageStatsDao;
      }
    }
  }

  @Override
  public IAPSessionDao iapSessionDao() {
    // The field name differs in case from the accessor; each DAO is still created only once per
    // database object.
    if (_iAPSessionDao != null) {
      return _iAPSessionDao;
    } else {
      synchronized(this) {
        if(_iAPSessionDao == null) {
          _iAPSessionDao = new IAPSessionDao_Impl(this);
        }
        return _iAPSessionDao;
      }
    }
  }

  @Override
  public NotificationEventDao notificationEventDao() {
    // Created on first use with this database instance, then reused on every later call.
    if (_notificationEventDao != null) {
      return _notificationEventDao;
    } else {
      synchronized(this) {
        if(_notificationEventDao == null) {
          _notificationEventDao = new NotificationEventDao_Impl(this);
        }
        return _notificationEventDao;
      }
    }
  }

  @Override
  public UsageEventDao usageEventDao() {
    // The lock on this database serializes the first creation of all five DAOs, not just this one.
    if (_usageEventDao != null) {
      return _usageEventDao;
    } else {
      synchronized(this) {
        if(_usageEventDao == null) {
          _usageEventDao = new UsageEventDao_Impl(this);
        }
        return _usageEventDao;
      }
    }
  }
}
