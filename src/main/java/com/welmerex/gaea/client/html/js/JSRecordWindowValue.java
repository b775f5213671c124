package com.welmerex.gaea.client.html.js;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.base.GaeaAndroid;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

/**
 * The sound recorder window of scripts (JSUtil.getRecord): open starts the device's recorder;
 * the page host's ActivityResultHandler takes the recording (request 1908) into the record
 * folder and calls the callback with (ok, path).
 */
public class JSRecordWindowValue extends ScriptableObject {

	private static final long serialVersionUID = -8025562150463520912L;

	private static final int REQUEST_RECORD = 1908;

	@Override
	public String getClassName() {
		return "JSRecordWindowValue";
	}

	// boolean open(Function callback): false when there is no page host or no recorder
	public boolean jsFunction_open(Object[] args) {
		Function callback = JSUtil.getParamFunction(args, 0);
		Activity host = AppContext.getCurrentActivity();
		// Without a GaeaAndroid host that has a result handler, no result could reach the
		// callback, so nothing is started.
		if (!(host instanceof GaeaAndroid) || ((GaeaAndroid) host).getResultHandler() == null) {
			return false;
		}
		((GaeaAndroid) host).getResultHandler().setCameraHolder(new JSCameraWindowHolder(callback));
		try {
			host.startActivityForResult(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), REQUEST_RECORD);
			return true;
		} catch (android.content.ActivityNotFoundException e) {
			Log.e("JSRecordWindowValue", "no sound recorder: " + e.getMessage());
			((GaeaAndroid) host).getResultHandler().setCameraHolder(null);
			return false;
		}
	}
}
