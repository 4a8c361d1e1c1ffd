package dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.dramevo.usagestats.database.entity.DailyUsageStatsEntity;

import java.util.List;

/** The DailyUsageStatsEntity table of the usage database. */
@Dao
public interface DailyUsageStatsDao {

    @Insert
    void insertAll(List<DailyUsageStatsEntity> stats);

    @Query("SELECT * FROM DailyUsageStatsEntity ORDER BY TIMESTAMP")
    List<DailyUsageStatsEntity> getAll();

    /** Drops the totals of the day starting at dayStart and of every later day. */
    @Query("DELETE FROM DailyUsageStatsEntity WHERE TIMESTAMP >= :dayStart")
    void deleteFrom(long dayStart);

    @Query("DELETE FROM DailyUsageStatsEntity WHERE TIMESTAMP < :before")
    void deleteOlderThan(long before);
}
