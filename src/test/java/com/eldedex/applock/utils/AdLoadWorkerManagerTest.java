package com.eldedex.applock.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.eldedex.applock.AppClass;
import com.eldedex.applock.Workers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.AdUnitIds;

/** The ad-load worker sets up the lock screens' ad units in the background (the user is not premium). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AdLoadWorkerManagerTest {

    @After
    public void tearDown() {
        Workers.reset();
    }

    @Test
    public void workerSetsUpTheAdUnits() {
        AppClass app = (AppClass) RuntimeEnvironment.getApplication();
        WorkManager workManager = Workers.fresh(app);
        assertFalse(app.isAdsInitialized());

        OneTimeWorkRequest request = OneTimeWorkRequest.from(AdLoadWorkerManager.class);
        workManager.enqueue(request);
        assertEquals(WorkInfo.State.SUCCEEDED, Workers.waitFor(workManager, request.getId(), Workers::finished).getState());
        assertTrue(app.hasAdManagerFor(AdUnitIds.banner()));
        assertTrue(app.hasAdManagerFor(AdUnitIds.interstitial()));
    }
}
