package com.moloco.sdk.internal.error.crash.data.local;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.g8a;
import unnamed.h5a;
import unnamed.i5a;
import unnamed.jw8;
import unnamed.k07;
import unnamed.lq2;
import unnamed.sl2;
import unnamed.z90;

/**
 * Database class for the crash_reports table. It creates the schema, checks it on open and builds
 * the DAO lazily.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CrashReportDb_Impl extends CrashReportDb {
    public volatile CrashReportDao _crashReportDao;

    @Override
    public i5a h(lq2 configuration) {
        final jw8 _openCallback = new jw8(configuration, new jw8.b(1) {
            @Override
            public void a(h5a db) {
                // SQLite AUTOINCREMENT means ids of deleted rows are never reused.
                db.k0("CREATE TABLE IF NOT EXISTS `crash_reports` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event_id` TEXT NOT NULL, `report_json` TEXT NOT NULL, `crash_app_version` TEXT NOT NULL, `reporting_url` TEXT NOT NULL, `crash_timestamp_ms` INTEGER NOT NULL, `attempt_count` INTEGER NOT NULL, `not_before_ms` INTEGER NOT NULL, `created_at_ms` INTEGER NOT NULL)");
                // Unique on event_id, so inserting a second report with the same event_id fails
                // unless the insert uses a conflict clause.
                db.k0("CREATE UNIQUE INDEX IF NOT EXISTS `index_crash_reports_event_id` ON `crash_reports` (`event_id`)");
                db.k0("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash must equal the first hash passed to the callback below. INSERT OR
                // REPLACE keeps the table at one row.
                db.k0("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '547f3eceacee21c07afe841edb491b6d')");
            }

            @Override
            public void b(h5a db) {
                // All stored crash reports are lost here. Each registered callback is then
                // notified, and a null h skips this.
                db.k0("DROP TABLE IF EXISTS `crash_reports`");
                if (CrashReportDb_Impl.this.h != null) {
                    for (int _i = 0, _size = CrashReportDb_Impl.this.h.size(); _i < _size; _i++) {
                        CrashReportDb_Impl.this.h.get(_i).b(db);
                    }
                }
            }

            @Override
            public void c(h5a db) {
                if (CrashReportDb_Impl.this.h != null) {
                    for (int _i = 0, _size = CrashReportDb_Impl.this.h.size(); _i < _size; _i++) {
                        CrashReportDb_Impl.this.h.get(_i).a(db);
                    }
                }
            }

            @Override
            public void d(h5a db) {
                // The field is assigned before x(db) and before the callbacks run.
                CrashReportDb_Impl.this.a = db;
                CrashReportDb_Impl.this.x(db);
                if (CrashReportDb_Impl.this.h != null) {
                    for (int _i = 0, _size = CrashReportDb_Impl.this.h.size(); _i < _size; _i++) {
                        CrashReportDb_Impl.this.h.get(_i).c(db);
                    }
                }
            }

            @Override
            public void e(h5a db) {
            }

            @Override
            public void f(h5a db) {
                sl2.b(db);
            }

            @Override
            public jw8.c g(h5a db) {
                // Must mirror the CREATE TABLE above exactly: type, NOT NULL and primary key
                // position (1 for id, 0 for the rest). If they differ, every open fails
                // validation.
                final HashMap<String, g8a.a> _columnsCrashReports = new HashMap<String, g8a.a>(9);
                _columnsCrashReports.put("id", new g8a.a("id", "INTEGER", true, 1, null, 1));
                _columnsCrashReports.put("event_id", new g8a.a("event_id", "TEXT", true, 0, null, 1));
                _columnsCrashReports.put("report_json", new g8a.a("report_json", "TEXT", true, 0, null, 1));
                _columnsCrashReports.put("crash_app_version", new g8a.a("crash_app_version", "TEXT", true, 0, null, 1));
                _columnsCrashReports.put("reporting_url", new g8a.a("reporting_url", "TEXT", true, 0, null, 1));
                _columnsCrashReports.put("crash_timestamp_ms", new g8a.a("crash_timestamp_ms", "INTEGER", true, 0, null, 1));
                _columnsCrashReports.put("attempt_count", new g8a.a("attempt_count", "INTEGER", true, 0, null, 1));
                _columnsCrashReports.put("not_before_ms", new g8a.a("not_before_ms", "INTEGER", true, 0, null, 1));
                _columnsCrashReports.put("created_at_ms", new g8a.a("created_at_ms", "INTEGER", true, 0, null, 1));
                final HashSet<g8a.c> _foreignKeysCrashReports = new HashSet<g8a.c>(0);
                final HashSet<g8a.e> _indicesCrashReports = new HashSet<g8a.e>(1);
                // Name, uniqueness and ASC order must match the index created above.
                _indicesCrashReports.add(new g8a.e("index_crash_reports_event_id", true, Arrays.<String>asList("event_id"), Arrays.<String>asList("ASC")));
                final g8a _infoCrashReports = new g8a("crash_reports", _columnsCrashReports, _foreignKeysCrashReports, _indicesCrashReports);
                final g8a _existingCrashReports = g8a.a(db, "crash_reports");
                // A mismatch is reported through the result, with both the expected and the found
                // schema text.
                if (!_infoCrashReports.equals(_existingCrashReports)) {
                    return new jw8.c(false, "crash_reports(com.moloco.sdk.internal.error.crash.data.local.CrashReportEntity).\n"
                            + " Expected:\n" + _infoCrashReports + "\n"
                            + " Found:\n" + _existingCrashReports);
                }
                return new jw8.c(true, null);
            }
        }, "547f3eceacee21c07afe841edb491b6d", "985845ad8db718101749b9b7ff800353");
        final i5a.b _sqliteConfig = i5a.b.a(configuration.a).d(configuration.b).c(_openCallback).b();
        final i5a _helper = configuration.c.a(_sqliteConfig);
        return _helper;
    }

    @Override
    public androidx.room.c g() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // There are no shadow tables or views, so only crash_reports is tracked.
        return new androidx.room.c(this, _shadowTablesMap, _viewTables, "crash_reports");
    }

    @Override
    public Map<Class<?>, List<Class<?>>> q() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(CrashReportDao.class, CrashReportDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends z90>> p() {
        final HashSet<Class<? extends z90>> _autoMigrationSpecsSet = new HashSet<Class<? extends z90>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<k07> j(@NonNull final Map<Class<? extends z90>, z90> autoMigrationSpecsMap) {
        // No auto migrations, matching the empty spec set above.
        return Arrays.asList();
    }

    @Override
    public CrashReportDao getCrashReportDao() {
        // Double-checked locking: the volatile field lets the unsynchronized read see a fully
        // built DAO, and only one is ever created per instance.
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
