package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.html.view.HandSignView;
import com.welmerex.gaea.handwriting.HandColorSelector;
import com.welmerex.gaea.handwriting.SelectCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The handwriting editor of a hand signature field as a popup over the page: a pad to write on
 * with the field's pen, and Clear, Cancel and OK. OK saves the writing as a PNG in the field's
 * folder and gives its path to the field.
 */
public class HandwritingPopupWindow extends PopupWindow {

	private final HandSignView owner;
	private final Pad pad;
	private String saveDir;
	private String fileName;

	public HandwritingPopupWindow(Activity activity, Rect2 bounds, HandSignView owner) {
		super(activity);
		this.owner = owner;
		setWidth(bounds.width);
		setHeight(bounds.height);
		// Focusable, with a background set, so it takes the keys and the back key can dismiss it.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		pad = new Pad(activity);
		setContentView(buildLayout(activity, pad, new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel and OK both close it; OK saves first, and a failed save still closes with
				// the field unchanged.
				if (v.getId() == CLEAR) {
					pad.clear();
				} else {
					if (v.getId() == OK) {
						save();
					}
					dismiss();
				}
			}
		}));
	}

	/**
	 * These match setId(i + 1) in buildLayout over texts, in order: Clear 1, Cancel 2, OK 3.
	 * Reordering texts changes what each button does.
	 */
	static final int CLEAR = 1;
	static final int CANCEL = 2;
	static final int OK = 3;

	/**
	 * The pad over the pen colours, whose choice goes to the pad's pen, and a row of Clear, Cancel
	 * and OK, whose ids are CLEAR, CANCEL and OK.
	 */
	static LinearLayout buildLayout(Context ctx, Pad pad, View.OnClickListener listener) {
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Height 0 with weight 1: the pad takes all the height the colours and buttons leave.
		layout.addView(pad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		HandColorSelector colors = new HandColorSelector(ctx);
		// The pad is the callback, so a chosen colour goes to its pen.
		colors.setCallback(pad);
		layout.addView(colors);
		LinearLayout buttons = new LinearLayout(ctx);
		String[] texts = { "exmobi_res_handwriting_clear", "exmobi_button_cancel", "exmobi_button_ok" };
		for (int i = 0; i < texts.length; i++) {
			Button b = new Button(ctx);
			b.setId(i + 1);
			b.setText(ResourceUtil.getString(texts[i], ctx));
			b.setOnClickListener(listener);
			buttons.addView(b, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		}
		layout.addView(buttons);
		return layout;
	}

	/**
	 * Where the writing goes and how it is written: the folder and file name (empty: a name
	 * from the time), the pen, and the image already written, shown to go on with.
	 */
	public void setup(String saveDir, String fileName, int penColor, int penWidth, String imagePath) {
		this.saveDir = saveDir;
		this.fileName = fileName;
		pad.setPen(penColor, penWidth);
		pad.load(imagePath);
	}

	private void save() {
		String path = imageFile(saveDir, fileName, new Date());
		if (pad.save(path)) {
			owner.setImagePath(path);
		}
	}

	/** The file of a writing: dir/fileName.png, or dir/tmp<yyyyMMddHHmmss>.png without a name. */
	static String imageFile(String dir, String fileName, Date time) {
		// Dir "a" and name "sign" give "a/sign.png", overwritten at each save; with no name,
		// "a/tmp" plus 14 digits of the time, one file per second.
		String name = fileName != null && fileName.length() > 0 ? fileName
				: "tmp" + new SimpleDateFormat("yyyyMMddHHmmss").format(time);
		return dir + "/" + name + ".png";
	}

	/**
	 * The surface written on: strokes of the pen drawn into a bitmap of the pad's size, over the
	 * image it was loaded with.
	 */
	static class Pad extends View implements SelectCallback {

		private final Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Path stroke = new Path();
		private Bitmap bitmap;
		private Canvas canvas;
		private Bitmap loaded;
		private boolean written;
		private float lastX;
		private float lastY;

		Pad(Context context) {
			super(context);
			pen.setStyle(Paint.Style.STROKE);
			pen.setStrokeJoin(Paint.Join.ROUND);
			pen.setStrokeCap(Paint.Cap.ROUND);
			// Defaults: black, 3 px.
			setPen(0, 0);
		}

		/** color 0: black; width 0 or less: 3 px. */
		void setPen(int color, int width) {
			pen.setColor(color == 0 ? Color.BLACK : color);
			pen.setStrokeWidth(width > 0 ? width : 3);
		}

		/** The pen colour chosen on the colour panel; the width stays. */
		public void onColorSelected(int color) {
			pen.setColor(color);
		}

		/** Starts from the image at path (none when it is missing). */
		void load(String path) {
			// A missing path or file gives no image, and so does one BitmapFactory cannot decode;
			// the pad then starts blank and unwritten.
			loaded = path != null && path.length() > 0 && new File(path).isFile() ? BitmapFactory.decodeFile(path)
					: null;
			// A loaded image counts as written, so OK saves it again even with no new stroke.
			written = loaded != null;
			// Before layout there is no canvas; onSizeChanged draws the image once the bitmap
			// exists.
			if (canvas != null) {
				reset();
			}
		}

		void clear() {
			// The loaded image is dropped too, so OK saves nothing until a new stroke.
			loaded = null;
			written = false;
			if (canvas != null) {
				reset();
			}
			invalidate();
		}

		// a blank page, with the loaded image stretched over it
		private void reset() {
			bitmap.eraseColor(Color.WHITE);
			if (loaded != null) {
				canvas.drawBitmap(loaded, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
			}
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			if (w <= 0 || h <= 0) {
				return;
			}
			// A new bitmap at each size change: strokes drawn so far are lost and only the loaded
			// image is drawn again.
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			reset();
		}

		@Override
		protected void onDraw(Canvas c) {
			if (bitmap != null) {
				c.drawBitmap(bitmap, 0, 0, null);
			}
			// The stroke in progress is drawn live over the bitmap; on lift it goes into the
			// bitmap and is reset.
			c.drawPath(stroke, pen);
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			float x = e.getX();
			float y = e.getY();
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				stroke.reset();
				stroke.moveTo(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				// Curves through midpoints smooth the line: last (10,10), now (20,30) gives a
				// curve controlled by (10,10) ending at (15,20).
				stroke.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
				break;
			case MotionEvent.ACTION_UP:
				stroke.lineTo(x, y);
				if (canvas != null) {
					canvas.drawPath(stroke, pen);
				}
				stroke.reset();
				written = true;
				break;
			default:
				// Other actions are not handled: false, and lastX and lastY stay.
				return false;
			}
			lastX = x;
			lastY = y;
			invalidate();
			return true;
		}

		/** Writes the page as a PNG at path; false when nothing was written or it fails. */
		boolean save(String path) {
			// Nothing written, or no layout yet: no file is made.
			if (!written || bitmap == null) {
				return false;
			}
			File file = new File(path);
			// imageFile always puts a folder before the name, so the parent is not null.
			file.getParentFile().mkdirs();
			try {
				FileOutputStream out = new FileOutputStream(file);
				try {
					// PNG is lossless; the quality 100 has no effect on it.
					return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				} finally {
					// Closed even when compress throws.
					out.close();
				}
			} catch (IOException e) {
				return false;
			}
		}
	}
}
