package com.moloco.sdk.internal.error.crash.data.local;

import androidx.annotation.Nullable;
import androidx.room.Dao;
import androidx.room.Query;

/** The crash_reports table, as the upload worker's deliverer uses it. */
@Dao
public interface CrashReportDao {

    @Nullable
    @Query("SELECT * FROM crash_reports WHERE id = :id")
    CrashReportEntity getById(long id);

    /** Records a failed upload: the new attempt count and the earliest time of the next try. */
    @Query("UPDATE crash_reports SET attempt_count = :attemptCount, not_before_ms = :notBeforeMs WHERE id = :id")
    int updateDeliveryAttempt(long id, int attemptCount, long notBeforeMs);

    @Query("DELETE FROM crash_reports WHERE id = :id")
    int deleteById(long id);
}
