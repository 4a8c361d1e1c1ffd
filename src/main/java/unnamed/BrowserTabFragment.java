package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.eldedex.applock.R;
import com.eldedex.applock.activities.privatebrowser.PrivateBrowserActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * One tab of the private browser: an address/search field, a start page, and a WebView that
 * keeps nothing: no saved state, no history beyond the tab's own back/forward list, form data off,
 * and its page cache and lists wiped when the tab closes or the browser is cleared.
 */
public class BrowserTabFragment extends Fragment {
    private static final String TAG = "BrowserTabFragment";
    private static final String ARG_TAB_ID = "tab_id";
    /** Where text that is not an address is searched. */
    private static final String SEARCH_URL = "https://duckduckgo.com/?q=";

    private int tabId;
    @Nullable
    private WebView webView;
    @Nullable
    private EditText addressView;
    @Nullable
    private ProgressBar progressBar;
    @Nullable
    private View homeView;
    private boolean homeVisible = true;

    @NonNull
    public static BrowserTabFragment newInstance(int tabId) {
        BrowserTabFragment fragment = new BrowserTabFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TAB_ID, tabId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabId = requireArguments().getInt(ARG_TAB_ID);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_browser_tab, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.browserWebView);
        addressView = view.findViewById(R.id.browserAddressEditText);
        progressBar = view.findViewById(R.id.browserProgressBar);
        homeView = view.findViewById(R.id.browserHomeLayout);
        setUpWebView(webView);
        addressView.setOnEditorActionListener((v, actionId, event) -> {
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                open(v.getText().toString());
                return true;
            }
            return false;
        });
        showHome();
        Activity activity = getActivity();
        if (activity instanceof PrivateBrowserActivity) {
            ((PrivateBrowserActivity) activity).setupBackButton();
            ((PrivateBrowserActivity) activity).setupForwardButton();
        }
    }

    @SuppressWarnings("deprecation")
    private void setUpWebView(@NonNull WebView web) {
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setGeolocationEnabled(false);
        settings.setSaveFormData(false);
        settings.setSupportMultipleWindows(false);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(web, false);
        web.setWebViewClient(new TabClient());
        web.setWebChromeClient(new TabChromeClient());
    }

    /** Opens what was typed: an address as it is, anything else as a search. */
    private void open(@NonNull String typed) {
        String text = typed.trim();
        if (text.isEmpty() || webView == null) {
            return;
        }
        hideKeyboard();
        showWeb();
        webView.loadUrl(toUrl(text));
    }

    @NonNull
    static String toUrl(@NonNull String text) {
        String lower = text.toLowerCase(Locale.ROOT);
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return text;
        }
        if (!text.contains(" ") && text.contains(".") && !text.startsWith(".") && !text.endsWith(".")) {
            return "https://" + text;
        }
        try {
            return SEARCH_URL + URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void showHome() {
        homeVisible = true;
        DimensionUtils.show(homeView);
        if (webView != null) {
            webView.setVisibility(View.INVISIBLE);
        }
        if (addressView != null) {
            addressView.setText("");
        }
        DimensionUtils.hide(progressBar);
        updateActivityAds();
    }

    private void showWeb() {
        homeVisible = false;
        DimensionUtils.hide(homeView);
        DimensionUtils.show(webView);
        if (addressView != null && webView != null && webView.getUrl() != null) {
            addressView.setText(webView.getUrl());
        }
        updateActivityAds();
    }

    private void updateActivityAds() {
        Activity activity = getActivity();
        if (activity instanceof PrivateBrowserActivity && !isHidden()) {
            ((PrivateBrowserActivity) activity).updateAdViews(homeVisible);
        }
    }

    /** Whether back has somewhere to go in this tab: an earlier page, or the start page. */
    public boolean canGoBack() {
        return webView != null && !homeVisible;
    }

    public void goBack() {
        if (webView == null || homeVisible) {
            return;
        }
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            webView.stopLoading();
            showHome();
        }
    }

    /** Whether forward has somewhere to go: a later page, or from the start page back to the page. */
    public boolean canGoForward() {
        if (webView == null) {
            return false;
        }
        return homeVisible ? webView.getUrl() != null : webView.canGoForward();
    }

    public void goForward() {
        if (webView == null) {
            return;
        }
        if (homeVisible) {
            if (webView.getUrl() != null) {
                showWeb();
            }
        } else if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    /** Shows the start page (the page stays behind it, forward returns to it). */
    public void goHome(@NonNull Activity activity) {
        hideKeyboard();
        if (webView != null) {
            webView.stopLoading();
        }
        showHome();
    }

    /** The browser is being cleared: this tab's page, lists and cache go. */
    @SuppressWarnings("deprecation")
    public void onClearData() {
        if (webView == null) {
            return;
        }
        webView.stopLoading();
        webView.loadUrl("about:blank");
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);
        webView.clearMatches();
        webView.clearSslPreferences();
    }

    /** Another tab comes to the front. */
    public void onTabHidden() {
        hideKeyboard();
        if (webView != null) {
            webView.onPause();
        }
    }

    /** This tab comes to the front. */
    public void onTabShown() {
        if (webView != null) {
            webView.onResume();
        }
        Activity activity = getActivity();
        if (activity instanceof PrivateBrowserActivity) {
            ((PrivateBrowserActivity) activity).updateAdViews(homeVisible);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null && !isHidden()) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            onClearData();
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        addressView = null;
        progressBar = null;
        homeView = null;
        super.onDestroyView();
    }

    private void hideKeyboard() {
        Context context = getContext();
        View focus = addressView;
        if (context == null || focus == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        focus.clearFocus();
    }

    private void setTabTitle(@Nullable String title) {
        BrowserTab tab = BrowserTabManager.findTab(tabId);
        if (tab != null && title != null && !title.isEmpty()) {
            tab.setTitle(title);
        }
    }

    /**
     * Web pages load here; other links (mail, phone, store, app links) go to the app that handles
     * them, and never to a component named in the link.
     */
    private boolean handleLink(@NonNull Uri uri) {
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
        switch (scheme) {
            case "http":
            case "https":
            case "about":
            case "data":
                return false;
            case "intent":
            case "javascript":
            case "file":
            case "content":
                return true;
            default:
                Context context = getContext();
                if (context != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri)
                            .addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        AppLogger.info(TAG, "no app for " + scheme + " links");
                    }
                }
                return true;
        }
    }

    private final class TabClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleLink(request.getUrl());
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleLink(Uri.parse(url));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (addressView != null && !addressView.hasFocus() && !homeVisible && url != null
                    && !"about:blank".equals(url)) {
                addressView.setText(url);
            }
            DimensionUtils.show(progressBar);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            DimensionUtils.hide(progressBar);
            setTabTitle(view.getTitle());
        }
    }

    private final class TabChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressBar != null) {
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            setTabTitle(title);
        }
    }
}
