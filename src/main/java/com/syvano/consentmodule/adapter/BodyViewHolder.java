package com.syvano.consentmodule.adapter;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvano.consentmodule.R;
import com.syvano.consentmodule.parsers.LinkParser;

import models.LinkedText;
import modules.ActivityBlocker;
import modules.ModuleBody;

/** A module's body text (or its secondary text); its links can be tapped. */
public class BodyViewHolder extends RecyclerView.ViewHolder {
    private final TextView body;
    private final LinkParser linkParser = new LinkParser(null);

    public BodyViewHolder(@NonNull View itemView) {
        super(itemView);
        body = itemView.findViewById(R.id.com_syvano_consentmodule_body);
        body.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void bindBody(ActivityBlocker module, boolean secondary) {
        ModuleBody content = module.getBody();
        if (content == null) {
            body.setText("");
        } else if (secondary) {
            body.setText(content.getSecondaryText());
        } else {
            body.setText(linkParser.parse(itemView.getContext(), content, content.getText()));
        }
    }

    /** The parsed text of a linked text, for other rows (bullets). */
    static CharSequence parse(LinkParser parser, View view, LinkedText text) {
        return parser.parse(view.getContext(), text, text.getText());
    }
}
