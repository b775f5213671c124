/*
 * Creates three empty files with chosen modification times in a temporary folder and wraps each in
 * a SortableFile. It then checks that their natural order puts older files first and sorts files
 * of equal age by name.
 */
package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class SortableFileTest {

	@Test
	public void photosSortOldestFirstThenByName() throws Exception {
		File dir = File.createTempFile("photos", "");
		// createTempFile only gives a unique name; deleting that file and calling mkdir turns the
		// name into a folder.
		dir.delete();
		dir.mkdir();
		String[] names = { "c.jpg", "a.jpg", "b.jpg" };
		// c and b share a time, so their names put b before c, and a, the newest, comes last.
		long[] times = { 1000000L, 3000000L, 1000000L };
		SortableFile[] files = new SortableFile[3];
		for (int i = 0; i < 3; i++) {
			File f = new File(dir, names[i]);
			f.createNewFile();
			f.setLastModified(times[i]);
			files[i] = new SortableFile(f);
		}
		Arrays.sort(files);
		assertEquals("b.jpg", files[0].getFile().getName());
		assertEquals("c.jpg", files[1].getFile().getName());
		assertEquals("a.jpg", files[2].getFile().getName());
	}
}
