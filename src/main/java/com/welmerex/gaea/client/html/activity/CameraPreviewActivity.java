package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welmerex.gaea.client.common.ResourceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The camera of a photo upload item: the live picture of the camera with OK, which takes a photo
 * into the folder the "path" extra names (as tmp<yyyyMMddHHmmss>.jpg), and Cancel. The result
 * carries the folder as "dir", as the other photo results do.
 */
public class CameraPreviewActivity extends Activity implements SurfaceHolder.Callback {

	private Camera camera;
	private String dir;
	private boolean taking;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dir = getIntent().getStringExtra("path");
		FrameLayout root = new FrameLayout(this);
		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		root.addView(preview);
		LinearLayout buttons = new LinearLayout(this);
		Button cancel = new Button(this);
		cancel.setText(ResourceUtil.getString("exmobi_button_cancel", this));
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		Button ok = new Button(this);
		ok.setText(ResourceUtil.getString("exmobi_button_ok", this));
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				takePhoto();
			}
		});
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(buttons, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		setContentView(root);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open gives null without a back camera; any failure closes with no result set,
			// which the caller sees as RESULT_CANCELED.
			camera = Camera.open();
			if (camera == null) {
				finish();
				return;
			}
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			// no camera, or it is in use
			finish();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * Released with the surface, freeing the camera for other apps.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void takePhoto() {
		// taking blocks a second press while a picture is under way; it is not reset, as the
		// activity finishes after the picture.
		if (camera == null || taking) {
			return;
		}
		taking = true;
		camera.takePicture(null, null, new Camera.PictureCallback() {
			public void onPictureTaken(byte[] data, Camera c) {
				onPhoto(data);
				// Finished only after onPhoto has set the result, so the caller receives it.
				finish();
			}
		});
	}

	/** The photo taken: saved into the folder as tmp<time>.jpg; the result names the folder. */
	protected void onPhoto(byte[] jpeg) {
		// Named to the second: two photos in one second would write the same file. No folder means
		// RESULT_CANCELED, still carrying dir.
		boolean saved = dir != null && dir.length() > 0 && save(jpeg, new File(dir,
				"tmp" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg"));
		setResult(saved ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra("dir", dir));
	}

	/** Writes the photo into the file, making its folder; false when it cannot. */
	protected static boolean save(byte[] jpeg, File photo) {
		if (jpeg == null) {
			return false;
		}
		// A bare file name has no parent; a failed mkdirs shows only as a failed write.
		if (photo.getParentFile() != null) {
			photo.getParentFile().mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(photo);
			try {
				out.write(jpeg);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
