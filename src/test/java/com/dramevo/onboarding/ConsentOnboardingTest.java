package com.dramevo.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.dramevo.demographic.DataCollectionDemographicActivity;
import com.eldedex.applock.R;
import com.eldedex.applock.Screens;
import com.syvano.analytics.Analytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import preferences.HeaderBinder;

/** The usage SDK's consent onboarding and survey cards, started as a host app would start them. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ConsentOnboardingTest {
    private static final String PRIVACY = "https://privacy.example/policy";
    private static final String TERMS = "https://terms.example/tos";

    private static Intent onboarding(Class<? extends Activity> type, boolean combined) {
        return new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra(DataCollectionOnboardingActivity.EXTRA_PRIVACY_LINK, PRIVACY)
                .putExtra(DataCollectionOnboardingActivity.EXTRA_TERMS_LINK, TERMS)
                .putExtra(DataCollectionOnboardingActivity.EXTRA_COMBINE_PRIVACY_AND_TERMS, combined);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        Screens.checkDeclared();
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The card (tutorial page) at the given position. */
    private static ViewGroup page(Activity activity, int index) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tutorial_page_holder)).getChildAt(index);
    }

    private static void click(ViewGroup page, int id) {
        page.findViewById(id).performClick();
        idle();
    }

    private static List<String> eventsSince(int count) {
        List<String> names = new ArrayList<>();
        List<Analytics.Event> events = Analytics.getSentEvents();
        for (Analytics.Event event : events.subList(Math.min(count, events.size()), events.size())) {
            names.add(event.getName());
        }
        return names;
    }

    private static int yearsAgo(int years) {
        return Calendar.getInstance().get(Calendar.YEAR) - years;
    }

    @Test
    public void newUserGivesAgeTermsAndConsent() {
        Application app = RuntimeEnvironment.getApplication();
        int before = Analytics.getSentEvents().size();
        DataCollectionOnboardingActivity activity = start(DataCollectionOnboardingActivity.class,
                onboarding(DataCollectionOnboardingActivity.class, false));

        // The fourth digit of the birth year submits the age card.
        ((EditText) page(activity, 0).findViewById(R.id.pin_entry)).setText(String.valueOf(yearsAgo(30)));
        idle();
        click(page(activity, 1), R.id.continue_button);
        click(page(activity, 2), R.id.continue_button);

        assertEquals(yearsAgo(30), ConsentStore.from(app).getBirthYear());
        assertTrue(ConsentStore.preferences(app).getTermsConsent());
        assertEquals(ConsentStore.STATUS_ACCEPTED, ConsentStore.from(app).getConsentStatus());
        assertEquals(List.of("ONBOARDING_REQUESTED", "ONBOARDING_AGE_ACCEPTED", "ONBOARDING_TERMS_ACCEPTED",
                "ONBOARDING_DATA_ACCEPTED"), eventsSince(before));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void acceptingTheCombinedCardRecordsTheTermsWithTheConsent() {
        Application app = RuntimeEnvironment.getApplication();
        DataCollectionOnboardingActivity combined = start(DataCollectionOnboardingActivity.class,
                onboarding(DataCollectionOnboardingActivity.class, true));
        click(page(combined, 0), R.id.continue_button);

        assertTrue(ConsentStore.preferences(app).getTermsConsent());
        assertEquals(ConsentStore.STATUS_ACCEPTED, ConsentStore.from(app).getConsentStatus());
    }

    @Test
    public void ageCardTakesOnlyAdultBirthYears() {
        Application app = RuntimeEnvironment.getApplication();
        DataCollectionOnboardingActivity activity = start(DataCollectionOnboardingActivity.class,
                onboarding(DataCollectionOnboardingActivity.class, false));
        ViewGroup age = page(activity, 0);
        EditText year = age.findViewById(R.id.pin_entry);

        String[][] cases = {
                {"19", app.getString(R.string.onboarding_enter_birth_year)},
                {String.valueOf(yearsAgo(120)), app.getString(R.string.onboarding_invalid_date)},
                {String.valueOf(yearsAgo(0)), app.getString(R.string.onboarding_invalid_date)},
                {String.valueOf(yearsAgo(17)), app.getString(R.string.onboarding_under_18)},
        };
        for (String[] c : cases) {
            year.setText(c[0]);
            click(age, R.id.continue_button);
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(0, ConsentStore.from(app).getBirthYear());

        year.setText(String.valueOf(yearsAgo(18)));
        idle();
        assertEquals(yearsAgo(18), ConsentStore.from(app).getBirthYear());
    }

    @Test
    public void decliningRecordsTheOptOutOrLeavesTheQuestionOpen() {
        Application app = RuntimeEnvironment.getApplication();
        // Separate cards: the decline dialog's box opts out.
        int before = Analytics.getSentEvents().size();
        DataCollectionOnboardingActivity separate = start(DataCollectionOnboardingActivity.class,
                onboarding(DataCollectionOnboardingActivity.class, false));
        click(page(separate, 2), R.id.cancel_button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        CheckedTextView optOut = findChecked(dialog.getWindow().getDecorView());
        assertFalse(optOut.isChecked());
        optOut.performClick();
        assertEquals(ConsentStore.STATUS_DECLINED, ConsentStore.from(app).getConsentStatus());
        assertEquals(List.of("ONBOARDING_REQUESTED", "ONBOARDING_DATA_REJECTED", "ONBOARDING_DATA_REJECTED",
                "DATA_COLLECTION_OPT_OUT"), eventsSince(before));
        dialog.dismiss();

        // One combined card: declining closes it and records nothing, so the user is asked again later.
        app.getSharedPreferences(ConsentStore.PREFS, 0).edit().clear().commit();
        DataCollectionOnboardingActivity combined = start(DataCollectionOnboardingActivity.class,
                onboarding(DataCollectionOnboardingActivity.class, true));
        assertEquals(1, ((ViewGroup) combined.findViewById(R.id.tutorial_page_holder)).getChildCount());
        click(page(combined, 0), R.id.cancel_button);
        assertEquals(app.getString(R.string.onboarding_retry_disclaimer), ShadowToast.getTextOfLatestToast());
        assertTrue(combined.isFinishing());
        assertEquals(ConsentStore.STATUS_UNANSWERED, ConsentStore.from(app).getConsentStatus());
    }

    @Test
    public void backBeforeAnsweringOpensTheAgeConcernsCardsWithTheLinks() {
        DataCollectionOnboardingActivity activity = start(DataCollectionOnboardingActivity.class,
                onboarding(DataCollectionOnboardingActivity.class, false));
        activity.onBackPressed();
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DataCollectionOnboardingAgeConcernsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TERMS, next.getStringExtra(DataCollectionOnboardingActivity.EXTRA_TERMS_LINK));

        DataCollectionOnboardingAgeConcernsActivity concerns = start(DataCollectionOnboardingAgeConcernsActivity.class, next);
        click(page(concerns, 0), R.id.continue_button);
        click(page(concerns, 1), R.id.continue_button);
        assertEquals(ConsentStore.STATUS_ACCEPTED, ConsentStore.from(concerns).getConsentStatus());
    }

    @Test
    public void surveyAsksWhatIsUnsetAndIncomeOnlyOfConsentingAdults() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, DataCollectionDemographicActivity.class);
        DataCollectionDemographicActivity first = start(DataCollectionDemographicActivity.class, intent);
        // Info, gender and ethnicity: no consent yet, so no income question.
        ViewGroup holder = first.findViewById(R.id.tutorial_page_holder);
        assertEquals(3, holder.getChildCount());
        click(page(first, 0), R.id.continue_button);
        click(page(first, 1), R.id.radiobutton_female);
        assertEquals(View.VISIBLE, page(first, 1).findViewById(R.id.continue_button).getVisibility());
        click(page(first, 1), R.id.continue_button);
        click(page(first, 2), R.id.demographic_ethnic_asian);
        click(page(first, 2), R.id.demographic_ethnic_white);
        click(page(first, 2), R.id.continue_button);
        assertEquals(List.of("1", "6"), HeaderBinder.Companion.from(app).getEthnicities());

        // An adult who consented is asked the income only, one bracket at a time.
        ConsentStore.from(app).saveBirthYear(yearsAgo(40));
        ConsentStore.preferences(app).setDataCollectionOptOut(false);
        DataCollectionDemographicActivity second = start(DataCollectionDemographicActivity.class, intent);
        assertEquals(2, ((ViewGroup) second.findViewById(R.id.tutorial_page_holder)).getChildCount());
        click(page(second, 0), R.id.continue_button);
        click(page(second, 1), R.id.checkbox_demographic_income2);
        click(page(second, 1), R.id.checkbox_demographic_income4);
        click(page(second, 1), R.id.continue_button);
        assertEquals(app.getString(R.string.demographic_income4), HeaderBinder.Companion.from(app).getIncome());

        // Nothing left to ask: the survey closes at once.
        assertTrue(start(DataCollectionDemographicActivity.class, intent).isFinishing());
    }

    private static CheckedTextView findChecked(View view) {
        if (view instanceof CheckedTextView) {
            return (CheckedTextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckedTextView found = findChecked(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
