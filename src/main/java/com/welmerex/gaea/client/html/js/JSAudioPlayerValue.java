package com.welmerex.gaea.client.html.js;

import android.media.MediaPlayer;
import android.util.Log;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.ViewUtils;

import org.mozilla.javascript.ScriptableObject;

/**
 * The audio player of scripts (JSUtil.getAudioPlayer): plays a file of the app or a URL, one at a
 * time for the whole client (audioplayerholder, which a page stack stops when its app ends).
 * status: JSAudioPlayerHolder's MEDIA_STOPPED, MEDIA_RUNNING or MEDIA_PAUSED.
 */
public class JSAudioPlayerValue extends ScriptableObject {

	private static final long serialVersionUID = 7300872162941407535L;

	/**
	 * One holder for the whole client. Each play replaces it, and each method copies it to a local
	 * before use.
	 */
	public static JSAudioPlayerHolder audioplayerholder;

	JSWindowValue glob_;

	public JSAudioPlayerValue(JSWindowValue glob) {
		this.glob_ = glob;
	}

	@Override
	public String getClassName() {
		return "JSAudioPlayerValue";
	}

	public int jsGet_status() {
		JSAudioPlayerHolder holder = audioplayerholder;
		// No holder means nothing plays.
		return holder != null ? holder.getStatus() : JSAudioPlayerHolder.MEDIA_STOPPED;
	}

	// boolean play(string path): stops what plays, then plays path (a link of the page)
	public boolean jsFunction_play(Object[] args) {
		String path = JSUtil.getParamString(args, 0);
		// An empty path fails without stopping what already plays.
		if (path == null || path.length() == 0) {
			return false;
		}
		// Stop first, so a play that fails also leaves nothing playing.
		jsFunction_stop();
		// Without a window the default page resolves the path; with no page at all the path is
		// used as given.
		HtmlPage page = glob_ != null ? glob_.getPageWindow() : ViewUtils.getDefaultPage();
		if (page != null) {
			path = ViewUtils.resolvePath(page.appId, path, page.pageUrl, page.pushIdentifier, page.pageStack);
		}
		final JSAudioPlayerHolder holder = new JSAudioPlayerHolder();
		holder.player = new MediaPlayer();
		try {
			holder.player.setDataSource(path);
			// Completion only marks the holder stopped; the player stays until stop or the next
			// play.
			holder.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					holder.status = JSAudioPlayerHolder.MEDIA_STOPPED;
				}
			});
			// prepare is synchronous, so it blocks the calling thread until the source is ready.
			holder.player.prepare();
			holder.player.start();
		} catch (Exception e) {
			Log.e("JSAudioPlayerValue", "play " + path + ": " + e.getMessage());
			// On failure the player is freed and audioplayerholder stays null, since stop cleared
			// it.
			holder.release();
			return false;
		}
		// Status and the shared holder are set only after start succeeded.
		holder.status = JSAudioPlayerHolder.MEDIA_RUNNING;
		audioplayerholder = holder;
		return true;
	}

	public void jsFunction_pause() {
		JSAudioPlayerHolder holder = audioplayerholder;
		if (holder != null && holder.status == JSAudioPlayerHolder.MEDIA_RUNNING) {
			// A running or paused holder always still has its player, since release sets the
			// status to stopped.
			holder.player.pause();
			holder.status = JSAudioPlayerHolder.MEDIA_PAUSED;
		}
	}

	public void jsFunction_resume() {
		JSAudioPlayerHolder holder = audioplayerholder;
		if (holder != null && holder.status == JSAudioPlayerHolder.MEDIA_PAUSED) {
			holder.player.start();
			holder.status = JSAudioPlayerHolder.MEDIA_RUNNING;
		}
	}

	public void jsFunction_stop() {
		JSAudioPlayerHolder holder = audioplayerholder;
		if (holder != null) {
			// Stop before release, then drop the shared holder.
			holder.stop();
			holder.release();
			audioplayerholder = null;
		}
	}
}
