package lorrevel.privcore;

import android.widget.Filter;

class SuggestionFilter extends Filter {
    final FilteredListAdapter adapter;
    private final AutoCompleteConfig config;

    SuggestionFilter(FilteredListAdapter adapter, AutoCompleteConfig config) {
        this.adapter = adapter;
        this.config = config;
    }

    /**
     * A null constraint or missing provider leaves the suggestions empty.
     */
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();
        adapter.suggestions.clear();
        if (constraint != null && config.suggestionProvider != null) {
            for (String s : config.suggestionProvider.suggest(constraint.toString())) {
                adapter.suggestions.add(s);
            }
        }
        filterResults.values = adapter.suggestions;
        filterResults.count = adapter.suggestions.size();
        return filterResults;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // An empty result invalidates the data set rather than only signalling a change.
        if (results != null && results.count > 0) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetInvalidated();
        }
    }
}
