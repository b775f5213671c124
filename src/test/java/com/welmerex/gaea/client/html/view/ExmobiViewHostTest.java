/*
 * Checks the progress dialog that ExmobiViewHost shows while it connects. The message comes from
 * nextState when one is pending, otherwise from the ConnectState step. update adds a percentage
 * computed from the done and total counts. reset clears the pending state, cancelWaiting dismisses
 * the dialog, and a background app setup shows no dialog.
 */
package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.welmerex.gaea.client.core.event.ConnectState;
import com.welmerex.gaea.client.core.message.ViewState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExmobiViewHostTest {

	private static String shown() {
		// The latest dialog must be a ProgressDialog, or the cast fails.
		return shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void theWaitingViewSaysWhatComesNextElseTheStep() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ExmobiViewHost host = new ExmobiViewHost();
		host.nextState = ViewState.showRemoveApp;
		host.showWaiting(0, 0, ConnectState.ConnectServer, activity);
		// The pending removal state wins over the ConnectServer step.
		assertEquals("Removing the app…", shown());

		host.reset();
		host.changeState(0, 0, ConnectState.RevcData, activity);
		host.update(1, 4, ConnectState.RevcData, activity);
		// 1 of 4 is shown as 25%.
		assertEquals("Receiving data… 25%", shown());
		Dialog dialog = ShadowDialog.getLatestDialog();
		host.cancelWaiting();
		assertFalse(dialog.isShowing());

		// an app set up in the background shows nothing
		ShadowDialog.reset();
		host.nextState = ViewState.BGappSetup;
		host.showWaiting(0, 0, ConnectState.SetupApp, activity);
		assertNull(ShadowDialog.getLatestDialog());
	}
}
