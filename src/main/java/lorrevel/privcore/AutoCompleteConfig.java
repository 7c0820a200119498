/*
 * Holds the optional selection listener, suggestion provider and input filters that the
 * autocomplete dialog's listeners and filter share.
 */
package lorrevel.privcore;

import android.text.InputFilter;

import lorrevel.core.SelectionListener;

public class AutoCompleteConfig {
    public SelectionListener listener = null;
    public SuggestionProvider suggestionProvider = null;
    public InputFilter[] inputFilters = null;
}
