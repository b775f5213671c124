/*
 * Shows a modal progress dialog whose theme, layout and message view are found by resource name
 * through ViewUtils. The message is kept in a field, so text given before the view exists is
 * applied in onCreate, and updateMessage shows it directly once the view is there. showDialog sets
 * cancelability before showing, and prints any exception from show instead of throwing it.
 */
package com.welmerex.gaea.client.html.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.welmerex.gaea.client.util.ViewUtils;

/**=================================
 *
 * 加载进度对话框
 *
 */
public class LoadingDialog extends AlertDialog {
	/** 上下文 */
	private Context context;
	/** 是否可以取消 */
	private boolean cancelable;
	/** 消息 */
	private String message = "";
	/**
	 * Null until onCreate runs.
	 */
	private TextView messageView;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public LoadingDialog(Context context) {
		super(context, ViewUtils.getResourceId(context, "R.style.exmobi_progressDialog"));
		this.context = context;
	}

	/**================================
	 *
	 * 更新消息
	 *
	 * @param message 消息
	 */
	public void updateMessage(String message) {
		// Null messages are ignored, and the earlier message stays.
		if (message != null) {
			this.message = message;
			if (messageView!=null) {
				messageView.setVisibility(View.VISIBLE);
				messageView.setText(message);
			}
		}
	}

	/**===================================
	 *
	 * 显示窗口
	 *
	 * @param cancelable 是否可以取消
	 */
	public void showDialog(boolean cancelable) {
		try {
			this.cancelable = cancelable;
			setCancelable(this.cancelable);
			super.show();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);//设置任意区域时不可取消
		setContentView(ViewUtils.getResourceId(this.getContext(), "R.layout.exmobi_progressbar"));
		messageView = (TextView) findViewById(ViewUtils.getResourceId(context, "R.id.exmobi_progress_tinfo"));
		// An empty message hides the text view, so only the progress layout shows.
		if (message != null && !"".equals(message)) {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(message);
		}
		else {
			messageView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean consume = false;
		// The back key is always consumed; the dialog is dismissed and cancelled here only when
		// cancelable is false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!this.cancelable) {
				this.dismiss();
				this.cancel();
			}
			consume = true;
		}
		else {
			consume = super.onKeyUp(keyCode, event);
		}

		return consume;
	}
}
