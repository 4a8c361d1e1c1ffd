/*
 * Shows a screen with a summary card followed by a list of promoted apps, and keeps both in step
 * with app installs, removals and the intruder selfie setting. onCreate registers for package
 * events, loads the promotion config and joins a card-section adapter (index 0) with the
 * promotion-list adapter (index 1) in one ConcatAdapter. Each change to the list moves the summary
 * card's count by the item's percent and its total by one, in opposite directions for removal and
 * insertion. The scores map from the config decides which ids can be put back.
 */
package com.eldedex.applock.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldedex.applock.R;
import com.eldedex.applock.activities.abstracts.AppLockerBaseActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppSettings;
import suggestionitems.SuggestionItem;
import com.eldedex.applock.adapters.suggestions.SuggestionsAdapter;
import suggestiontypes.SuggestionViewType;
import com.eldedex.applock.adapters.crosspromotion.CrossPromotionAdapter;
import unnamed.PackageEvents;
import unnamed.CommonUtils;
import crosspromotionitems.ColorSelectableItem;
import crosspromotiontypes.CrossPromotionViewType;
import unnamed.PackageListener;
import crosspromotion.CrossPromotionUtils;

public class CrossPromotionActivity extends AppLockerBaseActivity implements PackageListener {

    /**
     * Stays null until the config callback delivers a non-null result; the package handlers and
     * onResume check it before touching the adapters.
     */
    public ConcatAdapter concatAdapter;
    /**
     * Maps a package id to the score used to rebuild its item; an id with no entry is never
     * re-inserted.
     */
    public Map<String, Float> suggestionScores = new HashMap<>();

    /**
     * Tags the intent with the home-screen card as its source.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, CrossPromotionActivity.class).putExtra("redirect_from", "home_cross_promotion_card"));
    }

    @Override
    public String getScreenName() {
        return "cross_promotion_screen";
    }

    /**
     * Drops the promotion item for a newly installed package and updates the summary card to
     * match.
     */
    public void removeCard(String id) {
        if (concatAdapter != null && CrossPromotionUtils.isAvailable(id)) {
            // Adapter order fixed in onCreate: index 0 is the card section, whose single item is
            // the summary card, and index 1 is the promotion list.
            SuggestionsAdapter cardSectionAdapter = (SuggestionsAdapter) concatAdapter.getAdapters().get(0);
            CrossPromotionAdapter suggestionsAdapter = (CrossPromotionAdapter) concatAdapter.getAdapters().get(1);
            for (int i = 0; i < suggestionsAdapter.getItemCount(); i++) {
                ColorSelectableItem suggestion = (ColorSelectableItem) suggestionsAdapter.get(i);
                if (id.equals(suggestion.packageName())) {
                    SuggestionItem cardItem = (SuggestionItem) cardSectionAdapter.get(0);
                    // Removing a suggestion adds its value back to the total and lowers the count
                    // by one; onPackageRemoved does the exact reverse. For example, a total of 10 and a
                    // count of 5 become 13 and 4 when a suggestion worth 3 is removed.
                    cardItem.setCount(cardItem.getCount() + suggestion.percent());
                    cardItem.setTotal(cardItem.getTotal() - 1);
                    suggestionsAdapter.delete(i);
                    cardSectionAdapter.update(cardItem);
                    // Stops after the first match, so at most one item is removed per call.
                    return;
                }
            }
        }
    }

    /**
     * Puts an uninstalled app's item back if the config gave it a score. Example: count 10, total
     * 4 and a percent of 3 become count 7 and total 5, the reverse of removeCard.
     */
    @Override
    public void onPackageRemoved(String id) {
        if (concatAdapter != null && CrossPromotionUtils.isAvailable(id)) {
            Float score = suggestionScores.get(id);
            if (score != null) {
                SuggestionsAdapter cardSectionAdapter = (SuggestionsAdapter) concatAdapter.getAdapters().get(0);
                CrossPromotionAdapter suggestionsAdapter = (CrossPromotionAdapter) concatAdapter.getAdapters().get(1);
                // Built with the "al_suggestions_card" source string, whereas the intruder selfie
                // item in updateIntruderSelfieCard gets null there.
                ColorSelectableItem suggestion = CrossPromotionUtils.createItem(this, id, "al_suggestions_card", "Suggestions_card", score);
                SuggestionItem cardItem = (SuggestionItem) cardSectionAdapter.get(0);
                cardItem.setCount(cardItem.getCount() - suggestion.percent());
                cardItem.setTotal(cardItem.getTotal() + 1);
                // CrossPromotionUtils.indexOf picks the insert position from the current list and
                // the id.
                suggestionsAdapter.insert(CrossPromotionUtils.indexOf(suggestionsAdapter.getList(), id), suggestion);
                cardSectionAdapter.update(cardItem);
            }

        }
    }

    @Override
    public void onPackageReplaced(String id) {
        // An update keeps the app installed, so its card stays out.
    }

    @Override
    public void onPackageAdded(String id, boolean status) {
        // Only a false status leads to removal; a true status leaves the list as it is.
        if (!status) removeCard(id);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so no package callback reaches the adapters while the
        // activity is being torn down.
        PackageEvents.unregister(this, this);
        super.onDestroy();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestions);
        // Registered before the config loads. Events that arrive before then do nothing because
        // concatAdapter is still null.
        PackageEvents.register(this, this);

        final RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        CrossPromotionUtils.loadCrossPromotion(this, "al_suggestions_card", "SSC", new CommonUtils.Callback<CrossPromotionUtils.CrossPromotionConfig>() {
            @Override
            public void call(@Nullable CrossPromotionUtils.CrossPromotionConfig result) {
                // With a null result nothing is set up, and the screen shows an empty list.
                if (result != null) {
                    CrossPromotionAdapter suggestionAdapter = new CrossPromotionAdapter(result.getItems()).RegisterItemType(new CrossPromotionViewType());
                    SuggestionsAdapter cardSectionAdapter = new SuggestionsAdapter(Collections.singletonList(new SuggestionItem(result.getPrimaryItem(), result.getSecondaryItem()))).RegisterItemType(new SuggestionViewType());

                    // Replaces the empty default map, so ids can be restored only after this
                    // point.
                    suggestionScores = result.getMappings();

                    concatAdapter = new ConcatAdapter(cardSectionAdapter, suggestionAdapter);
                    recyclerView.setAdapter(concatAdapter);
                    // Applies the current intruder selfie setting right after the adapters exist.
                    updateIntruderSelfieCard();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the setting each time the screen resumes, once the adapters exist.
        if (concatAdapter != null) updateIntruderSelfieCard();
    }

    /**
     * Needs a non-null concatAdapter, because it reads the adapters straight away. When the
     * setting is on, it removes the "intruder.selfie" item. When the setting is off, it inserts
     * that item unless the list already starts with it.
     */
    public void updateIntruderSelfieCard() {
        SuggestionsAdapter cardSectionAdapter = (SuggestionsAdapter) concatAdapter.getAdapters().get(0);
        CrossPromotionAdapter suggestionsAdapter = (CrossPromotionAdapter) concatAdapter.getAdapters().get(1);
        SuggestionItem cardItem = (SuggestionItem) cardSectionAdapter.get(0);
        // The ids of the cards listed now, in order (intruder selfie, if listed, comes first).
        List<String> cardPromotionOrder = CommonUtils.map(suggestionsAdapter.getList(), true, ColorSelectableItem::packageName);

        if (AppSettings.isIntruderSelfieEnabled()) {
            // Remove if intruder selfie is already present
            for (int i = 0; i < suggestionsAdapter.getItemCount(); i++) {
                ColorSelectableItem suggestion = (ColorSelectableItem) suggestionsAdapter.get(i);
                if (suggestion.packageName().equals("intruder.selfie")) {
                    // Same bookkeeping as removeCard. Example: count 10, total 4 and a percent of
                    // 3 become 13 and 3.
                    cardItem.setCount(cardItem.getCount() + suggestion.percent());
                    cardItem.setTotal(cardItem.getTotal() - 1);
                    suggestionsAdapter.delete(i);
                    cardSectionAdapter.update(cardItem);
                    return;
                }
            }

        } else {
            // If Intruder selfie is not enabled & not in first promotion order position, then add it to the suggestions
            if (cardPromotionOrder.isEmpty() || !cardPromotionOrder.get(0).equals("intruder.selfie")) {
                if (concatAdapter != null && CrossPromotionUtils.isAvailable("intruder.selfie")) {
                    // Without a score in the config mapping, nothing is inserted and the card is
                    // not changed.
                    Float score = suggestionScores.get("intruder.selfie");
                    if (score != null) {
                        ColorSelectableItem suggestion = CrossPromotionUtils.createItem(this, "intruder.selfie", null, "Suggestions_card", score);
                        cardItem.setCount(cardItem.getCount() - suggestion.percent());
                        cardItem.setTotal(cardItem.getTotal() + 1);
                        // The position comes from indexOf on the list as it is now, as in
                        // onPackageRemoved.
                        suggestionsAdapter.insert(CrossPromotionUtils.indexOf(suggestionsAdapter.getList(), "intruder.selfie"), suggestion);
                        cardSectionAdapter.update(cardItem);
                    }
                }
            }
        }
    }
}
