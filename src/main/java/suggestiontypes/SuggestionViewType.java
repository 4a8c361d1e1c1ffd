package suggestiontypes;

import android.view.View;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.suggestions.viewholder.SuggestionsViewHolder;

import suggestionitems.SuggestionItem;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

/**
 * Draws the security score card of the suggestions screen (SuggestionItem).
 */
public class SuggestionViewType extends ViewBinder<SuggestionItem, SuggestionsViewHolder> {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_suggestions_score;
    }

    @Override
    public SuggestionsViewHolder createViewHolder(View itemView) {
        return new SuggestionsViewHolder(itemView);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, SuggestionsViewHolder holder, int pos, SuggestionItem entity) {
        holder.bind(entity);
    }
}
