/*
 * Builds handwriting records on a temporary root: one with its image present, one whose image was
 * never made, and one whose updatetime is pushed far back. It then runs createTable again on the
 * filled table, which must drop the records for the missing and the old images and delete the old
 * image file.
 */
package com.welmerex.gaea.client.appmanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.config.db.DatabaseHelper;
import com.welmerex.gaea.client.core.event.HandWritingInfo;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandWritingManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static HandWritingInfo info(String folder, String file) {
		HandWritingInfo info = new HandWritingInfo();
		info.folderName = folder;
		info.fileName = file;
		info.type = "0";
		return info;
	}

	@Test
	public void recordsOfMissingOrThreeDayOldWritingsArePurged() throws Exception {
		// Points the client's root at the temporary folder, so the images and the database live
		// only for this test.
		AppConfig.appRoot = tmp.getRoot().getPath() + "/";
		for (String name : new String[] { "kept.png", "old.png" }) {
			File f = new File(AppConfig.appRoot + "data/handwriting/sign1/" + name);
			f.getParentFile().mkdirs();
			f.createNewFile();
		}
		DatabaseHelper db = new DatabaseHelper(AppConfig.appRoot + "data/sys/handwriting.db3");
		// Clearing the singleton makes getInstance build a manager on this test's database instead
		// of one an earlier test left behind.
		HandWritingManager.instance = null;
		HandWritingManager records = HandWritingManager.getInstance(db);
		records.createTable();
		records.insertRecord(info("sign1", "kept.png"));
		records.insertRecord(info("sign1", "old.png"));
		// No file is ever made for gone.png, so this record can only be dropped for its missing
		// image.
		records.insertRecord(info("sign2", "gone.png"));
		// Backdates only the old.png record, so the age rule and not the missing-file rule is what
		// removes it.
		db.execSql("update HandWritingInfoTab set updatetime = '2000-01-01 00:00:00' where filename = 'old.png'");

		// The second createTable, run on a table that already holds rows, is the call that purges
		// them.
		records.createTable();
		assertTrue(records.exists2("sign1", "kept.png"));
		assertFalse(records.exists2("sign1", "old.png"));
		assertFalse(records.exists2("sign2", "gone.png"));
		// the old writing's image goes with its record; the folder and the kept image stay
		assertFalse(new File(AppConfig.appRoot + "data/handwriting/sign1/old.png").exists());
		assertTrue(new File(AppConfig.appRoot + "data/handwriting/sign1/kept.png").exists());
	}
}
