/*
 * Checks the event binding store on a fresh database file. Two bindings are inserted for page
 * p.xhtml and event save, and one of them is updated. The test then looks bindings up by page,
 * event and element, and deletes them.
 */
package com.welmerex.gaea.client.view;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBindingStoreTest {

	@Test
	public void bindingsAreFoundByPageNameAndElement() throws Exception {
		// A unique temporary name is deleted at once, so the store starts from a file that does
		// not exist.
		File db = File.createTempFile("bindings", ".db3");
		db.delete();
		EventBindingStore store = new EventBindingStore(db.getPath());
		store.insert(binding("a", "1"));
		store.insert(binding("b", "2"));
		EventBinding changed = binding("a", "3");
		// The update finds the row by page, name and element a and replaces its value 1 with 3.
		// The row count stays at two.
		store.update(changed);

		assertEquals(true, store.contains("p.xhtml", "save", "a"));
		// No binding exists for the event load. A null element matches any element, so query finds
		// both rows and delete removes every binding of the page and event.
		assertEquals(false, store.contains("p.xhtml", "load", null));
		ArrayList all = store.query("p.xhtml", "save", null);
		assertEquals(2, all.size());
		assertEquals("3", ((EventBinding) store.query("p.xhtml", "save", "a").get(0)).value);
		assertEquals(true, store.delete(binding(null, null)));
		assertEquals(0, store.query("p.xhtml", "save", null).size());
	}

	private static EventBinding binding(String elementId, String value) {
		EventBinding b = new EventBinding();
		b.pageName = "p.xhtml";
		b.name = "save";
		b.elementId = elementId;
		b.value = value;
		b.valueType = "string";
		return b;
	}
}
