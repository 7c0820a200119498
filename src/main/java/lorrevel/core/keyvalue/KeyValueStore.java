/*
 * A store is itself a pair whose value is null, so add also accepts other stores and groups can
 * nest. getPairs returns the live list, so changes made through it change the store.
 */
package lorrevel.core.keyvalue;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of pairs, kept in the order they were added.
 */
public class KeyValueStore extends KeyValuePair {

	/**
	 * A raw list, which holds only KeyValuePair items as long as they come in through add.
	 */
	private final List pairs = new ArrayList();

	public KeyValueStore(String key) {
		super(key, null);
	}

	public void add(KeyValuePair pair) {
		pairs.add(pair);
	}

	public List getPairs() {
		return pairs;
	}
}
