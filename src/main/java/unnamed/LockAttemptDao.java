package unnamed;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.eldedex.applock.data.model.LockModel;

import java.util.List;

/**
 * The lock_attempts table: one row per closed lock screen, with its wrong attempts and whether
 * it was unlocked.
 */
@Dao
public interface LockAttemptDao {

    @Insert
    long insert(LockModel attempt);

    /** Newest first. */
    @Query("SELECT * FROM lock_attempts ORDER BY created_date DESC, id DESC")
    List<LockModel> getAll();

    @Query("DELETE FROM lock_attempts WHERE created_date < :time")
    int deleteOlderThan(long time);
}
