package com.eldedex.applock.data.db;

import unnamed.AppDao;
import unnamed.IntruderDao;
import unnamed.LockAttemptDao;
import unnamed.RejectedAppDao;
import unnamed.dw8;

/**
 * AppDatabase_Impl implements each of these accessors, creating the DAO on first call and
 * returning that same instance afterwards.
 */
public abstract class AppDatabase extends dw8 {

    public abstract AppDao appDao();

    public abstract LockAttemptDao lockAttemptDao();

    public abstract RejectedAppDao rejectedAppDao();

    public abstract IntruderDao intruderDao();
}
