/*
 * Comparator that ignores both keys and returns the default order for every pair, after casting
 * them to String and ListEntry.
 */
package com.welmerex.gaea.client.html.view;

class NamedComparator extends KeyComparator
{
	final IndexedListView owner;

	NamedComparator(IndexedListView listview, int size)
	{
		super(size);
		this.owner = listview;
	}

	@Override
	protected int compare(Object name1, Object name2)
	{
		return compareKey((String) name1, (ListEntry) name2);
	}

	protected int compareKey(String name1, ListEntry name2)
	{
		return getDefaultOrder();
	}
}
