package com.syvano.consentmodule.adapter;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvano.consentmodule.R;
import com.syvano.consentmodule.parsers.LinkParser;

import java.util.List;
import java.util.Map;

import models.LinkedText;
import modules.ActivityBlocker;

/**
 * One bullet point of a module's body. The adapter's shared map tells which bullet a row position
 * shows.
 */
public class BulletViewHolder extends RecyclerView.ViewHolder implements ModuleBoundHolder {
    private final Map<Integer, Integer> bulletListMapping;
    private final TextView text;
    private final LinkParser linkParser = new LinkParser(null);

    public BulletViewHolder(@NonNull Map<Integer, Integer> bulletListMapping, @NonNull View itemView) {
        super(itemView);
        this.bulletListMapping = bulletListMapping;
        text = itemView.findViewById(R.id.com_syvano_consentmodule_bullet_text);
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void bind(ActivityBlocker module) {
        Integer index = bulletListMapping.get(getAdapterPosition());
        List<LinkedText> bullets = module.getBody() == null ? null : module.getBody().getBulletPoints();
        if (index == null || bullets == null || index >= bullets.size()) {
            text.setText("");
            return;
        }
        text.setText(BodyViewHolder.parse(linkParser, itemView, bullets.get(index)));
    }
}
