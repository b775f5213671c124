/*
 * Checks how a transfer entry turns its done and total byte counts into size text: the total in
 * megabytes once the transfer is done, or done over total in kilobytes before that.
 */
package com.welmerex.gaea.client.appmanager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransferProgressTest {

	private static TransferProgress entry(long done, long total) {
		TransferProgress p = new TransferProgress();
		p.downloadedSize = done;
		p.totalSize = total;
		return p;
	}

	@Test
	public void sizeTextIsTheTotalInMWhenFinishedAndDoneOverTotalInKBefore() {
		assertEquals("1.50M", entry(1572864, 1572864).getSizeText());
		assertEquals("0.50 / 2.00 K", entry(512, 2048).getSizeText());
	}
}
