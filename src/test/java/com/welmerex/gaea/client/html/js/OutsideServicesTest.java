/*
 * Opens a page of the app "services" on a GaeaAndroid host and checks which script callbacks fire.
 * The page's note function joins its arguments with spaces and pushes the result onto got. got()
 * reads that list back joined by commas, so each assertion compares the order of callbacks. The
 * first test drives payment, VPN, settings-saving and FTP-screen calls from script. The second
 * fills the static JSWeixinInfo and JSWeiboInfo holders, then hands over answers the way the
 * activities receive them. It also sends a Weibo request with and without a token.
 */
package com.welmerex.gaea.client.html.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AccessToken;
import com.sina.weibo.sdk.error.WeiboException;
import com.sina.weibo.sdk.net.RequestCallback;
import com.sina.weibo.sdk.net.RequestParams;
import com.sina.weibo.sdk.request.AuthenticatedRequest;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.message.HtmlMessage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.wxapi.WXEntryActivity;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Function;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The outside services a page's scripts reach, on their stand-ins: Alipay, the VPN, the FTP
 * server's screen, and the answers of WeChat and Weibo.
 */
@RunWith(RobolectricTestRunner.class)
public class OutsideServicesTest {

	private ActivityController<GaeaAndroid> host;
	private HtmlPage page;

	@Before
	public void setUp() {
		Context app = RuntimeEnvironment.getApplication();
		// AppContext is reached through getInstance, so shutting it down before init drops state
		// an earlier test left behind.
		AppContext.getInstance().shutdown(app, false);
		AppContext.init(app, null, null);
		host = Robolectric.buildActivity(GaeaAndroid.class).setup();
		HtmlMessage msg = new HtmlMessage();
		msg.appId = "services";
		msg.content = "<html><head><script>var got = [];"
				+ " function note() { got.push(Array.prototype.slice.call(arguments).join(' ')); }</script></head>"
				+ "<body><text>Services</text></body></html>";
		// handleEvent on window 0 loads the message's HTML, which then becomes the page ViewUtils
		// reports as current.
		assertTrue(CoreManager.getInstance().getWindow(0).handleEvent(msg, host.get()));
		page = ViewUtils.getCurrentPage();
	}

	private Object js(String code) {
		return page.getJScript().getContext().callFunction(code);
	}

	private String got() {
		return String.valueOf(js("got.join(', ')"));
	}

	@Test
	public void scriptsPayVpnAndFtpOnTheStandIns() {
		js("new JSAlipayUtil().pay({orderId: '7', subject: 'Tea', body: 'A cup', totalFee: '0.01'},"
				+ " function (o) { note('paid', o.orderId); }, function (code, o) { note('unpaid', code, o.orderId); })");
		// Idling the main looper runs any pay callback posted there before got is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Only the failure callback fires, with code 4000 and the order object as it was passed
		// in.
		assertEquals("unpaid 4000 7", got());

		js("got = []; var u = new JSUtil(); note(u.getSangforVpnStatus());"
				+ " u.startSangforVpn(function (e) { note('vpn', e); }); u.stopSangforVpn(function (e) { note('off', e); })");
		// No looper idle happens here, so the status read (1), the start callback (1) and the stop
		// callback (0) all arrive during the js call itself.
		assertEquals("1, vpn 1, off 0", got());
		// the VPN's settings, saved while the engine starts again for them
		js("var v = u.getSangforInfo(); v.vpnIp = '10.1.2.3'; v.vpnPort = '443'; u.saveSangforInfo(v)");
		// The save call writes the edited address and port into data/sys/setting.xml under the
		// root path, as vpnip and vpnport elements.
		String setting = FileUtils.readText(AppConfig.getRootPath() + "data/sys/setting.xml", host.get());
		assertTrue(setting, setting.contains("<vpnip>10.1.2.3</vpnip>") && setting.contains("<vpnport>443</vpnport>"));

		js("u.startWifiServer()");
		// Robolectric records the started activity instead of running it, so the target is checked
		// by its class name.
		Intent ftp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("be.ppareit.swiftp.MainActivity", ftp.getComponent().getClassName());
	}

	@Test
	public void weChatAndWeiboAnswersReachTheWaitingScript() {
		js("got = []");
		// The entry activity finds the waiting script through this static holder. The function
		// literal is parenthesised so callFunction returns it as a Function.
		JSWeixinInfo.weiXinInfo = new JSWeixinInfo((Function) js("(function (r) { note('wechat', r); })"));
		Activity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
		// Built from an empty Intent, the entry activity finishes at once. It calls the script
		// with -1 and clears the holder.
		assertTrue(entry.isFinishing());
		assertNull(JSWeixinInfo.weiXinInfo);

		JSWeiboInfo.weiboInfo = new JSWeiboInfo((Function) js("(function (o) { note('signed in', o.uid); })"),
				(Function) js("(function (o) { note('bound', o.uid); })"));
		Intent answer = new Intent().putExtra("uid", "42");
		// the page host's results, as Android hands them over
		shadowOf(host.get()).callOnActivityResult(1920, Activity.RESULT_OK, answer);
		shadowOf(host.get()).callOnActivityResult(1921, Activity.RESULT_OK, answer);
		shadowOf(host.get()).callOnActivityResult(1921, Activity.RESULT_CANCELED, null);
		assertEquals("wechat -1, signed in 42, bound 42", got());

		// an authenticated request goes out only with its token, and fails with no Weibo server
		final ArrayList<String> errors = new ArrayList<String>();
		RequestCallback listener = new RequestCallback() {
			public void onError(WeiboException e) {
				errors.add(e.getMessage());
			}
		};
		new Status(new AccessToken("t")).update(listener);
		new Status(null).update(listener);
		// The request with a token is sent and fails, so onError records one message. The
		// null-token request never reaches the listener, leaving the count at 1.
		assertEquals(1, errors.size());
	}

	/** A Weibo request the client would make: a status update. */
	private static class Status extends AuthenticatedRequest {
		Status(AccessToken token) {
			super(token);
		}

		void update(RequestCallback listener) {
			RequestParams params = new RequestParams();
			params.put("status", "hello");
			// sendRequest posts the status parameter to the statuses/update.json path through the
			// AuthenticatedRequest base.
			sendRequest("statuses/update.json", params, "POST", listener);
		}
	}
}
