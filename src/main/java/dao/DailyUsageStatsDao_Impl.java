package dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dramevo.usagestats.database.entity.DailyUsageStatsEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DailyUsageStatsDao written out the way Room's compiler writes it (no annotation processing runs here).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DailyUsageStatsDao_Impl implements DailyUsageStatsDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<DailyUsageStatsEntity> __insertionAdapterOfDailyUsageStatsEntity;

    private final SharedSQLiteStatement __preparedStmtOfDeleteFrom;

    private final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

    public DailyUsageStatsDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDailyUsageStatsEntity = new EntityInsertionAdapter<DailyUsageStatsEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `DailyUsageStatsEntity` (`TIMESTAMP`,`PACKAGE_NAME`,`TOTAL_USAGE_TIME`,`ID`) VALUES (?,?,?,nullif(?, 0))";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DailyUsageStatsEntity value) {
                stmt.bindLong(1, value.timestamp);
                if (value.packageName == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.packageName);
                }
                stmt.bindLong(3, value.totalUsageTime);
                stmt.bindLong(4, value.id);
            }
        };
        this.__preparedStmtOfDeleteFrom = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM DailyUsageStatsEntity WHERE TIMESTAMP >= ?";
            }
        };
        this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM DailyUsageStatsEntity WHERE TIMESTAMP < ?";
            }
        };
    }

    @Override
    public void insertAll(final List<DailyUsageStatsEntity> stats) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfDailyUsageStatsEntity.insert(stats);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<DailyUsageStatsEntity> getAll() {
        final String _sql = "SELECT * FROM DailyUsageStatsEntity ORDER BY TIMESTAMP";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "TIMESTAMP");
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "PACKAGE_NAME");
            final int _cursorIndexOfTotalUsageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "TOTAL_USAGE_TIME");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
            final List<DailyUsageStatsEntity> _result = new ArrayList<DailyUsageStatsEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DailyUsageStatsEntity _item;
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                final String _tmpPackageName;
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    _tmpPackageName = null;
                } else {
                    _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                }
                final long _tmpTotalUsageTime;
                _tmpTotalUsageTime = _cursor.getLong(_cursorIndexOfTotalUsageTime);
                _item = new DailyUsageStatsEntity(_tmpTimestamp,_tmpPackageName,_tmpTotalUsageTime);
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteFrom(final long dayStart) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFrom.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, dayStart);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteFrom.release(_stmt);
        }
    }

    @Override
    public void deleteOlderThan(final long before) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOlderThan.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, before);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteOlderThan.release(_stmt);
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
