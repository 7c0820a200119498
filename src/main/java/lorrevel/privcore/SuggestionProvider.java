package lorrevel.privcore;

/** interface for an autocomplete provider
 * 
 */
public interface SuggestionProvider {
	/**
	 * Returns candidates for text; must not return null, since the filter iterates over the array.
	 */
	String[] suggest(String text);
}
