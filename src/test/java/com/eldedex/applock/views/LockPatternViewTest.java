package com.eldedex.applock.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.eldedex.applock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.PatternUtils;

@RunWith(RobolectricTestRunner.class)
public class LockPatternViewTest {
    private LockPatternView view;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        view = new LockPatternView(activity);
        // 300 x 300 px: the cell centres are at 50, 150 and 250 on both axes.
        view.measure(0, 0);
        view.layout(0, 0, 300, 300);
        view.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
                events.add("start");
            }

            @Override
            public void onPatternCleared() {
                events.add("cleared");
            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
                events.add("added:" + PatternUtils.patternToString(pattern));
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                events.add("detected:" + PatternUtils.patternToString(pattern));
            }
        });
    }

    private boolean touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        try {
            return view.dispatchTouchEvent(event);
        } finally {
            event.recycle();
        }
    }

    @Test
    public void drawnCellsReachTheListenerAndJumpedCellsAreAdded() {
        touch(MotionEvent.ACTION_DOWN, 50, 50);      // cell 1
        touch(MotionEvent.ACTION_MOVE, 250, 50);     // cell 3, over cell 2
        touch(MotionEvent.ACTION_MOVE, 250, 250);    // cell 9, over cell 6
        touch(MotionEvent.ACTION_UP, 250, 250);

        assertEquals("start", events.get(0));
        assertTrue(events.contains("added:1"));
        assertTrue(events.contains("added:123"));
        assertTrue(events.contains("added:12369"));
        assertEquals("detected:12369", events.get(events.size() - 1));
    }

    @Test
    public void aTouchBetweenCellsAddsNothing() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        assertFalse(events.contains("start"));
        for (String event : events) {
            assertFalse(event.startsWith("detected"));
        }
    }

    @Test
    public void theAnimatedPreviewTakesNoInput() {
        view.setPattern(LockPatternView.DisplayMode.Animate, PatternUtils.createSamplePattern(8));
        assertFalse(touch(MotionEvent.ACTION_DOWN, 50, 50));
        view.clearPattern();
        assertTrue(touch(MotionEvent.ACTION_DOWN, 50, 50));
        assertEquals("start", events.get(0));
    }

    @Test
    public void samplePatternsAreConnectedWalksOfDistinctCells() {
        for (int run = 0; run < 50; run++) {
            List<LockPatternView.Cell> cells = PatternUtils.createSamplePattern(8);
            assertEquals(8, cells.size());
            Set<LockPatternView.Cell> seen = new HashSet<>(cells);
            assertEquals(8, seen.size());
            for (int i = 1; i < cells.size(); i++) {
                assertTrue(Math.abs(cells.get(i).getRow() - cells.get(i - 1).getRow()) <= 1);
                assertTrue(Math.abs(cells.get(i).getColumn() - cells.get(i - 1).getColumn()) <= 1);
            }
        }
    }
}
