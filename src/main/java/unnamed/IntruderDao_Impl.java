package unnamed;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.eldedex.applock.data.model.IntruderModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * IntruderDao written out the way Room's compiler writes it (no annotation processing runs here).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class IntruderDao_Impl implements IntruderDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<IntruderModel> __insertionAdapterOfIntruderModel;

    private final EntityDeletionOrUpdateAdapter<IntruderModel> __deletionAdapterOfIntruderModel;

    private final SharedSQLiteStatement __preparedStmtOfMarkAllSeen;

    public IntruderDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfIntruderModel = new EntityInsertionAdapter<IntruderModel>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `intruders` (`id`,`package_name`,`intruder_snapshot_path`,`created_millis`,`attempt_count`,`is_seen`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, IntruderModel value) {
                stmt.bindLong(1, value.id);
                if (value.packageName == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.packageName);
                }
                if (value.intruderSnapshotPath == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.intruderSnapshotPath);
                }
                stmt.bindLong(4, value.time);
                stmt.bindLong(5, value.lockCount);
                final int _tmp = value.isSeen ? 1 : 0;
                stmt.bindLong(6, _tmp);
            }
        };
        this.__deletionAdapterOfIntruderModel = new EntityDeletionOrUpdateAdapter<IntruderModel>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `intruders` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, IntruderModel value) {
                stmt.bindLong(1, value.id);
            }
        };
        this.__preparedStmtOfMarkAllSeen = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE intruders SET is_seen = 1 WHERE is_seen = 0";
                return _query;
            }
        };
    }

    @Override
    public long insert(final IntruderModel intruder) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfIntruderModel.insertAndReturnId(intruder);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int delete(final Collection<IntruderModel> intruders) {
        __db.assertNotSuspendingTransaction();
        int _total = 0;
        __db.beginTransaction();
        try {
            _total += __deletionAdapterOfIntruderModel.handleMultiple(intruders);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int markAllSeen() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAllSeen.acquire();
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfMarkAllSeen.release(_stmt);
        }
    }

    @Override
    public List<IntruderModel> getAll() {
        final String _sql = "SELECT * FROM intruders ORDER BY created_millis DESC, id DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
            final int _cursorIndexOfIntruderSnapshotPath = CursorUtil.getColumnIndexOrThrow(_cursor, "intruder_snapshot_path");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_millis");
            final int _cursorIndexOfLockCount = CursorUtil.getColumnIndexOrThrow(_cursor, "attempt_count");
            final int _cursorIndexOfIsSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "is_seen");
            final List<IntruderModel> _result = new ArrayList<IntruderModel>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final IntruderModel _item;
                _item = new IntruderModel();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    _item.packageName = null;
                } else {
                    _item.packageName = _cursor.getString(_cursorIndexOfPackageName);
                }
                if (_cursor.isNull(_cursorIndexOfIntruderSnapshotPath)) {
                    _item.intruderSnapshotPath = null;
                } else {
                    _item.intruderSnapshotPath = _cursor.getString(_cursorIndexOfIntruderSnapshotPath);
                }
                _item.time = _cursor.getLong(_cursorIndexOfTime);
                _item.lockCount = _cursor.getInt(_cursorIndexOfLockCount);
                final int _tmp = _cursor.getInt(_cursorIndexOfIsSeen);
                _item.isSeen = _tmp != 0;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public long count() {
        return __queryLong("SELECT COUNT(*) FROM intruders");
    }

    @Override
    public long countUnseen() {
        return __queryLong("SELECT COUNT(*) FROM intruders WHERE is_seen = 0");
    }

    @Override
    public long getNewestTime() {
        return __queryLong("SELECT MAX(created_millis) FROM intruders");
    }

    @Override
    public long getOldestUnseenTime() {
        return __queryLong("SELECT MIN(created_millis) FROM intruders WHERE is_seen = 0");
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    // The first column of the first row; 0 for no row or NULL (MAX/MIN of an empty table).
    private long __queryLong(String _sql) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final long _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
