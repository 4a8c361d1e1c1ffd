package com.eldedex.applock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.eldedex.applock.R;
import com.eldedex.applock.Screens;
import com.eldedex.applock.adapters.crosspromotion.CrossPromotionAdapter;
import com.eldedex.applock.adapters.suggestions.SuggestionsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import crosspromotionitems.ColorSelectableItem;
import suggestionitems.SuggestionItem;
import unnamed.AppSettings;
import unnamed.CommonUtils;

/** The cross promotion screen: the security score card and the suggestions that are not done yet. */
@RunWith(RobolectricTestRunner.class)
public class CrossPromotionScreenTest {
    private static final String VPN = "com.syvano.hypervpn";
    private final Application app = RuntimeEnvironment.getApplication();

    private static ConcatAdapter adapter(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        Screens.waitFor(() -> list.getAdapter() != null);
        return (ConcatAdapter) list.getAdapter();
    }

    private static SuggestionItem score(Activity screen) {
        return (SuggestionItem) ((SuggestionsAdapter) adapter(screen).getAdapters().get(0)).get(0);
    }

    private static List<String> cards(Activity screen) {
        CrossPromotionAdapter cards = (CrossPromotionAdapter) adapter(screen).getAdapters().get(1);
        return CommonUtils.map(cards.getList(), true, ColorSelectableItem::packageName);
    }

    /** The screen's intent as the home screen's card opens it. */
    private Intent opened() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        CrossPromotionActivity.start(home);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("home_cross_promotion_card", intent.getStringExtra("redirect_from"));
        return intent;
    }

    private void packageEvent(String action, String packageName) {
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + packageName)));
        Screens.idle();
    }

    @Test
    public void anInstalledSuggestionLeavesTheListAndRaisesTheScoreAndComesBackWhenRemoved() {
        Activity screen = Screens.start(opened());
        assertEquals(List.of("intruder.selfie", VPN, "mobi.evnetor.launcher"), cards(screen));
        float before = score(screen).getCount();
        assertEquals(3, score(screen).getTotal());

        PackageInfo vpn = new PackageInfo();
        vpn.packageName = VPN;
        shadowOf(app.getPackageManager()).installPackage(vpn);
        packageEvent(Intent.ACTION_PACKAGE_ADDED, VPN);
        assertEquals(List.of("intruder.selfie", "mobi.evnetor.launcher"), cards(screen));
        assertEquals(before + 0.15f, score(screen).getCount(), 0.001f);
        assertEquals(2, score(screen).getTotal());

        shadowOf(app.getPackageManager()).deletePackage(VPN);
        packageEvent(Intent.ACTION_PACKAGE_REMOVED, VPN);
        assertEquals(List.of("intruder.selfie", VPN, "mobi.evnetor.launcher"), cards(screen));
        assertEquals(before, score(screen).getCount(), 0.001f);
        assertEquals(3, score(screen).getTotal());
    }

    @Test
    public void theIntruderSelfieCardFollowsTheSettingOnReturnAndIsNeverListedTwice() {
        ActivityController<CrossPromotionActivity> screen =
                Robolectric.buildActivity(CrossPromotionActivity.class, opened()).setup();
        adapter(screen.get());

        AppSettings.setIntruderSelfieEnabled(true);
        screen.pause().resume();
        assertEquals(List.of(VPN, "mobi.evnetor.launcher"), cards(screen.get()));

        AppSettings.setIntruderSelfieEnabled(false);
        screen.pause().resume();
        screen.pause().resume();
        assertEquals(List.of("intruder.selfie", VPN, "mobi.evnetor.launcher"), cards(screen.get()));
        assertEquals(3, score(screen.get()).getTotal());
    }

    @Test
    public void aTapOnACardOpensItsStorePage() {
        Activity screen = Screens.start(opened());
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        adapter(screen);
        Screens.waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        // The score card comes first, then the cards in order: the VPN's is the second.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ad_callToAction).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(VPN, store.getData().getQueryParameter("id"));
    }

    @Test
    public void anUpdateOfAnAppLeavesTheListAsItIs() {
        Activity screen = Screens.start(opened());
        adapter(screen);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + VPN))
                .putExtra(Intent.EXTRA_REPLACING, true));
        Screens.idle();
        assertTrue(cards(screen).contains(VPN));
    }
}
