package dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dramevo.usagestats.database.entity.AppInfoEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * AppInfoDao written out the way Room's compiler writes it (no annotation processing runs here).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppInfoDao_Impl implements AppInfoDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<AppInfoEntity> __insertionAdapterOfAppInfoEntity;

    public AppInfoDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAppInfoEntity = new EntityInsertionAdapter<AppInfoEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `AppInfoEntity` (`PACKAGE_NAME`,`APP_NAME`,`IS_SYSTEM_APP`,`INSTALLATION_DATE`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AppInfoEntity value) {
                if (value.packageName == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.packageName);
                }
                if (value.appName == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.appName);
                }
                final int _tmp = value.isSystemApp ? 1 : 0;
                stmt.bindLong(3, _tmp);
                stmt.bindLong(4, value.installationDate);
            }
        };
    }

    @Override
    public void insertAll(final List<AppInfoEntity> apps) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfAppInfoEntity.insert(apps);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<AppInfoEntity> getAll() {
        final String _sql = "SELECT * FROM AppInfoEntity";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "PACKAGE_NAME");
            final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "APP_NAME");
            final int _cursorIndexOfIsSystemApp = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_SYSTEM_APP");
            final int _cursorIndexOfInstallationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "INSTALLATION_DATE");
            final List<AppInfoEntity> _result = new ArrayList<AppInfoEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AppInfoEntity _item;
                final String _tmpPackageName;
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    _tmpPackageName = null;
                } else {
                    _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                }
                final String _tmpAppName;
                if (_cursor.isNull(_cursorIndexOfAppName)) {
                    _tmpAppName = null;
                } else {
                    _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
                }
                final boolean _tmpIsSystemApp;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsSystemApp);
                _tmpIsSystemApp = _tmp != 0;
                final long _tmpInstallationDate;
                _tmpInstallationDate = _cursor.getLong(_cursorIndexOfInstallationDate);
                _item = new AppInfoEntity(_tmpPackageName,_tmpAppName,_tmpIsSystemApp,_tmpInstallationDate);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
