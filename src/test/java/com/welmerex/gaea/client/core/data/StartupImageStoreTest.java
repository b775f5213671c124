/*
 * Saves startup images through one StartupImageStore and reads them back through a second store
 * opened on the same file, so every check is on what was persisted. The persisted values checked
 * are the updated local path, a message with non-ASCII text and an equals sign, the end time, an
 * update time in a fixed pattern, and the removal of b. It then removes every image while walking
 * the list that getAll returned.
 */
package com.welmerex.gaea.client.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welmerex.gaea.client.html.view.StartupImage;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;

public class StartupImageStoreTest {

	private static StartupImage image(String id) {
		StartupImage image = new StartupImage();
		image.id = id;
		image.url = "http://127.0.0.1:8001/img/" + id + ".jpg";
		image.startTime = "2024-01-01";
		image.endTime = "2024-12-31";
		image.message = "新年 = welcome";
		return image;
	}

	@Test
	public void imagesOutliveTheStoreThatSavedThemAndMayBeRemovedWhileWalked() throws Exception {
		// Deleting the fresh temp file leaves a unique path with nothing at it, so the store's
		// file and its data/startupimg folders do not exist before the first add.
		File dir = File.createTempFile("startup", "");
		dir.delete();
		String file = dir.getPath() + "/data/startupimg/images.properties";
		StartupImageStore store = new StartupImageStore(file);
		store.add(image("a"));
		store.add(image("b"));
		StartupImage a = store.find("a");
		a.localPath = "/root/data/startupimg/a.jpg";
		store.update(a);
		store.remove("b");

		StartupImageStore reopened = new StartupImageStore(file);
		assertEquals(1, reopened.getAll().size());
		StartupImage back = reopened.find("a");
		assertEquals("/root/data/startupimg/a.jpg", back.localPath);
		assertEquals("新年 = welcome", back.message);
		assertEquals("2024-12-31", back.endTime);
		assertTrue(back.updateTime.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertNull(reopened.find("b"));

		// getAll is a copy: the caller may remove from the store while walking it
		reopened.add(image("c"));
		ArrayList all = reopened.getAll();
		for (int i = 0; i < all.size(); i++) {
			reopened.remove(((StartupImage) all.get(i)).id);
		}
		assertEquals(0, reopened.getAll().size());
	}
}
