/*
 * Asks the config's suggestion provider for matches on a worker thread, then copies them into the
 * adapter's list when results are published on the UI thread.
 */
package lorrevel.privcore;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

class SuggestionFilter extends Filter {
    final FilteredListAdapter adapter;
    private final AutoCompleteConfig config;

    SuggestionFilter(FilteredListAdapter adapter, AutoCompleteConfig config) {
        this.adapter = adapter;
        this.config = config;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();
        // Runs on a worker thread, so the adapter's list is only changed in publishResults.
        List suggestions = new ArrayList();
        // A null constraint or a missing provider gives an empty result rather than an error.
        if (constraint != null && config.suggestionProvider != null) {
            for (String s : config.suggestionProvider.suggest(constraint.toString())) {
                suggestions.add(s);
            }
        }
        filterResults.values = suggestions;
        filterResults.count = suggestions.size();
        return filterResults;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Cleared first, so an empty result leaves no stale rows.
        adapter.suggestions.clear();
        if (results != null && results.count > 0) {
            adapter.suggestions.addAll((List) results.values);
            adapter.notifyDataSetChanged();
        } else {
            // With nothing to show, the adapter is marked invalid instead of changed.
            adapter.notifyDataSetInvalidated();
        }
    }
}
