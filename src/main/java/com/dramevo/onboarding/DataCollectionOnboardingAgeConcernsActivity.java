/*
 * Onboarding screen that runs the inherited data-collection tutorial flow with an age-concerns
 * page followed by the privacy page. It also swallows back presses, so the user cannot leave by
 * going back.
 */
package com.dramevo.onboarding;

import android.view.View;

import com.dramevo.onboarding.pages.NewUserAgeConcernsPage;
import com.dramevo.onboarding.pages.NewUserPrivacyPage;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import th.l_2;

import xyz.fenvaria.android.floating_tutorial.TutorialPage;

public final class DataCollectionOnboardingAgeConcernsActivity extends DataCollectionOnboardingActivity {
    public Map<Integer, View> viewCache2 = new LinkedHashMap();

    @Override
    public List<TutorialPage> createTutorialPages() {
        // The array order sets the page order: age concerns first, then privacy, both bound to
        // this activity.
        return l_2.g(new TutorialPage[]{new NewUserAgeConcernsPage(this), new NewUserPrivacyPage(this)});
    }

    // Back navigation is disabled on this screen.
    @Override
    public void onBackPressed() {
    }
}
