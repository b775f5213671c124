package com.welmerex.gaea.client.html.activity;

import android.os.Bundle;

import com.welmerex.gaea.client.util.ImageUtil;
import com.welmerex.gaea.client.util.ViewUtils;

import java.io.File;

/**
 * The client's own camera, for devices whose system camera does not return its photo (a script's
 * startCamera): the camera screen of CameraPreviewActivity, whose OK takes the photo into the file
 * the "path" extra names, scales it to the "pwidth" extra's width when that is above 0 and copies it
 * to the album when "savealbum" is set.
 */
public class CustCameraActivity extends CameraPreviewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cancelled until a photo is saved, so backing out or a failed save reports
		// RESULT_CANCELED.
		setResult(RESULT_CANCELED);
	}

	@Override
	protected void onPhoto(byte[] jpeg) {
		String path = getIntent().getStringExtra("path");
		// Without a path or a saved file the result stays cancelled and nothing is resized or
		// copied.
		if (path == null || path.length() == 0 || !save(jpeg, new File(path))) {
			return;
		}
		int width = getIntent().getIntExtra("pwidth", 0);
		if (width > 0) {
			// Path is both source and target, so the file is scaled in place.
			ImageUtil.resizeImage(path, width, path);
		}
		if (getIntent().getBooleanExtra("savealbum", false)) {
			ViewUtils.saveToAlbum(path, this);
		}
		setResult(RESULT_OK);
	}
}
