/*
 * Opens a page of the app "svc" on a GaeaAndroid host and parses a script that makes u = new
 * JSUtil() and declares got. Each test then calls JSUtil from script and checks the result against
 * Robolectric shadows and files under the app folder. The shadows cover the content resolver,
 * telephony, SMS, the vibrator, the media player and started activities. js() evaluates code in
 * the page's context and returns its value. awaitGot() polls got while idling the main looper, for
 * callbacks that come later or from other threads. cursor() feeds canned rows to a content URI,
 * standing in for contacts, the call log and recorder lookups.
 */
package com.welmerex.gaea.client.html.js;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.welmerex.gaea.client.ClientHarness;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.message.HtmlMessage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.ViewUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

/**
 * The script services of JSUtil, as a page of the light app "svc" calls them (new JSUtil() in
 * the page's script), on Robolectric's contacts, call log, telephony and media.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptServicesTest {

	private GaeaAndroid host;
	private HtmlPage page;
	private String app;

	@Before
	public void openPage() {
		Context ctx = RuntimeEnvironment.getApplication();
		// AppContext is reached through getInstance, so it is shut down and initialised again to
		// give each test a fresh engine before the page opens on window 0.
		AppContext.getInstance().shutdown(ctx, false);
		AppContext.init(ctx, null, null);
		// Script paths starting with res: resolve under this folder, as getAbsolutePath shows in
		// filesOfThePageAreInItsApp.
		app = AppConfig.getRootPath() + "apps/svc/";
		host = Robolectric.buildActivity(GaeaAndroid.class).setup().get();
		HtmlMessage msg = new HtmlMessage();
		msg.appId = "svc";
		msg.content = "<html><body>services</body></html>";
		assertTrue(CoreManager.getInstance().getWindow(0).handleEvent(msg, host));
		page = ViewUtils.getCurrentPage();
		assertTrue(page.getJScript().parseScript("var u = new JSUtil(), got;", false));
	}

	private Object js(String code) {
		return page.getJScript().getContext().callFunction(code);
	}

	// what the script's callbacks put in got, once they have run (work on other threads included)
	private Object awaitGot() throws InterruptedException {
		// Up to 500 rounds of 10 ms give a callback about five seconds; null means none arrived.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Object got = js("got");
			if (got != null) {
				// Clearing got keeps the next wait from returning this same value again.
				js("got = undefined");
				return got;
			}
			Thread.sleep(10);
		}
		return null;
	}

	/**
	 * The returned cursor keeps the selection and arguments of the query that read it, which
	 * callsTheCallLogAndMessages checks.
	 */
	private static RoboCursor cursor(Uri uri, String[] columns, Object[][] rows) {
		RoboCursor c = new RoboCursor();
		c.setColumnNames(Arrays.asList(columns));
		c.setResults(rows);
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(uri, c);
		return c;
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void deviceInfoComesFromTheSystem() {
		ShadowBuild.setManufacturer("ACME");
		TelephonyManager tm = (TelephonyManager) page.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkOperatorName("CMCC");
		shadowOf(tm).setLine1Number("13800000000");
		// The operator name and line number come straight from the shadow TelephonyManager;
		// getSimSerialNumber returns the line number. The manufacturer comes back lower-cased, and
		// the zh-rCN qualifier reads as zh-cn. 512 available blocks of Robolectric's 4096-byte
		// StatFs block make 2 MiB, the 2 in the result.
		ShadowStatFs.registerStats(new File(AppConfig.getRootPath()), 1024, 600, 512);

		assertEquals("android acme zh-cn CMCC 13800000000 2 port", js("[u.getOs(), u.getManufacture(), u.getLanguage(),"
				+ " u.getMobileOperatorName(), u.getSimSerialNumber(), u.getAvailableMemory(), u.getScreenOrientation()].join(' ')"));
	}

	@Test
	public void filesOfThePageAreInItsApp() {
		// Mode 1 appends, so 'one' then 'two' reads back as onetwo. Mode 0 overwrites, so the next
		// check sees only three.
		assertEquals("true true onetwo", js("[u.writeFile('res:data/a.txt', 'one'), u.writeFile('res:data/a.txt', 'two', 1),"
				+ " u.readFile('res:data/a.txt')].join(' ')"));
		assertEquals("three", FileUtils.readText(js("u.writeFile('res:data/a.txt', 'three', 0); u.getAbsolutePath('res:data/a.txt')")
				.toString(), null));
		assertEquals(app + "data/a.txt", js("u.getAbsolutePath('res:data/a.txt')"));
		// writeFile with no content returns false. Deleting res:data removes the file, so readFile
		// gives an empty string, and deleting the gone folder again returns false.
		assertEquals("false true  false", js("[u.writeFile('res:data/b.txt'), u.deleteFolder('res:data'),"
				+ " u.readFile('res:data/a.txt'), u.deleteFolder('res:data')].join(' ')"));

		FileUtils.writeFile(AppConfig.getInstance().getDownloadPath() + "f.bin", "x");
		// clearDownload empties the download folder but leaves the folder itself, since list() is
		// still called on it.
		assertEquals(true, js("u.clearDownload()"));
		assertEquals(0, new File(AppConfig.getInstance().getDownloadPath()).list().length);
	}

	@Test
	public void foldersZipAndUnzipWithAndWithoutAPassword() throws Exception {
		FileUtils.writeFile(app + "src/a.txt", "alpha");
		FileUtils.writeFile(app + "src/sub/b.txt", "beta");
		// The callback writes ok and the path, or ok and a bare space when no path comes, so a
		// failure reads as "false ".
		String done = "function (ok, path) { got = ok + ' ' + (path || ''); }";

		js("u.zip('res:src', 'res:plain.zip', " + done + ")");
		assertEquals("true " + app + "plain.zip", awaitGot());
		js("u.unZip('res:plain.zip', 'res:out', " + done + ")");
		// unZip reports the target folder with a trailing slash, while zip reports the archive's
		// path.
		assertEquals("true " + app + "out/", awaitGot());
		assertEquals("beta", FileUtils.readText(app + "out/sub/b.txt", null));

		js("u.zip('res:src', 'res:secret.zip', " + done + ", 'pw')");
		assertEquals("true " + app + "secret.zip", awaitGot());
		js("u.unZip('res:secret.zip', 'res:nopw', " + done + ")");
		// An archive made with a password does not open with no password or the wrong one.
		assertEquals("false ", awaitGot());
		js("u.unZip('res:secret.zip', 'res:wrong', " + done + ", 'nope')");
		assertEquals("false ", awaitGot());
		js("u.unZip('res:secret.zip', 'res:right', " + done + ", 'pw')");
		assertEquals("true " + app + "right/", awaitGot());
		assertEquals("alpha", FileUtils.readText(app + "right/a.txt", null));

		// A source folder that does not exist makes zip fail.
		js("u.zip('res:missing', 'res:m.zip', " + done + ")");
		assertEquals("false ", awaitGot());
	}

	@Test
	public void aesRoundTripsAndAWrongKeyGivesNothing() {
		js("var key = '0123456789abcdef', text = 'h\u00e9llo \u6c49';");
		// A round trip with the same 16-character key restores the non-ASCII text. A key that
		// differs in its last character makes decode return null.
		assertEquals("h\u00e9llo \u6c49", js("u.aesDecode(key, u.aesEncode(key, text))"));
		assertNull(js("u.aesDecode('0123456789abcdeX', u.aesEncode(key, text))"));
		// a key of another length is used through its MD5; the Base64 forms want a proper AES key
		assertEquals("short", js("u.aesDecode('k', u.aesEncode('k', 'short'))"));

		assertEquals("h\u00e9llo \u6c49", js("u.base64aesDecode(u.aesbase64Encode(text, key), key)"));
		assertNull(js("u.base64aesDecode(u.aesbase64Encode(text, key), '0123456789abcdeX')"));
		assertEquals("", js("u.aesbase64Encode(text, 'short')"));

		// urlEncode's second argument changes the character encoding, so the same text gives
		// different percent-escapes with and without it.
		assertEquals("aMOpbGxv h\u00e9llo 900150983cd24fb0d6963f7d28e17f72 a+b%BA%BA a+b%E6%B1%89",
				js("[u.base64Encode('h\u00e9llo'), u.base64Decode('aMOpbGxv'), u.md5('abc'), u.urlEncode('a b\u6c49'),"
						+ " u.urlEncode('a b\u6c49', 1)].join(' ')"));

		FileUtils.writeFile(app + "plain.txt", "secret file");
		// File encode and decode return true with the same key, and decoding with another key
		// returns false.
		assertEquals("true true false", js("[u.aesFileEncode('res:plain.txt', 'res:enc.bin', key),"
				+ " u.aesFileDecode('res:enc.bin', 'res:dec.txt', key), u.aesFileDecode('res:enc.bin', 'res:bad.txt', 'other')].join(' ')"));
		assertFalse("secret file".equals(FileUtils.readText(app + "enc.bin", null)));
		assertEquals("secret file", FileUtils.readText(app + "dec.txt", null));
	}

	@Test
	public void contactsAreWrittenAsProviderRowsAndReadBack() {
		// The group lookup returns the title Friends with id 7, so the contact's group membership
		// row carries 7.
		cursor(Groups.CONTENT_URI, new String[] { Groups._ID, Groups.TITLE, Groups.SYSTEM_ID },
				new Object[][] { { "7", "Friends", null } });
		assertFalse("".equals(js("var c = new JSVcardValue(); c.name = 'Ann'; c.company = 'ACME';"
				+ " var p = new JSVcardPhoneInfoValue(); p.type = '3'; p.value = '010-1';"
				+ " var m = new JSVcardPhoneInfoValue(); m.type = '2'; m.value = '139';"
				+ " var e = new JSVcardEmailInfoValue(); e.type = '2'; e.value = 'ann@acme.com';"
				+ " c.phones = [p, m]; c.emails = [e]; u.addNewVcard(c, 'Friends')")));
		// Only inserts into Data.CONTENT_URI are kept. Each is summarised as the MIME subtype
		// after the last slash, then DATA1 and DATA2.
		ArrayList<String> rows = new ArrayList<String>();
		for (ShadowContentResolver.InsertStatement s : shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.getInsertStatements()) {
			if (s.getUri().equals(Data.CONTENT_URI)) {
				rows.add(s.getContentValues().getAsString(Data.MIMETYPE).replaceAll(".*/", "") + " "
						+ s.getContentValues().getAsString(Data.DATA1) + " " + s.getContentValues().getAsString(Data.DATA2));
			}
		}
		// The rows follow the writer's order: name, phones, email, organization with type 1, then
		// group membership. The 139 phone comes before the 010-1 one, the reverse of the script's
		// array.
		assertEquals("[name Ann null, phone_v2 139 2, phone_v2 010-1 3, email_v2 ann@acme.com 2, organization ACME 1,"
				+ " group_membership 7 null]", rows.toString());

		cursor(Groups.CONTENT_URI, new String[] { Groups._ID, Groups.TITLE, Groups.SYSTEM_ID },
				new Object[][] { { "7", "Friends", null } });
		// All rows share raw contact id 5, so they fold into one vCard. The group membership value
		// 7 is looked up in the groups cursor to give its title.
		cursor(Data.CONTENT_URI, new String[] { Data.RAW_CONTACT_ID, Data.MIMETYPE, Data.DATA1, Data.DATA2 },
				new Object[][] { { "5", StructuredName.CONTENT_ITEM_TYPE, "Bo", null }, { "5", Phone.CONTENT_ITEM_TYPE, "138", "2" },
						{ "5", Email.CONTENT_ITEM_TYPE, "bo@x.y", "1" }, { "5", Organization.CONTENT_ITEM_TYPE, "Co", "1" },
						{ "5", GroupMembership.CONTENT_ITEM_TYPE, "7", null } });
		// mobile picks the phone row of type 2.
		assertEquals("1 5 Bo 138 2:138 bo@x.y Co Friends", js("var all = u.getVcards(), v = all[0];"
				+ " [all.length, v.id, v.name, v.mobile, v.phones[0].type + ':' + v.phones[0].value, v.email, v.company,"
				+ " v.groupInfo.name].join(' ')"));
	}

	@Test
	public void callsTheCallLogAndMessages() {
		RoboCursor log = cursor(Calls.CONTENT_URI, new String[] { Calls.NUMBER, Calls.CACHED_NAME, Calls.DATE, Calls.DURATION,
				Calls.TYPE }, new Object[][] { { "10086", "Desk", 5000L, 65L, 2 } });
		// endTime minus startTime is 65000, the 65-second duration in milliseconds; 5000 is the
		// call's date.
		assertEquals("1 10086 Desk 65000 2", js("var r = u.getCallRecords(2);"
				+ " [r.length, r[0].phoneNumber, r[0].name, r[0].endTime - r[0].startTime, r[0].callType].join(' ')"));
		// The type filter is passed as a bound selection argument, not pasted into the selection.
		assertEquals(Calls.TYPE + "=?", log.selection);
		assertArrayEquals(new String[] { "2" }, log.selectionArgs);

		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		js("u.tel('10086')");
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// A bare number gets a tel: prefix and ACTION_CALL. A number already starting with tel: is
		// used as it is, and a blank one starts nothing.
		assertEquals(Intent.ACTION_CALL + " tel:10086", call.getAction() + " " + call.getDataString());
		js("u.tel('tel:10010')");
		assertEquals("tel:10010", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		js("u.tel(' ')");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// The two-number list is split at the comma, and the last message goes to 10010 with the
		// space dropped. Blank text returns false.
		assertEquals("true false", js("[u.sendSms('10086, 10010', 'hi'), u.sendSms('10086', ' ')].join(' ')"));
		assertEquals("10010 hi", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress()
				+ " " + shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	@Test
	public void settingsAreSavedAndTheRegistrationKept() {
		// A fresh setting has ports 8001 and 8443 with SSL off.
		assertEquals("8001 8443 false", js("var s = u.getSetting(); [s.port, s.sslport, s.isssl].join(' ')"));
		js("s.ip = '127.0.0.2'; s.port = '9009'; s.cachetime = 30; u.saveSetting(s); u.setPageDataClearDay(7);"
				+ " var r = u.getRegister(); r.account = 'ann'; r.key = 'k1'; r.password = 'pw'; u.setRegister(r)");

		// Reloading the config from storage shows the values were saved, not only held in the
		// script objects.
		AppConfig.getInstance().loadConfig(RuntimeEnvironment.getApplication());
		assertEquals("127.0.0.2 9009 30 7 ann k1 pw", js("var s2 = u.getSetting(), r2 = u.getRegister();"
				+ " [s2.ip, s2.port, s2.cachetime, u.getPageDataClearDay(), r2.account, r2.key, r2.password].join(' ')"));
	}

	@Test
	public void aRegistrationReachesTheGatewayAndItsCallbacksGetTheAnswer() throws Exception {
		// try-with-resources closes the harness, and with it the gateway it runs, even when an
		// assertion fails.
		try (ClientHarness client = new ClientHarness()) {
			page = client.open("demo", "");
			String register = "u.setRegister(r, function(i) { got = i.status + ' ' + i.responseText; },"
					+ " function(i) { got = 'error ' + i.status; })";
			js("var u = new JSUtil(), got, r = u.getRegister(); r.account = 'ann'; r.key = 'k1'; r.password = 'pw';"
					+ register);
			// the stand-in's status reply names the account it got
			assertEquals("200 <result><status>200</status><msg>ann</msg></result>", awaitGot());

			client.gateway.stop();
			js(register);
			// With the gateway stopped, the error callback fires with status 7001.
			assertEquals("error 7001", awaitGot());
		}
	}

	@Test
	public void theAppDatabaseTakesItsValuesAsParameters() {
		// exec returns true for the create and for inserts with bound values. The quote in o'k
		// travels as a value, not as SQL text.
		assertEquals("true true true", js("var d = u.getDB('svc'); [d.exec('create table t(id integer primary key, name text)'),"
				+ " d.exec('insert into t(name) values(?)', [\"o'k\"]), d.exec('insert into t(name) values(?)', ['b'])].join(' ')"));
		assertEquals("[{\"id\":1,\"name\":\"o'k\"}] [{\"name\":\"b\"}]", js("JSON.stringify(d.query('select * from t where name=?', [\"o'k\"]))"
				+ " + ' ' + JSON.stringify(d.query('select name from t where id=?', [2]))"));
		// A value holding quotes and an OR clause is compared as a plain string and matches
		// nothing. getAppDb still counts two rows in the table.
		assertEquals("[] 2", js("JSON.stringify(d.query('select * from t where name=?', [\"x' or '1'='1\"]))"
				+ " + ' ' + u.getAppDb('svc').query('select count(*) n from t')[0].n"));
		// Bad SQL gives false, a query on a missing table null, and both lookups for another app
		// null. map(String) turns each null into the text null.
		assertEquals("false null null null", js("[d.exec('no sql'), d.query('select * from none'), u.getDB('other'),"
				+ " u.getAppDb('other')].map(String).join(' ')"));
	}

	@Test
	public void theClipboardHoldsWhatWasCopied() {
		// An empty clipboard reads as an empty string.
		assertEquals("", js("u.getClipboardContent()"));
		assertEquals("true clip me", js("[u.copyToClipboard('clip me'), u.getClipboardContent()].join(' ')"));
	}

	@Test
	public void soundsPlayAndRecordingsComeBackToTheScript() throws Exception {
		FileUtils.writeFile(app + "s.mp3", "sound");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app + "s.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Status goes to 1 after play, 2 after pause, 1 after resume and 0 after stop. Playing a
		// file that is not there returns false.
		assertEquals("true 1 2 1 0 false", js("var ap = u.getAudioPlayer(), st = [ap.play('res:s.mp3'), ap.status];"
				+ " ap.pause(); st.push(ap.status); ap.resume(); st.push(ap.status); ap.stop(); st.push(ap.status);"
				+ " st.push(ap.play('res:none.mp3')); st.join(' ')"));

		js("u.vibrate()");
		assertEquals(500, shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE))
				.getMilliseconds());

		// open starts the recorder for a result through the host activity and returns true at
		// once. The callback waits for the result.
		assertEquals(true, js("u.getRecord().open(function (ok, path) { got = ok + ' ' + path; })"));
		ShadowActivity.IntentForResult open = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, open.intent.getAction());
		String recorded = AppConfig.getRootPath() + "rec.3gp";
		FileUtils.writeFile(recorded, "voice");
		Uri clip = Uri.parse("content://recorder/audio/3");
		// The result carries a content URI, and this cursor maps it to the _data path. The file
		// then appears under AppConfig.recordDir as a .3gp with the same content.
		cursor(clip, new String[] { "_id", "_data" }, new Object[][] { { 3L, recorded } });
		shadowOf(host).receiveResult(open.intent, Activity.RESULT_OK, new Intent().setData(clip));
		String got = awaitGot().toString();
		assertTrue(got, got.startsWith("true " + AppConfig.recordDir) && got.endsWith(".3gp"));
		// substring(5) drops the "true " prefix, leaving the path.
		assertEquals("voice", FileUtils.readText(got.substring(5), null));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aQrCodeIsSavedAndReadsBackAsItsText() throws Exception {
		js("u.createQrImage('https://example.org/\u6c49', 'res:qr.png', 240, function (p) { got = 'ok ' + p; },"
				+ " function () { got = 'failed'; })");
		// The success callback gets back the res: path as given, not the absolute one.
		assertEquals("ok res:qr.png", awaitGot());
		byte[] png = Files.readAllBytes(new File(app + "qr.png").toPath());
		Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(240, image.getWidth());
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		// Decoding the saved PNG with the ZXing QR reader checks that the image holds the exact
		// text, at the asked width of 240.
		assertEquals("https://example.org/\u6c49", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText());

		// new Array(8000).join('x') is 7999 characters, more than a QR code holds, so the fail
		// callback runs.
		js("var big = new Array(8000).join('x'); u.createQrImage(big, 'res:big.png', 240, function (p) { got = 'ok'; },"
				+ " function () { got = 'failed'; })");
		assertEquals("failed", awaitGot());
	}
}
