/*
 * Builds the concrete SQLite-backed database. createOpenHelper wires a RoomOpenHelper delegate
 * that creates, drops, opens and validates the four tables apps, lock_attempts, rejected_apps and
 * intruders at schema version 1. The same four table names also feed the invalidation tracker and
 * clearAllTables, so adding a table means editing createAllTables, dropAllTables,
 * onValidateSchema, createInvalidationTracker and clearAllTables together. Each DAO accessor hands
 * out one cached implementation per database object, created on the first call under a lock on
 * this. No auto-migrations or migration specs are declared.
 */
package com.eldedex.applock.data.db;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AppDao;
import unnamed.AppDao_Impl;
import unnamed.IntruderDao;
import unnamed.IntruderDao_Impl;
import unnamed.LockAttemptDao;
import unnamed.LockAttemptDao_Impl;
import unnamed.RejectedAppDao;
import unnamed.RejectedAppDao_Impl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
    // Cached DAO instances, null until their accessor first runs. They are volatile so that the
    // unlocked null check in each accessor sees a fully built object once another thread has
    // published it.
    public volatile AppDao appDao;

    public volatile LockAttemptDao lockAttemptDao;

    public volatile IntruderDao intruderDao;

    public volatile RejectedAppDao rejectedAppDao;

    @Override
    @NonNull
    public SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
        // Version 1 is passed to the delegate. The first string after the delegate is the identity
        // hash that createAllTables writes into room_master_table, and RoomOpenHelper compares it
        // with the stored value when it opens an existing file. Changing any table here without
        // changing that hash breaks the match.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
                // These CREATE statements must agree column for column with the expectations built
                // in onValidateSchema. Any difference in name, type, NOT NULL or primary key makes
                // it report a mismatch.
                db.execSQL("CREATE TABLE IF NOT EXISTS `apps` (`package_name` TEXT NOT NULL, `app_name` TEXT, `app_icon_file_path` TEXT, `is_locked` INTEGER NOT NULL, `exists` INTEGER NOT NULL, PRIMARY KEY(`package_name`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `lock_attempts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT, `app_name` TEXT, `app_icon_path` TEXT, `failed_attempt_count` INTEGER NOT NULL, `is_attempt_successful` INTEGER NOT NULL, `intruder_record_id` INTEGER NOT NULL, `created_date` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `rejected_apps` (`package_name` TEXT NOT NULL, PRIMARY KEY(`package_name`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `intruders` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT, `intruder_snapshot_path` TEXT, `created_millis` INTEGER NOT NULL, `attempt_count` INTEGER NOT NULL, `is_seen` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // OR REPLACE keeps a single row at id 42, so running this again does not fail on
                // the primary key. The hash literal is the same one passed as the first string at
                // the end of the RoomOpenHelper constructor.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0ac9e94bac69040b4c63c7775714ba6c')");
            }

            @Override
            public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
                // Only the four app tables are dropped. room_master_table is left in place, and
                // the callbacks in mCallbacks run after the drops.
                db.execSQL("DROP TABLE IF EXISTS `apps`");
                db.execSQL("DROP TABLE IF EXISTS `lock_attempts`");
                db.execSQL("DROP TABLE IF EXISTS `rejected_apps`");
                db.execSQL("DROP TABLE IF EXISTS `intruders`");
                // mCallbacks may be null, in which case no callbacks run. The size is read once
                // before the loop.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(@NonNull final SupportSQLiteDatabase db) {
                // This runs only for a newly created file, after createAllTables, and each
                // registered callback receives the database in list order.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(@NonNull final SupportSQLiteDatabase db) {
                // db is stored in mDatabase before the invalidation tracker starts and the
                // callbacks run, so that step comes first.
                AppDatabase_Impl.this.mDatabase = db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
            }

            // Before any migration step runs, DBUtil drops FTS synchronisation triggers.
            // onPostMigrate above does nothing afterwards.
            @Override
            public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            // Rebuilds the expected TableInfo for each table and compares it with what
            // TableInfo.read finds in the file. Tables are checked in the order apps,
            // lock_attempts, rejected_apps, intruders, and the first mismatch returns at once, so
            // a broken apps table hides any problem further down. A valid result comes back only
            // when all four tables match.
            @Override
            @NonNull
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
                final HashMap<String, TableInfo.Column> _columnsApps = new HashMap<String, TableInfo.Column>(5);
                // The Column arguments are name, SQL type, NOT NULL flag, primary key position,
                // default value and creation source. package_name is the sole key column, at
                // position 1, and app_name and app_icon_file_path are the only nullable columns.
                // Example: if a file's apps table lacks the exists column, the read TableInfo has
                // no exists entry, equals fails, and the message shows both the Expected and the
                // Found table.
                _columnsApps.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 1, null, 1));
                _columnsApps.put("app_name", new TableInfo.Column("app_name", "TEXT", false, 0, null, 1));
                _columnsApps.put("app_icon_file_path", new TableInfo.Column("app_icon_file_path", "TEXT", false, 0, null, 1));
                _columnsApps.put("is_locked", new TableInfo.Column("is_locked", "INTEGER", true, 0, null, 1));
                _columnsApps.put("exists", new TableInfo.Column("exists", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysApps = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesApps = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoApps = new TableInfo("apps", _columnsApps, _foreignKeysApps, _indicesApps);
                final TableInfo _existingApps = TableInfo.read(db, "apps");
                if (!_infoApps.equals(_existingApps)) {
                    return new RoomOpenHelper.ValidationResult(false, "apps(com.eldedex.applock.data.model.AppModel).\n"
                            + " Expected:\n" + _infoApps + "\n"
                            + " Found:\n" + _existingApps);
                }
                final HashMap<String, TableInfo.Column> _columnsLockAttempts = new HashMap<String, TableInfo.Column>(8);
                // id is the autoincrement key at position 1. Both counters, the success flag,
                // intruder_record_id and created_date are NOT NULL INTEGER columns, as in the
                // CREATE statement.
                _columnsLockAttempts.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsLockAttempts.put("package_name", new TableInfo.Column("package_name", "TEXT", false, 0, null, 1));
                _columnsLockAttempts.put("app_name", new TableInfo.Column("app_name", "TEXT", false, 0, null, 1));
                _columnsLockAttempts.put("app_icon_path", new TableInfo.Column("app_icon_path", "TEXT", false, 0, null, 1));
                _columnsLockAttempts.put("failed_attempt_count", new TableInfo.Column("failed_attempt_count", "INTEGER", true, 0, null, 1));
                _columnsLockAttempts.put("is_attempt_successful", new TableInfo.Column("is_attempt_successful", "INTEGER", true, 0, null, 1));
                _columnsLockAttempts.put("intruder_record_id", new TableInfo.Column("intruder_record_id", "INTEGER", true, 0, null, 1));
                _columnsLockAttempts.put("created_date", new TableInfo.Column("created_date", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysLockAttempts = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesLockAttempts = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoLockAttempts = new TableInfo("lock_attempts", _columnsLockAttempts, _foreignKeysLockAttempts, _indicesLockAttempts);
                final TableInfo _existingLockAttempts = TableInfo.read(db, "lock_attempts");
                if (!_infoLockAttempts.equals(_existingLockAttempts)) {
                    return new RoomOpenHelper.ValidationResult(false, "lock_attempts(com.eldedex.applock.data.model.LockModel).\n"
                            + " Expected:\n" + _infoLockAttempts + "\n"
                            + " Found:\n" + _existingLockAttempts);
                }
                final HashMap<String, TableInfo.Column> _columnsRejectedApps = new HashMap<String, TableInfo.Column>(1);
                // rejected_apps has a single column, package_name, which is also its primary key,
                // so a package can appear there at most once.
                _columnsRejectedApps.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 1, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRejectedApps = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRejectedApps = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoRejectedApps = new TableInfo("rejected_apps", _columnsRejectedApps, _foreignKeysRejectedApps, _indicesRejectedApps);
                final TableInfo _existingRejectedApps = TableInfo.read(db, "rejected_apps");
                if (!_infoRejectedApps.equals(_existingRejectedApps)) {
                    return new RoomOpenHelper.ValidationResult(false, "rejected_apps(com.eldedex.applock.data.model.RejectedAppModel).\n"
                            + " Expected:\n" + _infoRejectedApps + "\n"
                            + " Found:\n" + _existingRejectedApps);
                }
                final HashMap<String, TableInfo.Column> _columnsIntruders = new HashMap<String, TableInfo.Column>(6);
                // Like lock_attempts, intruders uses an autoincrement id key. Only package_name
                // and intruder_snapshot_path may be null.
                _columnsIntruders.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsIntruders.put("package_name", new TableInfo.Column("package_name", "TEXT", false, 0, null, 1));
                _columnsIntruders.put("intruder_snapshot_path", new TableInfo.Column("intruder_snapshot_path", "TEXT", false, 0, null, 1));
                _columnsIntruders.put("created_millis", new TableInfo.Column("created_millis", "INTEGER", true, 0, null, 1));
                _columnsIntruders.put("attempt_count", new TableInfo.Column("attempt_count", "INTEGER", true, 0, null, 1));
                _columnsIntruders.put("is_seen", new TableInfo.Column("is_seen", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysIntruders = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesIntruders = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoIntruders = new TableInfo("intruders", _columnsIntruders, _foreignKeysIntruders, _indicesIntruders);
                final TableInfo _existingIntruders = TableInfo.read(db, "intruders");
                if (!_infoIntruders.equals(_existingIntruders)) {
                    return new RoomOpenHelper.ValidationResult(false, "intruders(com.eldedex.applock.data.model.IntruderModel).\n"
                            + " Expected:\n" + _infoIntruders + "\n"
                            + " Found:\n" + _existingIntruders);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "0ac9e94bac69040b4c63c7775714ba6c", "8d75f6337cd9cbed488bbeefe44ac6b0");
        // The context and file name come from DatabaseConfiguration, and _openCallback is
        // installed, so the create, open and validation hooks above run whenever the helper opens
        // the file.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(_openCallback)
                .build();
        // The factory comes from the configuration, so the builder of the database decides which
        // SQLite helper implementation backs it.
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    @NonNull
    public InvalidationTracker createInvalidationTracker() {
        // There are no shadow tables and no views, so change notifications map one to one onto the
        // four observed tables.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "apps","lock_attempts","rejected_apps","intruders");
    }

    @Override
    @NonNull
    public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        // No auto-migrations exist, so this list and the spec set below are always empty, whatever
        // map is passed in.
        final List<Migration> _autoMigrations = new ArrayList<Migration>();
        return _autoMigrations;
    }

    @Override
    @NonNull
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecs = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecs;
    }

    @Override
    @NonNull
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Each DAO interface maps to the list of converter classes that its implementation reports
        // as required.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(AppDao.class, AppDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(LockAttemptDao.class, LockAttemptDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(IntruderDao.class, IntruderDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(RejectedAppDao.class, RejectedAppDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    // Empties all four tables inside one transaction. assertNotMainThread fails on the main
    // thread, so callers must run this on a background thread. Deleting rows keeps the schema and
    // room_master_table intact, unlike dropAllTables.
    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `apps`");
            _db.execSQL("DELETE FROM `lock_attempts`");
            _db.execSQL("DELETE FROM `rejected_apps`");
            _db.execSQL("DELETE FROM `intruders`");
            super.setTransactionSuccessful();
        } finally {
            // The finally block runs even if a DELETE throws. The transaction is ended first, then
            // a full WAL checkpoint runs and its cursor is closed. VACUUM runs only when no
            // transaction is still open, because SQLite rejects VACUUM inside one. If the caller
            // holds an outer transaction, this inner endTransaction leaves that transaction open
            // and the VACUUM is skipped.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public AppDao appDao() {
        // Double-checked creation. The first read avoids locking once the DAO exists. The second
        // check, under synchronized(this), stops two threads that both saw null from building two
        // instances. The other three accessors repeat the same pattern.
        if (appDao != null) {
            return appDao;
        } else {
            synchronized(this) {
                if(appDao == null) {
                    appDao = new AppDao_Impl(this);
                }
                return appDao;
            }
        }
    }

    @Override
    public LockAttemptDao lockAttemptDao() {
        if (lockAttemptDao != null) {
            return lockAttemptDao;
        } else {
            synchronized(this) {
                if(lockAttemptDao == null) {
                    lockAttemptDao = new LockAttemptDao_Impl(this);
                }
                return lockAttemptDao;
            }
        }
    }

    @Override
    public IntruderDao intruderDao() {
        if (intruderDao != null) {
            return intruderDao;
        } else {
            synchronized(this) {
                if(intruderDao == null) {
                    intruderDao = new IntruderDao_Impl(this);
                }
                return intruderDao;
            }
        }
    }

    @Override
    public RejectedAppDao rejectedAppDao() {
        if (rejectedAppDao != null) {
            return rejectedAppDao;
        } else {
            synchronized(this) {
                if(rejectedAppDao == null) {
                    rejectedAppDao = new RejectedAppDao_Impl(this);
                }
                return rejectedAppDao;
            }
        }
    }
}
