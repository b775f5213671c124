package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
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
import com.welmerex.gaea.client.util.ImageUtil;
import com.welmerex.gaea.client.util.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The client's own camera, for devices whose system camera does not return its photo (a script's
 * startCamera): the live picture with OK, which takes the photo into the file the "path" extra
 * names, scales it to the "pwidth" extra's width when that is above 0 and copies it to the album
 * when "savealbum" is set, and Cancel.
 */
public class CustCameraActivity extends Activity implements SurfaceHolder.Callback {

	private Camera camera;
	private String path;
	private boolean taking;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		path = getIntent().getStringExtra("path");
		setResult(RESULT_CANCELED);
		FrameLayout root = new FrameLayout(this);
		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		root.addView(preview);
		LinearLayout buttons = new LinearLayout(this);
		Button cancel = new Button(this);
		cancel.setText(ResourceUtil.getString("exmobi_button_cancel", this));
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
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

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void takePhoto() {
		if (camera == null || taking) {
			return;
		}
		taking = true;
		camera.takePicture(null, null, new Camera.PictureCallback() {
			public void onPictureTaken(byte[] data, Camera c) {
				if (save(data)) {
					int width = getIntent().getIntExtra("pwidth", 0);
					if (width > 0) {
						ImageUtil.resizeImage(path, width, path);
					}
					if (getIntent().getBooleanExtra("savealbum", false)) {
						ViewUtils.saveToAlbum(path, CustCameraActivity.this);
					}
					setResult(RESULT_OK);
				}
				finish();
			}
		});
	}

	private boolean save(byte[] jpeg) {
		if (jpeg == null || path == null || path.length() == 0) {
			return false;
		}
		File photo = new File(path);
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
