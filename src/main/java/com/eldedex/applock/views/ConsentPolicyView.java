/*
 * A LinearLayout that, each time it is attached to a window, turns its first and third children
 * into fully linked text. The whole string from a resource becomes one clickable span. Clicking it
 * opens a URL through LinkOpener and passes an analytics event name. The second child is left as
 * inflated.
 */
package com.eldedex.applock.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldedex.applock.R;

import unnamed.LinkOpener;
import unnamed.ThemeColors;

@Keep
public class ConsentPolicyView extends LinearLayout {
    public ConsentPolicyView(Context context) {
        super(context);
    }

    /**
     * The span runs from index 0 to the text length, so the entire string is the link. Clicks skip
     * URLSpan's default handling and go to LinkOpener with the same url and event name.
     */
    private void setViewProperties(final TextView textView, int resId, final String url, final String analyticsEvent) {
        final String text = getResources().getString(resId);
        final int lastWordIndex = text.length();
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        sb.setSpan(new URLSpan(url) {
            @Override
            public void onClick(@NonNull View widget) {
                LinkOpener.openLink(widget.getContext(), url, analyticsEvent);
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Reads the TextView's default color at draw time, so after the setTextColor call
                // below, the link uses the theme text color with an underline.
                ds.setColor(textView.getTextColors().getDefaultColor());
                ds.setUnderlineText(true);
            }
        }, 0, lastWordIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(sb);
        // LinkMovementMethod is what routes taps on the text to the span's onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setTextColor(ThemeColors.getTextColor());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Children are cast by position, so the layout needs TextViews at indexes 0 and 2; any
        // other type throws ClassCastException. Each attach rebuilds both texts from resources, so
        // spans do not pile up.
        TextView consentText = (TextView) getChildAt(0);
        setViewProperties(consentText, R.string.consent_policy, getResources().getString(R.string.privacy_policy_url), "Home_consent_policy_text_click");
        TextView whatIsCollectText = (TextView) getChildAt(2);
        setViewProperties(whatIsCollectText, R.string.what_is_collected, "https://policies.google.com/technologies/partner-sites", "Home_what_is_collected_text_click");
    }

    public ConsentPolicyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ConsentPolicyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(value=21)
    public ConsentPolicyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
