package com.welmerex.gaea.client.html.view;

/**
 * An entry of an IndexedListView, what NamedComparator orders names against.
 */
public class ListEntry {
}
