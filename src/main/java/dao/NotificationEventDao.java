package dao;

import androidx.room.Dao;
import androidx.room.Query;

/** The NotificationEvent table of the usage database. */
@Dao
public interface NotificationEventDao {

    @Query("DELETE FROM NotificationEvent WHERE TIMESTAMP < :before")
    void deleteOlderThan(long before);
}
