package dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.dramevo.usagestats.database.entity.IAPSessionEntity;

import java.util.List;

/** The IAPSessionEntity table of the usage database. */
@Dao
public interface IAPSessionDao {

    @Insert
    void insertAll(List<IAPSessionEntity> sessions);

    @Query("SELECT COUNT(*) FROM IAPSessionEntity")
    int count();

    @Query("DELETE FROM IAPSessionEntity WHERE START_TIME < :before")
    void deleteOlderThan(long before);
}
