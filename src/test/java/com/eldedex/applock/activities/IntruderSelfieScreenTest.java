package com.eldedex.applock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.eldedex.applock.R;
import com.eldedex.applock.Screens;
import com.eldedex.applock.data.model.IntruderModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.AppRecords;
import unnamed.AppSettings;
import unnamed.IntruderCamera;

/** The intruder selfie screen (opened from the intruder selfie settings): list, multi-select, delete. */
@RunWith(RobolectricTestRunner.class)
public class IntruderSelfieScreenTest {
    private Application app;
    private File first;
    private File second;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppRecords.preload(app);
        first = photo("first.jpg");
        second = photo("second.jpg");
        // The lock screen records its photos off the main thread.
        inBackground(() -> {
            AppSettings.recordIntruder("com.example.mail", first.getPath(), 2);
            AppSettings.recordIntruder("com.example.bank", second.getPath(), 3);
            return null;
        });
    }

    private File photo(String name) throws IOException {
        File dir = IntruderCamera.getPhotoDir(app);
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    private static <T> T inBackground(java.util.concurrent.Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        thread.start();
        thread.join();
        if (failure.get() != null) throw failure.get();
        return result.get();
    }

    private Activity open() {
        Activity screen = Screens.start(new Intent(app, IntruderSelfieActivity.class));
        ListView list = screen.findViewById(R.id.listView);
        Screens.waitFor(() -> list.getVisibility() == View.VISIBLE || screen.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static View row(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.listView);
        return list.getAdapter().getView(position, null, list);
    }

    private static String selected(Activity screen) {
        return ((TextView) screen.findViewById(R.id.selectedCount)).getText().toString();
    }

    @Test
    public void listsThePhotosNewestFirstAndMarksThemSeen() throws Exception {
        Activity screen = open();
        ListView list = screen.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("com.example.bank", ((IntruderModel) list.getAdapter().getItem(0)).getPackageName());
        assertEquals(0L, (long) inBackground(AppSettings::getRecentIntruderCount));
        // Without premium the photos stay blurred: the buy button leads to the premium screen.
        View buy = screen.findViewById(R.id.buyButton);
        assertEquals(View.VISIBLE, buy.getVisibility());
        buy.performClick();
        assertEquals(PremiumActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTapOpensThePhotoALongPressSelectsAndDeleteRemovesRecordsAndFiles() throws Exception {
        Activity screen = open();
        row(screen, 1).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(IntruderDetailsActivity.class.getName(), details.getComponent().getClassName());
        IntruderModel shown = details.getParcelableExtra("com.eldedex.applock.INTRUDER_DETAILS_EXTRA");
        assertEquals("com.example.mail", shown.getPackageName());

        row(screen, 0).performLongClick();
        Screens.idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.contentContainer).getVisibility());
        assertEquals(app.getString(R.string.selected_var, 1), selected(screen));
        ((CheckBox) screen.findViewById(R.id.selectAllCheckbox)).setChecked(true);
        assertEquals(app.getString(R.string.selected_var, 2), selected(screen));
        // A tap in multi-select mode takes the photo out of the selection instead of opening it.
        row(screen, 1).performClick();
        assertEquals(app.getString(R.string.selected_var, 1), selected(screen));
        assertFalse(((CheckBox) screen.findViewById(R.id.selectAllCheckbox)).isChecked());

        screen.findViewById(R.id.close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alertPositiveButton).performClick();
        Screens.waitFor(() -> ((ListView) screen.findViewById(R.id.listView)).getAdapter().getCount() == 1);

        List<IntruderModel> left = inBackground(AppSettings::getIntruders);
        assertEquals(1, left.size());
        assertEquals("com.example.mail", left.get(0).getPackageName());
        assertFalse(second.exists());
        assertTrue(first.exists());
        // Deleting ends multi-select: a tap on the photo left opens it again.
        row(screen, 0).performClick();
        assertNotNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(View.GONE, screen.findViewById(R.id.contentContainer).getVisibility());
    }

    @Test
    public void backClearsTheSelectionBeforeItClosesTheScreen() {
        Activity screen = open();
        row(screen, 0).performLongClick();
        Screens.idle();
        screen.onBackPressed();
        Screens.idle();
        assertFalse(screen.isFinishing());
        assertEquals(app.getString(R.string.selected_var, 0), selected(screen));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
