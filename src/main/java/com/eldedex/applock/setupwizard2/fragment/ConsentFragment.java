/*
 * Shows the consent screen: ConsentHelper fills a RecyclerView with the terms from a raw resource
 * and three named consents, each given a supplier that returns true, and sends each of its event
 * names to analytics. Once the helper reports that it is initialized, a Lottie swipe hint fades in
 * if the list has more content below. The hint fades out again after the user has scrolled further
 * than the touch slop. Each instance registers itself with ScreenTracker as soon as it is
 * constructed.
 */
package com.eldedex.applock.setupwizard2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.syvano.consentmodule.ConsentCallback;
import com.syvano.consentmodule.ConsentHelper;
import com.syvano.consentmodule.model.EventProperty;
import com.syvano.analytics.Analytics;
import androidx.fragment.app.Fragment;
import unnamed.ScreenTracker;
import com.eldedex.applock.R;

public class ConsentFragment extends Fragment {

    public ConsentFragment() {
        // This runs for every new instance, including each one NewSetupWizardActivity creates on a
        // step change or after recreation.
        ScreenTracker.trackScreen(this, "ConsentV2_view");
    }

    private void logConsentEvent(String name, EventProperty[] props) {
        // Only the event name is sent; the properties array does not reach the analytics event.
        Analytics.event(getContext(), name).send();
    }

    private void showScrollHint(RecyclerView recyclerView, LottieAnimationView swipeGesture) {
        // A direction of 1 checks for content below; if the whole text fits, no hint is shown.
        if (recyclerView.canScrollVertically(1)) {
            swipeGesture.animate()
                    .alphaBy(0.f)
                    .alpha(1.f)
                    .setDuration(300)
                    .withStartAction(() -> swipeGesture.setVisibility(View.VISIBLE)).start();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // The touch slop is a density-scaled pixel distance, so the threshold fits the
                // device.
                private final int touchSlop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
                private int scrolledDistance = 0;

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Both directions add up: with a slop of 16 px, scrolling down 10 and back up
                    // 8 gives 18, which hides the hint.
                    scrolledDistance += Math.abs(dy);
                    // Hide the hint once the user has scrolled past the touch slop
                    if (scrolledDistance > touchSlop) {
                        // The listener removes itself first, so the fade-out runs only once.
                        recyclerView.removeOnScrollListener(this);
                        swipeGesture.animate()
                                .alphaBy(1.f)
                                .alpha(0.f)
                                .setDuration(300)
                                .withEndAction(() -> swipeGesture.setVisibility(View.GONE)).start();
                    }
                }
            });
        }
    }

    private void postScrollHint(RecyclerView recyclerView, LottieAnimationView swipe) {
        // Posting delays the check until the list has laid out its items; before that,
        // canScrollVertically may not reflect the real content height.
        recyclerView.post(() -> showScrollHint(recyclerView, swipe));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_consent, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LottieAnimationView swipeGesture = view.findViewById(R.id.swipe_gesture);
        RecyclerView recyclerView = view.findViewById(R.id.consent_recyclerview);
        // The helper is configured and started only after the view exists, because it needs the
        // RecyclerView and the swipe hint view.
        ConsentHelper.with(recyclerView)
                .setEventListener(this::logConsentEvent)
                .setTermsResource(R.raw.terms_and_conditions)
                .addConsent("RemoteConfig", () -> true)
                .addConsent("InstalledApps", () -> true)
                .addConsent("UsageStats", () -> true)
                .setCallback(new ConsentCallback() {
                    @Override
                    public void onInitialized() {
                        // The scroll hint waits for the helper, so the check runs once the consent
                        // content has been set up.
                        postScrollHint(recyclerView, swipeGesture);
                    }

                    @Override
                    public void onError(String s, Throwable throwable) {
                    }

                    @Override
                    public void onCompleted() {
                    }
                }).build().start();
    }
}
