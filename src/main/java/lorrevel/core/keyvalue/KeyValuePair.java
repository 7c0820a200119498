/*
 * Immutable pair of strings: both fields are set once in the constructor and never change.
 */
package lorrevel.core.keyvalue;

public class KeyValuePair {

	private final String key;
	private final String value;

	public KeyValuePair(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	/**
	 * May be null, as for a store, which is known by its key alone.
	 */
	public String getValue() {
		return value;
	}
}
