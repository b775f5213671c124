package com.welmerex.gaea.export;

/**
 * Told by the engine how an install, removal or update that the host app asked for ended.
 * type is the job: 0 install, 1 removal, 2 update (an install the host asked to run quietly also
 * reports 2).
 */
public interface ExMobiEngineListener {

	/**
	 * A quiet install arrives here as type 2, so type alone cannot tell it from an update.
	 */
	void onSuccess(int type);

	/**
	 * code: -1 the package file is missing or the removal failed, -2 the install failed, -3 the
	 * update failed.
	 */
	void onError(int type, int code);
}
