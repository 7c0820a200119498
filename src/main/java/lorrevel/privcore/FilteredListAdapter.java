/*
 * Array adapter whose visible rows come from the suggestions list that SuggestionFilter refills,
 * not from the array passed to the constructor.
 */
package lorrevel.privcore;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

class FilteredListAdapter extends ArrayAdapter {
    /**
     * Filled by SuggestionFilter each time it publishes its results.
     */
    final List suggestions = new ArrayList();
    private final AutoCompleteConfig config;

    FilteredListAdapter(Context context, int resource, String[] array,
                               AutoCompleteConfig config) {
        super(context, resource, array);
        this.config = config;
    }

    public String getSuggestion(int index) {
        return (String) suggestions.get(index);
    }

    /**
     * Counts only the current suggestions, so the list is empty until a filter run publishes
     * results.
     */
    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public Filter getFilter() {
        // Each call creates a new filter bound to the same config.
        return new SuggestionFilter(this, config);
    }

    @Override
    public Object getItem(int index) {
        return getSuggestion(index);
    }

}
