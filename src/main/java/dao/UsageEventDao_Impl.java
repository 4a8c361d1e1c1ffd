package dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dramevo.usagestats.database.entity.UsageEventEntity;

import java.util.Collections;
import java.util.List;

/**
 * UsageEventDao written out the way Room's compiler writes it (no annotation processing runs here).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UsageEventDao_Impl implements UsageEventDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<UsageEventEntity> __insertionAdapterOfUsageEventEntity;

    private final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

    public UsageEventDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfUsageEventEntity = new EntityInsertionAdapter<UsageEventEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `UsageEventEntity` (`PACKAGE_NAME`,`TIMESTAMP`,`TYPE`,`ID`) VALUES (?,?,?,nullif(?, 0))";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UsageEventEntity value) {
                if (value.packageName == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.packageName);
                }
                stmt.bindLong(2, value.timestamp);
                stmt.bindLong(3, value.type);
                stmt.bindLong(4, value.id);
            }
        };
        this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM UsageEventEntity WHERE TIMESTAMP < ?";
            }
        };
    }

    @Override
    public void insertAll(final List<UsageEventEntity> events) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfUsageEventEntity.insert(events);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int count() {
        final String _sql = "SELECT COUNT(*) FROM UsageEventEntity";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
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
