package com.welmerex.gaea.client.html.view.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Decodes the picture of an image element for its frame thread: a GIF (GIF87a/GIF89a, LZW,
 * interlaced or not, transparency and frame disposal) into its frames and their delays, any
 * other picture (PNG, JPEG...) into one still frame.
 */
public class GifDecoder {

	// a frame delay under 20 ms is played as 100 ms, as browsers do
	static final int DEFAULT_DELAY = 100;

	// the size of the frames; decode sets it to the picture's
	public int width;
	public int height;

	private final String path;
	private InputStream input;
	// the frames of a GIF, ARGB pixels of width x height, and their delays in ms
	private final ArrayList<int[]> frames = new ArrayList<int[]>();
	private final ArrayList<Integer> delays = new ArrayList<Integer>();
	private Bitmap still;

	/** path is the picture's file, read when no input is set. */
	public GifDecoder(String path) {
		this.path = path;
	}

	public boolean isDecoded() {
		return frames.size() > 0 || still != null;
	}

	public void setInput(InputStream in) {
		input = in;
	}

	/**
	 * Reads the input (or the file at path) to its end and closes it. An unreadable or undecodable
	 * picture leaves the decoder undecoded.
	 */
	public void decode() {
		byte[] data;
		try {
			// An input set by setInput wins; the file at path is opened only without one.
			InputStream in = input != null ? input : new FileInputStream(path);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				// Reading stops at the first read that gives no bytes.
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				data = out.toByteArray();
			} finally {
				// The stream is closed here, a given input too, so it cannot be decoded twice.
				in.close();
			}
		} catch (IOException e) {
			// Nothing is kept, so isDecoded stays false.
			return;
		}
		if (isGif(data)) {
			try {
				readGif(data);
			} catch (IndexOutOfBoundsException e) {
				// a cut file: the frames read so far are kept
			}
			// A GIF that gave no frame falls through, and BitmapFactory may still read it as a
			// still.
			if (frames.size() > 0) {
				return;
			}
		}
		still = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (still != null) {
			// These replace any size read from a GIF header.
			width = still.getWidth();
			height = still.getHeight();
		}
	}

	/** Length of one run of the animation in milliseconds; 0 for a still picture. */
	public int getDuration() {
		// A single frame plays as a still.
		if (frames.size() < 2) {
			return 0;
		}
		int total = 0;
		for (int i = 0; i < delays.size(); i++) {
			total += delays.get(i).intValue();
		}
		return total;
	}

	/**
	 * The frame shown time milliseconds into the animation, in into when it is a mutable bitmap
	 * of the frames' size (else in a new one). A still picture is its one frame whatever the
	 * time. Null before a successful decode.
	 */
	public Bitmap renderFrame(int time, Bitmap into) {
		if (frames.size() == 0) {
			return still;
		}
		int i = 0;
		int t = time;
		// For example, with delays 100, 100 and 100, a time of 250 shows frame 2. A time past the
		// total stays on the last frame.
		while (i < frames.size() - 1 && t >= delays.get(i).intValue()) {
			t -= delays.get(i).intValue();
			i++;
		}
		// setPixels needs a mutable bitmap of exactly the frames' size; any other into is
		// replaced.
		if (into == null || into.isRecycled() || !into.isMutable() || into.getWidth() != width
				|| into.getHeight() != height) {
			into = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		into.setPixels(frames.get(i), 0, width, 0, 0, width, height);
		return into;
	}

	// "GIF87a" or "GIF89a"
	static boolean isGif(byte[] data) {
		return data.length >= 6 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F' && data[3] == '8'
				&& (data[4] == '7' || data[4] == '9') && data[5] == 'a';
	}

	private static int u16(byte[] d, int p) {
		// GIF numbers are little-endian.
		return (d[p] & 0xFF) | (d[p + 1] & 0xFF) << 8;
	}

	private static int[] colorTable(byte[] d, int p, int size) {
		// Always 256 entries, so any 8-bit index fits even a smaller table; unset entries are 0.
		int[] table = new int[256];
		for (int i = 0; i < size; i++) {
			// The alpha is forced opaque; transparency comes from the control extension.
			table[i] = 0xFF000000 | (d[p + 3 * i] & 0xFF) << 16 | (d[p + 3 * i + 1] & 0xFF) << 8
					| (d[p + 3 * i + 2] & 0xFF);
		}
		return table;
	}

	private void readGif(byte[] d) {
		width = u16(d, 6);
		height = u16(d, 8);
		int packed = d[10] & 0xFF;
		// The 6-byte signature plus the 7-byte screen descriptor.
		int p = 13;
		int[] global = null;
		if ((packed & 0x80) != 0) {
			// The low 3 bits N give 2^(N+1) entries: N=0 gives 2, N=7 gives 256.
			int size = 2 << (packed & 7);
			global = colorTable(d, p, size);
			p += 3 * size;
		}
		int[] canvas = new int[width * height];
		int delay = 0;
		int transparent = -1;
		int disposal = 0;
		while (p < d.length) {
			int block = d[p++] & 0xFF;
			// 0x3B is the trailer, 0x21 an extension and 0x2C an image descriptor.
			if (block == 0x3B) {
				break;
			} else if (block == 0x21) {
				int label = d[p++] & 0xFF;
				if (label == 0xF9) {
					// p is at the block-size byte. p+1 holds the flags, p+2 the delay in
					// hundredths of a second (times 10 gives ms), and p+4 the transparent index.
					int flags = d[p + 1] & 0xFF;
					disposal = (flags >> 2) & 7;
					delay = u16(d, p + 2) * 10;
					transparent = (flags & 1) != 0 ? d[p + 4] & 0xFF : -1;
				}
				// Starts at the size byte and skips the extension up to its terminator.
				p = skipBlocks(d, p);
			} else if (block == 0x2C) {
				int ix = u16(d, p);
				int iy = u16(d, p + 2);
				int iw = u16(d, p + 4);
				int ih = u16(d, p + 6);
				int flags = d[p + 8] & 0xFF;
				// The 9 bytes of the image descriptor.
				p += 9;
				int[] colors = global;
				if ((flags & 0x80) != 0) {
					int size = 2 << (flags & 7);
					colors = colorTable(d, p, size);
					p += 3 * size;
				}
				int minCodeSize = d[p++] & 0xFF;
				ByteArrayOutputStream lzw = new ByteArrayOutputStream();
				// The data sub-blocks are joined until a zero length.
				for (int n = d[p++] & 0xFF; n > 0; n = d[p++] & 0xFF) {
					lzw.write(d, p, n);
					p += n;
				}
				// For disposal 3 the canvas is copied before drawing, so it can be restored
				// afterwards.
				int[] before = disposal == 3 ? (int[]) canvas.clone() : null;
				byte[] indices = decodeLzw(lzw.toByteArray(), minCodeSize, iw * ih);
				for (int row = 0; row < ih; row++) {
					int y = iy + ((flags & 0x40) != 0 ? interlacedRow(row, ih) : row);
					// Rows and columns past the screen are clipped.
					for (int x = 0; x < iw && y < height; x++) {
						int index = indices[row * iw + x] & 0xFF;
						// A transparent index, or no colour table at all, leaves the pixel as it
						// is.
						if (index != transparent && ix + x < width && colors != null) {
							canvas[y * width + ix + x] = colors[index];
						}
					}
				}
				// A copy, so that later drawing leaves this frame unchanged.
				frames.add((int[]) canvas.clone());
				// A delay of 0 (no control extension) or 10 also becomes 100.
				delays.add(Integer.valueOf(delay < 20 ? DEFAULT_DELAY : delay));
				// what the next frame starts from
				if (disposal == 2) {
					for (int y = iy; y < iy + ih && y < height; y++) {
						for (int x = ix; x < ix + iw && x < width; x++) {
							// Disposal 2 clears the frame's own area to 0.
							canvas[y * width + x] = 0;
						}
					}
				} else if (before != null) {
					canvas = before;
				}
				// A control extension applies only to the next image.
				delay = 0;
				transparent = -1;
				disposal = 0;
			} else {
				// An unknown block ends the decode; the frames read so far are kept.
				break;
			}
		}
	}

	private static int skipBlocks(byte[] d, int p) {
		// Returns the position just after the zero-length terminator.
		for (int n = d[p++] & 0xFF; n > 0; n = d[p++] & 0xFF) {
			p += n;
		}
		return p;
	}

	// the image row the row-th decoded row of an interlaced image of h rows goes to
	static int interlacedRow(int row, int h) {
		int[] starts = { 0, 4, 2, 1 };
		int[] steps = { 8, 8, 4, 2 };
		for (int pass = 0; pass < 4; pass++) {
			// For example, with h=10 the passes hold 2, 1, 2 and 5 rows, so decoded row 3 goes to
			// image row 2.
			int rows = (h - starts[pass] + steps[pass] - 1) / steps[pass];
			if (row < rows) {
				return starts[pass] + row * steps[pass];
			}
			row -= rows;
		}
		// A row past every pass goes to the last row.
		return h - 1;
	}

	/** The colour indices of count pixels packed by GIF's variable-length LZW. */
	static byte[] decodeLzw(byte[] data, int minCodeSize, int count) {
		byte[] out = new byte[count];
		// For example, with minCodeSize 2: clear is 4, end is 5, the first free code is 6, and
		// codes start at 3 bits.
		int clear = 1 << minCodeSize;
		int end = clear + 1;
		int codeSize = minCodeSize + 1;
		int next = clear + 2;
		// 4096 entries cover 12-bit codes. The stack holds the longest string plus its first
		// index.
		int[] prefix = new int[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
		}
		int old = -1;
		byte first = 0;
		int bits = 0;
		int datum = 0;
		int pos = 0;
		int p = 0;
		while (p < count) {
			while (bits < codeSize && pos < data.length) {
				// Codes are packed least significant bit first.
				datum |= (data[pos++] & 0xFF) << bits;
				bits += 8;
			}
			// When the data runs out, the remaining indices stay 0.
			if (bits < codeSize) {
				break;
			}
			int code = datum & ((1 << codeSize) - 1);
			datum >>>= codeSize;
			bits -= codeSize;
			if (code == clear) {
				codeSize = minCodeSize + 1;
				next = clear + 2;
				old = -1;
				continue;
			}
			if (code == end) {
				break;
			}
			if (old == -1) {
				// The first code after a clear has to be a literal; any other code ends the
				// decode.
				if (code >= clear) {
					break;
				}
				out[p++] = suffix[code];
				old = code;
				first = suffix[code];
				continue;
			}
			int in = code;
			int top = 0;
			if (code >= next) {
				// the code being defined: the previous string plus its own first index
				stack[top++] = first;
				code = old;
			}
			while (code >= clear) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code];
			stack[top++] = first;
			// With a full table nothing is added, and the code size stays at 12 until a clear.
			if (next < 4096) {
				prefix[next] = old;
				suffix[next] = first;
				next++;
				// For example, at 3 bits, next reaching 8 widens the codes to 4 bits.
				if (next == 1 << codeSize && codeSize < 12) {
					codeSize++;
				}
			}
			old = in;
			// Output stops at count even when the string is longer.
			while (top > 0 && p < count) {
				out[p++] = stack[--top];
			}
		}
		return out;
	}
}
