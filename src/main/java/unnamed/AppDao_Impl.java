package unnamed;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.eldedex.applock.data.model.AppModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * AppDao written out the way Room's compiler writes it (no annotation processing runs here).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDao_Impl implements AppDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<AppModel> __insertionAdapterOfAppModel;

    private final SharedSQLiteStatement __preparedStmtOfSetLocked;

    public AppDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAppModel = new EntityInsertionAdapter<AppModel>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `apps` (`package_name`,`app_name`,`app_icon_file_path`,`is_locked`,`exists`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AppModel value) {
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
                if (value.appIconFilePath == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.appIconFilePath);
                }
                final int _tmp = value.isLocked ? 1 : 0;
                stmt.bindLong(4, _tmp);
                final int _tmp_1 = value.exists ? 1 : 0;
                stmt.bindLong(5, _tmp_1);
            }
        };
        this.__preparedStmtOfSetLocked = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE apps SET is_locked = ? WHERE package_name = ?";
                return _query;
            }
        };
    }

    @Override
    public long insert(final AppModel app) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfAppModel.insertAndReturnId(app);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int setLocked(final String packageName, final boolean locked) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetLocked.acquire();
        int _argIndex = 1;
        final int _tmp = locked ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        if (packageName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, packageName);
        }
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetLocked.release(_stmt);
        }
    }

    @Override
    public List<String> getLockedPackageNames() {
        final String _sql = "SELECT package_name FROM apps WHERE is_locked = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item;
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getString(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<AppModel> getLockedApps() {
        final String _sql = "SELECT * FROM apps WHERE is_locked = 1 ORDER BY app_name";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<AppModel> _result = new ArrayList<AppModel>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(__entityCursorConverter(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public AppModel get(final String packageName) {
        final String _sql = "SELECT * FROM apps WHERE package_name = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (packageName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, packageName);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final AppModel _result;
            if (_cursor.moveToFirst()) {
                _result = __entityCursorConverter(_cursor);
            } else {
                _result = null;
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

    private AppModel __entityCursorConverter(Cursor cursor) {
        final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(cursor, "package_name");
        final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(cursor, "app_name");
        final int _cursorIndexOfAppIconFilePath = CursorUtil.getColumnIndexOrThrow(cursor, "app_icon_file_path");
        final int _cursorIndexOfIsLocked = CursorUtil.getColumnIndexOrThrow(cursor, "is_locked");
        final int _cursorIndexOfExists = CursorUtil.getColumnIndexOrThrow(cursor, "exists");
        final String _tmpPackageName = cursor.isNull(_cursorIndexOfPackageName) ? null : cursor.getString(_cursorIndexOfPackageName);
        final String _tmpAppName = cursor.isNull(_cursorIndexOfAppName) ? null : cursor.getString(_cursorIndexOfAppName);
        final String _tmpAppIconFilePath = cursor.isNull(_cursorIndexOfAppIconFilePath) ? null : cursor.getString(_cursorIndexOfAppIconFilePath);
        final boolean _tmpIsLocked = cursor.getInt(_cursorIndexOfIsLocked) != 0;
        final boolean _tmpExists = cursor.getInt(_cursorIndexOfExists) != 0;
        return new AppModel(_tmpPackageName, _tmpAppName, _tmpAppIconFilePath, _tmpIsLocked, _tmpExists);
    }
}
