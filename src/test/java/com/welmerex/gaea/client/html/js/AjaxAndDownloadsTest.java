package com.welmerex.gaea.client.html.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welmerex.gaea.client.ClientHarness;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.export.ExMobiEngine;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Undefined;
import org.robolectric.RobolectricTestRunner;

/**
 * A page's scripts of the demo app fetch with Ajax (through the gateway stand-in's proxy), with
 * DirectAjax and DirectDownload (to the URL itself), and download with JSUtil: what their
 * callbacks get, and where the files land.
 */
@RunWith(RobolectricTestRunner.class)
public class AjaxAndDownloadsTest {

	private ClientHarness client;
	// the stand-in's address, and one nothing listens on
	private String base;
	private String dead;

	@Before
	public void openDemo() throws Exception {
		client = new ClientHarness();
		client.open("demo", "");
		base = "http://" + client.gateway.host() + ":" + client.gateway.port();
		ServerSocket closed = new ServerSocket(0);
		dead = "http://127.0.0.1:" + closed.getLocalPort() + "/x";
		closed.close();
		js("var got; function ok(a) { got = 'ok ' + a.status + ' ' + a.responseText; }"
				+ "function no(a) { got = 'fail ' + a.status; }");
	}

	@After
	public void stopGateway() {
		client.close();
	}

	private static Object js(String code) {
		return ClientHarness.currentPage().getJScript().getContext().callFunction(code);
	}

	// runs code, then waits for what its callback puts in got
	private static String call(String code) throws Exception {
		js("got = undefined;" + code);
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Object got = js("got");
			if (got != null && !(got instanceof Undefined)) {
				return String.valueOf(got);
			}
			Thread.sleep(20);
		}
		return "no callback";
	}

	@Test
	public void aScriptsAjaxGetsTheTextAndTheXml() throws Exception {
		assertEquals("200 config demo", call("new Ajax('" + base + "/apps/demo/config.xml', 'GET', '', function(a) {"
				+ " var xml = a.responseToXml(); got = a.status + ' ' + xml.name + ' ' + xml.getChild('appid').text;"
				+ "}, no).send();"));
		// a relative URL names a file of the app
		assertEquals("ok 200 " + new String(Files.readAllBytes(new File("stubs/gateway/apps/demo/reply.xhtml").toPath())),
				call("new Ajax('reply.xhtml', 'GET', '', ok, no).send();"));
	}

	@Test
	public void ajaxSendsGetDataInTheUrlAndPostDataInTheBodyAndFailsOnADeadAddress() throws Exception {
		assertEquals("ok 200 a=1&b=2", call("new Ajax('" + base + "/echo?a=1', 'GET', 'b=2', ok, no).send();"));
		assertEquals("ok 200 a=1&b=2", call("new Ajax('" + base + "/echo', 'POST', 'a=1&b=2', ok, no).send();"));
		// string data goes after the data, URL-encoded: in the URL of a GET, in the body of a POST
		assertEquals("ok 200 a=1&k=v+w", call("var a = new Ajax('" + base + "/echo?a=1', 'GET', '', ok, no);"
				+ " a.setStringData('k', 'v w'); a.send();"));
		assertEquals("ok 200 a=1&k=%26", call("var a = new Ajax('" + base + "/echo', 'POST', 'a=1', ok, no);"
				+ " a.setStringData('k', '&'); a.send();"));
		// callbacks by name, as new Ajax({...}) takes them
		assertEquals("ok 200 c=3", call("new Ajax({url: '" + base + "/echo', method: 'POST', data: 'c=3',"
				+ " successFunction: 'ok', failFunction: 'no'}).send();"));
		// the gateway could not reach it
		assertEquals("fail 502", call("new Ajax('" + dead + "', 'GET', '', ok, no).send();"));
	}

	@Test
	public void directRequestsGoToTheirUrlThemselves() throws Exception {
		assertEquals("ok 200 a=1", call("new DirectAjax('" + base + "/echo', 'POST', 'a=1', ok, no).send();"));
		assertEquals("fail -1", call("new DirectAjax('" + dead + "', 'GET', '', ok, no).send();"));
		assertEquals("ok 200 k=v+%26+w%3D", call("var f = new DirectFormSubmit('" + base + "/echo', 'POST', '', ok, no);"
				+ " f.setStringData('k', 'v & w='); f.send();"));

		String saved = call("var d = new DirectDownload('" + base + "/apps/demo/script/greeting.js', 'GET', '',"
				+ " function(a) { got = d.downloadPath; }, no); d.send();");
		assertEquals(AppConfig.getInstance().getDownloadPath() + "greeting.js", saved);
		assertEquals(new String(Files.readAllBytes(new File("stubs/gateway/apps/demo/script/greeting.js").toPath())),
				new String(Files.readAllBytes(new File(saved).toPath())));
		assertEquals("fail 404", call("new DirectDownload('" + base + "/apps/demo/none.js', 'GET', '', ok, no).send();"));
	}

	@Test
	public void aScriptsDownloadLandsWhereAskedAndInTheListAndAFailedOneInNeither() throws Exception {
		String url = base + "/apps/demo/script/greeting.js";
		long size = new File("stubs/gateway/apps/demo/script/greeting.js").length();
		File file = new File(AppConfig.getInstance().getDownloadPath() + "greeting.js");
		js("var u = new JSUtil(); function listed(name) { var l = u.getDownloadInfos(), s = '';"
				+ " for (var i = 0; i < l.length; i++) if (l[i].fileName == name) s += l[i].downloadedSize + ' '"
				+ " + l[i].type + ' ' + l[i].filePath + ' ' + l[i].url + ' ' + l[i].updateTime;"
				+ " return s; }");
		assertEquals("ok " + file, call("u.download('" + url + "', '',"
				+ " function(path) { got = 'ok ' + path; }, function(status) { got = 'fail ' + status; });"));
		assertEquals(size, file.length());
		// finished (type 1), all of it, from its URL, changed when the file was
		String info = String.valueOf(js("listed('greeting.js')"));
		assertTrue(info, info.startsWith(size + " 1 " + file + " " + url + " "));
		assertTrue(info, info.matches(".* \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		File none = new File(AppConfig.getInstance().getDownloadPath() + "none.js");
		assertEquals("fail 404", call("u.download('" + base + "/apps/demo/none.js', '',"
				+ " function(path) { got = 'ok ' + path; }, function(status) { got = 'fail ' + status; });"));
		assertFalse(none.exists());
		assertEquals("", js("listed('none.js')"));

		// the host app clears the downloads: the script lists none
		assertTrue(ExMobiEngine.clearDownload(client.screen));
		assertEquals(0, ((Number) js("u.getDownloadInfos().length")).intValue());

		// asked to go into a folder of the app
		File saved = new File(ViewUtils.getFilePath("demo", "saved/greeting.js"));
		assertEquals("ok " + saved, call("u.download('" + url + "', 'res:saved/',"
				+ " function(path) { got = 'ok ' + path; });"));
		assertEquals(size, saved.length());
		assertTrue(String.valueOf(js("listed('greeting.js')")).startsWith(size + " 1 " + saved + " "));
	}
}
