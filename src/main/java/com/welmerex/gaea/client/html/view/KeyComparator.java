package com.welmerex.gaea.client.html.view;

/**
 * Orders a key against an entry of a list; a subclass says how (compare). The order given at
 * construction is the answer when nothing else decides it.
 */
abstract class KeyComparator {

	private final int defaultOrder;

	KeyComparator(int defaultOrder) {
		// Fixed for the comparator's life; getDefaultOrder returns it to subclasses.
		this.defaultOrder = defaultOrder;
	}

	/** Negative when key comes before entry, 0 when they match, positive when it comes after. */
	protected abstract int compare(Object key, Object entry);

	protected int getDefaultOrder() {
		return defaultOrder;
	}
}
