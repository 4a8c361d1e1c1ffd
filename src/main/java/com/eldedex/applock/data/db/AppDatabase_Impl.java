package com.eldedex.applock.data.db;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;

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
import unnamed.g8a;
import unnamed.h5a;
import unnamed.i5a;
import unnamed.jw8;
import unnamed.k07;
import unnamed.lq2;
import unnamed.sl2;
import unnamed.z90;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
    // These are volatile because the accessors below read them without a lock. A thread that sees
    // a non-null value also sees a fully built DAO.
    public volatile AppDao appDao;

    public volatile LockAttemptDao lockAttemptDao;

    public volatile IntruderDao intruderDao;

    public volatile RejectedAppDao rejectedAppDao;

    @Override
    @NonNull
    public i5a h(@NonNull final lq2 config) {
        final jw8 _openCallback = new jw8(config, new jw8.b(1) {
            @Override
            public void a(@NonNull final h5a db) {
                // These CREATE statements must agree column for column with the expectations built
                // in g. Any difference in name, type, NOT NULL or primary key makes g report a
                // mismatch.
                db.k0("CREATE TABLE IF NOT EXISTS `apps` (`package_name` TEXT NOT NULL, `app_name` TEXT, `app_icon_file_path` TEXT, `is_locked` INTEGER NOT NULL, `exists` INTEGER NOT NULL, PRIMARY KEY(`package_name`))");
                db.k0("CREATE TABLE IF NOT EXISTS `lock_attempts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT, `app_name` TEXT, `app_icon_path` TEXT, `failed_attempt_count` INTEGER NOT NULL, `is_attempt_successful` INTEGER NOT NULL, `intruder_record_id` INTEGER NOT NULL, `created_date` INTEGER NOT NULL)");
                db.k0("CREATE TABLE IF NOT EXISTS `rejected_apps` (`package_name` TEXT NOT NULL, PRIMARY KEY(`package_name`))");
                db.k0("CREATE TABLE IF NOT EXISTS `intruders` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT, `intruder_snapshot_path` TEXT, `created_millis` INTEGER NOT NULL, `attempt_count` INTEGER NOT NULL, `is_seen` INTEGER NOT NULL)");
                db.k0("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // OR REPLACE keeps a single row at id 42, so running this again does not fail on
                // the primary key. The hash literal is the same one passed as the first string at
                // the end of the jw8 constructor.
                db.k0("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0ac9e94bac69040b4c63c7775714ba6c')");
            }

            @Override
            public void b(@NonNull final h5a db) {
                // Only the four app tables are dropped. room_master_table is left in place, and
                // the entries of h run after the drops.
                db.k0("DROP TABLE IF EXISTS `apps`");
                db.k0("DROP TABLE IF EXISTS `lock_attempts`");
                db.k0("DROP TABLE IF EXISTS `rejected_apps`");
                db.k0("DROP TABLE IF EXISTS `intruders`");
                // h may be null, in which case no entries run. The size is read once before the
                // loop.
                if (AppDatabase_Impl.this.h != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
                        AppDatabase_Impl.this.h.get(_i).b(db);
                    }
                }
            }

            @Override
            public void c(@NonNull final h5a db) {
                if (AppDatabase_Impl.this.h != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
                        AppDatabase_Impl.this.h.get(_i).a(db);
                    }
                }
            }

            @Override
            public void d(@NonNull final h5a db) {
                // db is stored in a before x(db) and the entries of h run, so that step comes
                // first.
                AppDatabase_Impl.this.a = db;
                AppDatabase_Impl.this.x(db);
                if (AppDatabase_Impl.this.h != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
                        AppDatabase_Impl.this.h.get(_i).c(db);
                    }
                }
            }

            @Override
            public void e(@NonNull final h5a db) {
            }

            @Override
            public void f(@NonNull final h5a db) {
                sl2.b(db);
            }

            @Override
            @NonNull
            public jw8.c g(@NonNull final h5a db) {
                // Each table is checked in turn: apps, lock_attempts, rejected_apps, then
                // intruders. The first table whose live shape differs from the expected one
                // returns false with both shapes in the message, and later tables are not checked.
                final HashMap<String, g8a.a> _columnsApps = new HashMap<String, g8a.a>(5);
                // The third argument is true exactly where the DDL says NOT NULL, and the fourth
                // is 1 for the primary-key column. For example, package_name TEXT NOT NULL PRIMARY
                // KEY gives "TEXT", true, 1.
                _columnsApps.put("package_name", new g8a.a("package_name", "TEXT", true, 1, null, 1));
                _columnsApps.put("app_name", new g8a.a("app_name", "TEXT", false, 0, null, 1));
                _columnsApps.put("app_icon_file_path", new g8a.a("app_icon_file_path", "TEXT", false, 0, null, 1));
                _columnsApps.put("is_locked", new g8a.a("is_locked", "INTEGER", true, 0, null, 1));
                _columnsApps.put("exists", new g8a.a("exists", "INTEGER", true, 0, null, 1));
                // The DDL declares no foreign keys or indices, so both expected sets are empty.
                final HashSet<g8a.c> _foreignKeysApps = new HashSet<g8a.c>(0);
                final HashSet<g8a.e> _indicesApps = new HashSet<g8a.e>(0);
                final g8a _infoApps = new g8a("apps", _columnsApps, _foreignKeysApps, _indicesApps);
                final g8a _existingApps = g8a.a(db, "apps");
                if (!_infoApps.equals(_existingApps)) {
                    return new jw8.c(false, "apps(com.eldedex.applock.data.model.AppModel).\n"
                            + " Expected:\n" + _infoApps + "\n"
                            + " Found:\n" + _existingApps);
                }
                final HashMap<String, g8a.a> _columnsLockAttempts = new HashMap<String, g8a.a>(8);
                // id is declared INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, so it gets true and 1
                // like the apps key.
                _columnsLockAttempts.put("id", new g8a.a("id", "INTEGER", true, 1, null, 1));
                _columnsLockAttempts.put("package_name", new g8a.a("package_name", "TEXT", false, 0, null, 1));
                _columnsLockAttempts.put("app_name", new g8a.a("app_name", "TEXT", false, 0, null, 1));
                _columnsLockAttempts.put("app_icon_path", new g8a.a("app_icon_path", "TEXT", false, 0, null, 1));
                _columnsLockAttempts.put("failed_attempt_count", new g8a.a("failed_attempt_count", "INTEGER", true, 0, null, 1));
                _columnsLockAttempts.put("is_attempt_successful", new g8a.a("is_attempt_successful", "INTEGER", true, 0, null, 1));
                _columnsLockAttempts.put("intruder_record_id", new g8a.a("intruder_record_id", "INTEGER", true, 0, null, 1));
                _columnsLockAttempts.put("created_date", new g8a.a("created_date", "INTEGER", true, 0, null, 1));
                final HashSet<g8a.c> _foreignKeysLockAttempts = new HashSet<g8a.c>(0);
                final HashSet<g8a.e> _indicesLockAttempts = new HashSet<g8a.e>(0);
                final g8a _infoLockAttempts = new g8a("lock_attempts", _columnsLockAttempts, _foreignKeysLockAttempts, _indicesLockAttempts);
                final g8a _existingLockAttempts = g8a.a(db, "lock_attempts");
                if (!_infoLockAttempts.equals(_existingLockAttempts)) {
                    return new jw8.c(false, "lock_attempts(com.eldedex.applock.data.model.LockModel).\n"
                            + " Expected:\n" + _infoLockAttempts + "\n"
                            + " Found:\n" + _existingLockAttempts);
                }
                final HashMap<String, g8a.a> _columnsRejectedApps = new HashMap<String, g8a.a>(1);
                // rejected_apps holds only its key column, so the map has one entry.
                _columnsRejectedApps.put("package_name", new g8a.a("package_name", "TEXT", true, 1, null, 1));
                final HashSet<g8a.c> _foreignKeysRejectedApps = new HashSet<g8a.c>(0);
                final HashSet<g8a.e> _indicesRejectedApps = new HashSet<g8a.e>(0);
                final g8a _infoRejectedApps = new g8a("rejected_apps", _columnsRejectedApps, _foreignKeysRejectedApps, _indicesRejectedApps);
                final g8a _existingRejectedApps = g8a.a(db, "rejected_apps");
                if (!_infoRejectedApps.equals(_existingRejectedApps)) {
                    return new jw8.c(false, "rejected_apps(com.eldedex.applock.data.model.RejectedAppModel).\n"
                            + " Expected:\n" + _infoRejectedApps + "\n"
                            + " Found:\n" + _existingRejectedApps);
                }
                final HashMap<String, g8a.a> _columnsIntruders = new HashMap<String, g8a.a>(6);
                _columnsIntruders.put("id", new g8a.a("id", "INTEGER", true, 1, null, 1));
                _columnsIntruders.put("package_name", new g8a.a("package_name", "TEXT", false, 0, null, 1));
                _columnsIntruders.put("intruder_snapshot_path", new g8a.a("intruder_snapshot_path", "TEXT", false, 0, null, 1));
                _columnsIntruders.put("created_millis", new g8a.a("created_millis", "INTEGER", true, 0, null, 1));
                _columnsIntruders.put("attempt_count", new g8a.a("attempt_count", "INTEGER", true, 0, null, 1));
                _columnsIntruders.put("is_seen", new g8a.a("is_seen", "INTEGER", true, 0, null, 1));
                final HashSet<g8a.c> _foreignKeysIntruders = new HashSet<g8a.c>(0);
                final HashSet<g8a.e> _indicesIntruders = new HashSet<g8a.e>(0);
                final g8a _infoIntruders = new g8a("intruders", _columnsIntruders, _foreignKeysIntruders, _indicesIntruders);
                final g8a _existingIntruders = g8a.a(db, "intruders");
                if (!_infoIntruders.equals(_existingIntruders)) {
                    return new jw8.c(false, "intruders(com.eldedex.applock.data.model.IntruderModel).\n"
                            + " Expected:\n" + _infoIntruders + "\n"
                            + " Found:\n" + _existingIntruders);
                }
                // This is reached only when all four tables matched.
                return new jw8.c(true, null);
            }
        }, "0ac9e94bac69040b4c63c7775714ba6c", "8d75f6337cd9cbed488bbeefe44ac6b0");
        final i5a.b _sqliteConfig = i5a.b.a(config.a)
                .d(config.b)
                .c(_openCallback)
                .b();
        final i5a _helper = config.c.a(_sqliteConfig);
        return _helper;
    }

    @Override
    @NonNull
    public InvalidationTracker g() {
        // There are no shadow tables or views. Only the four tables named here are tracked, so a
        // new table has to be listed here as well.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "apps","lock_attempts","rejected_apps","intruders");
    }

    @Override
    @NonNull
    public List<k07> j(@NonNull final Map<Class<? extends z90>, z90> autoMigrationSpecsMap) {
        // The list is empty, so no automatic migrations are supplied and the specs map is not
        // read.
        final List<k07> _autoMigrations = new ArrayList<k07>();
        return _autoMigrations;
    }

    @Override
    @NonNull
    public Set<Class<? extends z90>> p() {
        final Set<Class<? extends z90>> _autoMigrationSpecs = new HashSet<Class<? extends z90>>();
        return _autoMigrationSpecs;
    }

    @Override
    @NonNull
    public Map<Class<?>, List<Class<?>>> q() {
        // Each DAO interface is keyed to the converter list its generated implementation declares.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(AppDao.class, AppDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(LockAttemptDao.class, LockAttemptDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(IntruderDao.class, IntruderDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(RejectedAppDao.class, RejectedAppDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public AppDao appDao() {
        // Double-checked creation: the unlocked read skips the lock once the DAO exists. The
        // second check inside the lock stops two racing threads from each building an instance.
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
        // Same double-checked pattern as appDao.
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
        // Same double-checked pattern as appDao.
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
        // Same double-checked pattern as appDao.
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
