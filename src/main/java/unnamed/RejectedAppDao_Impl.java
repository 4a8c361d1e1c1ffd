package unnamed;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.eldedex.applock.data.model.RejectedAppModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * RejectedAppDao written out the way Room's compiler writes it (no annotation processing runs here).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RejectedAppDao_Impl implements RejectedAppDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<RejectedAppModel> __insertionAdapterOfRejectedAppModel;

    public RejectedAppDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfRejectedAppModel = new EntityInsertionAdapter<RejectedAppModel>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `rejected_apps` (`package_name`) VALUES (?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RejectedAppModel value) {
                if (value.packageName == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.packageName);
                }
            }
        };
    }

    @Override
    public void insert(final Collection<RejectedAppModel> apps) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfRejectedAppModel.insert(apps);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<String> getPackageNames() {
        final String _sql = "SELECT package_name FROM rejected_apps";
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

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
