/*
 * Declares the app's Room database over five entity tables, gives one DAO accessor per table, and
 * opens it through getInstance. getInstance defines three schema migrations and registers them on
 * the builder, so an existing database at version 1, 2 or 3 is brought up to version 4 step by
 * step.
 */
package com.dramevo.usagestats.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.dramevo.usagestats.database.entity.AppInfoEntity
import com.dramevo.usagestats.database.entity.DailyUsageStatsEntity
import com.dramevo.usagestats.database.entity.IAPSessionEntity
import com.dramevo.usagestats.database.entity.NotificationEvent
import com.dramevo.usagestats.database.entity.UsageEventEntity
import dao.AppInfoDao
import dao.DailyUsageStatsDao
import dao.IAPSessionDao
import dao.NotificationEventDao
import dao.UsageEventDao

/**
 * Version 4 must equal the end of the last migration. With exportSchema false, Room writes no
 * schema file.
 */
@Database(
    entities = [
        AppInfoEntity::class,
        UsageEventEntity::class,
        DailyUsageStatsEntity::class,
        IAPSessionEntity::class,
        NotificationEvent::class
    ],
    version = 4,
    exportSchema = false
)
public abstract class UsageStatsDatabase : RoomDatabase() {

    /**
     * Room generates the subclass that implements these accessors, so callers get DAOs only from a
     * built instance.
     */
    abstract fun appInfoDao(): AppInfoDao
    abstract fun usageEventDao(): UsageEventDao
    abstract fun dailyUsageStatsDao(): DailyUsageStatsDao
    abstract fun iapSessionDao(): IAPSessionDao
    public abstract fun notificationEventDao(): NotificationEventDao

    public companion object {
        public fun getInstance(context: Context): UsageStatsDatabase {
            // Each CREATE uses IF NOT EXISTS, so a table that is already present is left as it is.
            // Room checks every table against its entity when the database opens and throws if the
            // columns or keys differ.
            val migration1to2 = object : Migration(1, 2) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `AppInfoEntity` (`PACKAGE_NAME` TEXT NOT NULL, `APP_NAME` TEXT NOT NULL, IS_SYSTEM_APP INTEGER NOT NULL, INSTALLATION_DATE INTEGER NOT NULL, PRIMARY KEY(`PACKAGE_NAME`))"
                    )

                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `UsageEventEntity` (`ID` INTEGER NOT NULL, `PACKAGE_NAME` TEXT NOT NULL, `TIMESTAMP` INTEGER NOT NULL, `TYPE` INTEGER NOT NULL, PRIMARY KEY(`ID`))"
                    )
                }
            }

            // A database at version 1 runs this step after migration1to2; Room chains 1→2→3→4 by
            // their from/to numbers.
            val migration2to3 = object : Migration(2, 3) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `DailyUsageStatsEntity` (`ID` INTEGER NOT NULL, `TIMESTAMP` INTEGER NOT NULL, `PACKAGE_NAME` TEXT NOT NULL, `TOTAL_USAGE_TIME` INTEGER NOT NULL, PRIMARY KEY(`ID`))"
                    )
                }
            }

            val migration3to4 = object : Migration(3, 4) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `IAPSessionEntity` (`ID` INTEGER NOT NULL, `PACKAGE_NAME` TEXT NOT NULL, `START_TIME` INTEGER NOT NULL, `DURATION` INTEGER NOT NULL, PRIMARY KEY(`ID`))"
                    )
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `NotificationEvent` (`PACKAGE_NAME` TEXT NOT NULL, `TIMESTAMP` INTEGER NOT NULL, `ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)"
                    )
                }
            }

            // The application context is passed so the database does not keep a reference to a
            // shorter-lived context. If no migration path exists from a device's schema version,
            // Room throws when the database opens.
            return Room.databaseBuilder(
                context.applicationContext,
                UsageStatsDatabase::class.java,
                "UsageStatsDatabase"
            ).addMigrations(migration1to2)
                .addMigrations(migration2to3)
                .addMigrations(migration3to4)
                .build()
        }
    }
}
