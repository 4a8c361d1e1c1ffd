/*
 * Declares the database's four DAO accessors as abstract methods. AppDatabase_Impl supplies a
 * lazily created implementation for each one.
 */
package com.eldedex.applock.data.db;

import androidx.room.RoomDatabase;

import unnamed.AppDao;
import unnamed.IntruderDao;
import unnamed.LockAttemptDao;
import unnamed.RejectedAppDao;

public abstract class AppDatabase extends RoomDatabase {

    public abstract AppDao appDao();

    public abstract LockAttemptDao lockAttemptDao();

    public abstract RejectedAppDao rejectedAppDao();

    public abstract IntruderDao intruderDao();
}
