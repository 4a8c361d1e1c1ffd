package com.eldedex.applock.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import androidx.room.Room;

import com.eldedex.applock.data.model.AppModel;
import com.eldedex.applock.data.model.IntruderModel;
import com.eldedex.applock.data.model.LockModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

/** The hand-written Room code: schema, DAOs and what the records keep. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppDatabaseTest {
    private static final String NAME = "records-test.db";
    private Context context;
    private AppDatabase db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = open();
    }

    @After
    public void tearDown() {
        db.close();
        context.deleteDatabase(NAME);
    }

    private AppDatabase open() {
        return Room.databaseBuilder(context, AppDatabase.class, NAME).allowMainThreadQueries().build();
    }

    @Test
    public void lockedAppsSurviveReopen() {
        db.appDao().insert(new AppModel("com.example.chat", "Chat", null, true, true));
        db.appDao().insert(new AppModel("com.example.maps", "Maps", null, true, true));
        assertEquals(1, db.appDao().setLocked("com.example.maps", false));
        assertEquals(0, db.appDao().setLocked("com.example.none", true));
        db.close();

        // Reopening validates the schema and the identity hash against the file.
        db = open();
        assertEquals(Collections.singletonList("com.example.chat"), db.appDao().getLockedPackageNames());
        assertEquals("Chat", db.appDao().get("com.example.chat").appName);
    }

    @Test
    public void attemptsKeepTheirCountPerAppAndTheirIntruder() {
        long intruderId = db.intruderDao().insert(intruder("com.example.chat", 1000L));
        db.lockAttemptDao().insert(new LockModel("com.example.chat", "Chat", null, 3, false, intruderId, 1000L));
        db.lockAttemptDao().insert(new LockModel("com.example.mail", "Mail", null, 0, true, 0L, 2000L));

        List<LockModel> attempts = db.lockAttemptDao().getAll();
        assertEquals(2, attempts.size());
        assertEquals("com.example.mail", attempts.get(0).packageName);
        assertTrue(attempts.get(0).attemptSuccessful);
        assertEquals(3, attempts.get(1).failedAttemptCount);
        assertEquals(intruderId, attempts.get(1).intruderRecordId);

        assertEquals(1, db.lockAttemptDao().deleteOlderThan(1500L));
        assertEquals(1, db.lockAttemptDao().getAll().size());
    }

    @Test
    public void intrudersAreNewUntilSeenAndDeletedById() {
        db.intruderDao().insert(intruder("com.example.chat", 1000L));
        db.intruderDao().insert(intruder("com.example.chat", 3000L));
        assertEquals(2, db.intruderDao().countUnseen());
        assertEquals(3000L, db.intruderDao().getNewestTime());
        assertEquals(1000L, db.intruderDao().getOldestUnseenTime());

        assertEquals(2, db.intruderDao().markAllSeen());
        assertEquals(0, db.intruderDao().countUnseen());
        assertEquals(0L, db.intruderDao().getOldestUnseenTime());

        List<IntruderModel> all = db.intruderDao().getAll();
        assertEquals(3000L, all.get(0).time);
        assertEquals(1, db.intruderDao().delete(Collections.singletonList(all.get(0))));
        assertEquals(1, db.intruderDao().count());
        assertEquals(1000L, db.intruderDao().getNewestTime());
    }

    private static IntruderModel intruder(String packageName, long time) {
        IntruderModel intruder = new IntruderModel();
        intruder.packageName = packageName;
        intruder.intruderSnapshotPath = "/photos/" + time + ".jpg";
        intruder.time = time;
        intruder.lockCount = 2;
        return intruder;
    }
}
