package com.syvano.consentmodule;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvano.consentmodule.adapter.ConsentAdapter;
import com.syvano.consentmodule.adapter.LoadingAdapter;
import com.syvano.consentmodule.model.EventProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import modules.ActivityBlocker;

/**
 * Shows the consent text in a list. The text is a raw JSON resource:
 * {"sections": [{"title": "...", "body": "...", "consent": "Name"}, ...]}. A section without
 * "consent" is always shown; one with a consent name only when that consent was added and its
 * check says it applies.
 */
public final class ConsentHelper {

    /** Hears the helper's events (e.g. the list being shown). */
    public interface EventListener {
        void onEvent(String name, EventProperty[] properties);
    }

    /** Tells whether a consent applies on this device. */
    public interface ConsentCheck {
        boolean applies();
    }

    private final RecyclerView recyclerView;
    @Nullable
    private final EventListener eventListener;
    @RawRes
    private final int termsResource;
    private final Map<String, ConsentCheck> consents;
    @Nullable
    private final ConsentCallback callback;
    private boolean completed = false;

    private ConsentHelper(Builder builder) {
        recyclerView = builder.recyclerView;
        eventListener = builder.eventListener;
        termsResource = builder.termsResource;
        consents = new LinkedHashMap<>(builder.consents);
        callback = builder.callback;
    }

    @NonNull
    public static Builder with(@NonNull RecyclerView recyclerView) {
        return new Builder(recyclerView);
    }

    /** Reads the text off the main thread, then fills the list. */
    public void start() {
        final Context context = recyclerView.getContext().getApplicationContext();
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        }
        recyclerView.setAdapter(new LoadingAdapter());
        new Thread(() -> {
            try {
                List<String[]> sections = readSections(context);
                recyclerView.post(() -> show(sections));
            } catch (IOException | JSONException e) {
                recyclerView.post(() -> {
                    if (callback != null) callback.onError("Cannot read the consent text", e);
                });
            }
        }, "ConsentHelper").start();
    }

    private List<String[]> readSections(Context context) throws IOException, JSONException {
        String json;
        try (InputStream in = context.getResources().openRawResource(termsResource)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            json = new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
        JSONArray array = new JSONObject(json).getJSONArray("sections");
        List<String[]> sections = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject section = array.getJSONObject(i);
            String consent = section.optString("consent", "");
            if (!consent.isEmpty()) {
                ConsentCheck check = consents.get(consent);
                if (check == null || !check.applies()) continue;
            }
            sections.add(new String[]{section.optString("title", ""), section.optString("body", "")});
        }
        return sections;
    }

    private void show(List<String[]> sections) {
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        }
        recyclerView.setAdapter(new ConsentAdapter(recyclerView.getContext(), ActivityBlocker.fromSections(sections)));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                checkCompleted();
            }
        });
        if (eventListener != null) {
            eventListener.onEvent("consent_list_shown",
                    new EventProperty[]{new EventProperty("consents", TextUtils.join(",", consents.keySet()))});
        }
        if (callback != null) callback.onInitialized();
        // A list that fits on screen is read as soon as it is laid out.
        recyclerView.post(this::checkCompleted);
    }

    private void checkCompleted() {
        if (!completed && recyclerView.getAdapter() != null && !recyclerView.canScrollVertically(1)) {
            completed = true;
            if (callback != null) callback.onCompleted();
        }
    }

    public static final class Builder {
        private final RecyclerView recyclerView;
        private EventListener eventListener;
        private int termsResource;
        private final Map<String, ConsentCheck> consents = new LinkedHashMap<>();
        private ConsentCallback callback;

        private Builder(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public Builder setEventListener(@Nullable EventListener listener) {
            eventListener = listener;
            return this;
        }

        public Builder setTermsResource(@RawRes int resource) {
            termsResource = resource;
            return this;
        }

        public Builder addConsent(@NonNull String name, @NonNull ConsentCheck check) {
            consents.put(name, check);
            return this;
        }

        public Builder setCallback(@Nullable ConsentCallback consentCallback) {
            callback = consentCallback;
            return this;
        }

        public ConsentHelper build() {
            return new ConsentHelper(this);
        }
    }

    /** One row per section: a bold title above its text. */
    private static final class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.Holder> {
        private final List<String[]> sections;

        SectionAdapter(List<String[]> sections) {
            this.sections = sections;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    context.getResources().getDisplayMetrics());
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(padding * 2, padding, padding * 2, padding);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView title = new TextView(context);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            TextView body = new TextView(context);
            body.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            body.setPadding(0, padding / 2, 0, 0);
            row.addView(title);
            row.addView(body);
            return new Holder(row, title, body);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            String[] section = sections.get(position);
            holder.title.setText(section[0]);
            holder.title.setVisibility(section[0].isEmpty() ? android.view.View.GONE : android.view.View.VISIBLE);
            holder.body.setText(section[1]);
        }

        @Override
        public int getItemCount() {
            return sections.size();
        }

        static final class Holder extends RecyclerView.ViewHolder {
            final TextView title;
            final TextView body;

            Holder(LinearLayout row, TextView title, TextView body) {
                super(row);
                this.title = title;
                this.body = body;
            }
        }
    }
}
