/*
 * Room database implementation for a single crash_reports table at schema version 1.
 * createOpenHelper wraps a RoomOpenHelper whose delegate creates, drops and validates the schema,
 * and which passes create, open and destructive-migration events to each registered callback. The
 * configuration's open-helper factory builds the result. onOpen stores the opened database and
 * starts invalidation tracking, which watches only crash_reports. crashReportDao hands out one
 * lazily built DAO, and clearAllTables empties the table and compacts the file.
 */
package com.moloco.sdk.internal.error.crash.data.local;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.Migration;
import androidx.room.DatabaseConfiguration;
import androidx.room.util.DBUtil;
import androidx.room.migration.AutoMigrationSpec;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CrashReportDb_Impl extends CrashReportDb {
    // Volatile, so a DAO published by one thread is fully visible to another thread reading it
    // outside the lock.
    public volatile CrashReportDao _crashReportDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 given to Delegate is the schema version. The two strings after the delegate are
        // the identity hash and a legacy hash that RoomOpenHelper checks the stored hash against.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Every column is NOT NULL, and id is an auto-incrementing primary key, so inserts
                // may leave id out and let SQLite assign it.
                db.execSQL("CREATE TABLE IF NOT EXISTS `crash_reports` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event_id` TEXT NOT NULL, `report_json` TEXT NOT NULL, `crash_app_version` TEXT NOT NULL, `reporting_url` TEXT NOT NULL, `crash_timestamp_ms` INTEGER NOT NULL, `attempt_count` INTEGER NOT NULL, `not_before_ms` INTEGER NOT NULL, `created_at_ms` INTEGER NOT NULL)");
                // Being unique, this index makes a second row with the same event_id fail with a
                // constraint error unless the insert names a conflict strategy.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_crash_reports_event_id` ON `crash_reports` (`event_id`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 stores the same identity hash that is passed to RoomOpenHelper, so a
                // later open recognizes this schema.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '547f3eceacee21c07afe841edb491b6d')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // All stored crash reports are lost here. Each registered callback is then
                // notified, and a null mCallbacks skips this.
                db.execSQL("DROP TABLE IF EXISTS `crash_reports`");
                if (CrashReportDb_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = CrashReportDb_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        CrashReportDb_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                // Called only when the database file is first created, after createAllTables.
                if (CrashReportDb_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = CrashReportDb_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        CrashReportDb_Impl.this.mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The field is assigned before the invalidation tracker starts and the callbacks run.
                CrashReportDb_Impl.this.mDatabase = db;
                CrashReportDb_Impl.this.internalInitInvalidationTracker(db);
                if (CrashReportDb_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = CrashReportDb_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        CrashReportDb_Impl.this.mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Removes any full-text-search sync triggers before a migration; this database
                // declares no FTS tables.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Each Column gives the name, type, not-null flag, primary-key position (1 for id,
                // 0 elsewhere), default value and creation source.
                final HashMap<String, TableInfo.Column> _columnsCrashReports = new HashMap<String, TableInfo.Column>(9);
                _columnsCrashReports.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsCrashReports.put("event_id", new TableInfo.Column("event_id", "TEXT", true, 0, null, 1));
                _columnsCrashReports.put("report_json", new TableInfo.Column("report_json", "TEXT", true, 0, null, 1));
                _columnsCrashReports.put("crash_app_version", new TableInfo.Column("crash_app_version", "TEXT", true, 0, null, 1));
                _columnsCrashReports.put("reporting_url", new TableInfo.Column("reporting_url", "TEXT", true, 0, null, 1));
                _columnsCrashReports.put("crash_timestamp_ms", new TableInfo.Column("crash_timestamp_ms", "INTEGER", true, 0, null, 1));
                _columnsCrashReports.put("attempt_count", new TableInfo.Column("attempt_count", "INTEGER", true, 0, null, 1));
                _columnsCrashReports.put("not_before_ms", new TableInfo.Column("not_before_ms", "INTEGER", true, 0, null, 1));
                _columnsCrashReports.put("created_at_ms", new TableInfo.Column("created_at_ms", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCrashReports = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCrashReports = new HashSet<TableInfo.Index>(1);
                _indicesCrashReports.add(new TableInfo.Index("index_crash_reports_event_id", true, Arrays.<String>asList("event_id"), Arrays.<String>asList("ASC")));
                final TableInfo _infoCrashReports = new TableInfo("crash_reports", _columnsCrashReports, _foreignKeysCrashReports, _indicesCrashReports);
                // The table on disk is read back and compared as a whole, so any difference in a
                // column, index or foreign key fails validation, and the message shows both
                // versions.
                final TableInfo _existingCrashReports = TableInfo.read(db, "crash_reports");
                if (!_infoCrashReports.equals(_existingCrashReports)) {
                    return new RoomOpenHelper.ValidationResult(false, "crash_reports(com.moloco.sdk.internal.error.crash.data.local.CrashReportEntity).\n"
                            + " Expected:\n" + _infoCrashReports + "\n"
                            + " Found:\n" + _existingCrashReports);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "547f3eceacee21c07afe841edb491b6d", "985845ad8db718101749b9b7ff800353");
        // The database file name comes from the configuration.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public androidx.room.InvalidationTracker createInvalidationTracker() {
        // With no shadow tables or views, only changes to crash_reports notify observers.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new androidx.room.InvalidationTracker(this, _shadowTablesMap, _viewTables, "crash_reports");
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Converters the DAO needs, as its implementation reports them; Room checks that they were
        // supplied.
        _typeConvertersMap.put(CrashReportDao.class, CrashReportDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        // No auto-migrations, which matches the empty spec set above.
        return Arrays.asList();
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless the configuration allows main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `crash_reports`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs even when the delete failed; a full WAL checkpoint writes pending pages into
            // the main file.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction
            // is still open; otherwise it shrinks the file after the delete.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public CrashReportDao crashReportDao() {
        // Fast path without locking once the DAO exists; the second null check inside the lock
        // keeps two threads from each building one.
        if (_crashReportDao != null) {
            return _crashReportDao;
        } else {
            synchronized(this) {
                if(_crashReportDao == null) {
                    _crashReportDao = new CrashReportDao_Impl(this);
                }
                return _crashReportDao;
            }
        }
    }
}
