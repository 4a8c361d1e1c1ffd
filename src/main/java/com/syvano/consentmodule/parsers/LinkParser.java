package com.syvano.consentmodule.parsers;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import core.LinkListener;

import models.LinkSpan;

import models.LinkedText;

import text.ConfigRegistry;

import java.util.List;

/**
 * A simple link parser to enable links inside a given text.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class LinkParser extends ConfigRegistry {

    private final LinkListener linkListener;

    /**
     * Create a new instance of {@link LinkParser}.
     *
     * @param linkListener The link listener to inform in case a link was clicked.
     */
    public LinkParser(LinkListener linkListener) {
        this.linkListener = linkListener;
    }

    /** {@inheritDoc} */
    @Override
    public CharSequence parse(@NonNull Context context, @NonNull LinkedText target,
                              @NonNull CharSequence link) {
        List<LinkSpan> linkSpans = target.getLinkSpans();
        // Without spans the input is returned as is, not wrapped in a SpannableStringBuilder.
        if (linkSpans == null || linkSpans.size() == 0)
            return link;

        // Convert the given text into a spannable string builder, used to
        // manipulate links.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(link);

        // The full string, to search sub-strings.
        String fullString = link.toString();
        for (LinkSpan linkSpan : linkSpans) {
            String subString = linkSpan.getText();
            String actualLink = linkSpan.getUrl();

            // Only the first occurrence of each span text is linked. Text that is not found, or an
            // empty URL, skips the span with no error.
            int indexOfSubString = fullString.indexOf(subString);

            if (indexOfSubString != -1 && !TextUtils.isEmpty(actualLink)) {
                // We first calculate the exclusive end
                int indexEnd = indexOfSubString + subString.length();

                // An URLSpan to apply on the clickable text
                URLSpan urlSpan = new URLSpan(actualLink) {
                    /** {@inheritDoc} */
                    @Override
                    public void onClick(View widget) {
                        // The default URLSpan handling runs first. The listener is told only when
                        // the span has a non-empty tag.
                        super.onClick(widget);
                        if (linkListener != null && !TextUtils.isEmpty(linkSpan.getTag())) {
                            linkListener.onLinkClicked(linkSpan.getTag());
                        }
                    }
                };

                // Apply the URLSpan
                spannableStringBuilder.setSpan(urlSpan, indexOfSubString, indexEnd,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Returned even when no span text matched.
        return spannableStringBuilder;
    }
}
