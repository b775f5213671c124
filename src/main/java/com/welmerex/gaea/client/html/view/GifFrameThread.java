package com.welmerex.gaea.client.html.view;

import android.graphics.Bitmap;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.html.view.gif.GifDecoder;
import com.welmerex.gaea.client.util.FileUtils;

/**
 * Plays the picture of an image element: puts each frame of its decoder into the element's
 * bitmap and asks for a redraw, until cancelled or interrupted. A still picture is put once and
 * the thread ends.
 */
class GifFrameThread extends Thread {

	// time between two frames, in milliseconds
	static final int FRAME_TIME = 100;

	private final ImageElement element;
	private volatile boolean cancelled;

	GifFrameThread(ImageElement element) {
		this.element = element;
	}

	public void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		GifDecoder decoder = element.decoder;
		// a thread restarted by onPrepare may come before the element built its decoder
		if (decoder == null) {
			decoder = new GifDecoder(element.getResolvedUrl());
			decoder.setInput(FileUtils.openStream(element.getResolvedUrl(), AppContext.getContext()));
			decoder.decode();
			element.decoder = decoder;
		}
		// two bitmaps in turn: the element draws one while the next frame goes into the other
		Bitmap[] buffers = new Bitmap[2];
		int turn = 0;
		long start = System.currentTimeMillis();
		try {
			while (!cancelled && decoder.isDecoded()) {
				int duration = decoder.getDuration();
				// The frame time wraps at the animation's length: with duration 1000 and 2350 ms
				// elapsed, frame 350 is rendered. A duration of 0 or less is a still picture,
				// drawn at time 0.
				int time = duration > 0 ? (int) ((System.currentTimeMillis() - start) % duration) : 0;
				// Renders into the buffer not handed out last, so the bitmap on screen is not
				// overwritten while it is drawn.
				Bitmap frame = decoder.renderFrame(time, buffers[turn]);
				// Checked again after rendering, so a thread cancelled meanwhile puts no new
				// frame.
				if (cancelled || frame == null) {
					return;
				}
				buffers[turn] = frame;
				turn = 1 - turn;
				element.bitmap = frame;
				element.postRedraw();
				// A still picture needs no further frames, so the thread ends after the first one.
				if (duration <= 0) {
					return;
				}
				Thread.sleep(FRAME_TIME);
			}
		} catch (InterruptedException e) {
			// stopLoading interrupts the thread to end it at once
		} catch (RuntimeException e) {
			// the element released (recycled) the bitmap being drawn: the play ends
		}
	}
}
