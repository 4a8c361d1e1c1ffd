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
import unnamed.CardItem;
import unnamed.CardSectionAdapter;
import unnamed.CardSectionModifier;
import unnamed.ErrorCallbacks;
import unnamed.LifecycleHelper;
import unnamed.ResultCallback;
import unnamed.Suggestion;
import unnamed.SuggestionAdapter;
import unnamed.SuggestionCallbackHelper;
import unnamed.SuggestionCallbacks;
import unnamed.SuggestionItemModifier;
import unnamed.SuggestionManager;

/**
 * Lists a header card followed by the suggestions; the header keeps a running total and count that
 * must move with every add or remove.
 */
public class CrossPromotionActivity extends AppLockerBaseActivity implements SuggestionCallbacks {

    public ConcatAdapter concatAdapter;
    public Map<String, Float> suggestionScores = new HashMap<>();

    public static void start(Context context) {
        context.startActivity(new Intent(context, CrossPromotionActivity.class).putExtra("redirect_from", "home_cross_promotion_card"));
    }

    @Override
    public String getScreenName() {
        return "cross_promotion_screen";
    }

    @Override
    public void removeCard(String id) {
        if (concatAdapter != null && SuggestionManager.isSupported(id)) {
            CardSectionAdapter cardSectionAdapter = (CardSectionAdapter) concatAdapter.getAdapters().get(0);
            SuggestionAdapter suggestionsAdapter = (SuggestionAdapter) concatAdapter.getAdapters().get(1);
            for (int i = 0; i < suggestionsAdapter.getItemCount(); i++) {
                Suggestion suggestion = (Suggestion) suggestionsAdapter.getItem(i);
                if (id.equals(suggestion.getId())) {
                    CardItem cardItem = (CardItem) cardSectionAdapter.getItem(0);
                    // Removing a suggestion adds its value back to the total and lowers the count
                    // by one; addCard does the exact reverse. For example, a total of 10 and a
                    // count of 5 become 13 and 4 when a suggestion worth 3 is removed.
                    cardItem.setTotal(cardItem.getTotal() + suggestion.getValue());
                    cardItem.setCount(cardItem.getCount() - 1);
                    suggestionsAdapter.removeItem(i);
                    cardSectionAdapter.updateItem(cardItem);
                    // Returning right after the removal keeps the index loop valid. When ids
                    // repeat, only the first match is removed.
                    return;
                }
            }
        }
    }

    @Override
    public void addCard(String id) {
        if (concatAdapter != null && SuggestionManager.isSupported(id)) {
            Float score = suggestionScores.get(id);
            // Only ids that were scored in the last loaded batch can be re-added. Before loading
            // finishes the score map is empty, so this does nothing.
            if (score != null) {
                CardSectionAdapter cardSectionAdapter = (CardSectionAdapter) concatAdapter.getAdapters().get(0);
                SuggestionAdapter suggestionsAdapter = (SuggestionAdapter) concatAdapter.getAdapters().get(1);
                Suggestion suggestion = SuggestionManager.createSuggestion(this, id, "al_suggestions_card", "Suggestions_card", score);
                CardItem cardItem = (CardItem) cardSectionAdapter.getItem(0);
                cardItem.setTotal(cardItem.getTotal() - suggestion.getValue());
                cardItem.setCount(cardItem.getCount() + 1);
                // There is no check for an id that is already listed, so calling this twice
                // inserts it twice.
                suggestionsAdapter.insertItem(SuggestionManager.findInsertPosition(suggestionsAdapter.getItems(), id), suggestion);
                cardSectionAdapter.updateItem(cardItem);
            }

        }
    }

    @Override
    public void onCardClosed(String id) {
        SuggestionCallbackHelper.notifyCardShown(this, id);
    }

    @Override
    public void onCardToggled(String id, boolean status) {
        SuggestionCallbackHelper.notifyCardToggled(this, id, status);
    }

    @Override
    public void finish() {
        super.finish();
        // Undoes the callback registration done in onCreate.
        LifecycleHelper.unregisterCallbacks(this, this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestions);
        LifecycleHelper.registerCallbacks(this);

        final RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        SuggestionManager.loadSuggestions(this, "al_suggestions_card", "SSC", new ResultCallback<SuggestionManager.Batch>() {
            @Override
            public void onError(String pid, Exception e) {
                ErrorCallbacks.onError(this, pid, e);
            }

            @Override
            public void onResult(@Nullable SuggestionManager.Batch result) {
                if (result != null) {
                    SuggestionAdapter suggestionAdapter = new SuggestionAdapter(result.getSuggestions()).withModifier(new SuggestionItemModifier());
                    CardSectionAdapter cardSectionAdapter = new CardSectionAdapter(Collections.singletonList(new CardItem(result.getTotal(), result.getCount()))).withModifier(new CardSectionModifier());

                    suggestionScores = result.getScores();

                    // The order matters: every method reads adapter 0 as the card section and
                    // adapter 1 as the suggestion list.
                    concatAdapter = new ConcatAdapter(cardSectionAdapter, suggestionAdapter);
                    recyclerView.setAdapter(concatAdapter);
                    updateIntruderSelfieCard();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Settings are reloaded before the card update, so changes made on other screens are seen
        // on return.
        AppSettings.reloadSettings();
        AppSettings.applySettings();
        // concatAdapter stays null until loading succeeds; a null batch leaves it null.
        if (concatAdapter != null) updateIntruderSelfieCard();
    }

    /**
     * Expects concatAdapter to be set, because it is dereferenced without a null check. Callers
     * only run this after loading has finished.
     */
    public void updateIntruderSelfieCard() {
        CardSectionAdapter cardSectionAdapter = (CardSectionAdapter) concatAdapter.getAdapters().get(0);
        SuggestionAdapter suggestionsAdapter = (SuggestionAdapter) concatAdapter.getAdapters().get(1);
        CardItem cardItem = (CardItem) cardSectionAdapter.getItem(0);
        // get(0) below needs the promotion order to have at least one entry.
        List<String> cardPromotionOrder = SuggestionManager.getPromotionOrder();

        // When the feature is already enabled, its suggestion is taken out. When it is disabled,
        // the suggestion is added unless intruder selfie is first in the promotion order.
        if (AppSettings.isIntruderSelfieEnabled()) {
            // Remove if intruder selfie is already present
            for (int i = 0; i < suggestionsAdapter.getItemCount(); i++) {
                Suggestion suggestion = (Suggestion) suggestionsAdapter.getItem(i);
                if (suggestion.getId().equals("intruder.selfie")) {
                    cardItem.setTotal(cardItem.getTotal() + suggestion.getValue());
                    cardItem.setCount(cardItem.getCount() - 1);
                    suggestionsAdapter.removeItem(i);
                    cardSectionAdapter.updateItem(cardItem);
                    return;
                }
            }

        } else {
            // If Intruder selfie is not enabled & not in first promotion order position, then add it to the suggestions
            if (!cardPromotionOrder.get(0).equals("intruder.selfie")) {
                if (concatAdapter != null && SuggestionManager.isSupported("intruder.selfie")) {
                    Float score = suggestionScores.get("intruder.selfie");
                    if (score != null) {
                        Suggestion suggestion = SuggestionManager.createSuggestion(this, "intruder.selfie", null, "Suggestions_card", score);
                        cardItem.setTotal(cardItem.getTotal() - suggestion.getValue());
                        cardItem.setCount(cardItem.getCount() + 1);
                        suggestionsAdapter.insertItem(SuggestionManager.findInsertPosition(suggestionsAdapter.getItems(), "intruder.selfie"), suggestion);
                        cardSectionAdapter.updateItem(cardItem);
                    }
                }
            }
        }
    }
}
