package dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.dramevo.usagestats.database.entity.UsageEventEntity;

import java.util.List;

/** The UsageEventEntity table of the usage database. */
@Dao
public interface UsageEventDao {

    @Insert
    void insertAll(List<UsageEventEntity> events);

    @Query("SELECT COUNT(*) FROM UsageEventEntity")
    int count();

    @Query("DELETE FROM UsageEventEntity WHERE TIMESTAMP < :before")
    void deleteOlderThan(long before);
}
