package com.moloco.sdk.internal.error.crash.data.local;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

/**
 * CrashReportDao written out the way Room's compiler writes it (no annotation processing runs here).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CrashReportDao_Impl implements CrashReportDao {
    private final RoomDatabase __db;

    private final SharedSQLiteStatement __preparedStmtOfUpdateDeliveryAttempt;

    private final SharedSQLiteStatement __preparedStmtOfDeleteById;

    public CrashReportDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__preparedStmtOfUpdateDeliveryAttempt = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE crash_reports SET attempt_count = ?, not_before_ms = ? WHERE id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM crash_reports WHERE id = ?";
                return _query;
            }
        };
    }

    @Override
    public int updateDeliveryAttempt(final long id, final int attemptCount, final long notBeforeMs) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDeliveryAttempt.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, attemptCount);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, notBeforeMs);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateDeliveryAttempt.release(_stmt);
        }
    }

    @Override
    public int deleteById(final long id) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteById.release(_stmt);
        }
    }

    @Override
    public CrashReportEntity getById(final long id) {
        final String _sql = "SELECT * FROM crash_reports WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
            final int _cursorIndexOfReportJson = CursorUtil.getColumnIndexOrThrow(_cursor, "report_json");
            final int _cursorIndexOfCrashAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "crash_app_version");
            final int _cursorIndexOfReportingUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "reporting_url");
            final int _cursorIndexOfCrashTimestampMs = CursorUtil.getColumnIndexOrThrow(_cursor, "crash_timestamp_ms");
            final int _cursorIndexOfAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "attempt_count");
            final int _cursorIndexOfNotBeforeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "not_before_ms");
            final int _cursorIndexOfCreatedAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at_ms");
            final CrashReportEntity _result;
            if (_cursor.moveToFirst()) {
                _result = new CrashReportEntity();
                _result.id = _cursor.getLong(_cursorIndexOfId);
                _result.eventId = _cursor.getString(_cursorIndexOfEventId);
                _result.reportJson = _cursor.getString(_cursorIndexOfReportJson);
                _result.crashAppVersion = _cursor.getString(_cursorIndexOfCrashAppVersion);
                _result.reportingUrl = _cursor.getString(_cursorIndexOfReportingUrl);
                _result.crashTimestampMs = _cursor.getLong(_cursorIndexOfCrashTimestampMs);
                _result.attemptCount = _cursor.getInt(_cursorIndexOfAttemptCount);
                _result.notBeforeMs = _cursor.getLong(_cursorIndexOfNotBeforeMs);
                _result.createdAtMs = _cursor.getLong(_cursorIndexOfCreatedAtMs);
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
}
