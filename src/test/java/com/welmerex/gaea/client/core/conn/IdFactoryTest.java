/*
 * Draws 500 ids on each of two threads from one IdFactory and collects them in a set guarded by
 * its own lock. Getting 1000 distinct ids, followed by 1001 on the next draw, fits a shared
 * counter that gave out 1 to 1000 with no repeats across the threads.
 */
package com.welmerex.gaea.client.core.conn;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdFactoryTest {

	@Test
	public void requestIdsDrawnOnTwoThreadsAreAllDifferent() throws Exception {
		final IdFactory ids = new IdFactory();
		final Set<Integer> seen = new HashSet<Integer>();
		Runnable draw = new Runnable() {
			public void run() {
				for (int i = 0; i < 500; i++) {
					int id = ids.next();
					synchronized (seen) {
						seen.add(id);
					}
				}
			}
		};
		Thread other = new Thread(draw);
		other.start();
		draw.run();
		other.join();

		assertEquals(1000, seen.size());
		assertEquals(1001, ids.next());
	}
}
