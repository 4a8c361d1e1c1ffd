package com.eldedex.applock.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Glide starts with the app's AppGlideModule (found by the name Glide's processor gives it). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AppLockerAppGlideModuleTest {

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void glideFindsTheAppModule() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLog.clear();
        assertNotNull(Glide.get(app));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Glide")) {
            assertFalse(item.msg, item.msg.contains("Failed to find GeneratedAppGlideModule"));
        }
    }
}
