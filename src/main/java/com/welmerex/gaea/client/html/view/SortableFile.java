package com.welmerex.gaea.client.html.view;

import java.io.File;

/**
 * A photo file that sorts by the time it was written, oldest first (by name when the times are
 * equal), so uploads are listed in the order they were taken.
 */
public class SortableFile implements Comparable {
	private File file;

	public SortableFile(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public int compareTo(Object other) {
		// Comparing with anything but a SortableFile throws ClassCastException.
		File o = ((SortableFile) other).file;
		long a = file.lastModified();
		long b = o.lastModified();
		if (a != b) {
			// The times are compared, not subtracted, so a large difference cannot overflow into
			// the wrong sign.
			return a < b ? -1 : 1;
		}
		// Equal times fall back to the name, so the order is the same on every sort.
		return file.getName().compareTo(o.getName());
	}
}
