package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import androidx.fragment.app.FragmentActivity;

import com.eldedex.applock.R;

import com.eldedex.applock.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

/** The private browser's parts: addresses, tabs, the tab WebView, clearing data, notification, rating. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, sdk = 35)
public class PrivateBrowserPartsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppPrefs.initialize(app);
        Screens.checkDeclared();
    }

    @Test
    public void typedTextBecomesAnAddressOrASearch() {
        assertEquals("https://example.com", BrowserTabFragment.toUrl("example.com"));
        assertEquals("HTTP://Example.com/a", BrowserTabFragment.toUrl("HTTP://Example.com/a"));
        assertEquals("https://duckduckgo.com/?q=private+browser", BrowserTabFragment.toUrl("private browser"));
        assertEquals("https://duckduckgo.com/?q=a%26b", BrowserTabFragment.toUrl("a&b"));
    }

    @Test
    public void tabsAreKeptInOrderAndClosedByPosition() {
        BrowserTabManager.initialize();
        for (int i = 0; i < 3; i++) {
            int id = TabIdGenerator.nextId();
            BrowserTabManager.addTab(new BrowserTab(id, "tab " + i, null, BrowserTabFragment.newInstance(id)));
        }
        int middle = BrowserTabManager.tabs.get(1).getTabId();
        TabsAdapter adapter = new TabsAdapter();
        assertEquals(3, adapter.getItemCount());
        adapter.removeTab(1);
        assertEquals(2, BrowserTabManager.tabCount());
        assertNull(BrowserTabManager.findTab(middle));
        assertEquals("tab 2", BrowserTabManager.tabs.get(1).getTitle());
        BrowserTabManager.release();
        assertEquals(0, BrowserTabManager.tabCount());
    }

    @Test
    public void tabWebViewLoadsTypedAddressAndBackGoesToTheStartPage() {
        FragmentActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        BrowserTabManager.initialize();
        int id = TabIdGenerator.nextId();
        BrowserTabFragment fragment = BrowserTabFragment.newInstance(id);
        BrowserTabManager.addTab(new BrowserTab(id, "new", null, fragment));
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment, "t").commitNow();
        View root = fragment.requireView();
        WebView webView = root.findViewById(R.id.browserWebView);
        View home = root.findViewById(R.id.browserHomeLayout);
        assertEquals(View.VISIBLE, home.getVisibility());
        assertFalse(fragment.canGoBack());

        EditText address = root.findViewById(R.id.browserAddressEditText);
        address.setText("example.com");
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("https://example.com", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, home.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertFalse(webView.getSettings().getAllowFileAccess());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        assertTrue(fragment.canGoBack());
        fragment.goBack();
        assertEquals(View.VISIBLE, home.getVisibility());
        assertTrue(fragment.canGoForward());
        fragment.goForward();
        assertEquals(View.GONE, home.getVisibility());

        fragment.goHome(activity);
        assertEquals(View.VISIBLE, home.getVisibility());

        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        assertTrue(shadowOf(webView).wasClearCacheCalled());
        BrowserTabManager.release();
    }

    @Test
    public void closingTheSessionClearsCookies() {
        CookieManager.getInstance().setCookie("https://example.com", "id=1");
        BrowserSessionTracker.start();
        assertTrue(AppSettings.isPrivateBrowserSessionOpen());
        assertNotNull(CookieManager.getInstance().getCookie("https://example.com"));
        BrowserSessionTracker.stop();
        assertFalse(AppSettings.isPrivateBrowserSessionOpen());
        assertNull(CookieManager.getInstance().getCookie("https://example.com"));
    }

    @Test
    public void aSessionLeftOpenIsClearedWhenTheNextStarts() {
        AppSettings.setPrivateBrowserSessionOpen(true);
        CookieManager.getInstance().setCookie("https://example.com", "id=1");
        BrowserSessionTracker.start();
        assertNull(CookieManager.getInstance().getCookie("https://example.com"));
        BrowserSessionTracker.stop();
    }

    @Test
    public void pauseNotificationOffersToClear() {
        new PauseNotification(app).show();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(1111);
        assertNotNull(notification);
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(intent.getBooleanExtra("PRIVATE_BROWSER_CLEAR_DATA", false));
        assertEquals("com.eldedex.applock.activities.privatebrowser.PrivateBrowserActivity", intent.getComponent().getClassName());
    }

    @Test
    public void goodRatingOpensTheStorePage() {
        Activity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        RatingBar bar = new RatingBar(activity);
        AtomicReference<Float> heard = new AtomicReference<>();
        RatingBarHelper.bind(bar, activity, null, null, null, (fromUser, rating) -> heard.set(rating));
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 5f, true);
        assertEquals(5f, heard.get(), 0f);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertTrue(AppSettings.isRatingDone());

        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 2f, true);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    public static class HostActivity extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(R.id.fragmentContainer);
            setContentView(container);
        }
    }
}
