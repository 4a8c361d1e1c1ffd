package com.eldedex.applock.engine.history.historyviews;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eldedex.applock.R;

/**
 * Holds the views of one history row. Each field is bound to the view ID in its own constructor
 * line.
 */
public class HistoryViewHolder extends RecyclerView.ViewHolder {

    TextView appNameText, dateText, descText, state;
    ImageView appicon, lockstateImg;


    public HistoryViewHolder(View view) {
        super(view);
        appNameText = view.findViewById(R.id.appname_textview);
        dateText = view.findViewById(R.id.date_textview);
        descText = view.findViewById(R.id.desc_textview);
        state = view.findViewById(R.id.state_textview);
        appicon = view.findViewById(R.id.app_icon);
        lockstateImg = view.findViewById(R.id.desc_imgstate);

    }
}
