package com.welmerex.gaea.client.html.view;

import android.app.ProgressDialog;
import android.content.Context;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.ConnectState;
import com.welmerex.gaea.client.core.event.MenuEvent;
import com.welmerex.gaea.client.core.message.ViewState;
import com.welmerex.gaea.client.view.ViewManager;

/**
 * The window's waiting view: a progress dialog over the pages while the client talks to the
 * server or installs or removes an app. Its text says what is done next (nextState), else which
 * step of the connection it is at. The public fields are the window's state of it, which the
 * network and app managers set.
 */
public class ExmobiViewHost {

	/** Told of results and messages of the host, in the host's context. */
	public interface Callback {
		void setContext(Context ctx);

		void onResult(String text, int code);

		void onMessage(String text);
	}

	public Callback callback;
	public ViewState nextState;
	public int windowMethod;
	public boolean waiting;
	public boolean cancelable = true;
	public boolean showing;
	public int pendingRequestId;
	public boolean visible;
	public int viewId;
	public boolean dirty;
	public int focusIndex;
	public boolean scrolled;
	public boolean needRepaint;

	private ConnectState state;
	private int progress;
	private int total;
	private Context context;
	private ProgressDialog dialog;
	// the context the dialog was made in
	private Context owner;

	public Context getHostContext() {
		// Before any update gave a context the app's context is used.
		return context != null ? context : AppContext.getContext();
	}

	/** Shows the waiting view at state; progress of total when total > 0. */
	public void showWaiting(int progress, int total, ConnectState state, Context ctx) {
		// Set before update so the state is kept even when no dialog is shown.
		waiting = true;
		update(progress, total, state, ctx);
		// an app set up in the background shows no waiting view
		if (nextState == ViewState.BGappSetup)
			return;
		// A dialog made in another context is dropped and made again in ctx; cancelWaiting clears
		// waiting, so it is set again.
		if (dialog == null || owner != ctx) {
			cancelWaiting();
			waiting = true;
			dialog = new ProgressDialog(ctx);
			dialog.setIndeterminate(true);
			owner = ctx;
		}
		// Cancelable and text are applied on every call, also to a dialog already shown.
		dialog.setCancelable(cancelable);
		dialog.setMessage(getText(ctx));
		dialog.show();
		showing = true;
	}

	/** Moves to state and shows it. */
	public void changeState(int progress, int total, ConnectState state, Context ctx) {
		showWaiting(progress, total, state, ctx);
	}

	/** Keeps the new state; the waiting view, when shown, says it at once. */
	public void update(int progress, int total, ConnectState state, Context ctx) {
		this.progress = progress;
		this.total = total;
		this.state = state;
		// A null ctx keeps the context given before.
		if (ctx != null)
			context = ctx;
		// The text is read in the dialog's own context, which can differ from ctx.
		if (dialog != null && dialog.isShowing())
			dialog.setMessage(getText(owner));
	}

	public void cancelWaiting() {
		waiting = false;
		showing = false;
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// its activity has gone already
			}
		}
		// Cleared even when it was not showing, so the next showWaiting makes a fresh dialog.
		dialog = null;
		owner = null;
	}

	/** Draws the window's current page again. */
	public void refresh() {
		ViewManager.getInstance().dispatch(new MenuEvent());
	}

	/** Back to nothing shown and nothing pending. */
	public void reset() {
		cancelWaiting();
		nextState = null;
		state = null;
		progress = 0;
		total = 0;
		windowMethod = 0;
		cancelable = true;
		pendingRequestId = 0;
		visible = false;
		viewId = 0;
		dirty = false;
		focusIndex = 0;
		scrolled = false;
		needRepaint = false;
	}

	String getText(Context ctx) {
		int id;
		// nextState is checked before state: a removal or install is said even while data comes
		// in.
		if (nextState == ViewState.showRemoveApp)
			id = R.string.exmobi_res_msg_nowuninsta;
		else if (nextState == ViewState.BGappSetup)
			id = R.string.exmobi_res_msg_bgnowinstall;
		else if (nextState == ViewState.showSetupApp || state == ConnectState.SetupApp)
			id = R.string.exmobi_res_msg_nowinstall;
		else if (state == ConnectState.RevcData)
			id = R.string.exmobi_res_msg_receiving;
		else
			id = R.string.exmobi_res_msg_loading;
		String text = ctx.getString(id);
		// Computed in long so 100 * progress cannot overflow; 3 of 4 gives "75%". No percentage
		// while total is 0 or less.
		if (total > 0)
			text += " " + (int) (100L * progress / total) + "%";
		return text;
	}
}
