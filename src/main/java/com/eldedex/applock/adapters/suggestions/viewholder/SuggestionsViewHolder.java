/*
 * Shows suggestion progress: a bar that animates from the previous count to the current one, a
 * number label that follows the animation, and a text giving the remaining total or saying all
 * suggestions are fixed. The update listener writes the bar's animated value into the label on
 * every frame. The end listener then writes the exact count of the last bound item on the main
 * thread. A help icon opens a dialog that explains maximum security.
 */
package com.eldedex.applock.adapters.suggestions.viewholder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.core.BaseViewHolder;
import com.eldedex.applock.utils.NumberFormats;
import com.eldedex.applock.utils.alertdialog.AlertDialogBuilder;
import com.eldedex.applock.views.TintAwareTextView;
import com.eldedex.applock.views.TintableHorizontalProgressView;

import suggestionitems.SuggestionItem;

import unnamed.CommonUtils;

public class SuggestionsViewHolder extends BaseViewHolder<SuggestionItem> {
    /**
     * Last bound item, read by the end listener; it is null until the first bind.
     */
    private SuggestionItem data;

    private TintableHorizontalProgressView progressView;
    private final TintAwareTextView suggestionsTextView;
    private final ImageView helpImageView;
    private TextView progressTextView;

    public SuggestionsViewHolder(@NonNull View itemView) {
        super(itemView);

        helpImageView = findViewById(R.id.help_image);
        progressTextView = findViewById(R.id.suggestions_percentage_text_view);
        progressView = findViewById(R.id.suggestions_progress_view);
        suggestionsTextView = findViewById(R.id.suggestions_text_view);
    }

    private final ValueAnimator.AnimatorUpdateListener listener = animation -> {
        progressTextView.setText(NumberFormats.getNumberFormat().format(progressView.getProgress()));
        // On light themes the label takes the bar's current progress color, so its color shifts as
        // the bar fills; dark themes keep the label's default color.
        if (!isThemeDark) {
            progressTextView.setTextColor(progressView.getCurrentProgressColor());
        }
    };

    private final Animator.AnimatorListener stateListener = new AnimatorListenerAdapter() {
        private void updateProgressText() {
            // Skips the update if the animation ends before any item has been bound.
            if (data != null)
                progressTextView.setText(NumberFormats.getNumberFormat().format(data.getCount()));
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

            // The final label text is set on the main thread, whichever thread reports the end of
            // the animation.
            CommonUtils.runOnMainThread(this::updateProgressText);
        }
    };

    @Override
    public void bind(SuggestionItem data) {
        this.data = data;

        // The listeners are attached on every bind so that the bar always reports to this holder.
        progressView.setAnimatorUpdateListener(listener);
        progressView.setAnimatorListener(stateListener);

        // The bar jumps to the previous count without animating, so the animation starts there: a
        // previous count of 3 and a count of 5 animate from 3 to 5.
        progressView.setProgressOnly(data.getPreviousCount());

        progressView.setProgressAnimated(data.getCount(), true);
        // The label shows the final count at once; animation frames overwrite it, and the end
        // listener restores it.
        progressTextView.setText(NumberFormats.getNumberFormat().format(data.getCount()));

        if (data.getTotal() != 0) {
            String suggestionsText = getContext().getString(R.string.sec_suggestions, data.getTotal());
            // Singular wording for exactly one suggestion.
            if (data.getTotal() == 1) {
                // For example, a text reading "1 suggestions" becomes "1 suggestion"; this only
                // works where the formatted string contains that exact English word.
                suggestionsText = suggestionsText.replace("suggestions", "suggestion");
            }
            suggestionsTextView.setText(suggestionsText);
            suggestionsTextView.setCustomColor(0);
        } else {
            suggestionsTextView.setText(getContext().getString(R.string.sec_fixed_all_suggestions));
            // With nothing left to fix, the text takes the bar's color for full progress, 1f.
            suggestionsTextView.setCustomColor(progressView.getColorForProgress(1f));
        }

        // The click listener is replaced on every bind and builds its dialog on the holder's base
        // activity.
        helpImageView.setOnClickListener(v -> AlertDialogBuilder
                .create(getBaseActivity())
                .setTitle(R.string.max_security)
                .setMessage(R.string.max_security_desc)
                .show());
    }


}
