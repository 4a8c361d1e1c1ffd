package com.eldedex.applock.utils.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.eldedex.applock.AppClass;
import com.eldedex.applock.R;
import com.eldedex.applock.Screens;
import com.eldedex.applock.Workers;
import com.eldedex.applock.activities.remoteconfig.RemoteConfigParamsActivity;
import com.eldedex.applock.utils.purchase.SubscriptionCheckWorkerManager;
import com.revenuecat.purchases.PurchasesError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.AdConfigValue;
import unnamed.AppPrefs;
import unnamed.PremiumState;
import unnamed.PurchaseListener;

/** The remote configuration (no config server here), its debug screen, and the background checks WorkManager runs. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    private final AppClass app = (AppClass) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // As on a device: the app runs in the process named after it, which WorkManager takes for
        // its default process (Robolectric leaves the name out, and then a later test's work would
        // never be scheduled).
        app.getApplicationInfo().processName = app.getPackageName();
    }

    @After
    public void tearDown() {
        Workers.reset();
    }

    private static WorkInfo run(WorkManager workManager, Class<? extends androidx.work.ListenableWorker> worker) {
        OneTimeWorkRequest request = OneTimeWorkRequest.from(worker);
        workManager.enqueue(request);
        return Workers.waitFor(workManager, request.getId(), Workers::finished);
    }

    private Map<String, String> values() {
        Map<String, String> values = new TreeMap<>();
        for (Map.Entry<String, AdConfigValue> entry : app.configs().entrySet()) {
            values.put(entry.getKey(), entry.getValue().getRawValue());
        }
        return values;
    }

    @Test
    public void theUpdateWorkerSucceedsAndTheConfigurationKeepsItsStoredValuesAndDefaults() {
        WorkManager workManager = Workers.fresh(app);
        AppPrefs.putBoolean("feature.banner_ads", false);
        Map<String, String> before = values();
        assertEquals("false", before.get("feature.banner_ads"));
        assertEquals("true", before.get("feature.private_browser"));
        assertEquals("false", before.get("experiment.rocket_layout"));

        assertEquals(WorkInfo.State.SUCCEEDED, run(workManager, RemoteConfigWorker.class).getState());
        assertEquals(before, values());
        assertFalse(app.isBannerAdEnabled());
    }

    @Test
    public void theParamsScreenListsEveryValueShortestKeyFirst() {
        AppPrefs.putBoolean("experiment.rocket_layout", true);
        Activity screen = Screens.start(new Intent(app, RemoteConfigParamsActivity.class));
        RecyclerView list = screen.findViewById(R.id.remoteConfigRecyclerView);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = cast(list.getAdapter());
        List<String> keys = new ArrayList<>();
        String rocket = null;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            String key = ((TextView) row.itemView.findViewById(R.id.paramKey)).getText().toString();
            keys.add(key);
            if (key.equals("experiment.rocket_layout")) {
                rocket = ((TextView) row.itemView.findViewById(R.id.paramValue)).getText().toString();
            }
        }
        assertEquals(values().size(), keys.size());
        for (int i = 1; i < keys.size(); i++) {
            assertTrue(keys.toString(), keys.get(i - 1).length() <= keys.get(i).length());
        }
        assertEquals("true", rocket);
    }

    @SuppressWarnings("unchecked")
    private static RecyclerView.Adapter<RecyclerView.ViewHolder> cast(RecyclerView.Adapter<?> adapter) {
        return (RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter;
    }

    @Test
    public void theSubscriptionCheckWorkerAsksBillingAndTheUserStaysUnpaid() {
        WorkManager workManager = Workers.fresh(app);
        AtomicInteger answers = new AtomicInteger();
        PurchaseListener listener = new PurchaseListener() {
            @Override
            public void onPurchaseError(@NonNull PurchasesError error) {
                answers.incrementAndGet();
            }
        };
        PremiumState.INSTANCE.addListener(listener);
        try {
            assertEquals(WorkInfo.State.SUCCEEDED, run(workManager, SubscriptionCheckWorkerManager.class).getState());
            Screens.waitFor(() -> answers.get() > 0);
            assertEquals(1, answers.get());
            assertFalse(PremiumState.INSTANCE.isPremium());
        } finally {
            PremiumState.INSTANCE.removeListener(listener);
        }
    }
}
