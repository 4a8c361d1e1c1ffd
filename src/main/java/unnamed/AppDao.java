package unnamed;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.eldedex.applock.data.model.AppModel;

import java.util.List;

/**
 * The apps table: which apps the user locked.
 */
@Dao
public interface AppDao {

    @Query("SELECT package_name FROM apps WHERE is_locked = 1")
    List<String> getLockedPackageNames();

    @Query("SELECT * FROM apps WHERE is_locked = 1 ORDER BY app_name")
    List<AppModel> getLockedApps();

    @Query("SELECT * FROM apps WHERE package_name = :packageName")
    AppModel get(String packageName);

    /** Returns the number of rows changed: 0 when the app has no row yet. */
    @Query("UPDATE apps SET is_locked = :locked WHERE package_name = :packageName")
    int setLocked(String packageName, boolean locked);

    /** Adds the row unless one with this package exists (then returns -1). */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insert(AppModel app);
}
