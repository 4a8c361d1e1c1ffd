/*
 * Provides a single process-wide Room database for crash reports, built lazily on first request
 * and exposing its data access object to callers.
 */
package com.moloco.sdk.internal.error.crash.data.local

import android.content.Context
import androidx.room.Room as DatabaseFactory
import androidx.room.RoomDatabase

internal abstract class CrashReportDb : RoomDatabase() {
    abstract fun crashReportDao(): CrashReportDao

    companion object {
        @Volatile
        private var instance: CrashReportDb? = null

        internal fun getOrCreate(context: Context): CrashReportDb {
            // The volatile read skips locking once the database is built, and the second check
            // under synchronized stops two racing threads from each building one.
            return instance ?: synchronized(this) {
                instance ?: DatabaseFactory.databaseBuilder(
                    context.applicationContext,
                    CrashReportDb::class.java,
                    "moloco-crash-reports-db",
                )
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { instance = it }
            }
        }
    }
}
