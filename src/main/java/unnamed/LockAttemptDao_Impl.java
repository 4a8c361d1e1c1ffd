package unnamed;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.eldedex.applock.data.model.LockModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * LockAttemptDao written out the way Room's compiler writes it (no annotation processing runs here).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LockAttemptDao_Impl implements LockAttemptDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<LockModel> __insertionAdapterOfLockModel;

    private final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

    public LockAttemptDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLockModel = new EntityInsertionAdapter<LockModel>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `lock_attempts` (`id`,`package_name`,`app_name`,`app_icon_path`,`failed_attempt_count`,`is_attempt_successful`,`intruder_record_id`,`created_date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LockModel value) {
                stmt.bindLong(1, value.id);
                if (value.packageName == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.packageName);
                }
                if (value.appName == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.appName);
                }
                if (value.appIconPath == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.appIconPath);
                }
                stmt.bindLong(5, value.failedAttemptCount);
                final int _tmp = value.attemptSuccessful ? 1 : 0;
                stmt.bindLong(6, _tmp);
                stmt.bindLong(7, value.intruderRecordId);
                stmt.bindLong(8, value.createdDate);
            }
        };
        this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM lock_attempts WHERE created_date < ?";
                return _query;
            }
        };
    }

    @Override
    public long insert(final LockModel attempt) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfLockModel.insertAndReturnId(attempt);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int deleteOlderThan(final long time) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOlderThan.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, time);
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteOlderThan.release(_stmt);
        }
    }

    @Override
    public List<LockModel> getAll() {
        final String _sql = "SELECT * FROM lock_attempts ORDER BY created_date DESC, id DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
            final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_name");
            final int _cursorIndexOfAppIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "app_icon_path");
            final int _cursorIndexOfFailedAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "failed_attempt_count");
            final int _cursorIndexOfAttemptSuccessful = CursorUtil.getColumnIndexOrThrow(_cursor, "is_attempt_successful");
            final int _cursorIndexOfIntruderRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "intruder_record_id");
            final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
            final List<LockModel> _result = new ArrayList<LockModel>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final LockModel _item;
                _item = new LockModel();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    _item.packageName = null;
                } else {
                    _item.packageName = _cursor.getString(_cursorIndexOfPackageName);
                }
                if (_cursor.isNull(_cursorIndexOfAppName)) {
                    _item.appName = null;
                } else {
                    _item.appName = _cursor.getString(_cursorIndexOfAppName);
                }
                if (_cursor.isNull(_cursorIndexOfAppIconPath)) {
                    _item.appIconPath = null;
                } else {
                    _item.appIconPath = _cursor.getString(_cursorIndexOfAppIconPath);
                }
                _item.failedAttemptCount = _cursor.getInt(_cursorIndexOfFailedAttemptCount);
                final int _tmp = _cursor.getInt(_cursorIndexOfAttemptSuccessful);
                _item.attemptSuccessful = _tmp != 0;
                _item.intruderRecordId = _cursor.getLong(_cursorIndexOfIntruderRecordId);
                _item.createdDate = _cursor.getLong(_cursorIndexOfCreatedDate);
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
