package io.embrace.android.embracesdk;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The network quality from download bandwidth: buckets, the listeners told of a change, the changes kept by time. */
@RunWith(RobolectricTestRunner.class)
public class EmbraceConnectionClassServiceTest {

    /** Moves both the device clock and the wall clock on, so the next change is kept under a later time. */
    private static void later() throws InterruptedException {
        SystemClock.sleep(1_000);
        Thread.sleep(5);
    }

    @Test
    public void samplesMoveTheBucketTellTheListenerAndAreKeptByTime() throws InterruptedException {
        MemoryCleanerService cleaner = new EmbraceMemoryCleanerService();
        EmbraceConnectionClassService service = new EmbraceConnectionClassService(cleaner);
        List<String> heard = new ArrayList<>();
        service.addListener((previous, current, bandwidth) -> heard.add(previous + ">" + current + ":" + bandwidth));

        service.logBandwidth(4_999, 10);     // too small to count
        service.logBandwidth(10_000, 100);   // 800 kbps
        service.logBandwidth(10_000, 100);   // second sample: the first bucket
        later();
        for (int i = 0; i < 3; i++) {
            service.logBandwidth(10_000, 1_000);   // 80 kbps; the fifth sample averages to 368
        }
        assertEquals(List.of("UNKNOWN>UNKNOWN:0", "UNKNOWN>GOOD:800", "GOOD>MODERATE:368"), heard);

        List<ConnectionQualityInterval> intervals = service.getQualityIntervals(0, Long.MAX_VALUE);
        assertEquals(2, intervals.size());
        assertEquals(ConnectionQuality.GOOD, intervals.get(0).getConnectionQuality());
        assertEquals(intervals.get(1).getStartTime(), intervals.get(0).getEndTime());
        assertEquals(ConnectionQuality.MODERATE, intervals.get(1).getConnectionQuality());
        assertEquals(Long.MAX_VALUE, intervals.get(1).getEndTime());

        // Memory cleaning drops the listeners, not the kept changes.
        cleaner.cleanServicesCollections();
        later();
        for (int i = 0; i < 2; i++) {
            service.logBandwidth(1_000_000, 100);
        }
        for (int i = 0; i < 3; i++) {
            service.logBandwidth(1_000_000, 100);   // 80000 kbps
        }
        assertEquals(3, heard.size());
        assertEquals(3, service.getQualityIntervals(0, Long.MAX_VALUE).size());
    }
}
