package com.syvano.consentmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldedex.applock.R;
import com.eldedex.applock.Screens;
import com.syvano.analytics.Analytics;
import com.syvano.consentmodule.adapter.ConsentAdapter;
import com.syvano.consentmodule.parsers.LinkParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import config.ModuleConfig;
import models.LinkSpan;
import models.LinkedText;
import modules.ActivityBlocker;
import modules.ModuleBody;

/**
 * The consent module: the setup wizard's consent list, its expandable categories and links, the
 * package name its provider sets at start, and the install-referrer receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theWizardsConsentStepListsTheConsentTextThroughTheModuleAdapter() {
        Activity wizard = Screens.open(Screens.launcherIntent());
        wizard.findViewById(R.id.fragment_setup_welcome_button).performClick();
        Screens.idle();
        RecyclerView list = wizard.findViewById(R.id.consent_recyclerview);
        Screens.waitFor(() -> list.getAdapter() instanceof ConsentAdapter);

        assertTrue(list.getAdapter() instanceof ConsentAdapter);
        // four sections of raw/terms_and_conditions.json, each a title row and a text row
        assertEquals(8, list.getAdapter().getItemCount());
        assertTrue(Screens.visibleTexts(wizard).contains("Before you start"));
    }

    private static ActivityBlocker category(String title, String body, String... bullets) {
        List<LinkedText> points = new ArrayList<>();
        for (String b : bullets) points.add(new LinkedText(b));
        ActivityBlocker child = ActivityBlocker.of("Details", body);
        return new ActivityBlocker(new LinkedText(title), new ModuleBody("", null, points, null),
                Arrays.asList(child), true, true, false);
    }

    @Test
    public void aCategoryExpandsAndCollapsesItsRows() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        host.setContentView(list, new FrameLayout.LayoutParams(600, 2000));
        ActivityBlocker plain = ActivityBlocker.of("Plain", "Always shown");
        ActivityBlocker ads = category("Ads", "Ad partners", "first partner", "second partner");
        ConsentAdapter adapter = new ConsentAdapter(host, Arrays.asList(plain, ads));
        list.setAdapter(adapter);
        list.measure(600, 2000);
        list.layout(0, 0, 600, 2000);

        // collapsed: plain title + text, the category's drop-down row
        assertEquals(3, adapter.getItemCount());
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // expanded: + two bullets, the child's title and text
        assertTrue(ads.isVisible());
        assertEquals(7, adapter.getItemCount());
        list.measure(600, 2000);
        list.layout(0, 0, 600, 2000);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertFalse(ads.isVisible());
        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void linksBecomeTappableSpansAndTellTheirTag() {
        // Android creates the module's provider before Application.onCreate; Robolectric on first use.
        app.getContentResolver().acquireContentProviderClient(app.getPackageName() + ".BGNConsentModuleProvider").close();
        assertEquals(app.getPackageName(), ModuleConfig.getPackageName());
        List<String> tapped = new ArrayList<>();
        LinkParser parser = new LinkParser(tapped::add);
        LinkedText text = new LinkedText("Read the Privacy Policy and rate us.", Arrays.asList(
                new LinkSpan("Privacy Policy", "https://example.org/privacy", "privacy"),
                new LinkSpan("rate us", "market://details?id={package}", null),
                new LinkSpan("not in the text", "https://example.org", "missing")));

        Spanned parsed = (Spanned) parser.parse(app, text, text.getText());
        URLSpan[] spans = parsed.getSpans(0, parsed.length(), URLSpan.class);
        assertEquals(2, spans.length);
        assertEquals("Privacy Policy", parsed.subSequence(parsed.getSpanStart(spans[0]), parsed.getSpanEnd(spans[0])).toString());
        assertEquals("market://details?id=" + app.getPackageName(), spans[1].getURL());
        TextView shown = new TextView(Robolectric.buildActivity(Activity.class).setup().get());
        spans[0].onClick(shown);
        spans[1].onClick(shown);
        assertEquals(Arrays.asList("privacy"), tapped);

        LinkedText plain = new LinkedText("No links here.");
        assertEquals("No links here.", parser.parse(app, plain, plain.getText()));
    }

    @Test
    public void theInstallReferrerIsStoredAndSentWithTheSourceTheManifestGives() throws Exception {
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=test_campaign");
        // Without meta-data nothing happens.
        app.getApplicationInfo().metaData = null;
        app.sendBroadcast(referrer);
        Screens.idle();
        assertFalse(Analytics.isInitialized());
        assertEquals(0, count("install_referrer"));

        // Robolectric gives the manifest's meta-data through the package manager alone; the phone
        // gives them through the application's info too.
        app.getApplicationInfo().metaData = app.getPackageManager()
                .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        app.sendBroadcast(referrer);
        Screens.idle();
        assertTrue(Analytics.isInitialized());
        assertEquals(1, count("install_referrer"));
        assertEquals("google_play", Analytics.getSentEvents().get(Analytics.getSentEvents().size() - 1).getParams().getString("utm_source"));
        assertEquals("utm_source=test_campaign", app.getSharedPreferences("analytics", 0).getString("install_referrer", null));
    }

    private static int count(String name) {
        int n = 0;
        for (Analytics.Event e : Analytics.getSentEvents()) {
            if (e.getName().equals(name)) n++;
        }
        return n;
    }
}
