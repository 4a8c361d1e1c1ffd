package unnamed;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.eldedex.applock.data.model.RejectedAppModel;

import java.util.Collection;
import java.util.List;

/**
 * The rejected_apps table: apps the user declined to lock when they were recommended.
 */
@Dao
public interface RejectedAppDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Collection<RejectedAppModel> apps);

    @Query("SELECT package_name FROM rejected_apps")
    List<String> getPackageNames();
}
