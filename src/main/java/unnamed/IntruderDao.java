package unnamed;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import com.eldedex.applock.data.model.IntruderModel;

import java.util.Collection;
import java.util.List;

/**
 * The intruders table: one row per photo taken of someone who failed to unlock.
 */
@Dao
public interface IntruderDao {

    @Insert
    long insert(IntruderModel intruder);

    /** Newest first. */
    @Query("SELECT * FROM intruders ORDER BY created_millis DESC, id DESC")
    List<IntruderModel> getAll();

    @Query("SELECT COUNT(*) FROM intruders")
    long count();

    @Query("SELECT COUNT(*) FROM intruders WHERE is_seen = 0")
    long countUnseen();

    /** The time of the newest row, 0 when there is none. */
    @Query("SELECT MAX(created_millis) FROM intruders")
    long getNewestTime();

    /** The time of the oldest row not seen yet, 0 when there is none. */
    @Query("SELECT MIN(created_millis) FROM intruders WHERE is_seen = 0")
    long getOldestUnseenTime();

    @Query("UPDATE intruders SET is_seen = 1 WHERE is_seen = 0")
    int markAllSeen();

    /** Deletes the rows by id. */
    @Delete
    int delete(Collection<IntruderModel> intruders);
}
