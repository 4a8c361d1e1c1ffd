package dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.dramevo.usagestats.database.entity.AppInfoEntity;

import java.util.List;

/** The AppInfoEntity table of the usage database. */
@Dao
public interface AppInfoDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<AppInfoEntity> apps);

    @Query("SELECT * FROM AppInfoEntity")
    List<AppInfoEntity> getAll();
}
