package com.eldedex.applock.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieComposition;
import com.eldedex.applock.R;
import com.eldedex.applock.Screens;
import com.eldedex.applock.activities.FeatureOpenedActivity;
import com.eldedex.applock.utils.LottieCompositionLoader;
import com.eldedex.applock.utils.NumberFormats;
import com.eldedex.applock.utils.VectorAsset;
import com.willy.ratingbar.BaseRatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import crosspromotion.CrossPromotionUtils;
import crosspromotionitems.ColorSelectableItem;
import suggestionitems.SuggestionItem;
import unnamed.AppPrefs;
import unnamed.AppSettings;
import unnamed.ThemeColors;

@RunWith(RobolectricTestRunner.class)
public class AfterLockScreensTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Screens.checkDeclared();
        AppPrefs.initialize(app);
    }

    @Test
    public void suggestionsFollowTheDeviceState() throws Exception {
        AtomicReference<CrossPromotionUtils.CrossPromotionConfig> result = new AtomicReference<>();
        CrossPromotionUtils.loadCrossPromotion(app, "al_suggestions_card", "SSC", result::set);
        Screens.waitFor(() -> result.get() != null);
        CrossPromotionUtils.CrossPromotionConfig config = result.get();
        assertNotNull(config);
        // Nothing is installed and intruder selfie is off: every suggestion is open.
        assertEquals(3, config.getItems().size());
        assertEquals(3, (int) config.getSecondaryItem());
        assertEquals("intruder.selfie", config.getItems().get(0).packageName());
        assertEquals("intruder.selfie", CrossPromotionUtils.getSelectedPackages().get(0));
        assertEquals(0.55f, config.getPrimaryItem(), 0.001f);
        assertEquals(0.20f, config.getMappings().get("intruder.selfie"), 0.001f);
        assertTrue(CrossPromotionUtils.isAvailable("com.syvano.hypervpn"));
        assertFalse(CrossPromotionUtils.isAvailable("com.example.other"));

        List<ColorSelectableItem> rest = new ArrayList<>(config.getItems().subList(1, 3));
        assertEquals(0, CrossPromotionUtils.indexOf(rest, "intruder.selfie"));
        ColorSelectableItem vpn = CrossPromotionUtils.createItem(app, "com.syvano.hypervpn", null, "Suggestions_card", 0.15f);
        assertEquals("Suggestions_card", vpn.campaignId());
        assertTrue(CrossPromotionUtils.getStorePath("a.b").endsWith("id=a.b"));
    }

    @Test
    public void scoreCardKeepsItsPreviousValue() {
        SuggestionItem item = new SuggestionItem(0.55f, 3);
        item.setCount(item.getCount() + 0.2f);
        item.setTotal(item.getTotal() - 1);
        assertEquals(0.75f, item.getCount(), 0.001f);
        assertEquals(0.55f, item.getPreviousCount(), 0.001f);
        assertEquals(2, item.getTotal());
        assertEquals("75", NumberFormats.getNumberFormat().format(0.75f));
        assertTrue(NumberFormats.getPercentFormat().format(0.15f).contains("15"));
    }

    @Test
    public void boostAnimationsAndTickLoad() {
        LottieCompositionLoader loader = new LottieCompositionLoader(app);
        int[] raws = {R.raw.checking_opening, R.raw.checking_opening_end, R.raw.checking_opening_loop,
                R.raw.checking_opening_loop_battery, R.raw.checking_opening_rocket, R.raw.checking_opening_rocket_end,
                R.raw.checking_radar, R.raw.checking_success_modern, R.raw.after_lock_padlock};
        for (int raw : raws) {
            LottieComposition composition = loader.loadComposition(raw);
            assertNotNull(composition);
            assertTrue(composition.getDuration() > 0);
        }
        assertNull(loader.loadComposition(0));
        VectorAsset asset = new VectorAsset(app, R.drawable.ic_boost_check);
        asset.findPath("outerPath").setFillColor(0xFF00FF00);
        asset.findPath("tickPath").setFillColor(0xFF00FF00);
        assertNotNull(asset.getDrawable());
    }

    @Test
    public void afterLockLayoutHasItsMotionStates() {
        Context themed = ThemeColors.wrap(app);
        View root = LayoutInflater.from(themed).inflate(R.layout.afterlock_fragment, null);
        MotionLayout motion = root.findViewById(R.id.motion_layout);
        assertNotNull(motion.getConstraintSet(R.id.intermediate_state));
        assertNotNull(root.findViewById(R.id.lottie_lock_animation));
    }

    @Test
    public void featureOpenedScreenShowsItsHeaderAndRateCard() {
        Intent intent = new Intent(app, FeatureOpenedActivity.class)
                .putExtra("message_id", R.string.suggestion_intruder_selfie_title)
                .putExtra("feature_prefix", "intruder_selfie");
        ActivityController<FeatureOpenedActivity> controller = Robolectric.buildActivity(FeatureOpenedActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = controller.get().findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        TextView title = list.getChildAt(0).findViewById(R.id.titleTextView);
        assertEquals(app.getString(R.string.suggestion_intruder_selfie_title), title.getText().toString());
        BaseRatingBar bar = list.getChildAt(1).findViewById(R.id.ratingBar);
        assertNotNull(bar);
        AtomicReference<Float> rated = new AtomicReference<>();
        bar.setOnRatingChangeListener((ratingBar, rating, fromUser) -> rated.set(rating));
        bar.setRating(4f);
        assertEquals(4f, rated.get(), 0.001f);
        assertFalse(AppSettings.isIntruderSelfieEnabled());
    }
    @Test
    public void suggestionsScreenOpensAfterTheInterstitialStep() throws Exception {
        Intent intent = new Intent(app, com.eldedex.applock.activities.InterstitialVisibleActivity.class)
                .putExtra("a", unnamed.LockMode.SUGGESTIONS.ordinal())
                .putExtra("b", true);
        ActivityController<com.eldedex.applock.activities.InterstitialVisibleActivity> controller =
                Robolectric.buildActivity(com.eldedex.applock.activities.InterstitialVisibleActivity.class, intent).setup();
        AtomicReference<SuggestionsFragment> found = new AtomicReference<>();
        Screens.waitFor(() -> {
            InterstitialFragment host = (InterstitialFragment) controller.get().getSupportFragmentManager()
                    .findFragmentByTag(InterstitialFragment.class.getName());
            if (host != null && host.isAdded()) {
                found.set((SuggestionsFragment) host.getChildFragmentManager()
                        .findFragmentByTag(SuggestionsFragment.class.getName()));
            }
            SuggestionsFragment s = found.get();
            return s != null && s.getView() != null && s.getView().findViewById(R.id.rv) != null
                    && ((RecyclerView) s.getView().findViewById(R.id.rv)).getAdapter() != null;
        });
        SuggestionsFragment suggestions = found.get();
        assertNotNull(suggestions);
        RecyclerView list = suggestions.getView().findViewById(R.id.rv);
        assertNotNull(list.getAdapter());
        // premium card (user without premium) + score card + 3 suggestions
        assertEquals(5, list.getAdapter().getItemCount());
    }
    @Test
    public void boostRunsAndEndsOnItsResultScreen() throws Exception {
        Intent intent = new Intent(app, com.eldedex.applock.activities.BoostActivity.class)
                .putExtra("a", 1)
                .putExtra("b", "test_screen");
        ActivityController<com.eldedex.applock.activities.BoostActivity> controller =
                Robolectric.buildActivity(com.eldedex.applock.activities.BoostActivity.class, intent).setup();
        com.eldedex.applock.activities.BoostActivity activity = controller.get();
        AtomicReference<TextView> statusView = new AtomicReference<>();
        Screens.waitFor(() -> {
            BoostFragment boost = (BoostFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(BoostFragment.class.getName());
            if (boost != null && boost.getView() != null) {
                statusView.set(boost.getView().findViewById(R.id.statusTextView));
            }
            return statusView.get() != null && statusView.get().getText().length() > 0;
        });
        TextView status = statusView.get();
        assertNotNull(status);
        // The CPU boost's status, or the radar's once the opening loop is over.
        String text = status.getText().toString();
        assertTrue(text.equals(app.getString(R.string.Cooling_your_phone_down))
                || text.equals(app.getString(R.string.dialog_running)));

        // The boost plays on and, with no ad to show, ends on its result screen.
        AtomicReference<RecyclerView> listView = new AtomicReference<>();
        Screens.waitFor(() -> {
            TaskResultFragment result = (TaskResultFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(TaskResultFragment.class.getName());
            if (result != null && result.getView() != null) {
                listView.set(result.getView().findViewById(R.id.rv));
            }
            RecyclerView l = listView.get();
            return l != null && l.getAdapter() != null && l.getAdapter().getItemCount() >= 2;
        });
        RecyclerView list = listView.get();
        assertNotNull(list);
        // header + rate card (no rating yet); no ad without fill
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("cpu_cool_down_complete_screen", ((TaskResultFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(TaskResultFragment.class.getName())).getScreenName());
    }
}
