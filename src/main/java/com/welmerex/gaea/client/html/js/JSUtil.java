/*
 * Gives page scripts access to device, contact, push, file, network, VPN and page-navigation
 * functions through a Rhino host object, where each jsFunction_ method is one script-visible
 * function. Arguments are read through the static getParam helpers. Most methods convert script
 * values to Java, delegate to the client's managers (VcardManager, PushManager, ViewUtils,
 * AppConfig, CoreManager), and wrap lists back into NativeArray objects so scripts get plain
 * arrays. Paths and app ids come from the page behind window_; methods that test for a null window
 * fall back to ViewUtils.getDefaultPage. Asynchronous work keeps its script callback in a static
 * field, so all instances share one pending callback of each kind. A static method such as
 * setPhotoPath, onvpnCallback, zipFileCallBack or ApkSuccessCallBack later calls that callback at
 * most once and clears it.
 */
package com.welmerex.gaea.client.html.js;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import be.ppareit.swiftp.MainActivity;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.app.AppInfo;
import com.welmerex.gaea.client.app.AppStatus;
import com.welmerex.gaea.client.common.DialogType;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.app.data.AppDatabase;
import com.welmerex.gaea.client.global.xml.XmlNode;
import com.welmerex.gaea.client.global.xml.XmlParser;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.MailListActivity;
import com.welmerex.gaea.client.bluetooth.BluetoothState;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.setting.ClientSettings;
import com.welmerex.gaea.client.core.cache.CacheManager;
import com.welmerex.gaea.client.core.message.ActionRequest;
import com.welmerex.gaea.client.core.message.CommandMessage;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.message.HtmlMessage;
import com.welmerex.gaea.client.core.event.PageEvent;
import com.welmerex.gaea.client.core.message.ResponseMessage;
import com.welmerex.gaea.client.core.message.UpdateMessage;
import com.welmerex.gaea.client.core.message.ViewState;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.activity.CustCameraActivity;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.html.view.PopupState;
import com.welmerex.gaea.client.nativeapp.AppInstallBroadCastReceiver;
import com.welmerex.gaea.client.nativeapp.AppUninstallBroadCastReceiver;
import com.welmerex.gaea.client.nativeapp.NaiveShareClientActivity;
import com.welmerex.gaea.client.nativeapp.NativeAppMarkActivity;
import com.welmerex.gaea.client.util.AesUtil;
import com.welmerex.gaea.client.util.ApnInfo;
import com.welmerex.gaea.client.util.ApnUtil;
import com.welmerex.gaea.client.util.CallLogUtil;
import com.welmerex.gaea.client.util.CallRecord;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.NetworkUtil;
import com.welmerex.gaea.client.util.Vcard;
import com.welmerex.gaea.client.util.VcardGroup;
import com.welmerex.gaea.client.util.VcardManager;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.util.VpnUtil;
import com.welmerex.gaea.client.util.cell.CellId;
import com.welmerex.gaea.client.util.cell.CellIdManager;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.xpush.model.DirectPushMessage;
import com.welmerex.xpush.model.PushMessage;
import com.welmerex.xpush.manager.PushManager;
import com.welmerex.xpush.storage.file.PushFiles;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.sangfor.vpn.auth.SangforNbAuth;
import com.selrelio.locus.DrawPatternActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSUtil extends ScriptableObject {

	private static final long serialVersionUID = 112312321312L;
	/**
	 * Log tag used by every Log.e call in this class, so all its errors can be filtered under one
	 * name.
	 */
	public static final String tag = "JSUtil";
	/**
	 * Window whose page supplies appId, pageUrl, pushIdentifier and pageStack for path resolution.
	 * It is null when the no-argument constructor is used. Some methods check for that and use the
	 * default page; others, such as getBodyHeight, getAppPath and createQrImage, dereference it
	 * directly and need a window.
	 */
	private JSWindowValue window_;
	// the window of the scripts this object serves, handed on to the objects it makes
	JSWindowValue glob_;
	/**
	 * Width for the picked photo. selectCameraPhoto resets it to 0 on every call and sets it from
	 * its second argument; an unparsable width leaves 0. It is static, so the last call wins
	 * across all instances.
	 */
	public static int pwidth = 0;
	/**
	 * Single camera handle shared by every instance. startLight opens it at most once and
	 * closeLight releases it, so the torch started from one page can be switched off from another.
	 */
	private static Camera camera;

	/***
	 * 成功回调
	 */
	Function successCallFun;
	/***
	 * 失败的回调
	 */
	Function errorCallFun;

	/**
	 * Set by selectCameraPhoto and consumed by setPhotoPath, which calls it once and then clears
	 * it.
	 */
	private static Function onCallback = null;// 选择图片后回调
	/**
	 * Set by jsFunction_zip (null when the third argument is not a function) and cleared by
	 * zipFileCallBack after it reports state 0 or 1.
	 */
	static Function zipCallBack = null;
	/**
	 * Same lifecycle as zipCallBack, but set by jsFunction_unZip and cleared by unzipFileCallBack.
	 */
	static Function unzipCallBack = null;
	/**
	 * Each installApk or uninstallApk call overwrites it, so only the most recent caller's
	 * callback fires.
	 */
	private static Function ApkSuccessCallBack = null; // 安装或卸载程序后回调
	/**
	 * Set by startClientUpdate and handed to the update CommandMessage as onSuccess. Nothing in
	 * this class clears it, so a later call without a callback reuses the last one.
	 */
	public static Function clientUpdateOnCallBack = null; // 客户端自身升级后回调
	/**
	 * Pending result callback for startSangforVpn. It is called and cleared by onvpnCallback,
	 * either directly on an immediate failure or later from outside this class.
	 */
	private static Function vpnCallBack = null;
	/**
	 * Pending result callback for stopSangforVpn, called and cleared by onvpnStopCallback.
	 */
	private static Function vpnStopCallBack = null;

	/**
	 * Holds the database of the latest getAppDb match. The JSDateBaseValue built there receives
	 * null in place of the database, so this static field is what carries it.
	 */
	public static AppDatabase tempDataBase = null;

	/**
	 * Leaves window_ and glob_ null, so only methods that fall back to the default page can be
	 * used on this instance.
	 */
	public JSUtil() {

	}

	/**
	 * Uses the same window both for page lookups (window_) and for objects this class creates
	 * (glob_).
	 */
	public JSUtil(JSWindowValue window) {
		this.window_ = window;
		this.glob_ = window;
	}

	/**
	 * The extra script arguments are ignored; this behaves like the one-argument constructor.
	 */
	public JSUtil(JSWindowValue window, Object[] args) {
		this.window_ = window;
		this.glob_ = window;
	}

	/**
	 * Name Rhino reports for this host object's class in scripts.
	 */
	@Override
	public String getClassName() {
		return "JSUtil";
	}

	/**
	 * Static entry that receives the chosen picture's path. It passes the path to the callback
	 * stored by selectCameraPhoto and clears the callback even when it was already null, so one
	 * selection never fires twice.
	 */
	public static void setPhotoPath(String path) {
		if (onCallback != null) {
			Object[] args = {path};
			executeonCallback(onCallback, null, args);
		}
		onCallback = null;
	}

	// 在查询条件中转义单引号
	private static String escapeSql(String value) {
		// Doubles each single quote so a value can sit inside a '...' literal in the where
		// conditions built for push queries. For example, it's becomes it''s. A null value passes
		// through as null.
		return value == null ? null : value.replace("'", "''");
	}

	// function addVcard(JsVcard vcard , string classify);
	public boolean jsFunction_addVcard(Object[] args) {
		// Builds a new Vcard from a script contact and hands it to VcardManager.addVcard with the
		// classification in the second argument. It returns false when the contact is null or any
		// step throws, because the exception is swallowed.
		boolean isSuccess = false;
		// args[0] must be a JSVcardValue (or null); this cast sits outside the try, so any other
		// object throws to the script.
		JSVcardValue vcard = (JSVcardValue) args[0];
		String type = getParamString(args, 1);
		if (vcard != null) {
			try {
				Vcard Cbook;
				Cbook = new Vcard();

				Cbook.name = vcard.jsGet_name();
				Cbook.phone = vcard.jsGet_phone();
				Cbook.mobile = vcard.jsGet_mobile();
				Cbook.email = vcard.jsGet_email();
				Cbook.birthday = vcard.jsGet_birthday();
				Cbook.company = vcard.jsGet_company();

				// Typed phone entries override the scalar fields copied above: "1" phone, "2"
				// mobile, "3" workPhone, "4" workFax, "5" homeFax, "6" pager, "7" otherPhone, "0"
				// customPhone. Other codes are skipped, and a later entry of the same type
				// replaces an earlier one.
				if (vcard.phones != null && vcard.phones.size() > 0) {
					for (int i = 0; i < vcard.phones.size(); i++) {
						String type_pac = vcard.phones.get(i).jsGet_type();
						if (type_pac != null && type_pac.length() > 0) {
							if (type_pac.equals("1")) {
								Cbook.phone = vcard.phones.get(i).jsGet_value();
							} else if (type_pac.equals("2")) {
								Cbook.mobile = vcard.phones.get(i).jsGet_value();
							} else if (type_pac.equals("3")) {
								Cbook.workPhone = vcard.phones.get(i).jsGet_value();
							} else if (type_pac.equals("4")) {
								Cbook.workFax = vcard.phones.get(i).jsGet_value();
							} else if (type_pac.equals("5")) {
								Cbook.homeFax = vcard.phones.get(i).jsGet_value();
							} else if (type_pac.equals("6")) {
								Cbook.pager = vcard.phones.get(i).jsGet_value();
							} else if (type_pac.equals("7")) {
								Cbook.otherPhone = vcard.phones.get(i).jsGet_value();
							} else if (type_pac.equals("0")) {
								Cbook.customPhone = vcard.phones.get(i).jsGet_value();
							}
						}
					}
				}
				// Typed email entries use "1" email, "2" workEmail, "3" otherEmail and "0"
				// customEmail. These are the same codes the getters below emit, so a contact read
				// and written back keeps its email kinds.
				if (vcard.emails != null && vcard.emails.size() > 0) {
					for (int i = 0; i < vcard.emails.size(); i++) {
						String type_pac = vcard.emails.get(i).jsGet_type();

						if (type_pac != null && type_pac.length() > 0) {
							if (type_pac.equals("1")) {
								Cbook.email = vcard.emails.get(i).jsGet_value();
							} else if (type_pac.equals("2")) {
								Cbook.workEmail = vcard.emails.get(i).jsGet_value();
							} else if (type_pac.equals("3")) {
								Cbook.otherEmail = vcard.emails.get(i).jsGet_value();
							} else if (type_pac.equals("0")) {
								Cbook.customEmail = vcard.emails.get(i).jsGet_value();
							}
						}
					}
				}
				// The address comes only from the scalar field; no typed list feeds it.
				Cbook.address = vcard.jsGet_address();

				// The second script argument passes straight through as the classification; a
				// missing argument gives null.
				isSuccess = VcardManager.addVcard(Cbook, type);

			} catch (Exception e) {

			}
		} else {
			isSuccess = false;
		}

		return isSuccess;
	}

	// JsVcard addNewVcard(JsVcard vcard ,string classify);
	public String jsFunction_addNewVcard(Object[] args){
		// Same Vcard mapping as addVcard, but it returns the id VcardManager.addNewVcard assigns.
		// The result is "" when the contact is null or anything throws, so scripts test for an
		// empty string, not false.
		JSVcardValue Jvcard = (JSVcardValue) args[0];
		String type = getParamString(args, 1);
		String vcardId = "";
		if (Jvcard != null) {
			try {
				Vcard Cbook;
				Cbook = new Vcard();

				Cbook.name = Jvcard.jsGet_name();
				Cbook.phone = Jvcard.jsGet_phone();
				Cbook.mobile = Jvcard.jsGet_mobile();
				Cbook.email = Jvcard.jsGet_email();
				Cbook.birthday = Jvcard.jsGet_birthday();
				Cbook.company = Jvcard.jsGet_company();

				// Phone and email type codes are read exactly as in addVcard; see there for the
				// mapping.
				if (Jvcard.phones != null && Jvcard.phones.size() > 0) {
					for (int i = 0; i < Jvcard.phones.size(); i++) {
						String type_pac = Jvcard.phones.get(i).jsGet_type();

						if (type_pac != null && type_pac.length() > 0) {
							if (type_pac.equals("1")) {
								Cbook.phone = Jvcard.phones.get(i).jsGet_value();
							} else if (type_pac.equals("2")) {
								Cbook.mobile = Jvcard.phones.get(i).jsGet_value();
							} else if (type_pac.equals("3")) {
								Cbook.workPhone = Jvcard.phones.get(i).jsGet_value();
							} else if (type_pac.equals("4")) {
								Cbook.workFax = Jvcard.phones.get(i).jsGet_value();
							} else if (type_pac.equals("5")) {
								Cbook.homeFax = Jvcard.phones.get(i).jsGet_value();
							} else if (type_pac.equals("6")) {
								Cbook.pager = Jvcard.phones.get(i).jsGet_value();
							} else if (type_pac.equals("7")) {
								Cbook.otherPhone = Jvcard.phones.get(i).jsGet_value();
							} else if (type_pac.equals("0")) {
								Cbook.customPhone = Jvcard.phones.get(i).jsGet_value();
							}
						}
					}
				}
				if (Jvcard.emails != null && Jvcard.emails.size() > 0) {
					for (int i = 0; i < Jvcard.emails.size(); i++) {
						String type_pac = Jvcard.emails.get(i).jsGet_type();

						if (type_pac != null && type_pac.length() > 0) {
							if (type_pac.equals("1")) {
								Cbook.email = Jvcard.emails.get(i).jsGet_value();
							} else if (type_pac.equals("2")) {
								Cbook.workEmail = Jvcard.emails.get(i).jsGet_value();
							} else if (type_pac.equals("3")) {
								Cbook.otherEmail = Jvcard.emails.get(i).jsGet_value();
							} else if (type_pac.equals("0")) {
								Cbook.customEmail = Jvcard.emails.get(i).jsGet_value();
							}
						}
					}
				}
				Cbook.address = Jvcard.jsGet_address();

				// setNewVcard relies on this method for its fallback, passing "" as the
				// classification.
				vcardId = VcardManager.addNewVcard(Cbook, type);

			} catch (Exception e) {
			}
		} else {
			vcardId = "";
		}
		return vcardId;
	}


	// object getNewVcard(string vcardId)
	public Object jsFunction_getNewVcard(Object[] args) {
		// Looks a contact up by id and converts it into a script JSVcardValue with typed phone and
		// email lists. The result is null when the id argument is missing, the contact is not
		// found, or conversion throws.
		Vcard book1 = null;
		String vcardid = getParamString(args, 0);
		JSVcardValue Jsbook = null;
		// The length test passes for every non-null string, so an empty id is still looked up.
		if (vcardid != null && vcardid.length() >= 0) {
			Jsbook = new JSVcardValue();
			try {

				book1 = VcardManager.getVcardById(vcardid);
				if (book1 != null) {

					Jsbook.jsSet_name(book1.name);
					Jsbook.jsSet_id(book1.id);

					// Each non-empty phone field becomes one phones entry, using the codes
					// addVcard reads. The script-side mobile is first set from phone; the mobile
					// block below overwrites it, so mobile shows the phone value only when no
					// mobile number exists.
					if (book1.phone != null && book1.phone.length() > 0) {
						JSVcardPhoneInfoValue phone = new JSVcardPhoneInfoValue();
						Jsbook.jsSet_mobile(book1.phone);
						phone.jsSet_type("1");
						phone.jsSet_value(book1.phone);
						Jsbook.phones.add(phone);
					}

					// Because this runs after the phone block, a contact with both phone and
					// mobile reports mobile in jsGet_mobile.
					if (book1.mobile != null && book1.mobile.length() > 0) {
						JSVcardPhoneInfoValue phone = new JSVcardPhoneInfoValue();
						Jsbook.jsSet_mobile(book1.mobile);
						phone.jsSet_type("2");
						phone.jsSet_value(book1.mobile);
						Jsbook.phones.add(phone);
						Jsbook.jsSet_mobile(book1.mobile);
					}

					// The remaining phone kinds keep the order 3, 4, 5, 6, 7, 0 in the phones
					// list, which scripts see as array order.
					if (book1.workPhone != null && book1.workPhone.length() > 0) {
						JSVcardPhoneInfoValue phone = new JSVcardPhoneInfoValue();
						phone.jsSet_type("3");
						phone.jsSet_value(book1.workPhone);
						Jsbook.phones.add(phone);
					}
					if (book1.workFax != null && book1.workFax.length() > 0) {
						JSVcardPhoneInfoValue phone = new JSVcardPhoneInfoValue();
						phone.jsSet_type("4");
						phone.jsSet_value(book1.workFax);
						Jsbook.phones.add(phone);
					}
					if (book1.homeFax != null && book1.homeFax.length() > 0) {
						JSVcardPhoneInfoValue phone = new JSVcardPhoneInfoValue();
						phone.jsSet_type("5");
						phone.jsSet_value(book1.homeFax);
						Jsbook.phones.add(phone);
					}
					if (book1.pager != null && book1.pager.length() > 0) {
						JSVcardPhoneInfoValue phone = new JSVcardPhoneInfoValue();
						phone.jsSet_type("6");
						phone.jsSet_value(book1.pager);
						Jsbook.phones.add(phone);
					}
					if (book1.otherPhone != null && book1.otherPhone.length() > 0) {
						JSVcardPhoneInfoValue phone = new JSVcardPhoneInfoValue();
						phone.jsSet_type("7");
						phone.jsSet_value(book1.otherPhone);
						Jsbook.phones.add(phone);
					}
					if (book1.customPhone != null && book1.customPhone.length() > 0) {
						JSVcardPhoneInfoValue phone = new JSVcardPhoneInfoValue();
						phone.jsSet_type("0");
						phone.jsSet_value(book1.customPhone);
						Jsbook.phones.add(phone);
					}
					// Email entries use codes 1, 2, 3, 0, mirroring the mapping addVcard and
					// setNewVcard read back.
					if (book1.email != null && book1.email.length() > 0) {
						JSVcardEmailInfoValue phone = new JSVcardEmailInfoValue();

						phone.jsSet_type("1");
						phone.jsSet_value(book1.email);
						Jsbook.emails.add(phone);
					}
					if (book1.workEmail != null && book1.workEmail.length() > 0) {
						JSVcardEmailInfoValue phone = new JSVcardEmailInfoValue();

						phone.jsSet_type("2");
						phone.jsSet_value(book1.workEmail);
						Jsbook.emails.add(phone);
					}
					if (book1.otherEmail != null && book1.otherEmail.length() > 0) {
						JSVcardEmailInfoValue phone = new JSVcardEmailInfoValue();

						phone.jsSet_type("3");
						phone.jsSet_value(book1.otherEmail);
						Jsbook.emails.add(phone);
					}
					if (book1.customEmail != null && book1.customEmail.length() > 0) {
						JSVcardEmailInfoValue phone = new JSVcardEmailInfoValue();

						phone.jsSet_type("0");
						phone.jsSet_value(book1.customEmail);
						Jsbook.emails.add(phone);
					}

					// Scalar fields are set only when non-empty, so absent values stay whatever
					// JSVcardValue starts with.
					if (book1.address != null && book1.address.length() > 0) {
						Jsbook.jsSet_address(book1.address);
					}
					if (book1.email != null && book1.email.length() > 0) {
						Jsbook.jsSet_email(book1.email);
					}
					if (book1.birthday != null && book1.birthday.length() > 0) {
						Jsbook.jsSet_birthday(book1.birthday);
					}
					if (book1.company != null && book1.company.length() > 0) {
						Jsbook.jsSet_company(book1.company);
					}
					// A group is attached only when groupId is non-empty. groupSystem is compared
					// to the text "true", so it must be non-null whenever a group id is set, or
					// the equals call throws.
					if (book1.groupId != null && book1.groupId.length() > 0) {
						JSVcardGroupInfoValue gi = new JSVcardGroupInfoValue();
						gi.jsSet_id(book1.groupId);
						gi.jsSet_name(book1.groupName);
						if (book1.groupSystem.equals("true")) {
							gi.jsSet_isSystem(true);
						} else {
							gi.jsSet_isSystem(false);
						}
						Jsbook.jsSet_groupInfo(gi);
					}
				} else {
					// A missing contact turns the freshly built object back into null, so scripts
					// never get an empty contact from this call.
					Jsbook = null;
				}

			} catch (Exception e) {
				// Any failure during conversion, including a null groupSystem, yields null rather
				// than a partly filled contact.
				return null;
			}
		}
		return Jsbook;
	}

	// Object getVcards(string type)
	// 根据分组获取联系人或获取所有联系人
	public Object jsFunction_getVcards(Object[] args) {
		// Returns contacts as a script array. With exactly one argument it limits them to that
		// group id; otherwise it returns all contacts on the device. Entries converted before an
		// exception are still returned.
		ArrayList<Vcard> vcards = null;
		String type = null;
		// Only a single argument sets the group. Zero arguments, or two or more, leave type null,
		// which selects all contacts.
		if (args != null && args.length != 0) {
			if (args.length == 1) {
				type = getParamString(args, 0);
			} else {
				new NativeArray(0);
			}
		}

		ArrayList<JSVcardValue> jnbs = new ArrayList<JSVcardValue>();

		Activity activity = AppContext.getCurrentActivity();
		// An undefined script argument becomes the text "undefined" through getParamString, so
		// that text is treated the same as no group.
		if (type == null || type.length() <= 0
				|| type.equalsIgnoreCase("undefined")) {
			vcards = VcardManager.getAllVcards(activity);

		} else {
			vcards = VcardManager.getVcardsByGroup(activity, type);
		}

		try {
			// Each Vcard is converted with the same field and type-code rules as getNewVcard,
			// except that id and name are set even when empty.
			for (int i = 0, size = vcards.size(); i < size; i++) {
				Vcard b = vcards.get(i);
				JSVcardValue Jsbook = new JSVcardValue();
				Jsbook.jsSet_id(b.id);
				Jsbook.jsSet_name(b.name);
				if (b.phone != null && b.phone.length() > 0) {
					JSVcardPhoneInfoValue phone = new JSVcardPhoneInfoValue();
					Jsbook.jsSet_mobile(b.phone);
					phone.jsSet_type("1");
					phone.jsSet_value(b.phone);
					Jsbook.phones.add(phone);
				}

				if (b.mobile != null && b.mobile.length() > 0) {
					JSVcardPhoneInfoValue phone = new JSVcardPhoneInfoValue();
					Jsbook.jsSet_mobile(b.mobile);
					phone.jsSet_type("2");
					phone.jsSet_value(b.mobile);
					Jsbook.phones.add(phone);
					Jsbook.jsSet_mobile(b.mobile);
				}

				if (b.workPhone != null && b.workPhone.length() > 0) {
					JSVcardPhoneInfoValue phone = new JSVcardPhoneInfoValue();
					phone.jsSet_type("3");
					phone.jsSet_value(b.workPhone);
					Jsbook.phones.add(phone);
				}
				if (b.workFax != null && b.workFax.length() > 0) {
					JSVcardPhoneInfoValue phone = new JSVcardPhoneInfoValue();
					phone.jsSet_type("4");
					phone.jsSet_value(b.workFax);
					Jsbook.phones.add(phone);
				}
				if (b.homeFax != null && b.homeFax.length() > 0) {
					JSVcardPhoneInfoValue phone = new JSVcardPhoneInfoValue();
					phone.jsSet_type("5");
					phone.jsSet_value(b.homeFax);
					Jsbook.phones.add(phone);
				}
				if (b.pager != null && b.pager.length() > 0) {
					JSVcardPhoneInfoValue phone = new JSVcardPhoneInfoValue();
					phone.jsSet_type("6");
					phone.jsSet_value(b.pager);
					Jsbook.phones.add(phone);
				}
				if (b.otherPhone != null && b.otherPhone.length() > 0) {
					JSVcardPhoneInfoValue phone = new JSVcardPhoneInfoValue();
					phone.jsSet_type("7");
					phone.jsSet_value(b.otherPhone);
					Jsbook.phones.add(phone);
				}
				if (b.customPhone != null && b.customPhone.length() > 0) {
					JSVcardPhoneInfoValue phone = new JSVcardPhoneInfoValue();
					phone.jsSet_type("0");
					phone.jsSet_value(b.customPhone);
					Jsbook.phones.add(phone);
				}
				if (b.email != null && b.email.length() > 0) {
					JSVcardEmailInfoValue phone = new JSVcardEmailInfoValue();
					phone.jsSet_type("1");
					phone.jsSet_value(b.email);
					Jsbook.emails.add(phone);
				}
				if (b.workEmail != null && b.workEmail.length() > 0) {
					JSVcardEmailInfoValue phone = new JSVcardEmailInfoValue();
					phone.jsSet_type("2");
					phone.jsSet_value(b.workEmail);
					Jsbook.emails.add(phone);
				}
				if (b.otherEmail != null && b.otherEmail.length() > 0) {
					JSVcardEmailInfoValue phone = new JSVcardEmailInfoValue();
					phone.jsSet_type("3");
					phone.jsSet_value(b.otherEmail);
					Jsbook.emails.add(phone);
				}
				if (b.customEmail != null && b.customEmail.length() > 0) {
					JSVcardEmailInfoValue phone = new JSVcardEmailInfoValue();
					phone.jsSet_type("0");
					phone.jsSet_value(b.customEmail);
					Jsbook.emails.add(phone);
				}

				if (b.address != null && b.address.length() > 0) {
					Jsbook.jsSet_address(b.address);
				}
				if (b.email != null && b.email.length() > 0) {
					Jsbook.jsSet_email(b.email);
				}
				if (b.birthday != null && b.birthday.length() > 0) {
					Jsbook.jsSet_birthday(b.birthday);
				}
				if (b.company != null && b.company.length() > 0) {
					Jsbook.jsSet_company(b.company);
				}
				if (b.groupId != null && b.groupId.length() > 0) {
					JSVcardGroupInfoValue gi = new JSVcardGroupInfoValue();
					gi.jsSet_id(b.groupId);
					gi.jsSet_name(b.groupName);
					if (b.groupSystem.equals("true")) {
						gi.jsSet_isSystem(true);
					} else {
						gi.jsSet_isSystem(false);
					}
					Jsbook.jsSet_groupInfo(gi);
				}
				jnbs.add(Jsbook);
			}
		} catch (Exception e) {
			// The loop stops at the first failing contact; those already converted remain in jnbs
			// and are returned.
			Log.e(tag, "jsFunction_getVcards() " + e.getMessage());
		}

		// Wrapping in NativeArray gives scripts a real array with length and index access.
		return new NativeArray(jnbs.toArray());

	}

	// boolean setVcard(String name, JsVcard vcard)
	public boolean jsFunction_setVcard(Object[] args) {
		// Updates the contact whose name equals the first argument, or inserts a new contact when
		// no name matches. It returns true only when VcardManager reports success.
		String bookId = getParamString(args, 0);
		// args[1] must be a JSVcardValue; it is cast before the try, and a null value throws
		// inside the loop.
		JSVcardValue JsBook = (JSVcardValue) args[1];

		boolean isSuccess = false;

		Vcard book = null;
		boolean state = false;
		ArrayList<Vcard> arrayByName = null;
		try {
			// Scans every contact on the device; the cost grows with the whole address book, not
			// with the number of matches.
			arrayByName = VcardManager.getAllVcards(AppContext.getCurrentActivity());
			for (int j = 0; j < arrayByName.size(); j++) {
				Vcard f = null;
				f = arrayByName.get(j);

				String name = JsBook.jsGet_name();
				String mobile = JsBook.jsGet_mobile();
				String phone = JsBook.jsGet_phone();
				String address = JsBook.jsGet_address();
				String email = JsBook.jsGet_email();
				// Matching is by exact, case-sensitive name. For each match, only the non-null
				// script fields overwrite the stored ones.
				if (bookId != null && f != null && f.name != null
						&& bookId.equals(f.name)) {
					if (name != null) {
						f.name = name;
					}
					if (phone != null) {
						f.phone = phone;
					}
					if (mobile != null) {
						f.mobile = mobile;
					}
					if (address != null) {
						f.address = address;
					}

					if (email != null) {
						f.email = email;
					}
					// When several contacts share the name, each is modified in turn but only the
					// last one reaches the save step.
					book = f;
					state = true;
				}
			}
			if (bookId != null && state) {
				if (bookId != null && book != null && book.name != null) {
					// The stored entry is removed by the first argument as given, and the merged
					// contact is then saved as a new record.
					VcardManager.removeVcard(bookId);
					String vcardId = VcardManager.saveVcard(book);
					// Success depends on saveVcard returning a non-empty id.
					if (vcardId.length() > 0) {
						isSuccess = true;
					} else {
						isSuccess = false;
					}

				} else {
					isSuccess = false;
				}
			} else {
				// With no name match, a new contact is inserted from the script's name, mobile,
				// address and email only; typed lists are ignored here.
				Vcard Cbook;
				Cbook = new Vcard();

				Cbook.name = JsBook.jsGet_name();
				// The script's mobile is written into the phone field of the inserted contact.
				Cbook.phone = JsBook.jsGet_mobile();
				Cbook.address = JsBook.jsGet_address();
				Cbook.email = JsBook.jsGet_email();
				isSuccess = VcardManager.insertVcard(Cbook);
			}
		} catch (Exception e) {

		}

		return isSuccess;
	}

	// function Object getVcardsByPhone(String phone);
	public Object jsFunction_getVcardsByPhone(Object[] args) {

		// Returns, as a script array, every contact whose phone or mobile field contains the given
		// text.
		String phone = getParamString(args, 0);

		ArrayList<JSVcardValue> Jsbooks = new ArrayList<JSVcardValue>();

		// Without an argument the empty Java list itself is returned, not a NativeArray.
		if (phone == null) {
			return Jsbooks;
		}
		try {

			// All contacts are loaded and filtered in Java; VcardManager is given no search term.
			ArrayList<Vcard> array = VcardManager
					.getAllVcards(AppContext.getCurrentActivity());

			for (int j = 0; j < array.size(); j++) {
				Vcard book = null;
				book = array.get(j);
				if (phone != null) {
					// Substring test on phone and mobile only. For example, "1234" matches a
					// stored "5551234", but numbers kept only in workPhone or otherPhone are not
					// searched.
					if ((book.phone != null
							&& book.phone.contains(phone))
							|| (book.mobile != null && book.mobile
									.contains(phone))) {
						// Conversion follows getNewVcard's type codes, but id and name are copied
						// only when non-empty.
						JSVcardValue Jsbook = new JSVcardValue();
						if (book.id != null && book.id.length() > 0) {
							Jsbook.jsSet_id(book.id);
						}
						if (book.name != null && book.name.length() > 0) {
							Jsbook.jsSet_name(book.name);
						}
						if (book.phone != null && book.phone.length() > 0) {
							JSVcardPhoneInfoValue phon = new JSVcardPhoneInfoValue();
							Jsbook.jsSet_mobile(book.phone);
							phon.jsSet_type("1");
							phon.jsSet_value(book.phone);
							Jsbook.phones.add(phon);

						}

						if (book.mobile != null && book.mobile.length() > 0) {
							JSVcardPhoneInfoValue phon = new JSVcardPhoneInfoValue();
							Jsbook.jsSet_mobile(book.mobile);
							phon.jsSet_type("2");
							phon.jsSet_value(book.mobile);
							Jsbook.phones.add(phon);
							Jsbook.jsSet_mobile(book.mobile);
						}

						if (book.workPhone != null && book.workPhone.length() > 0) {
							JSVcardPhoneInfoValue phon = new JSVcardPhoneInfoValue();
							phon.jsSet_type("3");
							phon.jsSet_value(book.workPhone);
							Jsbook.phones.add(phon);
						}
						if (book.workFax != null && book.workFax.length() > 0) {
							JSVcardPhoneInfoValue phon = new JSVcardPhoneInfoValue();
							phon.jsSet_type("4");
							phon.jsSet_value(book.workFax);
							Jsbook.phones.add(phon);
						}
						if (book.homeFax != null && book.homeFax.length() > 0) {
							JSVcardPhoneInfoValue phon = new JSVcardPhoneInfoValue();
							phon.jsSet_type("5");
							phon.jsSet_value(book.homeFax);
							Jsbook.phones.add(phon);
						}
						if (book.pager != null && book.pager.length() > 0) {
							JSVcardPhoneInfoValue phon = new JSVcardPhoneInfoValue();
							phon.jsSet_type("6");
							phon.jsSet_value(book.pager);
							Jsbook.phones.add(phon);
						}
						if (book.otherPhone != null && book.otherPhone.length() > 0) {
							JSVcardPhoneInfoValue phon = new JSVcardPhoneInfoValue();
							phon.jsSet_type("7");
							phon.jsSet_value(book.otherPhone);
							Jsbook.phones.add(phon);
						}
						if (book.customPhone != null && book.customPhone.length() > 0) {
							JSVcardPhoneInfoValue phon = new JSVcardPhoneInfoValue();
							phon.jsSet_type("0");
							phon.jsSet_value(book.customPhone);
							Jsbook.phones.add(phon);
						}
						if (book.email != null && book.email.length() > 0) {
							JSVcardEmailInfoValue ephon = new JSVcardEmailInfoValue();

							ephon.jsSet_type("1");
							ephon.jsSet_value(book.email);
							Jsbook.emails.add(ephon);
						}
						if (book.workEmail != null && book.workEmail.length() > 0) {
							JSVcardEmailInfoValue ephon = new JSVcardEmailInfoValue();

							ephon.jsSet_type("2");
							ephon.jsSet_value(book.workEmail);
							Jsbook.emails.add(ephon);
						}
						if (book.otherEmail != null && book.otherEmail.length() > 0) {
							JSVcardEmailInfoValue ephon = new JSVcardEmailInfoValue();

							ephon.jsSet_type("3");
							ephon.jsSet_value(book.otherEmail);
							Jsbook.emails.add(ephon);
						}
						if (book.customEmail != null && book.customEmail.length() > 0) {
							JSVcardEmailInfoValue ephon = new JSVcardEmailInfoValue();

							ephon.jsSet_type("0");
							ephon.jsSet_value(book.customEmail);
							Jsbook.emails.add(ephon);
						}

						if (book.address != null && book.address.length() > 0) {
							Jsbook.jsSet_address(book.address);
						}
						if (book.email != null && book.email.length() > 0) {
							Jsbook.jsSet_email(book.email);
						}
						if (book.birthday != null && book.birthday.length() > 0) {
							Jsbook.jsSet_birthday(book.birthday);
						}
						if (book.company != null && book.company.length() > 0) {
							Jsbook.jsSet_company(book.company);
						}
						if (book.groupId != null && book.groupId.length() > 0) {
							JSVcardGroupInfoValue gi = new JSVcardGroupInfoValue();
							gi.jsSet_id(book.groupId);
							gi.jsSet_name(book.groupName);
							if (book.groupSystem.equals("true")) {
								gi.jsSet_isSystem(true);
							} else {
								gi.jsSet_isSystem(false);
							}
							Jsbook.jsSet_groupInfo(gi);
						}

						Jsbooks.add(Jsbook);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Any failure is printed and the matches found so far are still returned.
		return new NativeArray(Jsbooks.toArray());
	}

	// function Object getVcardsByName(String name);
	public Object jsFunction_getVcardsByName(Object[] args) {

		// Returns, as a script array, the contacts whose name contains the given text.
		// VcardManager narrows the candidates first, and the result is filtered again here.
		String name = getParamString(args, 0);

		ArrayList<Vcard> arrayByName = null;

		ArrayList<JSVcardValue> Jsbooks = new ArrayList<JSVcardValue>();

		if (name == null) {
			return Jsbooks;
		}
		try {

			// The candidates from VcardManager.getVcardsByName pass through the contains test
			// below, so only names that contain the argument survive.
			arrayByName = VcardManager.getVcardsByName(name);

			for (int j = 0; j < arrayByName.size(); j++) {
				Vcard book = null;
				book = arrayByName.get(j);
				// book.name must be non-null; a null name throws and ends the loop, leaving
				// earlier matches in the result.
				if (name != null && book.name.contains(name)) {
					JSVcardValue Jsbook = new JSVcardValue();
					if (book.id != null && book.id.length() > 0) {
						Jsbook.jsSet_id(book.id);
					}

					if (book.phone != null && book.phone.length() > 0) {
						JSVcardPhoneInfoValue phon = new JSVcardPhoneInfoValue();
						Jsbook.jsSet_mobile(book.phone);
						phon.jsSet_type("1");
						phon.jsSet_value(book.phone);
						Jsbook.phones.add(phon);

					}

					if (book.mobile != null && book.mobile.length() > 0) {
						JSVcardPhoneInfoValue phon = new JSVcardPhoneInfoValue();
						Jsbook.jsSet_mobile(book.mobile);
						phon.jsSet_type("2");
						phon.jsSet_value(book.mobile);
						Jsbook.phones.add(phon);
						Jsbook.jsSet_mobile(book.mobile);
						// The name is set here and again further down, so it appears whenever it
						// is non-empty, with or without a mobile.
						Jsbook.jsSet_name(book.name);
					}

					if (book.workPhone != null && book.workPhone.length() > 0) {
						JSVcardPhoneInfoValue phon = new JSVcardPhoneInfoValue();
						phon.jsSet_type("3");
						phon.jsSet_value(book.workPhone);
						Jsbook.phones.add(phon);
					}
					if (book.workFax != null && book.workFax.length() > 0) {
						JSVcardPhoneInfoValue phon = new JSVcardPhoneInfoValue();
						phon.jsSet_type("4");
						phon.jsSet_value(book.workFax);
						Jsbook.phones.add(phon);
					}
					if (book.homeFax != null && book.homeFax.length() > 0) {
						JSVcardPhoneInfoValue phon = new JSVcardPhoneInfoValue();
						phon.jsSet_type("5");
						phon.jsSet_value(book.homeFax);
						Jsbook.phones.add(phon);
					}
					if (book.pager != null && book.pager.length() > 0) {
						JSVcardPhoneInfoValue phon = new JSVcardPhoneInfoValue();
						phon.jsSet_type("6");
						phon.jsSet_value(book.pager);
						Jsbook.phones.add(phon);
					}
					if (book.otherPhone != null && book.otherPhone.length() > 0) {
						JSVcardPhoneInfoValue phon = new JSVcardPhoneInfoValue();
						phon.jsSet_type("7");
						phon.jsSet_value(book.otherPhone);
						Jsbook.phones.add(phon);
					}
					if (book.customPhone != null && book.customPhone.length() > 0) {
						JSVcardPhoneInfoValue phon = new JSVcardPhoneInfoValue();
						phon.jsSet_type("0");
						phon.jsSet_value(book.customPhone);
						Jsbook.phones.add(phon);
					}
					if (book.email != null && book.email.length() > 0) {
						JSVcardEmailInfoValue ephon = new JSVcardEmailInfoValue();

						ephon.jsSet_type("1");
						ephon.jsSet_value(book.email);
						Jsbook.emails.add(ephon);
					}
					if (book.workEmail != null && book.workEmail.length() > 0) {
						JSVcardEmailInfoValue ephon = new JSVcardEmailInfoValue();

						ephon.jsSet_type("2");
						ephon.jsSet_value(book.workEmail);
						Jsbook.emails.add(ephon);
					}
					if (book.otherEmail != null && book.otherEmail.length() > 0) {
						JSVcardEmailInfoValue ephon = new JSVcardEmailInfoValue();

						ephon.jsSet_type("3");
						ephon.jsSet_value(book.otherEmail);
						Jsbook.emails.add(ephon);
					}
					if (book.customEmail != null && book.customEmail.length() > 0) {
						JSVcardEmailInfoValue ephon = new JSVcardEmailInfoValue();

						ephon.jsSet_type("0");
						ephon.jsSet_value(book.customEmail);
						Jsbook.emails.add(ephon);
					}

					if (book.address != null && book.address.length() > 0) {
						Jsbook.jsSet_address(book.address);
					}
					if (book.email != null && book.email.length() > 0) {
						Jsbook.jsSet_email(book.email);
					}
					if (book.birthday != null && book.birthday.length() > 0) {
						Jsbook.jsSet_birthday(book.birthday);
					}
					if (book.company != null && book.company.length() > 0) {
						Jsbook.jsSet_company(book.company);
					}
					// This second assignment covers contacts that have no mobile number.
					if (book.name != null && book.name.length() > 0) {
						Jsbook.jsSet_name(book.name);
					}
					if (book.groupId != null && book.groupId.length() > 0) {
						JSVcardGroupInfoValue gi = new JSVcardGroupInfoValue();
						gi.jsSet_id(book.groupId);
						gi.jsSet_name(book.groupName);
						if (book.groupSystem.equals("true")) {
							gi.jsSet_isSystem(true);
						} else {
							gi.jsSet_isSystem(false);
						}
						Jsbook.jsSet_groupInfo(gi);
					}

					Jsbooks.add(Jsbook);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new NativeArray(Jsbooks.toArray());
	}

	// Object getVcard(string name)
	public Object jsFunction_getVcard(Object[] args) {
		// Looks a contact up by exact name and converts it. Unlike getNewVcard, it always returns
		// an object, which stays empty when nothing matches.
		String bookid = getParamString(args, 0);

		// Created up front so the not-found and exception paths return an empty contact rather
		// than null.
		JSVcardValue Jsbook = new JSVcardValue();

		Vcard book = null;
		if (bookid != null) {
			try {
				// Despite the variable name, the argument is a contact name, passed to
				// getVcardByName.
				book = VcardManager.getVcardByName(bookid);
				// The name must match exactly, case included; a partial match from VcardManager is
				// left unconverted.
				if (book != null && bookid != null
						&& bookid.equals(book.name)) {
					Jsbook.jsSet_id(book.id);
					Jsbook.jsSet_name(book.name);
					if (book.phone != null && book.phone.length() > 0) {
						JSVcardPhoneInfoValue phon = new JSVcardPhoneInfoValue();
						Jsbook.jsSet_mobile(book.phone);
						phon.jsSet_type("1");
						phon.jsSet_value(book.phone);
						Jsbook.phones.add(phon);

					}

					if (book.mobile != null && book.mobile.length() > 0) {
						JSVcardPhoneInfoValue phon = new JSVcardPhoneInfoValue();
						Jsbook.jsSet_mobile(book.mobile);
						phon.jsSet_type("2");
						phon.jsSet_value(book.mobile);
						Jsbook.phones.add(phon);
						Jsbook.jsSet_mobile(book.mobile);
					}

					if (book.workPhone != null && book.workPhone.length() > 0) {
						JSVcardPhoneInfoValue phon = new JSVcardPhoneInfoValue();
						phon.jsSet_type("3");
						phon.jsSet_value(book.workPhone);
						Jsbook.phones.add(phon);
					}
					if (book.workFax != null && book.workFax.length() > 0) {
						JSVcardPhoneInfoValue phon = new JSVcardPhoneInfoValue();
						phon.jsSet_type("4");
						phon.jsSet_value(book.workFax);
						Jsbook.phones.add(phon);
					}
					if (book.homeFax != null && book.homeFax.length() > 0) {
						JSVcardPhoneInfoValue phon = new JSVcardPhoneInfoValue();
						phon.jsSet_type("5");
						phon.jsSet_value(book.homeFax);
						Jsbook.phones.add(phon);
					}
					if (book.pager != null && book.pager.length() > 0) {
						JSVcardPhoneInfoValue phon = new JSVcardPhoneInfoValue();
						phon.jsSet_type("6");
						phon.jsSet_value(book.pager);
						Jsbook.phones.add(phon);
					}
					if (book.otherPhone != null && book.otherPhone.length() > 0) {
						JSVcardPhoneInfoValue phon = new JSVcardPhoneInfoValue();
						phon.jsSet_type("7");
						phon.jsSet_value(book.otherPhone);
						Jsbook.phones.add(phon);
					}
					if (book.customPhone != null && book.customPhone.length() > 0) {
						JSVcardPhoneInfoValue phon = new JSVcardPhoneInfoValue();
						phon.jsSet_type("0");
						phon.jsSet_value(book.customPhone);
						Jsbook.phones.add(phon);
					}
					if (book.email != null && book.email.length() > 0) {
						JSVcardEmailInfoValue ephon = new JSVcardEmailInfoValue();

						ephon.jsSet_type("1");
						ephon.jsSet_value(book.email);
						Jsbook.emails.add(ephon);
					}
					if (book.workEmail != null && book.workEmail.length() > 0) {
						JSVcardEmailInfoValue ephon = new JSVcardEmailInfoValue();

						ephon.jsSet_type("2");
						ephon.jsSet_value(book.workEmail);
						Jsbook.emails.add(ephon);
					}
					if (book.otherEmail != null && book.otherEmail.length() > 0) {
						JSVcardEmailInfoValue ephon = new JSVcardEmailInfoValue();

						ephon.jsSet_type("3");
						ephon.jsSet_value(book.otherEmail);
						Jsbook.emails.add(ephon);
					}
					if (book.customEmail != null && book.customEmail.length() > 0) {
						JSVcardEmailInfoValue ephon = new JSVcardEmailInfoValue();

						ephon.jsSet_type("0");
						ephon.jsSet_value(book.customEmail);
						Jsbook.emails.add(ephon);
					}

					if (book.address != null && book.address.length() > 0) {
						Jsbook.jsSet_address(book.address);
					}
					if (book.email != null && book.email.length() > 0) {
						Jsbook.jsSet_email(book.email);
					}
					if (book.birthday != null && book.birthday.length() > 0) {
						Jsbook.jsSet_birthday(book.birthday);
					}
					if (book.company != null && book.company.length() > 0) {
						Jsbook.jsSet_company(book.company);
					}
					if (book.groupId != null && book.groupId.length() > 0) {
						JSVcardGroupInfoValue gi = new JSVcardGroupInfoValue();
						gi.jsSet_id(book.groupId);
						gi.jsSet_name(book.groupName);
						if (book.groupSystem.equals("true")) {
							gi.jsSet_isSystem(true);
						} else {
							gi.jsSet_isSystem(false);
						}
						Jsbook.jsSet_groupInfo(gi);
					}
				}

			} catch (Exception e) {

			}
		}

		return Jsbook;
	}

	/*******************************************************************************
	 * 
	 * 函数功能:删除手机通讯录中的联系人
	 * 
	 ******************************************************************************/
	// function boolean removeVcard(String name);
	public boolean jsFunction_removeVcard(Object[] args) {
		// Removes a contact through VcardManager.removeVcard. It returns false when the argument
		// is missing or the call throws.
		String bookId = getParamString(args, 0);
		boolean deleteVcardById = false;

		try {
			deleteVcardById = VcardManager.removeVcard(bookId);
		} catch (Exception e) {
			Log.e(tag, "jsFunction_removeVcard() " + e.getMessage());
		}

		return deleteVcardById;
	}

	/**
	 * Same as removeVcard but goes through VcardManager.removeNewVcard; the log text names
	 * removeVcard for both.
	 */
	public boolean jsFunction_removeNewVcard(Object[] args) {
		String bookId = getParamString(args, 0);
		boolean deleteVcardById = false;

		try {
			deleteVcardById = VcardManager.removeNewVcard(bookId);
		} catch (Exception e) {
			Log.e(tag, "jsFunction_removeVcard() " + e.getMessage());
		}

		return deleteVcardById;
	}

	// javascript:addGroup("name")
	public String jsFunction_addGroup(Object[] args) {
		// Creates a contact group and returns VcardManager's integer status as text. It returns
		// "-1" when the name is missing or the call throws.
		int state = -1;
		String name = getParamString(args, 0);
		if (name != null) {
			try {
				// The length test passes for every non-null name, so an empty name still reaches
				// addGroup.
				if(name.length() >= 0)
					state = VcardManager.addGroup(name);
			} catch (Exception e) {
			}
		}
		// Scripts get a string, so they compare against "-1" rather than the number.
		return String.valueOf(state);
	}

	// javascript:removeGroupByName("name")
	public boolean jsFunction_removeGroupByName(Object[] args) {
		// Returns false without calling VcardManager when the name is missing or empty.
		boolean state = false;
		String name = getParamString(args, 0);
		if (name != null && name.length() > 0) {
			state = VcardManager.removeGroupByName(name);
		}
		return state;
	}

	// javascript:removeGroupById("id")
	public boolean jsFunction_removeGroupById(Object[] args) {
		// Returns false without calling VcardManager when the id is missing or empty.
		boolean state = false;
		String id = getParamString(args, 0);
		if (id != null && id.length() > 0) {
			state = VcardManager.removeGroupById(id);
		}
		return state;
	}

	// javascript:setGroupName("id","name")
	public boolean jsFunction_setGroupName(Object[] args) {
		// Renames the group with the given numeric id; returns false for empty input or an id that
		// does not parse.
		boolean state = false;
		String idStr = getParamString(args, 0);
		String name = getParamString(args, 1);
		if (idStr != null && idStr.length() > 0 && name != null && name.length() > 0) {
			// parseIntOr returns -1 for non-numeric text, e.g. "12" gives 12 and "abc" gives -1,
			// which skips the call.
			long _id = ViewUtils.parseIntOr(idStr, -1);
			if (-1 != _id) {
				state = VcardManager.setGroupName(_id, name);
			}
		}
		return state;
	}

	// javascript:addVcardToGroup(vcardId, groupId)
	public boolean jsFunction_addVcardToGroup(Object[] args) {
		// Puts a contact into a group. Both ids must parse; -1 from parseIntOr on either stops the
		// call and returns false.
		boolean state = false;
		String vcardIdStr = getParamString(args, 0);
		String groupIdStr = getParamString(args, 1);
		if (vcardIdStr != null && vcardIdStr.length() > 0 && groupIdStr != null && groupIdStr.length() > 0) {
			// The contact id is widened to long while the group id stays int, matching the
			// VcardManager signature used here.
			long _vcardId = ViewUtils.parseIntOr(vcardIdStr, -1);
			if (-1 != _vcardId) {
				int _groupId = ViewUtils.parseIntOr(groupIdStr, -1);
				if (-1 != _groupId) {
					state = VcardManager.addVcardToGroup(_vcardId, _groupId);
				}
			}
		}
		return state;
	}

	// javascript:removeVcardFromGroup(vcardId, groupId)
	public boolean jsFunction_removeVcardFromGroup(Object[] args) {
		// Both ids are parsed as int here, unlike addVcardToGroup, which widens the contact id to
		// long.
		boolean state = false;
		String vcardIdStr = getParamString(args, 0);
		String groupIdStr = getParamString(args, 1);
		if (vcardIdStr != null && vcardIdStr.length() > 0 && groupIdStr != null && groupIdStr.length() > 0) {
			int _vcardId = ViewUtils.parseIntOr(vcardIdStr, -1);
			if (-1 != _vcardId) {
				int _groupId = ViewUtils.parseIntOr(groupIdStr, -1);
				if (-1 != _groupId) {
					state = VcardManager.removeVcardFromGroup(_vcardId, _groupId);
				}
			}
		}
		return state;
	}

	// getGroups()
	public Object jsFunction_getGroups() {
		// Lists contact groups as script objects with id, name and isSystem; a failure is logged
		// and the groups read so far are returned.
		ArrayList<JSVcardGroupInfoValue> groups = new ArrayList<JSVcardGroupInfoValue>();
		ArrayList<VcardGroup> _groups = null;
		Activity activity = AppContext.getCurrentActivity();
		try {
			_groups = VcardManager.getGroups(activity);
			for (int i = 0, size = _groups.size(); i < size; i++) {
				VcardGroup b = _groups.get(i);
				JSVcardGroupInfoValue jgroup = new JSVcardGroupInfoValue();
				jgroup.jsSet_id(b.id);
				jgroup.jsSet_name(b.name);
				jgroup.jsSet_isSystem(b.isSystem);
				groups.add(jgroup);
			}
		} catch (Exception e) {
			Log.e(tag, "jsFunction_getVcards() " + e.getMessage());
		}
		// RhinoHelper.newArray builds the script array, where the contact getters use new
		// NativeArray directly.
		return RhinoHelper.newArray(groups);
	}

	// function getAppPath()
	public String jsFunction_getAppPath() {

		// Returns the base path, then "apps/", then the page's app id. No separator is inserted
		// before "apps/", so the base path must end with one. It needs a non-null window_.
		return AppConfig.getBasePath()
				+ "apps/"
				+ this.window_.getPageWindow().appId;

	}

	// JSDbValue getDB(string appid)
	public JSDbValue jsFunction_getDB(Object[] args) {

		// Returns a database wrapper for the given app id, but only when that app owns the current
		// page stack of the screen window; otherwise it returns null.
		String appid = "";

		// Only a call with exactly one argument sets the app id; any other count leaves "", which
		// cannot match a normal app id.
		switch (args.length) {
		case 1:
			appid = getParamString(args, 0);
			break;
		}

		CoreWindow sw = (CoreWindow) CoreManager.getInstance()
				.getWindow(CoreManager.SCREEN_WINDOW);

		// This comparison is the access rule: a page can open only the database of the app
		// currently in front. The screen window must have a current stack, or this line throws.
		if (sw.getCurrentStack().appId.equals(appid)) {
			AppDatabase database = ViewUtils.getDatabase(appid);
			if (database != null) {
				return new JSDbValue(this.glob_, database);
			}
		}

		return null;
	}

	// function execScript(String script)
	public void jsFunction_execScript(Object[] args) {
		// Runs an action URL. A "script:popmenu(id)" string is handled locally by clicking that
		// popmenu element; any other string is sent to CoreManager as an ActionRequest.
		String strscript = getParamString(args, 0);
		// The popmenu shortcut needs window_, because the element is looked up in that window's
		// page.
		if (strscript != null && strscript.startsWith("script:popmenu(") && window_ != null) {
			HtmlPage page = window_.getPageWindow();
			// The id is the text between the first '(' and the next ')'; for example,
			// "script:popmenu(menu1)" gives "menu1".
			int leftBrace = strscript.indexOf('(');
			int rightBrace = strscript.indexOf(')', leftBrace + 1);
			String uniqueId = strscript.substring(leftBrace + 1, rightBrace);
			HtmlElement element = page.findElementById(uniqueId);
			if (element != null && element.getSource() != null) {
				// 76: popmenu 元素
				if (element.getType() == 76) {
					// The shared popup flag is reset before the click so the element's handler
					// opens its menu as if none were showing.
					PopupState.popupShown = false;
					element.handleClickUrl(strscript);
				}
			}
			// The popmenu case always returns here, whether or not the element was found, so it
			// never falls through to the action path.
			return;
		}

		Activity activity = AppContext.getCurrentActivity();

		// The raw string becomes the action URL, and the current activity is passed along as the
		// message context.
		ActionRequest action = new ActionRequest();
		action.url = strscript;

		CoreManager.getInstance().sendMessage(
				CoreManager.ACTIONMESSAGE, action, activity);

	}

	// string getAppId()
	public String jsFunction_getAppId() {

		// Returns the app id of the screen window's current page stack, or null when there is no
		// stack.
		CoreWindow sw = (CoreWindow) CoreManager.getInstance()
				.getWindow(CoreManager.SCREEN_WINDOW);
		PageStack stack = sw.getCurrentStack();
		return stack != null ? stack.appId : null;
	}

	// string getImsi()
	public String jsFunction_getImsi() {
		// The IMSI is loaded lazily on first request and cached in AppConfig; if loading leaves it
		// null, later calls try again.
		if (AppConfig.getInstance().imsi == null) {

			AppConfig.getInstance().loadImsi(
					AppContext.context);
		}
		return AppConfig.getInstance().imsi;
	}

	// string getEsn()
	public String jsFunction_getEsn() {
		return AppConfig.getInstance().esn;
	}

	// javascript:deletePushInfo(string id)
	public boolean jsFunction_deletePushInfo(Object[] args) {
		// Cancels the app's push notification, whose id is the resource id of the named drawable,
		// before deleting the push record. The notification goes even if the delete fails.
		String id = getParamString(args, 0);
		((NotificationManager) AppContext.getCurrentActivity().getSystemService(
				android.content.Context.NOTIFICATION_SERVICE)).cancel(ViewUtils
				.getResourceId(AppContext.getCurrentContext(),
						"R.drawable.exmobi_xpush_logo"));
		// The boolean comes straight from PushManager.deletePush for the given id.
		return PushManager.instance.deletePush(id);
	}

	// javascript:deletePushInfos()
	public boolean jsFunction_deletePushInfos() {
		// True only when deleteAllPushes returns 0, which this code treats as the success code.
		return PushManager.instance.deleteAllPushes() == 0;
	}

	public void jsFunction_installApk(Object[] args) {

		// Installs an APK from a page-relative path, listening for the install broadcast. The
		// optional callback is stored statically and fires later through ApkSuccessCallBack.
		String savePath = getParamString(args, 0);
		// This overwrites any earlier install or uninstall callback, and a non-function argument
		// clears it.
		ApkSuccessCallBack = getParamFunction(args, 1);

		if (savePath != null && savePath.length() > 0) {

			HtmlPage page = null;
			if (window_ != null) {
				page = window_.getPageWindow();
			} else {
				page = ViewUtils.getDefaultPage();
			}
			// The path is resolved against the calling page's app, URL, push identifier and stack
			// before it is opened.
			savePath = ViewUtils.resolvePath(page.appId, savePath,
					page.pageUrl, page.pushIdentifier, page.pageStack);

			// A new receiver is created and registered on each call; it is registered before the
			// installer opens so the broadcast is not missed.
			AppInstallBroadCastReceiver appInstallBroadCastReceiver = new AppInstallBroadCastReceiver();
			appInstallBroadCastReceiver.listening = true;

			IntentFilter appInstallFilter = new IntentFilter(
					"android.intent.action.PACKAGE_ADDED");
			// Package broadcasts carry a package: URI as data, so the filter needs this scheme to
			// match PACKAGE_ADDED and PACKAGE_REPLACED.
			appInstallFilter.addDataScheme("package");
			appInstallFilter
					.addAction("android.intent.action.PACKAGE_REPLACED");
			// A registration failure is ignored and the installer is still opened; the callback
			// then has no receiver to trigger it.
			try {
				AppContext.getCurrentContext().registerReceiver(
								appInstallBroadCastReceiver, appInstallFilter);
			} catch (Exception e) {

			}

			// The installer is opened only for a non-empty path; an empty path leaves the new
			// callback stored but unused.
			ViewUtils.openPackage(savePath, AppContext.getCurrentContext());

		}

	}

	public void jsFunction_uninstallApk(Object[] args) {

		// Asks the system to uninstall a package and listens for the removal. Despite its name,
		// the first argument is a package name, not a file path.
		String savePath = getParamString(args, 0);
		ApkSuccessCallBack = getParamFunction(args, 1);

		if (savePath != null && savePath.length() > 0) {

			// For example, an argument of com.example.app becomes the URI package:com.example.app.
			Uri packageURI = Uri.parse("package:" + savePath);

			Intent uninstallIntent = new Intent(
					"android.intent.action.DELETE", packageURI);
			try {
				// The uninstall screen starts before the receiver is registered. If starting it
				// throws, no receiver is registered at all.
				AppContext.getCurrentContext().startActivity(uninstallIntent);

				AppUninstallBroadCastReceiver appInstallBroadCastReceiver = new AppUninstallBroadCastReceiver();
				appInstallBroadCastReceiver.listening = true;
				appInstallBroadCastReceiver.packageName = savePath;

				IntentFilter appInstallFilter = new IntentFilter(
						"android.intent.action.PACKAGE_REMOVED");
				appInstallFilter.addDataScheme("package");
				AppContext.getCurrentContext().registerReceiver(
								appInstallBroadCastReceiver, appInstallFilter);

			} catch (Exception e) {

			}
		}

	}

	public JSDirectPushInfo jsFunction_getDirectPushInfo(Object[] args) {
		// Fetches one direct-push record by record id. It returns null when none exists and an
		// empty JSDirectPushInfo when the query throws.
		String recordId = getParamString(args, 0);
		JSDirectPushInfo result = new JSDirectPushInfo();
		try {
			// The id is escaped before being quoted into the where clause; a missing argument
			// gives escapeSql(null), i.e. the text null inside the quotes.
			ArrayList<DirectPushMessage> pushinfos = PushManager.instance
					.getDirectPushInfos("where recordid='" + escapeSql(recordId) + "'");
			// An empty result turns the prepared object into null, which clearDirectNotification
			// checks for.
			if (pushinfos.size() <= 0) {
				result = null;
			} else {
				// With several matching records, each overwrites pushInfo, so the last one
				// returned wins.
				for (int i = 0; i < pushinfos.size(); i++) {
					result.pushInfo = pushinfos.get(i);
				}
			}

		} catch (Exception e) {
			// On an exception the object created above is returned with no pushInfo set.
			Log.e(tag, "jsFunction_getPushInfos() " + e.getMessage());
		}
		return result;
	}

	public Object jsFunction_getDirectPushInfos() {

		// An empty condition string asks PushManager for every direct-push record.
		ArrayList<JSDirectPushInfo> result = new ArrayList<JSDirectPushInfo>();

		try {
			ArrayList<DirectPushMessage> pushinfos = PushManager.instance
					.getDirectPushInfos("");

			for (int i = 0; i < pushinfos.size(); i++) {
				JSDirectPushInfo info = new JSDirectPushInfo();
				info.pushInfo = pushinfos.get(i);

				result.add(info);
			}

		} catch (Exception e) {
			Log.e(tag, "jsFunction_getPushInfos() " + e.getMessage());
		}
		return new NativeArray(result.toArray());
	}

	public void jsFunction_clearDirectNotification(Object[] args) {

		// Reuses getDirectPushInfo with the same arguments to find the record, then cancels its
		// notification by the record's pushId.
		JSDirectPushInfo info = jsFunction_getDirectPushInfo(args);
		if (info == null) {
			return;
		}
		String notifyId = info.jsGet_pushId();

		if (notifyId != null && notifyId.length() > 0) {

			// A non-numeric pushId parses to -1, and -1 is still passed to both cancel calls.
			int id = ViewUtils.parseIntOr(notifyId, -1);
			((NotificationManager) AppContext.context
					.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
					.cancel(id);
			// The notification is cancelled in the system manager and in PushManager's own
			// bookkeeping, in that order.
			PushManager.instance.cancelNotification(id);
		}

	}

	public void jsFunction_clearNotifications() {
		((NotificationManager) AppContext.context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).cancelAll();
		PushManager.instance.clearPushes();
	}

	// 3 wifi; 2 4g; 1 3g; 0 2g; -1 无网络或未知
	// int getMobileConnectType()
	public int jsFunction_getMobileConnectType() {

		// Returns the connection class with the codes in the comment above; -1 also covers a
		// network being reported unavailable.
		int connectType = -1;
		android.content.Context context = AppContext.getCurrentContext();
		if (NetworkUtil.isNetworkAvailable(context)) {
			ConnectivityManager connMan = (ConnectivityManager) context
					.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiInfo = connMan
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Wi-Fi is checked first, so a device connected by both Wi-Fi and mobile data reports
			// 3.
			if (wifiInfo != null
					&& wifiInfo.getState() == NetworkInfo.State.CONNECTED) {
				connectType = 3;

			} else {

				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(android.content.Context.TELEPHONY_SERVICE);

				int networkType = tm.getNetworkType();

				// For example, LTE gives 2, HSDPA gives 1 and EDGE gives 0. GPRS, EDGE, CDMA,
				// 1xRTT, HSUPA and HSPA all fall in the 0 group here.
				switch (networkType) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
					connectType = 0;
					break;

				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					connectType = 1;
					break;

				case TelephonyManager.NETWORK_TYPE_LTE:
					connectType = 2;
					break;

				// Any type not listed, including types newer than those named here, reports -1
				// even while connected.
				default:
					connectType = -1;
					break;
				}
			}
		}
		return connectType;
	}

	// string getApnTypes()
	public String jsFunction_getApnTypes() {

		// Returns "" when there is no current activity or ApnUtil throws, so scripts never see
		// null.
		String types = "";
		Activity activity = AppContext.getCurrentActivity();
		if (activity == null) {
			types = "";
		} else {
			try {
				types = ApnUtil.getApnTypes(activity);
			} catch (Exception e) {
				Log.e(tag, "jsFunction_getApnTypes() " + e.getMessage());
				types = "";
			}
		}
		return types;
	}

	// function getBodyHeight()
	public int jsFunction_getBodyHeight() {
		// Returns the height, in dip, of the first body element (type 3) among the root block's
		// direct children; it is 0 when there is none.
		int height = 0;
		// Needs window_ and a root element that is a BlockView; the matching child is cast to
		// BlockView as well.
		BlockView ane = (BlockView) window_.getPageWindow().getRootElement();
		for (int i = 0; i < ane.childViews.size(); i++) {
			HtmlElement ce = (HtmlElement) ane.childViews.get(i);
			// 3: body 元素
			if (ce.getType() == 3) {
				// The viewport height is in pixels and is converted to dip on return.
				height = ((BlockView) ce).getViewportSize().height;
				break;
			}
		}
		// For example, 0 stays 0 when no body is found.
		return ViewUtils.pixelsToDip(height);
	}

	// function getHeaderHeight()
	public int jsFunction_getHeaderHeight() {
		// Same search as getBodyHeight, but for the header element (type 14).
		int height = 0;
		BlockView ane = (BlockView) window_.getPageWindow().getRootElement();
		for (int i = 0; i < ane.childViews.size(); i++) {
			HtmlElement ce = (HtmlElement) ane.childViews.get(i);
			// 14: header 元素
			if (ce.getType() == 14) {
				height = ((BlockView) ce).getViewportSize().height;
				break;
			}

		}
		return ViewUtils.pixelsToDip(height);
	}

	// function getFooterHeight()
	public int jsFunction_getFooterHeight() {
		// Same search as getBodyHeight, but for the footer element (type 15).
		int height = 0;
		BlockView ane = (BlockView) window_.getPageWindow().getRootElement();
		for (int i = 0; i < ane.childViews.size(); i++) {
			HtmlElement ce = (HtmlElement) ane.childViews.get(i);
			// 15: footer 元素
			if (ce.getType() == 15) {
				height = ((BlockView) ce).getViewportSize().height;
				break;
			}
		}
		return ViewUtils.pixelsToDip(height);
	}

	// function getTitleHeight()
	public int jsFunction_getTitleHeight() {
		// Same scan for the window title element (type 35), but it reads the element's offset
		// instead of a viewport size.
		int height = 0;
		BlockView ane = (BlockView) window_.getPageWindow().getRootElement();
		for (int i = 0; i < ane.childViews.size(); i++) {
			HtmlElement ce = (HtmlElement) ane.childViews.get(i);

			// 35: 窗口标题元素
			if (ce.getType() == 35) {
				// offset is in pixels, like the viewport heights, and is converted to dip the same
				// way.
				height = ce.offset;
				break;
			}
		}
		return ViewUtils.pixelsToDip(height);
	}

	// function tel(string phone)
	public void jsFunction_tel(Object[] args) {
		// Places a call directly (ACTION_CALL) to the given number, adding the tel: scheme when
		// missing.
		String phone = getParamString(args, 0);
		// A missing argument, blank text, or the text "null" (what a script null turns into
		// through getParamString) returns without calling.
		if (phone == null 
				|| phone.trim().equals("") 
				|| phone.equals("null")) {
			return;
		}
		String phoneUri = phone;
		// For example, "12345" becomes "tel:12345", while "tel:12345" is used unchanged.
		if (!phone.startsWith("tel:")) {
			phoneUri = "tel:" + phone;
		}
		try {
			Uri uri = Uri.parse(phoneUri);
			// ACTION_CALL dials without showing the dialer and needs the call permission; a
			// refusal arrives as SecurityException and is only logged.
			Intent it = new Intent(Intent.ACTION_CALL, uri);
			AppContext.context.startActivity(it);
		}catch (SecurityException e) {
			Log.e(tag, "jsFunction_tel() " + e.getMessage());
		} catch (Exception e) {
			Log.e(tag, "jsFunction_tel() " + e.getMessage());
		}
	}

	/**
	 * string getSelectApn(); 返回当前选中的APN名称
	 */
	public String jsFunction_getSelectApn() {
		// Finds the name of the APN whose id matches the selected APN id; it returns "" when none
		// is selected or nothing matches.
		String result = "";
		try {
			Activity activity = AppContext.getCurrentActivity();
			long id = ApnUtil.getSelectedApnId(activity);
			ArrayList<ApnInfo> apnInfoList = ApnUtil.getApnList(activity);
			for (int i = 0; i < apnInfoList.size(); i++) {
				// The loop does not stop at a match, so the last entry with the selected id wins.
				// An id of -1 never matches, even against unparsable list ids that also give -1.
				result = (id == ViewUtils.parseIntOr(apnInfoList.get(i).id,
						-1) && id != -1 ? apnInfoList.get(i).name : result);
			}
		} catch (Exception e) {
			Log.e(tag, "jsFunction_getSelectApn() " + e.getMessage());
		}
		return result;
	}

	/**
	 * Object getApns(); 返回APN名称列表
	 */
	public Object jsFunction_getApns() {
		// Lists APN names only, in ApnUtil's order; a failure is logged and the names collected so
		// far are returned.
		ArrayList<String> strings = new ArrayList<String>();
		try {
			ArrayList<ApnInfo> apnInfoList = ApnUtil.getApnList(AppContext.getCurrentContext());
			for (int i = 0; i < apnInfoList.size(); i++) {
				strings.add(apnInfoList.get(i).name);
			}
		} catch (Exception e) {
			Log.e(tag, "jsFunction_getApns() " + e.getMessage());
		}
		return RhinoHelper.newArray(strings);
	}

	/**
	 * String getApn(); 返回APN信息
	 */
	public String jsFunction_getApn() {
		// Delegates to AppConfig, which reads the APN through the current context.
		return AppConfig.getInstance().getApn(AppContext.getCurrentContext());
	}

	/***
	 * setSelectApn(string apnName)
	 * 
	 * @param args
	 */
	public void jsFunction_setSelectApn(Object[] args) {
		// Selects the first APN whose name equals the argument exactly; with no match, nothing
		// changes.
		String sname = getParamString(args, 0);
		try {
			Activity activity = AppContext.getCurrentActivity();
			ArrayList<ApnInfo> apnInfoList = ApnUtil.getApnList(activity);
			for (int i = 0; i < apnInfoList.size(); i++) {
				if (sname != null && sname.equals(apnInfoList.get(i).name)) {
					// The list keeps ids as text, so the id is parsed here; unparsable text
					// becomes -1 and is still passed to selectApn.
					ApnUtil.selectApn(ViewUtils.parseIntOr(apnInfoList
							.get(i).id, -1), activity);
					break;
				}
			}
		} catch (Exception e) {
			Log.e(tag, "jsFunction_setSelectApn() " + e.getMessage());
		}
	}

	public void jsFunction_openApnSetting() {
		// Opens the system APN settings screen; the result is not reported.
		ViewUtils.openApnSettings();
	}

	public boolean jsFunction_startApnSetting() {
		// Always returns true once the settings request is made; it does not confirm the screen
		// opened.
		ViewUtils.openApnSettings();
		return true;
	}

	// int random(Number m,Number n)
	public int jsFunction_random(Object[] args) {
		// Returns an integer between from (inclusive) and to (exclusive). Both arguments are
		// required, because getParamInteger returns null for a missing one and unboxing it throws.
		int from = getParamInteger(args, 0);
		int to = getParamInteger(args, 1);
		// The cast truncates toward zero. For example, from 1 to 10 gives 1 to 9, while from -5 to
		// 0 gives -4 to 0, with -5 only when Math.random returns exactly 0.
		return (int) ((to - from) * Math.random() + from);
	}

	// 'true' or 'false' mean connection / disconnection
	public boolean jsFunction_getConnectState(Object[] args) {
		// Reports whether the device is connected. It returns false without checking when no
		// activity is current.
		boolean result = false;
		Activity activity = AppContext.getCurrentActivity();
		if (activity != null) {
			boolean tmpNetBoolean = false;
			int connectionType = -1;
			// Only a single argument selects a specific connection type; no argument, or several,
			// means any connection counts.
			if (args.length == 1) {
				try {
					String tmpNet = getParamString(args, 0);
					// The value is parsed as a double and truncated, so 1, "1" and "1.7" all give
					// 1. "undefined" throws NumberFormatException and falls back to any
					// connection.
					connectionType = (int) Double.parseDouble(tmpNet.trim());
					tmpNetBoolean = true;
				} catch (NumberFormatException e) {
					Log.e(tag, "jsFunction_getConnectState() " + e.getMessage());
					// 输入不合法就表示不管wifi/wap/其他，只要有网络就行
					tmpNetBoolean = false;
					connectionType = -1;
				}
			}
			// The flag tells NetworkUtil whether to check the given type or any connection.
			result = NetworkUtil.isConnected(activity, tmpNetBoolean, connectionType);
		}
		return result;
	}

	// javascript:openAdminSelectedAppUI()
	public void jsFunction_openAdminSelectedAppUI() {
		// Starts the activity from AppContext.context, so that context must be able to start
		// activities.
		Intent intent = new Intent(AppContext.context, NativeAppMarkActivity.class);
		AppContext.context.startActivity(intent);
	}

	// int getConnectionType()
	public int jsFunction_getConnectionType() {
		// Returns 2 when NetworkUtil reports connection type 0, 1 for type 1, and 0 otherwise.
		// AppContext.context must be an Activity because of the casts.
		int netWorkType = 0;
		// Type 0 is tested first, so when both types report connected the result is 2.
		if(NetworkUtil.isConnected((Activity) AppContext.context, true, 0)){
			netWorkType = 2;
		}else if(NetworkUtil.isConnected((Activity) AppContext.context, true, 1)){
			netWorkType = 1;
		}else{
			netWorkType = 0;
		}
		return netWorkType;
	}


	// function Object getWindowById(string id)
	public JSWindowValue jsFunction_getWindowById(Object[] args) {
		// Finds the page, or sub-page, with the given id in this window's page stack and wraps it
		// in a new JSWindowValue. It returns null for an empty id or no match.
		String id = getParamString(args, 0);
		if (id == null || id.length() <= 0) {
			return null;
		}
		// Pages are visited in stack list order from the first, and the first match wins; the id
		// comparison ignores case.
		for (Iterator iterator = window_.getPageWindow().pageStack.getPages().iterator(); iterator.hasNext();) {
			HtmlPage page = (HtmlPage) iterator.next();
			// 31: 含子页面的页面
			if (page.pageType == 31) {
				// Pages of type 31 are cast to HtmlPage2; their main, left and right sub-pages are
				// checked, in that order, before the container's own id.
				HtmlPage2 subPage = (HtmlPage2) page;
				if (subPage.mainPage != null && subPage.mainPage.pageId.equalsIgnoreCase(id)) {
					return new JSWindowValue(subPage.mainPage);
				} else if (subPage.leftPage != null && subPage.leftPage.pageId.equalsIgnoreCase(id)) {
					return new JSWindowValue(subPage.leftPage);
				} else if (subPage.rightPage != null && subPage.rightPage.pageId.equalsIgnoreCase(id)) {
					return new JSWindowValue(subPage.rightPage);
				}
			}
			// A type 31 container whose own id matches is returned only when none of its sub-pages
			// matched.
			if (page.pageId.equalsIgnoreCase(id)) {
				return new JSWindowValue(page);
			}
		}
		return null;
	}

	// function Object getHtmlGroupById(string id)
	public JSHtmlGroupValue jsFunction_getHtmlGroupById(Object[] args) {
		// Like getWindowById, but it checks top-level page ids only and wraps the match in a
		// JSHtmlGroupValue.
		String id = getParamString(args, 0);
		if (id == null || id.length() <= 0) {
			return null;
		}
		for (Iterator iterator = window_.getPageWindow().pageStack.getPages().iterator(); iterator.hasNext();) {
			HtmlPage page = (HtmlPage) iterator.next();
			if (page.pageId.equalsIgnoreCase(id)) {
				return new JSHtmlGroupValue(page);
			}
		}
		return null;
	}

	// function goHtmlPageById(string id)
	public void jsFunction_goHtmlPageById(Object[] args) {
		// Returns to a page already in the stack. Every page above it is closed, then it is
		// reactivated, and a sub-page target is slid into view. It takes exactly one argument.
		String id;
		switch (args.length) {
		case 1:
			id = getParamString(args, 0);
			break;
		default:
			id = "";
			break;
		}
		if (id == null || id.length() <= 0) {
			return;
		}
		PageStack pageStack = window_.getPageWindow().pageStack;
		if (pageStack == null || pageStack.getPages() == null) {
			return;
		}
		HtmlPage target = null;
		ArrayList pages = pageStack.getPages();
		// The search runs from the top of the stack down, so when ids repeat the most recent page
		// is the target.
		int index = pages.size() - 1;
		// -1: 页面本身；0: 主子页面；1: 左子页面；2: 右子页面
		int subIndex = -1;
		for (; index >= 0; index--) {
			HtmlPage page = (HtmlPage) pages.get(index);
			if (page.pageId.equalsIgnoreCase(id)) {
				target = page;
				subIndex = -1;
				break;
			}
			// Here a container is recognised by class (HtmlPage2), not by page type; subIndex
			// records which sub-page matched.
			if (page instanceof HtmlPage2) {
				HtmlPage2 subPage = (HtmlPage2) page;
				if (subPage.mainPage != null && subPage.mainPage.pageId.equalsIgnoreCase(id)) {
					target = subPage;
					subIndex = 0;
					break;
				}
				if (subPage.leftPage != null && subPage.leftPage.pageId.equalsIgnoreCase(id)) {
					target = subPage;
					subIndex = 1;
					break;
				}
				if (subPage.rightPage != null && subPage.rightPage.pageId.equalsIgnoreCase(id)) {
					target = subPage;
					subIndex = 2;
					break;
				}
			}
		}
		// index reaches -1 only when no page matched, so nothing is closed.
		if (index == -1) {
			return;
		}
		// 关闭目标页面之上的所有页面
		boolean popup = true;
		// Pages are closed from the top down. For example, with stack [A, B, C, D] and target B, D
		// and then C are hidden, stopped, released and removed from both the window manager and
		// the list.
		for (int i = pages.size() - 1; i > index; i--) {
			HtmlPage page = (HtmlPage) pages.get(i);
			if (page != null) {
				// After the loop, popup holds the value for the page directly above the target.
				// When nothing was above it, popup stays true and showPage is skipped.
				popup = ViewUtils.isPopupPage(page);
				page.setHidden(true, false);
				page.stop();
				page.release();
				AppContext.getWindowManager().removePage(page);
				pages.remove(page);
			}
		}
		// After the removals the target is the top page, so the current index is the new last
		// position.
		pageStack.setCurrentIndex(pages.size() - 1);
		// The target's state is set before it is shown and activated.
		target.setState(2, false);
		// When the page just closed was a popup, the target was presumably still showing beneath
		// it, so it is not shown again.
		if (!popup) {
			AppContext.getWindowManager().showPage(target);
		}
		// Activation and refresh come before the event is posted, so the page reacts with
		// up-to-date content.
		target.onActivate();
		target.refresh();
		// The page event and sub-page routing run only when the page has a screen view.
		if (target.screenView != null) {
			PageEvent event = new PageEvent();
			event.target = null;
			event.page = target;
			event.animated = false;
			event.type = 1;
			AppContext.getWindowManager().postEvent(event);
			// paintState is reset after the event is posted.
			target.paintState = 0;
			// A left or right sub-page match shows that side with argument 4 and returns. A main
			// sub-page match ends any slide instead, and a plain page does nothing more.
			if (subIndex == 1) {
				((HtmlPage2) target).showLeftSubPage(4);
				return;
			}
			if (subIndex == 2) {
				((HtmlPage2) target).showRightSubPage(4);
				return;
			}
			if (subIndex == 0) {
				((HtmlPage2) target).finishSlide();
			}
		}
	}

	// Object getCallRecords(int type)
	public Object jsFunction_getCallRecords(Object[] args) {
		// Converts call-log entries into script objects; the single optional argument selects the
		// record type passed to CallLogUtil, with 0 as the default.
		int type = 0;
		if (args.length == 1) {
			try {
				// A missing or unconvertible value makes the Integer null, its unboxing throws,
				// and the catch leaves type at 0.
				type = getParamInteger(args, 0);
			} catch (Exception e) {
			}
		}
		ArrayList<JSCallRecordValue> jnbs = new ArrayList<JSCallRecordValue>();
		try {
			ArrayList<CallRecord> crs = CallLogUtil.getCallRecords(type);
			for (int i = 0, size = crs.size(); i < size; i++) {
				CallRecord cr = crs.get(i);
				JSCallRecordValue jcr = new JSCallRecordValue();
				jcr.jsSet_phoneNumber(cr.phoneNumber);
				jcr.jsSet_name(cr.name);
				jcr.jsSet_startTime(cr.startTime);
				jcr.jsSet_endTime(cr.endTime);
				jcr.jsSet_callType(cr.callType);
				jnbs.add(jcr);
			}
		} catch (Exception e) {
			Log.e(tag, "jsFunction_getCallRecords() " + e.getMessage());
		}
		return new NativeArray(jnbs.toArray());

	}

	// JSSangforInfo getSangforInfo()
	public JSSangforInfo jsFunction_getSangforInfo() {
		// Copies the stored VPN server and credential settings into a new script object; when
		// there is no configuration, every field is left unset.
		ClientSettings config = AppConfig.getConfig();
		JSSangforInfo result = new JSSangforInfo();
		if (config != null) {
			result.jsSet_vpnIp(config.vpnIp);//VPN 服务器地址
			result.jsSet_vpnPort(config.vpnPort);//VPN 服务器端口号
			result.jsSet_authName(config.authName);//认证名称
			result.jsSet_authPassword(config.authPassword);//认证密码
			result.jsSet_certFile(config.certFile);//证书名称
			result.jsSet_certPassword(config.certPassword);//证书密码
		}
		return result;
	}

	// saveSangforInfo(JSSangforInfo info)
	public void jsFunction_saveSangforInfo(Object[] args) {
		// Saves new VPN settings and restarts the app when the change requires a reconnect.
		if (args.length > 0) {
			JSSangforInfo info = getSangforInfo(args, 0);
			ClientSettings config = AppConfig.getConfig();
			if (info != null && config != null) {
				boolean isVpnIpChange = false;
				boolean reLoadApp = false;
				boolean stopVpn = false;
				// On the first configuration (no VPN address yet) the client is initialized now,
				// and reLoadApp suppresses the restart further down.
				if (config.vpnIp == null || config.vpnIp.length() <= 0) {
					reLoadApp = true;
					GaeaAndroid.initialize();
				}
				// Both change flags must be computed before the new values are copied in;
				// afterwards every comparison would be equal.
				isVpnIpChange = isVPNSettingIpChange(info, config);
				stopVpn = isVPNSettingChange(info, config);

				config.vpnIp = info.jsGet_vpnIp();
				config.vpnPort = info.jsGet_vpnPort();
				config.authName = info.jsGet_authName();
				config.authPassword = info.jsGet_authPassword();
				config.certFile = info.jsGet_certFile();
				config.certPassword = info.jsGet_certPassword();
				// The configuration is saved before the VPN status is read, so a restart already
				// picks up the new values.
				AppConfig.getInstance().save();
				int vpnState = SangforNbAuth.getInstance().vpnQueryStatus();

				// IP或端口修改，或认证信息修改且VPN已连接(5)时重连
				if (!reLoadApp
						&& (isVpnIpChange || (stopVpn && vpnState == 5))) {
					// A restart happens when the address or port changed, or when the credentials
					// changed while the status is 5 (connected). Tasks are cleared and the client
					// is re-initialized first.
					AppContext.clearTask();
					GaeaAndroid.initialize();
					// With a pending update URL the app is reloaded. Otherwise restartXloc is
					// posted to the main handler, not called from here.
					if (AppConfig.getInstance().pendingUpdateUrl != null
						&& AppConfig.getInstance().pendingUpdateUrl.length() > 0) {
						ViewUtils.reloadApp(AppContext.getCurrentContext());
					} else {
						ViewUtils.mainHandler.post(new Runnable() {
							public void run() {
								jsFunction_restartXloc();
							}
						});
					}
				}
			}
		}
	}

	// int getSangforVpnStatus()
	public int jsFunction_getSangforVpnStatus() {
		// Maps the VPN status to script codes: raw 5 gives 0, 0 gives 1 and 2 gives 2, and any
		// other raw value is returned unchanged.
		int vpnStatus = 2;
		int vpnState = SangforNbAuth.getInstance().vpnQueryStatus();
		// 已连接
		if (vpnState == 5) {
			vpnStatus = 0;
		}
		// 已断开
		else if (vpnState == 0) {
			vpnStatus = 1;
		}
		// 连接中
		else if (vpnState == 2) {
			vpnStatus = 2;
		}
		else {
			// For example, a raw status of 3 reaches the script as 3.
			vpnStatus = vpnState;
		}
		return vpnStatus;
	}

	// startSangforVpn()
	public void jsFunction_startSangforVpn(Object[] args) {
		// Starts or continues the VPN connection. The callback is replaced only when an argument
		// is given; without one, an earlier stored callback stays pending.
		if (args.length > 0) {
			vpnCallBack = getParamFunction(args, 0);
		}
		boolean suc = false;
		int vpnState = SangforNbAuth.getInstance().vpnQueryStatus();
		// 已断开，直接连接VPN
		if (vpnState == 0) {
			// From the disconnected state a fresh start is attempted; only an immediate failure
			// reports 1 here, and success is reported later through onvpnCallback.
			suc = VpnUtil.startVpn();
			if (!suc) {
				onvpnCallback(1);//连接失败
			}
		} else if (vpnState == 2) {
			// From the connecting state the connection is continued with -1; an immediate failure
			// reports 2.
			suc = VpnUtil.continueVpn(-1);
			if (!suc) {
				onvpnCallback(2);//连接中
			}
		}
	}

	// stopSangforVpn()
	public void jsFunction_stopSangforVpn(Object[] args) {
		// Stops the VPN. The callback is stored only when an argument is given, as in
		// startSangforVpn.
		if (args.length > 0) {
			vpnStopCallBack = getParamFunction(args, 0);
		}
		// Only an immediate failure is reported here, with code 1; success is reported later
		// through onvpnStopCallback.
		boolean suc = VpnUtil.stopVpn();
		if (!suc) {
			onvpnStopCallback(1);
		}
	}

	/**
	 * VPN连接结果回调
	 * 
	 * @param error
	 */
	public static void onvpnCallback(int error) {
		// Static so the VPN layer can report a connect result; the callback fires at most once and
		// is cleared even when none was set.
		if (vpnCallBack != null) {
			Object[] args = { error };
			executeonCallback(vpnCallBack, null, args);
		}
		vpnCallBack = null;
	}

	/**
	 * VPN断开结果回调
	 * 
	 * @param error
	 */
	public static void onvpnStopCallback(int error) {
		// Same once-only rule as onvpnCallback, for the stop result.
		if (vpnStopCallBack != null) {
			Object[] args = { error };
			executeonCallback(vpnStopCallBack, null, args);
		}
		vpnStopCallBack = null;
	}

	private boolean isVPNSettingIpChange(JSSangforInfo info, ClientSettings config) {
		boolean result = false;
		if (info != null && config != null) {
			if ((config.vpnIp != null
					&& info.jsGet_vpnIp() != null
					&& !config.vpnIp
							.equals(info.jsGet_vpnIp()))
					|| (config.vpnPort != null
							&& info.jsGet_vpnPort() != null && !config.vpnPort
								.equals(info.jsGet_vpnPort()))) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Same rule as isVPNSettingIpChange, applied to the auth name, auth password, certificate file
	 * and certificate password.
	 */
	private boolean isVPNSettingChange(JSSangforInfo info, ClientSettings config) {
		boolean result = false;
		if (info != null && config != null) {
			if ((config.authName != null
					&& info.jsGet_authName() != null && !config.authName
						.equals(info.jsGet_authName()))
					|| (config.authPassword != null
							&& info.jsGet_authPassword() != null && !config.authPassword
								.equals(info.jsGet_authPassword()))
					|| (config.certFile != null
							&& info.jsGet_certFile() != null && !config.certFile
								.equals(info.jsGet_certFile()))
					|| (config.certPassword != null
							&& info.jsGet_certPassword() != null && !config.certPassword
								.equals(info.jsGet_certPassword()))) {
				result = true;
			}
		}

		return result;
	}

	public void jsFunction_restartXloc() {
		// Restarts the app through ViewUtils using the current context; saveSangforInfo posts this
		// after a settings change.
		ViewUtils.restartApp(AppContext.getCurrentContext());
	}

	// 返回安装的appInfo列表 getApplicationInfos()
	public Object jsFunction_getApplicationInfos() {

		// Lists installed apps as script objects, each marked as locally installed and with its
		// icon path cleared.
		ArrayList<JSApplicationValue> result = new ArrayList<JSApplicationValue>();
		try {
			ArrayList<AppInfo> installappinfos = new ArrayList<AppInfo>();
			ViewUtils.loadApplications(installappinfos);

			for(int i = 0; i < installappinfos.size(); i++){
				JSApplicationValue appvalue = new JSApplicationValue();
				appvalue.info_ = installappinfos.get(i);
				// These fields are set on the AppInfo objects loadApplications filled in, not on
				// copies.
				appvalue.info_.status = AppStatus.LOCALSETUPED;//已经下载安装
				appvalue.info_.iconPath = "";
				result.add(appvalue);
			}

		} catch (Exception e) {
			Log.e(tag, "jsFunction_getApplicationInfos() " + e.getMessage());
		}


		return RhinoHelper.newArray(result);
	}

	public boolean jsFunction_copyToClipboard(Object[] args){
		// Writes text to the clipboard through the older android.text ClipboardManager; it always
		// returns true.
		boolean success = false;
		String content = getParamString(args, 0);
		ClipboardManager cm = (ClipboardManager) AppContext.context.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
	    cm.setText(content);
	    success = true;
	    return success;
	}

	//查询包是否安装
	public boolean jsFunction_isAppInstalled(Object[] args){
		// Returns false without checking when the package name is missing or empty.
		boolean ret = false;
		String packagenameStr = getParamString(args, 0);
		if(packagenameStr != null && packagenameStr.length() > 0){
			ret = ViewUtils.isAppInstalled(packagenameStr);
		}
		return ret;
	}

	public boolean jsFunction_openImageContent(Object[] args) {
		// Shows a base64-encoded image in a preview page. It writes the decoded bytes to one fixed
		// temp file, then sends inline page markup that points at that file.
		boolean ret = true;
		String h264 = getParamString(args, 0);
		String content = "tmp";
		// A single file is reused, so each call replaces the previous preview image.
		content = ViewUtils.getTempPath(content) + "/tempimage.png";

		File file = new File(content);
		// Any existing file is deleted before it is created again.
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
			// The argument is base64 text decoded to raw image bytes; a write failure returns
			// false before any page is sent.
			byte[] data = ViewUtils.base64DecodeToBytes(h264);
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(data);
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		// The markup holds a hidden title, one imgpreview element with curpage and totalpage both
		// 1 for a single image, and a hidden menu bar.
		StringBuffer temp = new StringBuffer(100);
		temp.append("<html>\r\n");
		String title = ResourceUtil.getString("exmobi_res_msg_priview", AppContext.context);
		temp.append("<head>\r\n");
		String charset_cur = "UTF-8";
		temp.append("<meta content=\"charset=");
		temp.append(charset_cur);
		temp.append("\"/>");
		temp.append("<title show=\"false\" >").append(title).append("</title>");
		temp.append("</head>\r\n");
		temp.append("<body style=\"margin:0;padding:0\">\r\n");

		temp.append("<imgpreview ");
		int curpage = 1;
		temp.append("curpage=\"").append(curpage).append("\" ");
		int totalpage = 1;
		temp.append("totalpage=\"").append(totalpage).append("\" ");
		// The preview names the image by this fixed sys: path rather than by the path computed
		// above.
		String filepath = "sys:data/tmp/tempimage.png";

		temp.append("filepath=\"").append(filepath).append("\" ");

		temp.append(" />").append("</body>").append("<menubar show=\"false\" />")
				.append("</html>");
		// isUrl false means content holds the markup itself, sent with type 1 through CoreManager.
		HtmlMessage message = new HtmlMessage();
		message.isUrl = false;
		message.content = temp.toString();
		message.type = 1;
		CoreManager.getInstance().sendMessage(CoreManager.HTMLMESSAGE, message, AppContext.getCurrentContext());
		// true only means the file was written and the page message sent; the display is not
		// confirmed.
		return ret;
	}

	// startClientUpdate([callback])
	public void jsFunction_startClientUpdate(Object[] args){
		//js动作成功后回调
		if (args != null && args.length > 0) {
			// Starts a client self-update without asking the user. The optional callback becomes
			// the command's onSuccess.
			clientUpdateOnCallBack = getParamFunction(args, 0);
		}
	    // Without a configured default app id, the built-in id shown here is used as the command's
	    // app.
	    String appId = AppConfig.getInstance().defaultAppId;
		if(appId == null || appId.length() <= 0){
			appId = "home_exmobi@welmerex";
		}
		// 12: 客户端升级
		final CommandMessage commandMessage = new CommandMessage(appId, 12);

		// The success callback and the requesting page are attached only when a callback exists,
		// so the update runs without one too.
		if (clientUpdateOnCallBack != null) {
			HtmlPage page = null;
			if (window_ != null) {
				page = window_.getPageWindow();
			} else {
				page = ViewUtils.getDefaultPage();
			}
			commandMessage.onSuccess = clientUpdateOnCallBack;
			commandMessage.page = page;
		}
		//不询问自动更新
		commandMessage.autoStart = true;
		// The message is posted through ViewUtils.mainHandler, not sent inline from the script
		// call.
		ViewUtils.mainHandler.post(new Runnable() {
			public void run() {
				CoreManager.getInstance().sendMessage(CoreManager.COMMANDMESSAGE, commandMessage, AppContext.getCurrentContext());
			}
		});
	}


	public void jsFunction_shareClientToFriends() {
		// Opens the share screen, or shows an alert when sharing is unavailable. shareId must be
		// non-null.
		String shareId = AppConfig.getInstance().shareId;
		// An empty shareId shows the no-app alert, "-1" shows the server-does-not-share alert, and
		// any other value opens the share activity.
		if(shareId.length() == 0){
			ViewUtils.showAlert(
					DialogType.ALERT_INFO, 
					ResourceUtil.getString("EXMOBI_RES_MSG_TIP", AppContext.context), 
					ResourceUtil.getString("exmobi_jsutil_noapp", AppContext.context),
					"", 
					null,
					0, 
					AppContext.context);
		}else if(shareId.equals("-1")){
			ViewUtils.showAlert(
					DialogType.ALERT_INFO, 
					ResourceUtil.getString("EXMOBI_RES_MSG_TIP", AppContext.context), 
					ResourceUtil.getString("exmobi_jsutil_servernoshare", AppContext.context),
					"", 
					null,
					0, 
					AppContext.context);
		}else{
			Intent naiveIntent = new Intent(AppContext.context, NaiveShareClientActivity.class);
			AppContext.context.startActivity(naiveIntent);
		}
	}

	public long jsFunction_getPushFrequency(){
		// Returns the stored push frequency from the settings.
		return AppConfig.getConfig().pushFrequency;
	}

	public boolean jsFunction_setPushFrequency(Object[] args){
		// The frequency must be a number, because a missing value throws on unboxing; the result
		// reflects whether the save succeeded.
		int frequency = getParamInteger(args, 0);
		AppConfig.getConfig().pushFrequency = frequency;
		return AppConfig.getInstance().save();
	}

	public boolean jsFunction_setPushStatus(Object[] args){
		// Turns push on or off and saves the setting. It returns false, changing nothing, when the
		// argument is missing or empty.
		boolean isSuccess = true;
		boolean push_status = false;
		String str = getParamString(args, 0);
		if(str != null && str.length() > 0){
			// Only the exact text "true" (a script true also becomes it) enables push; "TRUE", "1"
			// or "yes" disable it.
			if("true".equals(str)){
				push_status = true;
			}
			AppConfig.getConfig().pushEnabled = push_status;
			AppConfig.getInstance().save();
		}else{
			isSuccess = false;
		}
		return isSuccess;
	}


	// function startLight()
	public void jsFunction_startLight(Object[] args) {
		// Switches the flash to torch mode and keeps the camera open until closeLight; failures
		// such as a busy camera are ignored.
		try {
			// The camera is opened once and reused, so repeated calls do not open it again.
			if (camera == null) {
				camera = Camera.open();
			}
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(parameters);
			camera.startPreview();
		} catch (Exception ex) {
		}
	}

	// function closeLight()
	public void jsFunction_closeLight(Object[] args) {
		// Releases the shared camera, which also turns off the torch; it does nothing when the
		// camera is not open.
		try {
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				// Clearing the handle lets the next startLight open the camera again.
				camera = null;
			}

		} catch (Exception ex) {
		}

	}

	// function getLanguage()
	public String jsFunction_getLanguage(Object[] args) {
		// Both getLanguage and getMac ignore their arguments and read through AppConfig with the
		// current context.
		return AppConfig.getInstance().getLanguage(AppContext.getCurrentContext());
	}

	public String jsFunction_getMac(Object[] args) {
		return AppConfig.getInstance().getMac(AppContext.getCurrentContext());
	}

	// selectCameraPhoto([callback], [width])
	public void jsFunction_selectCameraPhoto(Object[] args) {
		// Opens the system picker for an image, storing an optional callback and width for when
		// the picture comes back.
		pwidth = 0;
		if (args.length == 1) {
			// A first argument whose text is neither empty nor "undefined" is cast to Function, so
			// it must be a script function.
			String path =  String.valueOf(args[0]);
			if(path != null && path.length() > 0 && !"undefined".equalsIgnoreCase(path)){
				onCallback = (Function) args[0];
			}
		}else if(args.length == 2){
			String path =  String.valueOf(args[0]);
			if(path != null && path.length() > 0 && !"undefined".equalsIgnoreCase(path)){
				onCallback = (Function) args[0];
			}

			try {
				String width = getParamString(args, 1);
				// The width is parsed as a double and truncated, e.g. "320.5" gives 320; anything
				// unparsable leaves 0.
				pwidth = (int) Double.parseDouble(width);
			} catch (Exception e) {
				pwidth = 0;
			}
		}
		DrawPatternActivity.sStarted = true;          // 读取相册前

		Activity currentAcitivity = AppContext.getCurrentActivity();
		// ACTION_PICK on the external images URI lets the user choose an existing picture rather
		// than take one.
		Intent intentpick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The result arrives in the current activity's onActivityResult under this request code.
		currentAcitivity.startActivityForResult(intentpick, 1912);

		HtmlPage page = null;
		if (window_ != null) {
			page = window_.getPageWindow();
		} else {
			page = ViewUtils.getDefaultPage();
		}

		// userData on the calling page is cleared once the picker is launched.
		page.userData = null;
	}

	// void startPrinter(string html)
	public void jsFunction_startPrinter(Object[] args) {
		// args[0] is cast to String, so the argument must arrive as a Java string.
		String sb = (String)args[0];
		BluetoothState.startPrinter(AppContext.getCurrentContext(), sb, "", false);
	}

	// void printer(text)
	public void jsFunction_printer(Object[] args){
		// Sends the text through BluetoothState; args[0] must be a String, as in startPrinter.
		String sb = (String)args[0];
		BluetoothState.print(AppContext.getCurrentContext(), sb);
	}

	// void closePrinter()
	public void jsFunction_closePrinter(Object[] args) {
		// The argument is cast to String and passed to disconnect.
		String sb = (String)args[0];
		BluetoothState.disconnect(AppContext.getCurrentContext(), sb);

	}

	// boolean isSupportBluetooth()
	public boolean jsFunction_isSupportBluetooth() {
		// getDefaultAdapter returns null on devices without Bluetooth, so a non-null adapter means
		// Bluetooth is supported.
		boolean supportBluheto = false;
		BluetoothAdapter sDefaultAdapter = BluetoothAdapter.getDefaultAdapter();
		if(sDefaultAdapter != null){
			supportBluheto = true;
		}
		return supportBluheto;
	}

	// function isGpsOpen()
	public boolean jsFunction_isGpsOpen() {
		// Alias of getGpsState.
		return jsFunction_getGpsState();
	}

	// function startGpsSetting()
	public boolean jsFunction_startGpsSetting() {
		// Opens the location settings screen; it returns true only when the activity started
		// without throwing.
		boolean result = false;
		Activity activity = AppContext.getCurrentActivity();
		if (activity != null) {
			try {
				// The same flag selectCameraPhoto sets is raised before leaving the app for
				// settings.
				DrawPatternActivity.sStarted = true;
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				activity.startActivity(intent);
				result = true;
			} catch (Exception e) {
				Log.e(tag, "jsFunction_startGpsSetting() " + e.getMessage());
			}
		}
		return result;
	}

	// function getGpsState()
	public boolean jsFunction_getGpsState() {
		// Reports whether the GPS provider is enabled; false when there is no activity or location
		// service.
		boolean result = false;
		Activity activity = AppContext.getCurrentActivity();
		if (activity == null) {
			return false;
		} else {
			LocationManager locationManager = (LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE);
			if (locationManager == null) {
				return false;
			}
			result = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
		return result;
	}

	// function getNetGpsState()
	public boolean jsFunction_getNetGpsState() {
		// Like getGpsState, but for the network location provider.
		boolean result = false;
		Activity activity = AppContext.getCurrentActivity();
		if (activity == null) {
			return false;
		} else {
			LocationManager locationManager = (LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE);
			if (locationManager == null) {
				return false;
			}
			result = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}
		return result;
	}

	// function startConnectSetting()
	public boolean jsFunction_startConnectSetting() {
		// Opens wireless settings; true only when the activity started without throwing.
		boolean result = false;
		Activity activity = AppContext.getCurrentActivity();
		if (activity != null) {
			try {
				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				activity.startActivity(intent);
				result = true;
			} catch (Exception e) {
				Log.e(tag, "jsFunction_startConnectSetting() " + e.getMessage());
			}
		}
		return result;
	}

	// function writeFile(String url, String content, [int append])
	public boolean jsFunction_writeFile(Object[] args) {
		// Writes text to a file in the page's app, replacing or appending. It returns false for a
		// wrong argument count or a write failure.
		String url = "";
		String content = "";
		String type = AppConfig.getInstance().defaultAppId;
		boolean success = true;
		boolean append = false;

		// Two arguments overwrite the file; a third argument equal to 1 switches to appending.
		switch (args.length) {
		case 2:
			url = String.valueOf(args[0]);
			content = String.valueOf(args[1]);
			append = false;
			break;
		case 3:
			url = String.valueOf(args[0]);
			content = String.valueOf(args[1]);
			if (args[2] == null || args[2].equals("undefined")) {
				append = false;
			} else {
				// The third value is parsed as a double, so 1 and "1.0" both append; non-numeric
				// text throws out of this method.
				int n = (int) Double.parseDouble(String.valueOf(args[2]));
				if (n == 1) {
					append = true;
				} else {
					append = false;
				}
			}

			break;
		default:
			return false;
		}

		// With a window, the page's own app id replaces the default app id.
		HtmlPage page = null;
		if(window_ != null){
			page = this.window_.getPageWindow();
			// a page's file is in its app, where readFile looks for it
			type = page.appId;
		}else {
			page = ViewUtils.getDefaultPage();
		}

		// resolveAppPath is used here, unlike the methods that go through resolvePath and the page
		// stack.
		String filePath = ViewUtils.resolveAppPath(type, url, page.pageUrl, page.pushIdentifier);
		File file = new File(filePath);
		BufferedWriter writer = null;
		try {
			// FileUtils.createFile makes the file before writing when it does not exist.
			if (!file.exists()) {
				FileUtils.createFile(filePath);
			}
			// FileWriter's append flag decides whether the content is added to the end or replaces
			// the file.
			writer = new BufferedWriter(new FileWriter(file, append));
			writer.write(content);

		} catch (Exception e) {
			Log.e(tag, "jsFunction_writeFile() " + e.getMessage());
			return false;

		} finally {
			// A close failure is only logged, so the method can still return true after it.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					Log.e(tag, "jsFunction_writeFile() " + e.getMessage());
				}
			}
		}
		return success;
	}

	// function readFile(String url)
	public String jsFunction_readFile(Object[] args) {

		// Reads a text file and returns its contents. With a window, the path is resolved through
		// the page stack; otherwise it is resolved against the default app and page.
		String url = getParamString(args, 0);
		StringBuffer buf = new StringBuffer(1024);
		String appId = AppConfig.getInstance().defaultAppId;
		String path = null;
		HtmlPage page = null;
		// The else branch runs only with no window, so its inner window check always takes the
		// default page.
		if(window_ != null){
			page = this.window_.getPageWindow();
			path = ViewUtils.resolvePath(page.appId, url,
				page.pageUrl, page.pushIdentifier, page.pageStack);
		}else {
			if(window_ != null){
				page = this.window_.getPageWindow();
			}else {
				page = ViewUtils.getDefaultPage();
			}
			path = ViewUtils.resolveAppPath(appId, url,
					page.pageUrl, page.pushIdentifier);
		}

		// The file text is read into the buffer through FileUtils.readTextInto.
		FileUtils.readTextInto(path, buf);

		return buf.toString();
	}


	// boolean clearDownload()
	public boolean jsFunction_clearDownload() {
		// Returns whatever FileUtils.clearDir reports for the download folder.
		boolean result = false;

		result = FileUtils.clearDir(AppConfig.getInstance().getDownloadPath());

		return result;
	}

	// boolean deleteFolder(String path)
	public boolean jsFunction_deleteFolder(Object[] args) {
		// Deletes a folder given relative to the page; it returns false without a window, for an
		// empty path, or when the folder does not exist.
		boolean result = false;
		String path = getParamString(args, 0);
		if (path != null && path.length() > 0 && window_ != null) {
			String folderPath = ViewUtils.resolvePath(window_.getPageWindow().appId, path,
					window_.getPageWindow().pageUrl, window_.getPageWindow().pushIdentifier,
					window_.getPageWindow().pageStack);
			File folder = new File(folderPath);
			if (folder.exists()) {
				result = FileUtils.deleteDir(folder);
			}
		}
		return result;
	}

	// boolean saveToAlbum(String path)
	public boolean jsFunction_saveToAlbum(Object[] args) {
		// Copies a media file to the album folder on a background thread and returns true
		// immediately; the copy's outcome is not reported.
		boolean result = true;
		String path = getParamString(args, 0);

		// Needs window_, because the path is resolved against its page.
		HtmlPage page = this.window_.getPageWindow();

		path = ViewUtils.resolvePath(page.appId, path,
				page.pageUrl, page.pushIdentifier, window_.getPageWindow().pageStack);
		final String pathString = path;

		// The copy runs off the calling thread; the album folder is created inside it when
		// missing.
		new Thread(new Runnable() {
			public void run() {
				String mediaPath = pathString;
				Activity activity = AppContext.getCurrentActivity();
				File dirFile = new File(AppConfig.getInstance().getAlbumPath());
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}

				// A path containing ".wav" in any letter case is treated as audio; anything else
				// is treated as an image.
				if (mediaPath.toLowerCase().indexOf(".wav") > -1) { // 声音
					// A name containing "tempaudio" deletes the album's tempaudio.wav, then saves
					// under the fixed name tempaudio.mp3. Other audio keeps a name chosen by
					// saveMediaToLocal.
					if (mediaPath.indexOf("tempaudio") > -1) {
						File mediaFile = new File(AppConfig.getInstance().getAlbumPath() + "tempaudio.wav");
						if (mediaFile.exists()) {
							mediaFile.delete();
						}
						ViewUtils.saveMediaToLocal("tempaudio.mp3", AppConfig.getInstance()
								.getAlbumPath(), mediaPath, activity);
					} else {
						ViewUtils.saveMediaToLocal(null, AppConfig.getInstance().getAlbumPath(), mediaPath,
								activity);
					}

				} else { // 图片
					// A name containing "temppic" replaces the album's temppic.jpg, so repeated
					// saves of the temp photo do not pile up.
					if (mediaPath.indexOf("temppic") > -1) {
						File mediaFile = new File(AppConfig.getInstance().getAlbumPath() + "temppic.jpg");
						if (mediaFile.exists()) {
							mediaFile.delete();
						}
						ViewUtils.saveMediaToLocal("temppic.jpg", AppConfig.getInstance()
								.getAlbumPath(), mediaPath, activity);
					} else {
						ViewUtils.saveMediaToLocal(null, AppConfig.getInstance().getAlbumPath(), mediaPath,
								activity);
					}
				}
			}
		}).start();

		// Returns true before the background copy has even started.
		return result;
	}

	// void shell(String command, String args)
	public void jsFunction_shell(String command, String listargs) {
	}

	// void zip(String srcPath, String desPath, Function callback, [desPwd])
	public void jsFunction_zip(Object[] args) {
		// Zips a source folder into a destination on a background thread. The callback is stored
		// statically; failures found here are reported through zipFileCallBack with state 1.
		String srcPath = getParamString(args, 0);
		String desPath = getParamString(args, 1);
		zipCallBack = getParamFunction(args, 2);

		// A missing path reports failure at once; the callback is stored above, so it receives
		// false.
		if (null == desPath || null == srcPath) {
			JSUtil.zipFileCallBack(1, null);
			return;
		}

		HtmlPage page = null;
		if(window_ != null){
			page = this.window_.getPageWindow();
		}else {
			page = ViewUtils.getDefaultPage();
		}

		// Both paths are resolved against the calling page before they are checked or used.
		String desFullPath = ViewUtils.resolvePath(page.appId, desPath,
				page.pageUrl, page.pushIdentifier, page.pageStack);
		String srcFullPath = ViewUtils.resolvePath(page.appId, srcPath,
				page.pageUrl, page.pushIdentifier, page.pageStack);

		// The resolved source must exist.
		if (srcFullPath.length() > 0 && new File(srcFullPath).exists()) {
			// The file check uses the argument as given, not the resolved path; when that names an
			// existing file, failure is reported instead of zipping.
			File srcFile = new File(srcPath);
			if (srcFile.isFile() && srcFile.exists()) {
				JSUtil.zipFileCallBack(1, null);
			} else {
				String desPwd = getParamString(args, 3);
				final String desPath_thread = desFullPath;
				final String srcPath_thread = srcFullPath;
				final String desPwd_thread = desPwd;
				try {
					// ZipManager does the work on a new thread. This method reports only the
					// failure paths, never completion.
					new Thread(new Runnable() {
						public void run() {
							ZipManager.getInstance().zip(desPath_thread, srcPath_thread, desPwd_thread);
						}
					}).start();
				} catch (Exception e) {
				}
			}
		} else {
			// A missing resolved source also reports state 1.
			JSUtil.zipFileCallBack(1, null);
		}
	}

	// void unZip(String srcPath, String desPath, Function callback, [srcPwd])
	public void jsFunction_unZip(Object[] args) {
		// Extracts an archive into a destination folder on a background thread; the callback is
		// stored statically, as in zip.
		String srcPath = getParamString(args, 0);
		String desPath = getParamString(args, 1);
		unzipCallBack = getParamFunction(args, 2);

		if (null == desPath || null == srcPath) {
			JSUtil.unzipFileCallBack(1, null);
			return;
		}

		HtmlPage page = null;
		if(window_ != null){
			page = this.window_.getPageWindow();
		}else {
			page = ViewUtils.getDefaultPage();
		}

		srcPath = ViewUtils.resolvePath(page.appId, srcPath,
				page.pageUrl, page.pushIdentifier, page.pageStack);
		// A trailing "/" is appended to the destination, so ZipManager always receives a folder
		// path.
		desPath = ViewUtils.resolvePath(page.appId, desPath,
				page.pageUrl, page.pushIdentifier, page.pageStack) + "/";

		if (srcPath.length() > 0 && desPath.length() > 0 && (new File(srcPath).exists())) {
			File desFile = new File(desPath);
			if (!desFile.exists()) {
				// mkdir creates only the last folder level; missing parents leave it uncreated.
				desFile.mkdir();
			}
			String srcPwd = getParamString(args, 3);
			final String desPath_thread = desPath;
			final String srcPath_thread = srcPath;
			final String srcPwd_thread = srcPwd;
			try {
				// Only the missing-path and missing-source cases report failure here; the worker's
				// result is not reported by this method.
				new Thread(new Runnable() {
					public void run() {
						ZipManager.getInstance().unZip(desPath_thread, srcPath_thread, srcPwd_thread);
					}
				}).start();
			} catch (Exception e) {
			}
		} else {
			JSUtil.unzipFileCallBack(1, null);
		}
	}

	public String jsFunction_getVersion() {
		// The version is read once and cached in the static AppConfig.version.
		if (AppConfig.version == null) {
			AppConfig.version = AppConfig.getInstance().readVersion(AppContext.context);
		}
		return AppConfig.version;
	}

	// boolean startCamera(string type, string path, string quality[high medium low], [ , showAlbum])
	public boolean jsFunction_startCamera(Object[] args){
		// Opens a camera for a photo or a video. The result comes back to the current activity
		// with the request codes used below. It returns false when anything throws, for example a
		// missing quality in video mode.
		boolean ok = false;
		String type = getParamString(args, 0);
		String path = getParamString(args, 1);
		String quality = getParamString(args, 2);
		boolean showAblum = false;
		if(args.length > 3){
			// Only a Boolean or a string fourth argument counts; getParamBoolean returns null for
			// other types, and null counts as false.
			showAblum = Boolean.TRUE.equals(getParamBoolean(args, 3));
		}

		// The forceSaveAlbum setting turns on album saving whatever the script asked for.
		boolean openAblum = AppConfig.getConfig().forceSaveAlbum;

		try {
			if(openAblum){
				showAblum = true;
			}
			// The current context must be an Activity, since startActivityForResult is called on
			// it.
			final Activity activity = (Activity) AppContext.getCurrentContext();
			// The level from ActivityUtil decides two things below: whether the camera is opened
			// and released first, and whether the custom camera is used.
			int level = ActivityUtil.getLevel(activity);
			// At level 50 or below, the camera is opened and released once on a separate thread
			// before either camera screen is shown.
			if(level <= 50){
				try {
					Thread thread = new Thread(new Runnable() {
						public void run() {
							Camera camera = Camera.open();
							camera.stopPreview();
							camera.release();
							camera = null;
						}
					});
					thread.start();
				} catch (Exception e) { }
			}

			// Camera paths resolve against the default app id with an empty page URL and push
			// identifier, not against the calling page.
			String cameraPath = ViewUtils.resolveAppPath(AppConfig.getInstance().defaultAppId,
					path, "", "");
			Intent openCameraIntent = null;

			// "video" and "videoaudio", in any case, start video capture; any other type, null
			// included, takes a photo.
			if (type!= null && ( type.equalsIgnoreCase("video") || type.equalsIgnoreCase("videoaudio") )) {
				AppConfig.cameraPath = cameraPath;
				openCameraIntent = new Intent("android.media.action.VIDEO_CAPTURE");
				// Only "low" gives quality 0; any other value gives 1.
				openCameraIntent.putExtra("android.intent.extra.videoQuality", quality.equals("low") ? 0 : 1);// 设置录制视频的质量
				// The output path is kept in AppConfig.cameraPath for whatever handles this
				// request code.
				activity.startActivityForResult(openCameraIntent, 1919);
			} else {
				openCameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
				// The photo's folder is created on a background thread while the camera screen is
				// opened.
				final File cameraFile = new File(cameraPath);
				new Thread(new Runnable() {
					public void run() {
						if (!cameraFile.exists()) {
							// a path with a dot names the photo itself: its folder is made
							(path.indexOf(".") > -1 ? cameraFile.getParentFile() : cameraFile).mkdirs();
						}
					}

				}).start();
				// A path with a dot names the output file directly; a path without one is treated
				// as a folder.
				if (path.indexOf(".") > -1) {
					AppConfig.cameraUri = Uri.fromFile(cameraFile);
				} else {
					// For example, a folder ending in /photos becomes /photos/tmp followed by the
					// six stamp fields and .jpg.
					cameraPath = cameraPath
							+ "/tmp"
							+ ViewUtils.getDateStamp("%d%02d%02d%02d%02d%02d")
							+ ".jpg";
					// Collapsing "//" covers folder paths that already end with a slash.
					cameraPath = cameraPath.replace("//", "/");
					AppConfig.cameraUri = Uri.fromFile(new File(cameraPath));
				}
				// the shared temp file the camera's result (1906) is read from
				AppConfig.tempPhotoFile = new File(AppConfig.cameraUri.getPath());

				boolean forceCanera = AppConfig.getConfig().forceCustomCamera;

				// The custom camera activity is used at level 50 or below, when the
				// forceCustomCamera setting is on, or for the listed phone models; the method
				// returns true right after launching it.
				if (level <= 50 || forceCanera || AppConfig.getInstance().phoneModel.equalsIgnoreCase("huawei c8813")
						|| AppConfig.getInstance().phoneModel.equalsIgnoreCase("7266") || AppConfig.getInstance().phoneModel.equalsIgnoreCase("7260a")) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("path", cameraPath);
					bundle.putInt("pwidth", 0);
					bundle.putBoolean("savealbum", showAblum);
					intent.setClass(activity, CustCameraActivity.class);
					intent.putExtras(bundle);
					// The custom activity shares the system camera's request code, so one result
					// handler serves both paths.
					activity.startActivityForResult(intent, 1906);
					return true;
				} else {
					// EXTRA_OUTPUT makes the system camera write the full image to cameraUri
					// rather than return a thumbnail.
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, AppConfig.cameraUri);
				}

				if (activity != null) {
					activity.startActivityForResult(openCameraIntent, 1906);
				}
			}

			// true means a camera screen was requested; the photo itself arrives later.
			ok = true;
		} catch (Exception e) {
			Log.e(tag, "jsFunction_startCamera(): " + e.getMessage());
		}
		return ok;
	}

	// jsonObject stringToJson(text)
	public Object jsFunction_stringToJson(Object[] args) {
		// Turns JSON-like text into a script object by evaluating it in the page's script context;
		// it returns null for empty results and for any argument count other than one.
		String text = null;
		Object result = null;
		if (args != null && args.length == 1) {
			text = getParamString(args, 0);
			StringBuffer buf = new StringBuffer();
			// Every single quote becomes a double quote, including quotes inside values; for
			// example, {'a':1} becomes {"a":1}.
			text = text.replace("'", "\"");
			// The text is wrapped as eval('(…)'), so {"a":1} runs as eval('({"a":1})') and is read
			// as an object literal, not a block.
			buf.append("eval('(").append(text).append(")')");
			result = glob_.getPageWindow().scriptEngine.getContext()
					.callFunction(buf.toString());
			// A result whose text is empty is treated as no result.
			if (result != null && result.toString().length() != 0) {
				return result;
			} else {
				return null;
			}
		}
		return result;
	}

	// String jsonToString(jsonObject)
	// 使用Context.jsonToString()转换，得到没有空格的字符串
	public String jsFunction_jsonToString(Object[] args) {
		// Returns null unless exactly one argument is given.
		String result = null;
		if (args != null && args.length == 1) {
			Object json = args[0];
			result = RhinoHelper.jsonToString(json);
		}
		return result;
	}

	// 获取Number类型的参数
	public static Integer getParamInteger(Object[] args, int pos) {
		// Returns null when the position is past the arguments. Callers that assign the result to
		// an int then throw NullPointerException, so such arguments are required.
		Integer result = null;
		if (args.length > pos) {
			result = RhinoHelper.toInteger(args[pos]);
		}
		return result;
	}

	// 获取Boolean类型的参数
	public static Boolean getParamBoolean(Object[] args, int pos) {
		// Only Boolean and String values are converted; numbers and other types give null. Strings
		// follow script truthiness, so "false" gives true and only "" gives false.
		Boolean result = null;
		if (args.length > pos) {
			Object temp = args[pos];
			if (temp instanceof Boolean) {
				result = Context.toBoolean(temp);
			} else if (temp instanceof String) {
				result = Context.toBoolean(temp);
			}
		}
		return result;
	}

	// 获取String类型的参数
	public static String getParamString(Object[] args, int pos) {
		// Returns null when the argument is missing. Script undefined and null turn into the texts
		// "undefined" and "null", which is why several callers test for those words.
		String result = null;
		if (args.length > pos) {
			result = Context.toString(args[pos]);
		}
		return result;
	}

	// 获取Array类型的参数
	public static String arrayToString(Object[] args, int pos) {
		// Returns "" unless the argument is a script array; for an array, the script array's own
		// text form is used.
		String text = "";
		if (pos < args.length && args[pos] instanceof NativeArray) {
			NativeArray items = (NativeArray) args[pos];
			text = items.toString();
		}
		return text;
	}

	// 获取Array类型的参数
	public static String[] toStringArray(Object[] args, int pos) {
		// Returns null unless the argument is a script array, whose elements RhinoHelper converts
		// to strings.
		String[] text = null;
		if (pos < args.length && args[pos] instanceof NativeArray) {
			NativeArray items = (NativeArray) args[pos];
			text = RhinoHelper.toStringArray(items);
		}
		return text;
	}

	// 获取func类型的参数
	public static Function getParamFunction(Object[] args, int pos) {
		// Any non-function value, undefined included, gives null; storing that result therefore
		// clears a pending callback.
		Function result = null;
		if (args.length > pos) {
			Object object = args[pos];
			if (object instanceof Function) {
				result = (Function) object;
			}
		}
		return result;
	}

	// 获取Array类型的参数
	public static NativeArray getParamArray(Object[] args, int pos) {
		// Returns null unless the argument is a script array.
		NativeArray result = null;
		if (args.length > pos) {
			Object object = args[pos];
			if (object instanceof NativeArray) {
				result = (NativeArray) object;
			}
		}
		return result;
	}

	// 获取sangforinfo类型的参数
	public static JSSangforInfo getSangforInfo(Object[] args, int pos) {
		// Returns null unless the argument is a JSSangforInfo object.
		JSSangforInfo result = null;
		if (args.length > pos) {
			Object object = args[pos];
			if (object instanceof JSSangforInfo) {
				result = (JSSangforInfo) object;
			}
		}
		return result;
	}

	// 解压状态返回函数 0：解压完成 1：未选中文件
	public static void unzipFileCallBack(final int state, final String desPath) {
		// Reports an unzip result to the stored callback on the ViewUtils handler, since
		// ZipManager's worker thread must not call script code directly.
		ViewUtils.getHandler().post(new Runnable() {
			public void run() {
				// The callback is read when the runnable runs, not when it is posted, so a
				// callback stored in between is the one that fires.
				if (JSUtil.unzipCallBack == null) {
					return;
				}
				// State 0 passes (true, desPath) and state 1 passes (false). Both then clear the
				// callback; any other state leaves it pending.
				switch (state) {
				case 0:
					Object[] args = { true, desPath };
					executeonCallback(unzipCallBack, null, args);
					unzipCallBack = null;
					break;

				case 1:
					Object[] args1 = { false };
					executeonCallback(unzipCallBack, null, args1);
					unzipCallBack = null;
					break;
				default:
					break;
				}
			}
		});
	}


	// 压缩状态返回函数 0：压缩完成 1：未选中文件
	public static void zipFileCallBack(final int state, final String desPath) {
		// Same flow as unzipFileCallBack, for the zip callback.
		ViewUtils.getHandler().post(new Runnable() {
			public void run() {
				if (JSUtil.zipCallBack == null) {
					return;
				}
				switch (state) {
				case 0:
					Object[] args = { true, desPath };
					executeonCallback(zipCallBack, null, args);
					zipCallBack = null;
					break;
				case 1:
					Object[] args1 = { false };
					executeonCallback(zipCallBack, null, args1);
					zipCallBack = null;
					break;
				default:
					break;
				}
			}
		});
	}

	// string getNativeVersion(string packageName)
	public String jsFunction_getNativeVersion(Object[] args) {

		// Returns the versionName of an installed package, or null when the name is missing or the
		// package is not installed.
		String packagenameStr = getParamString(args, 0);
		String versionString = null;
		if (packagenameStr != null && packagenameStr.length() > 0) {
			try {
				PackageManager pm = AppContext.getCurrentContext().getPackageManager();
				PackageInfo pinfo = pm.getPackageInfo(packagenameStr, PackageManager.GET_CONFIGURATIONS);
				if (pinfo != null) {
					versionString = pinfo.versionName;
				}
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(tag, "getSoftwareVersion() " + e.getMessage());
			}
		}
		return versionString;
	}

	// void vibrate()
	public void jsFunction_vibrate() {
		// Vibrates for a fixed 500 milliseconds.
		Vibrator vibrator = (Vibrator) AppContext.context.getSystemService(android.content.Context.VIBRATOR_SERVICE);

		vibrator.vibrate(500);
	}

	// void beep([string path]) 不带参数时播放系统提示音
	public void jsFunction_beep(Object[] args) {
		// Plays a sound: the system notification sound with no argument, or a page-relative media
		// link with one argument. Two or more arguments play nothing.
		String mediaPath = "";
		switch (args.length) {
		case 0:
			// This is the notification sound setting, stored as a URI string; it can be null, in
			// which case nothing is played.
			mediaPath = Settings.System.getString(AppContext.context.getContentResolver(),
					Settings.System.NOTIFICATION_SOUND);
			break;
		case 1: {
			HtmlPage page = null;
			if (window_ != null) {
				page = window_.getPageWindow();
			} else {
				page = ViewUtils.getDefaultPage();
			}
			// args[0] must be a String; the page's root element resolves it against the page
			// location.
			mediaPath = page.getRootElement().resolveLink((String) args[0]);
			break;
		}
		}
		// The player prepares synchronously, so a slow source blocks the calling thread. Errors
		// from setting the source or starting playback are ignored.
		if (mediaPath != null && mediaPath.length() > 0) {
			try {
				MediaPlayer mp = new MediaPlayer();
				mp.setDataSource(mediaPath);
				mp.prepare();
				mp.start();
			} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
			}
		}
	}

	/**
	 * startActivity(sdkpackagename, sdkclassname, [xmlfile], [isModel], [callback])
	 * 
	 * @param	sdkpackagename - 原生控件app的包名
	 * @param	sdkclassname - 静态注册类名称
	 * @param	xmlfile - 要加载的文件名称
	 * @param	isModel - 是否模态显示
	 * @param	callback - 回调
	 * 
	 */
	public void jsFunction_startActivity(Object[] args) {
		// Launches a native activity through ActivityUtil.launchApp with two to five arguments. An
		// optional callback receives the returned id right away, and the user gets an alert for a
		// bad argument count or a failed launch.
		HtmlPage srcPage_ = window_ != null ? this.window_.getPageWindow() : ViewUtils.getDefaultPage();
		Function callBackFunction = null;
		String[] strArgs = new String[4];
		String title;
		// Entries not supplied stay null in strArgs. A fifth argument whose text is not
		// "undefined" is cast to Function, so it must be a script function.
		switch (args.length) {
		case 4:
			strArgs[0] = String.valueOf(args[0]);
			strArgs[1] = String.valueOf(args[1]);
			strArgs[2] = String.valueOf(args[2]);
			strArgs[3] = String.valueOf(args[3]);
			break;
		case 5:
			strArgs[0] = String.valueOf(args[0]);
			strArgs[1] = String.valueOf(args[1]);
			strArgs[2] = String.valueOf(args[2]);
			strArgs[3] = String.valueOf(args[3]);
			String callBackUrl = String.valueOf(args[4]);
			if (callBackUrl != null && !"undefined".equalsIgnoreCase(callBackUrl)) {
				callBackFunction = (Function) args[4];
			}
			break;
		case 3:
			strArgs[0] = String.valueOf(args[0]);
			strArgs[1] = String.valueOf(args[1]);
			strArgs[2] = String.valueOf(args[2]);
			break;
		case 2:
			strArgs[0] = String.valueOf(args[0]);
			strArgs[1] = String.valueOf(args[1]);
			break;
		// Fewer than two or more than five arguments show the parameter-failure alert and return.
		default:
			title = ResourceUtil.getString("exmobi_res_msg_tip", AppContext.context);
			ViewUtils.showAlert(
					DialogType.ALERT_INFO, 
					title, 
					ResourceUtil.getString("exmobi_jsutil_requestparamfail", AppContext.context), 
					"", 
					null,
					0, 
					AppContext.context);
			return;
		}

		// The fourth entry is parsed as a double; for example, "1" gives 1.0. Unparsable text
		// counts as 0.
		double isModel = 0;
		if (args.length == 4 || args.length == 5) {
			try {
				String temp = strArgs[3].trim();
				isModel = Double.valueOf(temp);
			} catch (Exception e) {
				Log.e(tag, "jsFunction_startActivity() " + e.getMessage());
				isModel = 0;
			}
		}

		int sdkCallBackId = -1;
		// A value of exactly 1 passes false to launchApp; any other value passes true.
		if (isModel == 1) {
			sdkCallBackId = ActivityUtil.launchApp(AppContext.context, strArgs, false);
		} else {
			sdkCallBackId = ActivityUtil.launchApp(AppContext.context, strArgs, true);
		}
		// launchApp returns -1 on failure, which shows the same alert as a bad argument count.
		if (sdkCallBackId == -1) {
			title = ResourceUtil.getString("exmobi_res_msg_tip", AppContext.context);
			ViewUtils.showAlert(
					DialogType.ALERT_INFO, 
					title, 
					ResourceUtil.getString("exmobi_jsutil_requestparamfail", AppContext.context), 
					"", 
					null,
					0, 
					AppContext.context);
		} else {
			// The callback gets the id synchronously, as its only argument.
			Object[] arrayParam = {sdkCallBackId};
			if (callBackFunction != null) {
				executeonCallback(callBackFunction, this, arrayParam);
			}

			// The calling page's userData is cleared only after a successful launch.
			srcPage_.userData = null;
		}

		return;
	}

	// function getAbsolutePath(String url)
	public String jsFunction_getAbsolutePath(Object[] args) {
		// Resolves a page-relative path to its full form; it returns "" without a window or for an
		// empty argument.
		String tempUrl = getParamString(args, 0);

		String urlString = "";
		if(window_ != null && tempUrl != null && tempUrl.length() > 0){
			HtmlPage page = this.window_.getPageWindow();
			urlString = ViewUtils.resolvePath(page.appId,
					tempUrl, page.pageUrl, page.pushIdentifier, this.window_.getPageWindow().pageStack);
		}

		return urlString;
	}

	// function getMobileOperatorName()
	public String jsFunction_getMobileOperatorName() {
		// An empty operator name is returned as null.
		TelephonyManager telephonyManager = (TelephonyManager) window_.getPageWindow().context
				.getSystemService(android.content.Context.TELEPHONY_SERVICE);

		String mobileOperatorName = telephonyManager.getNetworkOperatorName();
		if (mobileOperatorName != null && mobileOperatorName.length() == 0) {
			return null;
		}
		return mobileOperatorName;
	}

	// function getSimSerialNumber()
	public String jsFunction_getSimSerialNumber() {
		// Returns the phone number that getLine1Number reports, turning empty into null; the SIM
		// serial is not read.
		TelephonyManager telephonyManager = (TelephonyManager) window_.getPageWindow().context
				.getSystemService(android.content.Context.TELEPHONY_SERVICE);

		String lineNumber = telephonyManager.getLine1Number();
		if (lineNumber != null && lineNumber.length() == 0) {
			return null;
		}
		return lineNumber;
	}

	public Object jsFunction_getAvailableMemory() {

		// Available memory comes back from ViewUtils as a float.
		float sdCardStat = ViewUtils.getAvailableMemory(AppContext.getCurrentContext());
		// Converting through the float's text keeps its short decimal form; for example, 1.1f
		// gives 1.1 rather than 1.100000023841858.
		return new Double("" + sdCardStat);
	}

	// Object getRecord()
	public JSRecordWindowValue jsFunction_getRecord() {
		// Each call returns a new record object.
		JSRecordWindowValue Jsrecord = new JSRecordWindowValue();
		return Jsrecord;
	}

	// function getRegister()
	public JSRegisterInfo jsFunction_getRegister() {
		return new JSRegisterInfo();
	}


	// function setRegister(info, [successCallback], [errorCallback])
	public void jsFunction_setRegister(Object[] args) {
		// Registers the client. It copies account, key and password from the script object into
		// the settings, saves them, and sends a register message with the optional success and
		// error callbacks.
		String xmlLocation = AppConfig.getBasePath() + "data/sys/setting.xml";
		XmlNode rootNode = XmlParser.parse(xmlLocation, AppContext.getCurrentContext());
		// The setting file is parsed only as a gate; when it cannot be parsed, nothing is
		// registered, and the parsed tree is not used further.
		if (rootNode == null) {
			return;
		}
		Function onSuccess = null;
		Function onError = null;
		JSRegisterInfo info = null;
		try {
			// args[0] must be a JSRegisterInfo. Any failure here is swallowed and leaves info
			// null, which skips registration.
			switch (args.length) {
			case 3:
				info = (JSRegisterInfo) args[0];
				if (args[1] != null) {
					onSuccess = getParamFunction(args, 1);
				}

				if (args[2] != null) {
					onError = getParamFunction(args, 2);
				}

				break;
			case 2:
				info = (JSRegisterInfo) args[0];
				if (args[1] != null) {
					onSuccess = getParamFunction(args, 1);
				}

				break;
			case 1:
				info = (JSRegisterInfo) args[0];
				break;

			default:
				break;
			}
		} catch (Exception e) {
		}

		HtmlPage page = null;
		if (window_ != null) {
			page = this.window_.getPageWindow();
		} else {
			page = ViewUtils.getDefaultPage();
		}

		// Without a register object, no settings change and no message is sent.
		if (info != null) {
			JSResponseInfoValue ri = new JSResponseInfoValue();

			// 修改配置文件
			ClientSettings afromtable = info.oaSet;
			ClientSettings config = AppConfig.getConfig();
			// Only the three register fields are copied from the script's settings object; other
			// settings stay as they are.
			config.registerAccount = afromtable.registerAccount;
			config.registerKey = afromtable.registerKey;
			config.registerPassword = afromtable.registerPassword;

			AppConfig.setConfig(config);
			AppConfig.getInstance().save();

			// The response object is created empty and filled by whatever handles the register
			// message.
			ResponseMessage message = new ResponseMessage();
			message.password = afromtable.registerPassword;
			message.key = afromtable.registerKey;
			message.account = afromtable.registerAccount;
			message.onSuccess = onSuccess;
			message.onError = onError;
			message.page = page;
			message.response = ri;
			message.isRegister = true;

			// 重置ViewManager
			ViewManager.getInstance().register(page);

			// ViewManager.register runs before the message is sent, so the page is reset first.
			CoreManager.getInstance().sendMessage(CoreManager.REGISTERMESSAGE, message,
					AppContext.getCurrentContext());

		}
	}

	public JSSettingInfo jsFunction_getSetting() {
		// Each call returns a new settings view object.
		return new JSSettingInfo();
	}

	// function saveSetting(Object s)
	public void jsFunction_saveSetting(Object[] args) {

		// Saves server settings from the script and resets the connection when the address, SSL
		// mode or ports change. The setting file must contain ip, port/normalport and
		// port/sslport, or this throws.
		JSSettingInfo info = (JSSettingInfo) args[0];
		ClientSettings ainfo = AppConfig.getConfig();// 获取内存中的配置文件信息
		String xmlLocation = AppConfig.getBasePath() + "data/sys/setting.xml";
		XmlNode rootNode = XmlParser.parse(xmlLocation, AppContext.getCurrentContext());
		if (rootNode == null) {
			return;
		}
		// The address and ports to compare against are read from the setting file, while the SSL
		// flag comes from the settings in memory.
		String ip = rootNode.getChild("ip").getText();
		XmlNode protNode = rootNode.getChild("port");
		String normalprortStr = protNode.getChild("normalport").getText();
		String sslprortStr = protNode.getChild("sslport").getText();

		boolean isResetConnection = false;

		// A reset is needed when the address differs (ignoring case), the SSL flag differs, or the
		// normal port text differs. For example, "8001" against a file value of "8001" is no
		// change.
		if (!ip.equalsIgnoreCase(info.jsGet_ip())
				|| info.jsGet_isssl() != ainfo.isSsl
				|| !normalprortStr.equalsIgnoreCase(info.jsGet_port())) {
			isResetConnection = true;
		}
		// A changed SSL port forces a reset only when SSL is on both in the new values and in the
		// current settings.
		if (!isResetConnection) {
			if (!sslprortStr.equalsIgnoreCase(info.jsGet_sslport())
					&& info.jsGet_isssl() && ainfo.isSsl) {
				isResetConnection = true;
			}
		}

		boolean bResetPNC = isResetConnection;
		ClientSettings config = AppConfig.getConfig();

		// 服务器地址，可由服务器动态修改
		config.dynamicIp = "";
		config.dynamicPort = "";
		config.serviceUrl = "";
		config.dynamicSslPort = "";

		// 服务器地址，可由手机里面修改，以用于切换不同的服务器
		config.ip = info.jsGet_ip();

		// Unparsable ports fall back to 8001 and 8443; the dynamic server values cleared above
		// make these the ones in effect.
		config.port = ViewUtils.parseIntOr(info.jsGet_port(), 8001);
		config.sslPort = ViewUtils.parseIntOr(info.jsGet_sslport(), 8443);
		config.isSsl = info.jsGet_isssl();
		// The cache time is stored as text.
		config.cacheTime = "" + info.jsGet_cachetime();

		// host and hostPort mirror the new address and port.
		config.host = config.ip;
		config.hostPort = config.port;

		// The reset decision is passed along with the settings; the file is saved afterwards.
		ViewUtils.saveConfig(ainfo, bResetPNC);

		AppConfig.getInstance().save();
	}

	public Object jsFunction_getDownloadInfos(Object[] args) {
		// Lists downloads starting at the given index (0 by default); one argument sets it, other
		// counts are ignored.
		int index = 0;
		if (args != null) {
			switch (args.length) {
			case 1:
				index = getParamInteger(args, 0);
				break;
			default:
				break;
			}
		}
		ArrayList result = new ArrayList();
		ViewUtils.loadDownloads(index, result, null);
		return new NativeArray(result.toArray());
	}

	public void jsFunction_openApp(Object[] args){
		// Opens an app, then copies key/value parameter objects into the extras of the stack that
		// is current right after openApp returns.
		String appId = getParamString(args, 0);
		NativeArray extras = getParamArray(args, 1);
		if (appId != null && appId.length() > 0) {
			ViewUtils.openApp(appId, AppContext.context, false);
			// Each array element must be a JSParameterInfo; the cast throws for any other value.
			if (extras != null && extras.getLength() > 0) {
				CoreWindow sw = (CoreWindow) CoreManager.getInstance().getWindow(CoreManager.SCREEN_WINDOW);
				PageStack currentStack = sw.getCurrentStack();
				for (int i = 0; i < extras.getLength(); i++) {
					JSParameterInfo temp = (JSParameterInfo) extras.get(i);
					currentStack.extras.put(temp.key, temp.value);
				}
			}
		}
	}

	public void jsFunction_startAppUpdate() {
		// Starts a silent update check for the calling page's app, using the version read from the
		// app's config.xml.
		String savePath = "";

		HtmlPage page = null;
		if (window_ != null) {
			page = window_.getPageWindow();
		} else {
			page = ViewUtils.getDefaultPage();
		}
		// resolveFile finds config.xml inside the app's own folder.
		savePath = ViewUtils
				.resolveFile(page.appId, "config.xml");

		File xmlFile = new File(savePath);

		// A missing or empty file, or one that cannot be parsed, skips the check silently.
		if (xmlFile.exists() && xmlFile.length() > 0) {

			XmlNode rootNode = XmlParser.parse(savePath, AppContext.getCurrentContext());
			if (rootNode != null) {
				String version_ = rootNode.getChild("version").getText();
				final UpdateMessage message = new UpdateMessage(page.appId, version_);
				message.showUi = false;

				// The update message is posted through ViewUtils.mainHandler rather than sent
				// inline, with showUi false so no dialog appears.
				ViewUtils.mainHandler.post(new Runnable() {
					public void run() {
						CoreManager.getInstance().sendMessage(CoreManager.UPDATEMESSAGE, message,
								AppContext.context);
					}
				});
			}

		}
	}

	// function getServiceInfo()
	public Object jsFunction_getServiceInfo() {

		// Returns the push service URL and subscription state. The static PushManager values are
		// filled from shared preferences when they are still empty.
		ClientSettings config = AppConfig.getConfig();
		// 推送服务器地址
		StringBuilder temp = new StringBuilder();
		// The fallback URL is serviceUrl when useServiceUrl is set, otherwise the server URL.
		if (config.useServiceUrl) {
			temp.append(config.serviceUrl);
		} else {
			temp.append(AppConfig.getInstance()
					.getServerUrl());
		}
		JSPushServiceInfoValue serviceInfo = new JSPushServiceInfoValue();
		// Loading happens only while PushManager.serverUrl is empty; once set, the stored values
		// are reused.
		if (PushManager.serverUrl == null || PushManager.serverUrl.length() <= 0) {
			SharedPreferences preferences = AppContext.context.getSharedPreferences(
							AppContext.context.getPackageName(), android.content.Context.MODE_PRIVATE);
			PushManager.serverVersion = preferences.getString("pushServerVersion", "");

			String url = "";
			// An APN-specific URL, stored under "apnPnsUrl" plus the suffix, takes priority over
			// the general "pushPNSUrl" entry.
			if(AppConfig.apnSuffix != null && AppConfig.apnSuffix.length() > 0){
				url = preferences.getString("apnPnsUrl"+AppConfig.apnSuffix, "");
			}
			if(url.length() > 0){
				PushManager.serverUrl = url;
			}else{
				PushManager.serverUrl = preferences.getString("pushPNSUrl", "");
			}

			PushManager.subscribed = preferences.getBoolean("pushSubscribed", false);
		}
		// The fallback is used only when both the static value and the stored URL are empty.
		serviceInfo.pushserviceurl = (PushManager.serverUrl == null || PushManager.serverUrl.length() == 0) ? temp.toString() : PushManager.serverUrl;
		serviceInfo.isSubscribed = PushManager.subscribed;
		return serviceInfo;
	}

	// boolean isNewPushType()
	public boolean jsFunction_isNewPushType() {
		// Reports whether the push server is of the newer kind, judged by the major version stored
		// in shared preferences; it also refreshes the static subscribed flag.
		boolean isNewPush = true;
		SharedPreferences preferences  = AppContext.context.getSharedPreferences(
				AppContext.context.getPackageName(), android.content.Context.MODE_PRIVATE);
		PushManager.serverVersion = preferences.getString("pushServerVersion", "");
		PushManager.subscribed = preferences.getBoolean("pushSubscribed", false);
		if (PushManager.serverVersion == null || PushManager.serverVersion.length() == 0) {
			isNewPush = false;
		} else if (PushManager.serverVersion.length() > 0){
			// Only the first character is taken as the major version. "4.2" gives 4 (true) and
			// "3.9" gives 3 (false), "10.0" gives 1 (false), and a non-digit first character
			// throws.
			int majorVersion = Integer.parseInt(PushManager.serverVersion.substring(0, 1));
			if (majorVersion < 4) {
				isNewPush = false;
			}
		}

		return isNewPush;

	}

	// JSDateBaseValue getAppDb(string appid)
	public JSDateBaseValue jsFunction_getAppDb(Object[] args) {
		// Finds an app's database by searching the screen window's stacks. It returns a wrapper
		// only when a stack with that app id has app info, otherwise null.
		String appid = "";
		appid = getParamString(args, 0);

		CoreWindow sw = (CoreWindow) CoreManager.getInstance()
				.getWindow(CoreManager.SCREEN_WINDOW);

		// The search runs from the last stack back, so the most recent stack of that app wins; a
		// match without app info is skipped and the search goes on.
		for (int i = sw.getStackCount() - 1; i >= 0; i--) {
			PageStack stack = (PageStack) sw.getStacks().get(i);
			if (stack.appId.equals(appid)) {
				if (stack.appInfo != null) {
					// The database is stashed in the static tempDataBase, and the wrapper is built
					// with null.
					tempDataBase = stack.appInfo;
					return new JSDateBaseValue(this.glob_, null);
				}
			}
		}

		return null;
	}

	// function getAudioPlayer()
	public JSAudioPlayerValue jsFunction_getAudioPlayer() {
		// Each call returns a new player bound to glob_.
		return new JSAudioPlayerValue(this.glob_);
	}

	// Object getPushInfos()
	public Object jsFunction_getPushInfos() {

		// An empty condition lists every push record.
		ArrayList<JSPushInfo> result = new ArrayList<JSPushInfo>();

		try {
			ArrayList<PushMessage> pushinfos = PushManager.instance
					.getPushList("");

			for (int i = 0; i < pushinfos.size(); i++) {
				JSPushInfo info = new JSPushInfo();
				info.pushInfo = pushinfos.get(i);

				result.add(info);
			}

		} catch (Exception e) {
			Log.e(tag, "jsFunction_getPushInfos() " + e.getMessage());
		}
		return new NativeArray(result.toArray());
	}

	// Object getPushInfosByApp(string appId)
	public Object jsFunction_getPushInfosByApp(Object[] args) {
		// Lists the push records of one app; an empty or missing id returns an empty array without
		// querying.
		String appId = getParamString(args, 0);
		ArrayList<JSPushInfo> result = new ArrayList<JSPushInfo>();
		if (appId != null && appId.length() > 0) {
			try {
				// For example, an app id of a'b becomes the condition where appid='a''b'.
				ArrayList<PushMessage> pushinfos = PushManager.instance.getPushList("where appid='" + escapeSql(appId) + "'");
				for (int i = 0; i < pushinfos.size(); i++) {
					JSPushInfo info = new JSPushInfo();
					info.pushInfo = pushinfos.get(i);
					result.add(info);
				}
			} catch (Exception e) {
				Log.e(tag, "jsFunction_getPushInfos() " + e.getMessage());
			}
		}
		return RhinoHelper.newArray(result);
	}

	// Object getPushInfosByChannel(string channel)
	public Object jsFunction_getPushInfosByChannel(Object[] args) {
		// Lists the push records of one channel; an empty or missing channel returns an empty
		// array.
		String channel = getParamString(args, 0);
		ArrayList<JSPushInfo> result = new ArrayList<JSPushInfo>();
		if (channel != null && channel.length() > 0) {
			try {
				ArrayList<PushMessage> pushinfos = PushManager.instance.getPushList("where channel='" + escapeSql(channel) + "'");
				for (int i = 0; i < pushinfos.size(); i++) {
					JSPushInfo info = new JSPushInfo();
					info.pushInfo = pushinfos.get(i);
					result.add(info);
				}
			} catch (Exception e) {
				Log.e(tag, "jsFunction_getPushInfos() " + e.getMessage());
			}
		}
		return RhinoHelper.newArray(result);
	}

	// Object getPushInfosByAC(string appId, string channel)
	public Object jsFunction_getPushInfosByAC(Object[] args) {
		// Both the app id and the channel are required; either one missing returns an empty array.
		String appId = getParamString(args, 0);
		String channel = getParamString(args, 1);
		ArrayList<JSPushInfo> result = new ArrayList<JSPushInfo>();
		if (channel != null
				&& channel.length() > 0
				&& appId != null
				&& appId.length() > 0) {
			try {
				// Both escaped values are joined with AND, so a record must match both.
				String condition = "where appid='" + escapeSql(appId) + "'" + " AND channel='" + escapeSql(channel) + "'";
				ArrayList<PushMessage> pushinfos = PushManager.instance.getPushList(condition);
				for (int i = 0; i < pushinfos.size(); i++) {
					JSPushInfo info = new JSPushInfo();
					info.pushInfo = pushinfos.get(i);
					result.add(info);
				}
			} catch (Exception e) {
				Log.e(tag, "jsFunction_getPushInfos() " + e.getMessage());
			}
		}
		return RhinoHelper.newArray(result);
	}

	public int jsFunction_getAllPushNumberByApp(Object[] args) {
		// Counts all pushes for an app; it returns 0 for a missing id or on failure.
		int result = 0;
		String appId = getParamString(args, 0);
		if (appId != null && appId.length() > 0) {
			try {
				String condition = "where appid='" + escapeSql(appId) + "'";
				result = PushManager.instance.countPushes(condition);
			} catch (Exception e) {
				Log.e(tag, "jsFunction_getPushInfos() " + e.getMessage());
			}
		}
		return result;
	}

	public int jsFunction_getAllPushNumberByChannel(Object[] args) {
		// Counts pushes for a channel; it returns 0 for a missing channel or on failure.
		int result = 0;
		String channel = getParamString(args, 0);
		if (channel != null && channel.length() > 0) {
			try {
				String condition = "where channel='" + escapeSql(channel) + "'";
				result = PushManager.instance.countPushes(condition);
			} catch (Exception e) {
				Log.e(tag, "jsFunction_getPushInfos() " + e.getMessage());
			}
		}
		return result;
	}

	public int jsFunction_getAllPushNumberByAC(Object[] args) {
		// Counts pushes matching both the app id and the channel; both are required.
		int result = 0;
		String appId = getParamString(args, 0);
		String channel = getParamString(args, 1);
		if (appId != null && appId.length() > 0 && channel != null && channel.length() > 0) {
			try {
				String condition = "where appid='" + escapeSql(appId) + "'" + " AND channel='" + escapeSql(channel) + "'";
				result = PushManager.instance.countPushes(condition);
			} catch (Exception e) {
				Log.e(tag, "jsFunction_getPushInfos() " + e.getMessage());
			}
		}
		return result;
	}

	/**
	 * The isreaded='0' term limits the count to unread pushes.
	 */
	public int jsFunction_getNoReadPushNumberByApp(Object[] args) {
		int result = 0;
		String appId = getParamString(args, 0);
		if (appId != null && appId.length() > 0) {
			try {
				// The unread filter is added after the escaped app id.
				String condition = "where appid='" + escapeSql(appId) + "'" + " AND isreaded='0'";
				result = PushManager.instance.countPushes(condition);
			} catch (Exception e) {
				Log.e(tag, "jsFunction_getPushInfos() " + e.getMessage());
			}
		}
		return result;
	}

	public int jsFunction_getNoReadPushNumberByChannel(Object[] args) {
		int result = 0;
		String channel = getParamString(args, 0);
		if (channel != null && channel.length() > 0) {
			try {
				String condition = "where channel='" + escapeSql(channel) + "'" + " AND isreaded='0'";
				result = PushManager.instance.countPushes(condition);
			} catch (Exception e) {
				Log.e(tag, "jsFunction_getPushInfos() " + e.getMessage());
			}
		}
		return result;
	}

	public int jsFunction_getNoReadPushNumberByAC(Object[] args) {
		int result = 0;
		String appId = getParamString(args, 0);
		String channel = getParamString(args, 1);
		if (appId != null && appId.length() > 0 && channel != null && channel.length() > 0) {
			try {
				String condition = "where appid='" + escapeSql(appId) + "'" + " AND channel='" + escapeSql(channel) + "'" + " AND isreaded='0'";
				result = PushManager.instance.countPushes(condition);
			} catch (Exception e) {
				Log.e(tag, "jsFunction_getPushInfos() " + e.getMessage());
			}
		}
		return result;
	}

	/**
	 * The isreaded='1' term limits the count to pushes already read.
	 */
	public int jsFunction_getReadPushNumberByApp(Object[] args) {
		int result = 0;
		String appId = getParamString(args, 0);
		if (appId != null && appId.length() > 0) {
			try {
				String condition = "where appid='" + escapeSql(appId) + "'" + " AND isreaded='1'";
				result = PushManager.instance.countPushes(condition);
			} catch (Exception e) {
				Log.e(tag, "jsFunction_getPushInfos() " + e.getMessage());
			}
		}
		return result;
	}


	/**
	 * Counts read pushes for a channel; it returns 0 when the channel is missing.
	 */
	public int jsFunction_getReadPushNumberByChannel(Object[] args) {
		int result = 0;
		String channel = getParamString(args, 0);
		if (channel != null && channel.length() > 0) {
			try {
				String condition = "where channel='" + escapeSql(channel) + "'" + " AND isreaded='1'";
				result = PushManager.instance.countPushes(condition);
			} catch (Exception e) {
				Log.e(tag, "jsFunction_getPushInfos() " + e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Counts read pushes matching both the app id and the channel.
	 */
	public int jsFunction_getReadPushNumberByAC(Object[] args) {
		int result = 0;
		String appId = getParamString(args, 0);
		String channel = getParamString(args, 1);
		if (appId != null && appId.length() > 0 && channel != null && channel.length() > 0) {
			try {
				String condition = "where appid='" + escapeSql(appId) + "'" + " AND channel='" + escapeSql(channel) + "'" + " AND isreaded='1'";
				result = PushManager.instance.countPushes(condition);
			} catch (Exception e) {
				Log.e(tag, "jsFunction_getPushInfos() " + e.getMessage());
			}
		}
		return result;
	}

	// boolean getPushStatus()
	public boolean jsFunction_getPushStatus() {
		// Reads the push on/off flag that setPushStatus saves.
		return AppConfig.getConfig().pushEnabled;
	}


	// Object getPushTypes()
	public Object jsFunction_getPushTypes(){
		// Copies each push type into a fresh object, so scripts do not hold the objects ViewUtils
		// returned.
		ArrayList<JSPushTypeInfoValue> pushTypes = ViewUtils.getPushTypes();
		ArrayList<JSPushTypeInfoValue> result = new ArrayList<JSPushTypeInfoValue>(0);
		for(int i = 0; i < pushTypes.size(); i++){
			JSPushTypeInfoValue info = pushTypes.get(i);
			// Only type and parameter are copied.
			JSPushTypeInfoValue _info = new JSPushTypeInfoValue();
			_info.type = info.type;
			_info.parameter = info.parameter;
			result.add(_info);
		}

		return RhinoHelper.newArray(result);
	}

	// string getSelectedPushType()
	public String jsFunction_getSelectedPushType(){
		// Returns the stored push type name.
		return AppConfig.getConfig().selectedPushType;
	}

	// string getPushidentifier()
	public String jsFunction_getPushidentifier() {
		// Falls back to the default page's push identifier when there is no window.
		HtmlPage page = window_ != null ? window_.getPageWindow() : ViewUtils.getDefaultPage();
		return page.pushIdentifier;
	}

	// string getClientId()
	public String jsFunction_getClientId() {
		// Returns the client id from ViewUtils.
		return ViewUtils.getClientId();
	}

	// string getDeviceType()
	public String jsFunction_getDeviceType() {
		return AppConfig.getInstance().getDeviceType();
	}

	/**
	 * Always "android" on this client.
	 */
	public String jsFunction_getOs() {
		return "android";
	}

	public String jsFunction_getOsVersion() {
		return AppConfig.getInstance().osVersion;
	}

	public String jsFunction_getPhoneModel() {
		return AppConfig.getInstance().phoneModel;
	}

	public int jsFunction_getScreenHeight() {
		return AppConfig.getInstance().getScreenHeight();
	}

	public int jsFunction_getScreenWidth() {
		return AppConfig.getInstance().screenWidth;
	}

	public String jsFunction_getScreenOrientation() {
		// "land" for landscape and "port" otherwise, from the cached AppConfig flag.
		return AppConfig.getInstance().isLandscape ? "land" : "port";
	}

	// string getNetIp() 返回第一个非回环的IPv4地址
	public String jsFunction_getNetIp() {
		// Returns an IPv4 address of a network interface; "" when none is found or the lookup
		// throws.
		try {
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			while (networkInterfaces.hasMoreElements()) {
				Enumeration<InetAddress> inetAddresses = networkInterfaces.nextElement().getInetAddresses();
				while (inetAddresses.hasMoreElements()) {
					InetAddress address = inetAddresses.nextElement();
					// The first non-loopback IPv4 address in enumeration order wins, so with Wi-Fi
					// and mobile data both up the result depends on interface order.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			Log.e(tag, "jsFunction_getNetIp() " + e.getMessage());
		}
		return "";
	}

	// function setPageDataClearDay(int day)
	public boolean jsFunction_setPageDataClearDay(Object[] args) {

		// Saves the number of days after which page data is cleared. It always returns true, and a
		// missing or non-numeric value saves 0.
		boolean isSuccess = true;
		int setDay = 0;
		switch (args.length) {
		case 1:
			// One argument is parsed, with 0 for bad text; any other argument count saves 0.
			setDay = ViewUtils.parseIntOr(getParamString(args, 0), 0);
			break;
		default:
			break;
		}
		AppConfig.getConfig().pageDataClearDay = setDay;
		AppConfig.getInstance().save();
		return isSuccess;
	}

	// function getPageDataClearDay()
	public int jsFunction_getPageDataClearDay() {

		// Returns the value setPageDataClearDay saves.
		ClientSettings config = AppConfig.getConfig();
		return config.pageDataClearDay;
	}

	// function getWindowHeight() // in dip
	public int jsFunction_getWindowHeight() {

		// The window height in pixels is converted to dip.
		int windowHeightPx = ViewUtils.getWindowHeightPx();
		return ViewUtils.pixelsToDip(windowHeightPx);

	}

	// function getWindowWidth() // in dip
	public int jsFunction_getWindowWidth() {
		int windowWidthPx = ViewUtils.getWindowWidthPx();
		return ViewUtils.pixelsToDip(windowWidthPx);
	}

	public String jsFunction_base64Encode(Object[] args) {
		// Encodes the argument through ViewUtils.base64Encode.
		String data = getParamString(args, 0);
		return ViewUtils.base64Encode(data);
	}

	public String jsFunction_base64Decode(Object[] args) {
		// Decodes the argument through ViewUtils.base64Decode.
		String data = getParamString(args, 0);
		return ViewUtils.base64Decode(data);
	}

	public String jsFunction_unescapexml(Object[] args) {
		// Unescapes XML entities in the first argument.
		return ViewUtils.unescapeXml(getParamString(args, 0));
	}

	public String jsFunction_aesbase64Encode(Object[] args) {
		// Encrypts text with AES and returns base64. It returns null when either argument is
		// missing or encryption throws, and "" with an alert when the key length is wrong.
		String result = null;
		String data = getParamString(args, 0);
		String key = getParamString(args, 1);

		if (data != null && key != null) {
			try {
				String base64 = null;
				key = key.trim();
				// After trimming, the key must have 16, 24 or 32 characters. With plain ASCII
				// these become 16, 24 or 32 bytes, the AES-128, AES-192 and AES-256 key sizes.
				if (key.length() != 16 && key.length() != 24 && key.length() != 32) {
					Activity activity = (Activity) AppContext.getCurrentContext();
					String title = ResourceUtil.getString("exmobi_res_msg_tip", activity);
					String message = ResourceUtil.getString("res_msg_aeserror", activity);
					ViewUtils.showAlert(
							DialogType.ALERT_INFO, 
							title, 
							message, 
							"", 
							null,
							0, 
							activity);
					// A bad key returns "", not null, so scripts can tell it apart from a missing
					// argument.
					return "";
				}
				// Key and data are both taken as UTF-8 bytes; a key with non-ASCII characters
				// yields more bytes than characters.
				base64= ViewUtils.toBase64(AesUtil.encryptBytes(key.getBytes("UTF-8"), data.getBytes("UTF-8")));
				result = base64;
			} catch (Exception e) {
				Log.e(tag, "jsFunction_aesbase64Encode() " + e.getMessage());
				result = null;
			}
		}
		return result;
	}

	public String jsFunction_base64aesDecode(Object[] args) {
		// Reverses aesbase64Encode: base64-decodes the data, then AES-decrypts it with the trimmed
		// key, with the same key-length rule and alert.
		String result = null;
		String data = getParamString(args, 0);
		String key = getParamString(args, 1);
		if (data != null && key != null) {
			try {
				key = key.trim();
				if (key.length() != 16 && key.length() != 24 && key.length() != 32) {
					Activity activity = (Activity) AppContext.getCurrentContext();
					String title = ResourceUtil.getString("exmobi_res_msg_tip", activity);
					String message = ResourceUtil.getString("res_msg_aeserror", activity);
					ViewUtils.showAlert(
							DialogType.ALERT_INFO, 
							title, 
							message, 
							"", 
							null,
							0, 
							activity);
					return "";
				}
				byte[] base64data = ViewUtils.base64DecodeToBytes(data);
				// The decrypted bytes become a string in the platform's default charset.
				result = new String(AesUtil.decryptBytes(key.getBytes("UTF-8"), base64data));
			} catch (Exception e) {
				Log.e(tag, "jsFunction_base64aesDecode() " + e.getMessage());
				result = null;
			}
		}
		return result;
	}

	public String jsFunction_aesEncode(Object[] args) {
		// The key comes first and the source second, in the order AesUtil.encrypt takes them.
		String result = null;
		String key = getParamString(args, 0);
		String sources = getParamString(args, 1);
		try {
			result = AesUtil.encrypt(key, sources);
		} catch (Exception e) {
			Log.e(tag, "jsFunction_aesEncode() " + e.getMessage());
			result = null;
		}

		return result;
	}

	public String jsFunction_aesDecode(Object[] args) {
		String result = null;
		String key = getParamString(args, 0);
		String source = getParamString(args, 1);
		try {
			// The script passes the key first, but AesUtil.decrypt receives the source first, the
			// reverse of the call in aesEncode.
			result = AesUtil.decrypt(source, key);
		} catch (Exception e) {
			Log.e(tag, "jsFunction_aesDecode() " + e.getMessage());
			result = null;
		}
		return result;
	}

	// boolean aesFileDecode(string srcPath, string desPath, string key)
	public boolean jsFunction_aesFileDecode(Object[] args) {

		// Decrypts a file into another file with the given key; it returns false when an argument
		// is empty or decryption throws.
		boolean idDecode = false;

		String srcPath = getParamString(args, 0);
		String desPath = getParamString(args, 1);
		String key = getParamString(args, 2);

		// All three arguments must be non-empty; no key-length check is done here.
		if (key == null || key.length() <= 0 || srcPath == null
				|| srcPath.length() <= 0 || desPath == null
				|| desPath.length() <= 0) {
			return idDecode;
		}

		HtmlPage page = null;
		String elementType = AppConfig.getInstance().defaultAppId;
		// With a window, both paths resolve through the page stack. Without one, they resolve
		// against the default app and the default page.
		if (window_ != null) {
			page = window_.getPageWindow();
			srcPath = ViewUtils.resolvePath(page.appId, srcPath,
				page.pageUrl, page.pushIdentifier, page.pageStack);
			desPath = ViewUtils.resolvePath(page.appId, desPath,
				page.pageUrl, page.pushIdentifier, page.pageStack);
		} else {
			if (window_ != null && window_.page_ != null) {
				page = window_.page_;
			}else {
				page = ViewUtils.getDefaultPage();
			}
			srcPath = ViewUtils.resolveAppPath(elementType, srcPath,
					page.pageUrl, page.pushIdentifier);
			desPath = ViewUtils.resolveAppPath(elementType, desPath,
					page.pageUrl, page.pushIdentifier);
		}


		try {
			// The key is taken in the platform's default charset, unlike the text AES methods
			// above, which use UTF-8.
			idDecode = AesUtil.decryptFile(key.getBytes(), srcPath, desPath);
		} catch (Exception e) {
			idDecode = false;
			e.printStackTrace();
		}

		return idDecode;
	}

	// boolean aesFileEncode(string srcPath, string desPath, string key)
	public boolean jsFunction_aesFileEncode(Object[] args) {
		// Encrypts a file into another file; the same argument checks and path resolution as
		// aesFileDecode apply.
		boolean idEncode = false;

		String srcPath = getParamString(args, 0);
		String desPath = getParamString(args, 1);
		String key = getParamString(args, 2);

		if (key == null || key.length() <= 0 || srcPath == null
				|| srcPath.length() <= 0 || desPath == null
				|| desPath.length() <= 0) {
			return idEncode;
		}

		HtmlPage page = null;
		String elementType = AppConfig.getInstance().defaultAppId;
		if (window_ != null) {
			page = window_.getPageWindow();
			srcPath = ViewUtils.resolvePath(page.appId, srcPath,
				page.pageUrl, page.pushIdentifier, page.pageStack);
			desPath = ViewUtils.resolvePath(page.appId, desPath,
				page.pageUrl, page.pushIdentifier, page.pageStack);
		} else {
			if (window_ != null) {
				page = window_.getPageWindow();
			}else {
				page = ViewUtils.getDefaultPage();
			}
			srcPath = ViewUtils.resolveAppPath(elementType, srcPath,
					page.pageUrl, page.pushIdentifier);
			desPath = ViewUtils.resolveAppPath(elementType, desPath,
					page.pageUrl, page.pushIdentifier);
		}

		try {
			// As in aesFileDecode, the key bytes use the default charset.
			idEncode = AesUtil.encryptFile(key.getBytes(), srcPath, desPath);
		} catch (Exception e) {
			idEncode = false;
			e.printStackTrace();
		}
		return idEncode;
	}

	public boolean jsFunction_cleanCache() {
		// Clears the cache and always returns true.
		CacheManager.clearCache(AppContext.context);
		return true;
	}

	// function createQrImage(content, path, size, successCallback, errorCallback)
	public void jsFunction_createQrImage(Object[] args) {
		// Renders text as a square QR image of the given size, saves it to a page-relative path,
		// and calls the success callback with the path as given or the error callback with no
		// arguments.
		String content = getParamString(args, 0);
		String path = getParamString(args, 1);
		// Needs window_; there is no fallback to the default page here.
		HtmlPage page = window_.getPageWindow();
		// This path goes through resolveUrl, where most other file methods here use resolvePath.
		String outpath = ViewUtils.resolveUrl(page.appId, path, page.pageUrl, page.pushIdentifier, page.pageStack);
		// The size is required; a missing value throws on unboxing before any callback is stored.
		int sizenum = getParamInteger(args, 2);
		// Both callbacks are kept in instance fields and replaced on each call.
		successCallFun = getParamFunction(args, 3);
		errorCallFun = getParamFunction(args, 4);
		Bitmap bitmap ;
		try {
			bitmap = encodeAsBitmap(content, BarcodeFormat.QR_CODE, sizenum, sizenum);
			// A null bitmap and a WriterException both call the error callback and end the method.
			if(bitmap == null){
				window_.getPageWindow().scriptEngine.callJSFunction(errorCallFun,
						new Object[] {});
				return ;
			}
			ViewUtils.saveBitmap(bitmap, outpath);
		} catch (WriterException e) {
			window_.getPageWindow().scriptEngine.callJSFunction(errorCallFun,
					new Object[] {});
			return;
		}
		// The success callback receives the original path argument, not the resolved output path.
		window_.getPageWindow().scriptEngine.callJSFunction(successCallFun,
				new Object[] {  path});
	}

	public Bitmap encodeAsBitmap(String contentsToEncode, BarcodeFormat format,
			int desiredWidth, int desiredHeight) throws WriterException {

		// Converts zxing's bit matrix into an opaque black-and-white ARGB bitmap sized to the
		// matrix.
		Hashtable<EncodeHintType, String> hints = null;
		String encoding = "UTF-8";
		if (encoding != null) {
			hints = new Hashtable<EncodeHintType, String>(2);
			// The encoding is always UTF-8, so the null check always passes and the hint is always
			// set.
			hints.put(EncodeHintType.CHARACTER_SET, encoding);
		}
		MultiFormatWriter writer = new MultiFormatWriter();
		// The returned matrix's own width and height size the bitmap.
		BitMatrix result = writer.encode(contentsToEncode, format, desiredWidth,
				desiredHeight, hints);
		int width = result.getWidth();
		int height = result.getHeight();
		// One int per pixel, row by row, as setPixels expects.
		int[] pixels = new int[width * height];

		for (int y = 0; y < height; y++) {
			// For example, in a 200-wide matrix the pixel at x 3, y 2 sits at index 2*200 + 3 =
			// 403.
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				// 黑色 0xFF000000，白色 0xFFFFFFFF
				pixels[offset + x] = result.get(x, y) ? -16777216 : -1;
			}
		}

		// ARGB_8888 keeps the full-alpha black and white values exactly.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * 安装或卸载完成后回调
	 * 
	 * @param photo
	 */
	public static void ApkSuccessCallBack(String photo) {
		// Static hook, with the same name as the field, that reports an install or uninstall
		// result; the stored callback fires at most once, then is cleared.
		if (ApkSuccessCallBack != null) {
			Object[] args = { photo };
			executeonCallback(ApkSuccessCallBack, null, args);
		}
		ApkSuccessCallBack = null;
	}

	/**
	 * 执行回调
	 * 
	 * @param function
	 *            方法名
	 * @param scope
	 *            环境
	 * @param args
	 *            参数
	 */
	static void executeonCallback(Function function, Scriptable scope,
			Object[] args) {

		// Calls a script callback and logs rather than throws any error, so a failing callback
		// cannot break the caller.
		if (function != null) {
			try {
				// The scope parameter is not passed on; RhinoHelper.call receives only the
				// function and its arguments.
				RhinoHelper.call(function, args);
			} catch (Exception e) {
				Log.e(tag, "executeonCallback() " + e.getMessage());
			}
		}
	}

	public String jsFunction_md5(Object[] args) {
		String md5 = getParamString(args, 0);

		// Returns ViewUtils.md5 of the first argument.
		return ViewUtils.md5(md5);
   }

	public String jsFunction_getManufacture(){
		// The manufacturer is lowercased, so scripts can compare it without worrying about case.
		String manufacture = Build.MANUFACTURER.toLowerCase();
		return manufacture;
	}

	public void jsFunction_hideSip() {
		// Hides the soft keyboard and restores the canvas height. It does nothing when there is no
		// screen window, current stack, current page or page view.
		CoreWindow sw = (CoreWindow) CoreManager.getInstance().getWindow(CoreManager.SCREEN_WINDOW);
		if (sw == null) {
			return;
		}

		PageStack pageStack = sw.getCurrentStack();
		if (pageStack == null) {
			return;
		}
		HtmlPage page = pageStack.getCurrentPage();
		if (page == null || page.screenView == null) {
			return;
		}
		// The page's screen height is restored in AppConfig, on screen 2 and on the main screen,
		// before the keyboard hides, so the layout goes back to full height.
		AppConfig.getInstance().setScreenSize(page.screenHeight);

		AppContext.getWindowManager().getScreen(null, 2).setCanvasSize(page.screenHeight);

		if (AppContext.getMainScreen() != null) {
			AppContext.getMainScreen().setCanvasSize(page.screenHeight);
		}

		Activity activity = AppContext.getCurrentActivity();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(
				android.content.Context.INPUT_METHOD_SERVICE);
		// The decor view's token lets the keyboard close whichever view holds focus.
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
		// The page's keyboard flag is cleared after hiding so it matches the new state.
		page.keyboardShown = false;

	}

	// boolean setCdf(String themeId)
	public boolean jsFunction_setCdf(Object[] args) {


		// Switches the current app's theme and reloads the app. An empty id clears the saved
		// choice; other ids are accepted only when the theme's cdf.xml exists.
		boolean isSuccess = false;
		try {
			String themeId = getParamString(args, 0);
			File file = null;
			// A missing argument returns false without touching anything.
			if (themeId != null) {
				CoreWindow srcWin_ = (CoreWindow) CoreManager.getInstance().getWindow(
						CoreManager.SCREEN_WINDOW);
				if (srcWin_ != null) {
					PageStack pageStack = srcWin_.getCurrentStack();
					// The theme is saved per app, so a current stack with an app id is required.
					if (pageStack == null || pageStack.appId == null
							|| pageStack.appId.length() <= 0) {
						return isSuccess;
					}
					// An empty id stores "" under apptheme_themeid_ followed by the app id, then
					// reloads.
					if (themeId.length() <= 0) {
						ActivityUtil.setPref(
								AppContext.getCurrentContext(),
								"apptheme_themeid_" + pageStack.appId, (Object) "");
					} else {
						String cdfName = "cdf.xml";
						StringBuffer temp = new StringBuffer();
						temp.append("theme");
						// For example, themeId "blue" checks theme/blue/cdf.xml inside the app
						// folder.
						temp.append('/').append(themeId).append('/')
								.append(cdfName);
						file = new File(ViewUtils.resolveFile(pageStack.appId, temp.toString()));
						// A missing theme file returns false before the preference changes.
						if (!file.exists()) {
							return isSuccess;
						}
						ActivityUtil.setPref(AppContext.getCurrentContext(), "apptheme_themeid_"
								+ pageStack.appId, (Object) themeId);
					}

					// The app is reloaded only after the preference is stored, so the new theme is
					// read on reload.
					ViewUtils.reloadApp(AppContext.getCurrentContext());
					isSuccess = true;
				}
			}
		} catch (Exception e) {
			Log.e(tag, "setCdf fail: " + e.getMessage());
			isSuccess = false;
		}
		return isSuccess;

	}

	public String jsFunction_getCdf() {
		// Returns the theme id saved for the current app, or the stack's own theme id, or "" when
		// neither is available.
		String themeId = "";
		PageStack pageStack = null;
		try {
			CoreWindow srcWin_ = (CoreWindow) CoreManager.getInstance()
					.getWindow(CoreManager.SCREEN_WINDOW);
			if (srcWin_ == null) {
				return "";
			}
			pageStack = srcWin_.getCurrentStack();
			if (pageStack == null || pageStack.appId == null
					|| pageStack.appId.length() <= 0) {
				return "";
			}
			// A saved preference takes priority over the stack's theme id.
			themeId = ActivityUtil.getPref(AppContext.getCurrentContext(),
					"apptheme_themeid_" + pageStack.appId, null);
			if (themeId != null) {
				return themeId;
			}
			// The stack's theme id is used only when no preference is saved.
			if (pageStack.themeId != null) {
				themeId = pageStack.themeId;
			}
		} catch (Exception e) {
			Log.e(tag, "getCdf fail: " + e.getMessage());
		}
		return themeId;

	}

	public void jsFunction_download(Object[] args) {

		// Queues a download of the URL into a page-relative save path, with optional success and
		// error callbacks and a flag controlling progress display.
		String url = getParamString(args, 0);
		String savePath = getParamString(args, 1);
		Function onSuccess = getParamFunction(args, 2);
		Function onError = getParamFunction(args, 3);
		// The fifth argument defaults to true; only a Boolean or a string counts, and strings
		// follow script truthiness.
		Boolean close = getParamBoolean(args, 4);
		boolean bClose = true;
		if (url == null || url.length() <= 0) {
			return;
		}
		if (close != null) {
			bClose = close.booleanValue();
		}
		HtmlPage page = null;
		if (window_ != null) {
			page = this.window_.getPageWindow();
		} else {
			page = ViewUtils.getDefaultPage();
		}

		// The file name is the text after the last '/'; for example, a URL ending in
		// /files/report.pdf gives report.pdf.
		String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
		// Names longer than 128 characters are cut to their first 128 before sanitizing.
		if (fileName != null && fileName.length() > 128) {
			fileName = fileName.substring(0, 128);
		}

		// The name is sanitized through ViewUtils before use.
		fileName = ViewUtils.sanitizeFileName(fileName);
		savePath = ViewUtils.resolvePath(page.appId, savePath,
				page.pageUrl, page.pushIdentifier, page.pageStack);

		// 9: 下载
		CommandMessage commandMessage = new CommandMessage(page.appId, 9);
		// The app id and URL go into params; the command itself is built with code 9.
		commandMessage.params.put("appid", page.appId);
		commandMessage.params.put("url", url);
		// The page's charset is sent when set, otherwise utf-8.
		if (page.charset.length() > 0) {
			commandMessage.params.put("charset", page.charset);
		} else {
			commandMessage.params.put("charset", "utf-8");
		}

		// fileName starts empty and has the sanitized name appended below.
		commandMessage.fileName = "";
		commandMessage.view = ViewState.ShowNcView;
		// The flag drives both the progress dialog and the notification.
		commandMessage.showDialog = bClose;
		commandMessage.showNotify = bClose;
		commandMessage.priority = 5;
		commandMessage.onSuccess = onSuccess;
		commandMessage.onError = onError;
		commandMessage.page = page;

		commandMessage.savePath = savePath;
		commandMessage.fileName += fileName;
		commandMessage.mode = 0;

		CoreManager.getInstance().sendMessage(CoreManager.COMMANDMESSAGE, commandMessage,
				AppContext.getCurrentContext());

		return;

	}

	public String jsFunction_urlEncode(Object[] args)
    {
        // URL-encodes text: a second argument of 1 selects UTF-8, and anything else, or nothing,
        // selects gb2312.
        String encode = getParamString(args, 0);
        Integer values = getParamInteger(args, 1);

		// getParamInteger may return null here; the null check keeps a missing second argument
		// from throwing.
		return values == null ? ViewUtils.urlEncode(encode, "gb2312") :
				(values.intValue() == 1?ViewUtils.urlEncode(encode, "utf-8"):ViewUtils.urlEncode(encode, "gb2312"));
    }

	public void jsFunction_openVideo(Object[] args) {
		String path = getParamString(args, 0);
		HtmlPage page = this.window_.getPageWindow();
		String videoPath = ViewUtils.resolvePath(page.appId, path,
				page.pageUrl, page.pushIdentifier, page.pageStack);

		// Remote schemes skip any file handling.
		if (videoPath.startsWith("http://") || videoPath.startsWith("ftp://") 
				|| videoPath.startsWith("https://") || videoPath.startsWith("rtsp://")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.setDataAndType(Uri.parse(videoPath), "video/*");
	        try {
				AppContext.context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// 本地文件需设置权限才可以播放
	        try {
	        	  File videoFile = new File(videoPath);
	        	  // Local files are made world-readable first so an external player can open them.
	        	  videoFile.setReadable(true, false);
				} catch (Exception e) {
					e.printStackTrace();
				}


	        Intent intent = new Intent();
	        // FLAG_ACTIVITY_NEW_TASK lets AppContext.context start the player even when it is not
	        // an activity.
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.setAction(android.content.Intent.ACTION_VIEW);
	        File file = new File(videoPath);
	        String type = ViewUtils.getMimeType(file);
	        Uri data = Uri.fromFile(file);
	        intent.setDataAndType(data, type);
	        try {
	        	AppContext.context.startActivity(intent);
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
		}

	}

	public void jsFunction_openVideoPlayer(Object[] args) {
	}

	public void jsFunction_open(Object[] args) {
		// Opens a page-relative file with an outside app, with a toast when it is missing or no
		// app can open it.
		HtmlPage page = null;

		String path = getParamString(args, 0);
		if (path == null || path.length() <= 0) {
			return;
		}
		if (window_ != null) {
			page = this.window_.getPageWindow();
		} else {
			page = ViewUtils.getDefaultPage();
		}

		String uriPath = ViewUtils.resolvePath(page.appId, path,
				page.pageUrl, page.pushIdentifier, page.pageStack);

		// Only existing files are opened; a failure to open shows the no-app toast.
		File file = new File(uriPath);
		if (file.exists()) {
			try {
				ViewUtils.openFile(file);
			} catch (Exception e) {
				// 文件无法打开
				Activity activity = (Activity) AppContext.getCurrentContext();
				Toast.makeText(activity, ResourceUtil.getString("exmobi_utils_noinstalloffice", activity), Toast.LENGTH_LONG).show();
			}
		} else {
			Activity activity = (Activity) AppContext.getCurrentContext();
			Toast.makeText(activity, ResourceUtil.getString("exmobi_res_msg_linkfilenotexist", activity), Toast.LENGTH_LONG).show();
		}
		return;
	}

	/**
	 * function sendSms(mobile,content)
	 */

	public boolean jsFunction_sendSms(Object[] args) {

			// Sends an SMS to one or more comma-separated numbers without user interaction. It
			// returns true when every send call was accepted, not when messages were delivered.
			boolean bSuccess = false;
			String mobile = getParamString(args, 0);
			String content = getParamString(args, 1);
			// Both the numbers and the content must contain non-blank text, and an activity must
			// be current.
			if (mobile != null && mobile.trim().length() > 0) {
				if (content != null && content.trim().length() > 0) {
					final Activity activity = AppContext.getCurrentActivity();
					if (activity == null) {
						return bSuccess;
					}
					HtmlPage page = null;

					if (window_ != null) {
						page = window_.getPageWindow();
					} else {
						page = ViewUtils.getDefaultPage();
					}

					page.userData = null;
					SmsManager sms = null;
					PendingIntent sentPI = null;

					// One pending intent with action SMS_SEND is shared by every part and every
					// recipient.
					sentPI = PendingIntent.getBroadcast(activity, 0, new Intent("SMS_SEND"), 0);

					try {
						sms = SmsManager.getDefault();
						ArrayList<String> splitResultList = new ArrayList<String>();
						// ,号分隔接收人
						ViewUtils.splitToList(mobile, ',',
								splitResultList);

						// Each recipient is trimmed; for example, "a, b" sends to "a" and "b".
						for (int i = 0; i < splitResultList.size(); i++) {
							String mPhone = splitResultList.get(i).trim();

							// 70 characters is the single-message limit for UCS-2 text, used for
							// non-Latin scripts; longer content is split with divideMessage and
							// each part is sent in turn.
							if (content.length() > 70) {

								for (String linecontent : sms.divideMessage(content)) {

									sms.sendTextMessage(mPhone, null,
											linecontent, sentPI, null);
								}
							} else {
								sms.sendTextMessage(mPhone, null, content,
										sentPI, null);
							}

						}

					} catch (Exception e) {
						// A failure shows a toast and returns false; parts already sent to earlier
						// recipients stay sent.
						e.printStackTrace();
						Toast.makeText(activity, ResourceUtil.getString("exmobi_smsreceiver_sendsmsfail", activity),
								Toast.LENGTH_LONG).show();
						return bSuccess;

					}
					// true means SmsManager accepted every call.
					bSuccess = true;
				}
			}
			return bSuccess;
	}

	public void jsFunction_openSms(Object[] args) {

		// Opens the messaging app with text filled in; nothing is sent.
		final Activity activity = AppContext.getCurrentActivity();
		if (activity == null) {
			return;
		}
		String phone = "";
		String text = "";
		// One argument is the message text; two arguments are the phone number, then the text.
		if (args.length == 1) {
			text = String.valueOf(args[0]);
		} else if (args.length == 2) {
			phone = String.valueOf(args[0]);
			text = String.valueOf(args[1]);
		}
		if (text == null) {
			text = "";
		}
		if (phone == null) {
			phone = "";
		}

		// An empty phone gives "smsto:", which opens the composer with no recipient.
		Uri smsToUri = Uri.parse("smsto:" + phone);
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", text);
		activity.startActivity(intent);

	}

	public void jsFunction_openSystemSms(Object[] args) {
		// Like openSms, but a single argument is the phone number, not the text.
		final Activity activity = AppContext.getCurrentActivity();
		if (activity == null) {
			return;
		}

		String phone = "";
		String text = "";
		if (args.length == 1) {
			phone = String.valueOf(args[0]);
		} else if (args.length == 2) {
			phone = String.valueOf(args[0]);
			text = String.valueOf(args[1]);
		}
		if (text == null) {
			text = "";
		}

		if (phone == null) {
			phone = "";
		}

		// '|' separators become ';', so "a|b" addresses two recipients.
		phone = phone.replaceAll("\\|", ";");
		Uri smsToUri = Uri.parse("smsto:" + phone);
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", text);
		activity.startActivity(intent);

	}

	public void jsFunction_openBaiduMapNavi(Object[] args) {
		// Opens turn-by-turn directions in the external map app named in the intent. It needs
		// exactly one script object with start and end coordinates and names.
		if (args == null || args.length != 1) {
			return;
		}
		String jsonStr = "";
		// The script object is serialized to JSON text and parsed with org.json; text that does
		// not parse ends the call.
		jsonStr = RhinoHelper.jsonToString(args[0]);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonStr);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
		// Each missing key leaves its value empty.
		String startLan = "";
		try {
			startLan = jsonObject.getString("startLan");
		} catch (JSONException e) {
		}
		String startLon = "";
		try {
			startLon = jsonObject.getString("startLon");
		} catch (JSONException e) {
		}
		String startName = "";
		try {
			startName = jsonObject.getString("startName");
		} catch (JSONException e) {
		}
		String endLan = "";
		try {
			endLan = jsonObject.getString("endLan");
		} catch (JSONException e) {
		}
		String endLon = "";
		try {
			endLon = jsonObject.getString("endLon");
		} catch (JSONException e) {
		}
		String endName = "";
		try {
			endName = jsonObject.getString("endName");
		} catch (JSONException e) {
		}
		// The mode defaults to driving when the key is absent.
		String mode = "driving";
		try {
			mode = jsonObject.getString("mode");
		} catch (JSONException e) {
		}
		try {
			jsonObject.getString("coordType");
		} catch (JSONException e) {
		}
		try {
			jsonObject.getString("city");
		} catch (JSONException e) {
		}


		// For example, start name A at 30.1,120.2 appears as origin=name:A|latlng:30.1,120.2; the
		// destination follows the same pattern.
		String str = "intent://map/direction?" +
				"origin=name:" + startName + "|latlng:" + startLan + "," + startLon + 
				"&destination=name:" + endName + "|latlng:" + endLan + "," + endLon + 
				"&mode=" + mode + 
				"#Intent;" +
				"scheme=bdapp;" +
				"package=com.baidu.BaiduMap;" +
				"end";

		Intent intent = null;
		try {
			// A URI that fails to parse leaves intent null.
			intent = Intent.getIntent(str);
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
		// Any failure to start, a null intent included, shows a toast instead.
		try {
			AppContext.context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(AppContext.context, ResourceUtil.getString("exmobi_baidumapview_baidumap", 
					AppContext.context), Toast.LENGTH_SHORT).show();
		}

	}

	public void jsFunction_openStreamingMedia(Object[] args) {

		// The argument is opened unresolved as a video URI, so it must already be a full URL.
		String videoPath = getParamString(args, 0);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(videoPath), "video/*");
		try {
			AppContext.context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void jsFunction_exit(Object[] args) {
		// Exits the client, showing the given message when one is passed.
		String enote = "";

		switch (args.length) {
		case 1:
			enote = getParamString(args, 0);
			break;
		}
		// A missing or empty message takes the plain exit path.
		if (enote != null && enote.length() > 0) {
			ViewUtils.exitWithMessage(enote, AppContext.getCurrentContext());
		} else {
			ViewUtils.exit((ActionRequest) null, AppContext.getCurrentContext());
		}
	}

	public void jsFunction_exitNoAsk(Object[] args) {
		// Exits without a message; the argument is ignored.
		ViewUtils.exit((ActionRequest) null, AppContext.getCurrentContext());
	}

	public void jsFunction_openSystemContact() {
		// Opens the system contacts list; nothing is returned.
		final Activity activity = AppContext.getCurrentActivity();
		if (activity == null) {
			return;
		}

		Intent intent = null;
		try {
			intent = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
			activity.startActivity(intent);
		} catch (Exception e) {
			Log.e(tag, "jsFunction_openSystemContact() " + e.getMessage());
		}
	}

	/**
	 * Opens the dialer with the number filled in; no argument leaves it empty.
	 */
	public void jsFunction_openSystemDial(Object[] args) {
		final Activity activity = AppContext.getCurrentActivity();
		if (activity == null) {
			return;
		}

		Intent intent = null;
		try {
			String phone = "";
			if (args.length == 1) {
				phone = String.valueOf(args[0]);
			}
			if (phone == null || phone.length() <= 0) {
				phone = "";
			}

			// ACTION_VIEW only shows the dialer, whereas tel uses ACTION_CALL and dials at once.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phone));
			activity.startActivity(intent);
		} catch (Exception e) {
			Log.e(tag, "jsFunction_openSystemDial() " + e.getMessage());
		}

	}

	public void jsFunction_startEmail() {
		// AppContext.context must be an Activity because of the cast.
		Intent intent = new Intent(AppContext.context, MailListActivity.class);
		((Activity) AppContext.context).startActivity(intent);
	}

	public void jsFunction_startWifiServer() {
		// Starts the imported MainActivity from the swiftp package.
		Intent intent = new Intent(AppContext.context, MainActivity.class);
		AppContext.context.startActivity(intent);
	}

	// void setVolume(int volume) 音量 0~10
	public void jsFunction_setVolume(Object[] args) {
		// Sets the system volume on a 0 to 10 scale mapped onto the stream's real range; values
		// outside 0 to 10 are ignored, and a missing value throws.
		int volume = getParamInteger(args, 0);
		if (volume >= 0 && volume <= 10) {
			try {
				AudioManager audioManager = (AudioManager) ((Activity) AppContext.getCurrentContext())
						.getSystemService(android.content.Context.AUDIO_SERVICE);
				// For example, with a stream maximum of 15, volume 5 gives 15/10*5 = 7.5, rounded
				// to 8.
				audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM,
						(int) Math.round(audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM) / 10.0 * volume),
						AudioManager.FLAG_SHOW_UI);
			} catch (Exception e) {
				Log.e(tag, "jsFunction_setVolume() " + e.getMessage());
			}
		}
	}

	public void jsFunction_openPushPage(Object[] args) {

		// Opens a push message by numeric id. It marks the message read, then shows it as an
		// alert, as a page, or as an open action depending on its stored fields.
		int pushId = getParamInteger(args, 0);
		String title = getParamString(args, 1);
		HtmlMessage message = new HtmlMessage();

		// Fields of the returned array used here: [1] content, [3] alert title, [4] record id, [7]
		// delete flag, [9] extra data.
		String[] pushInfo = PushManager.instance.getPushInfo(pushId);
		if (pushInfo != null) {
			PushManager.instance.markRead(pushInfo[4]); // 标记当前消息为已读
			String deleteString = pushInfo[7];
			// When the delete flag is "false", the message is deleted and shown in an alert
			// instead of a page.
			if (deleteString != null && "false".equals(deleteString)) {
				PushManager.instance.deletePush(pushInfo[4]); // 删除推送消息
				ViewUtils.showAlert(
						DialogType.ALERT_INFO, 
						pushInfo[3], 
						pushInfo[1], 
						"", 
						null,
						0, 
						AppContext.context);
			} else {
				// Otherwise the content is shown as a page with the script's title.
				message.title = title;
				message.content = pushInfo[1];
				if (pushInfo[4] != null) {
					message.pushIdentifier = pushInfo[4];
					message.identifierKey = "pushidentifier";
					// "push:" must start after the first character. For example,
					// "xpush:page.xhtml" loads page.xhtml from the push's folder, while content
					// starting with "push:" is sent as page text unchanged.
					if (message.content.indexOf("push:") > 0 && message.content.endsWith(".xhtml")) {

						try {
							String appPath = AppConfig.getBasePath() + "newpushfile/" + message.pushIdentifier + "/";

							String urlTmp = message.content.substring(message.content.lastIndexOf(":") + 1);
							message.content = PushFiles.readText(appPath + urlTmp);
						} catch (Exception e) {
							Log.e("push", "open:push: read fail");
						}
					} else if(message.content.indexOf("push:") > 0){// 原生应用、下载、离线文件直接转换为打开命令
						// Other "push:" content becomes an open: action for that file in the push
						// folder, and the method returns without showing a page.
						String url = "";
						String pushIdStr = message.pushIdentifier;
						String fullUrl = message.content;
						String appPath = AppConfig.getBasePath() + "newpushfile/" + pushIdStr + "/";

						String urlTmp = fullUrl.substring(fullUrl.lastIndexOf(":") + 1);
						url = appPath + urlTmp;
						ActionRequest action = new ActionRequest();
						action.url = "open:"+url;
						CoreManager.getInstance().sendMessage(CoreManager.ACTIONMESSAGE, action, AppContext.getCurrentContext());
						return;
					}
				}
				// Extra data goes along only when non-empty.
				if (pushInfo[9] != null && pushInfo[9].length() > 0) {
					message.extra = pushInfo[9];
				}
				// isUrl false and type 1 send the content as inline page markup.
				message.isUrl = false;
				message.type = 1;
				CoreManager.getInstance().sendMessage(
						CoreManager.HTMLMESSAGE, message, AppContext.getCurrentContext());
			}
		}

	}

	public int jsFunction_getNotifyBarHeight() {
		// The stored float height is rounded to the nearest integer.
		int notifyBarHeight = Math.round(AppConfig.getInstance().notifyBarHeight);
		return notifyBarHeight;
	}

	public void jsFunction_openPushAttachment(Object[] args) {
		// Opens an attachment of a push by id and file name; it needs at least three arguments,
		// and the file name is taken from the third.
		if (args == null || args.length < 3) {
			ViewUtils.showAlert(DialogType.ALERT_INFO,
					ResourceUtil.getString("exmobi_res_msg_tip", AppContext.context),
					ResourceUtil.getString("exmobi_jsutil_requestparamfail", AppContext.context), "", null,
					0, AppContext.context);
			return;
		}
		final String pushId = getParamString(args, 0);
		final String fileName = getParamString(args, 2);

		// A non-numeric push id parses to -1, and the missing record then shows the not-found
		// alert.
		String[] pushInfo = PushManager.instance.getPushInfo(ViewUtils.parseIntOr(
				pushId, -1));
		if (pushInfo != null) {
			// Attachments live under the data path in newpushfile, then the push id, then the file
			// name.
			String path = ViewUtils.getDataPath() + "newpushfile/" + pushId + "/"
					+ fileName;
			File file = new File(path);
			if (file.exists()) {
				ViewUtils.openPackage(path, AppContext.context);
			} else {
				ViewUtils.showAlert(DialogType.ALERT_INFO,
						ResourceUtil.getString("exmobi_res_msg_tip", AppContext.context),
						ResourceUtil.getString("exmobi_res_msg_linkfilenotexist", AppContext.context),
						"", null, 0, AppContext.context);
			}
		} else {
			ViewUtils.showAlert(DialogType.ALERT_INFO,
					ResourceUtil.getString("exmobi_res_msg_tip", AppContext.context),
					ResourceUtil.getString("exmobi_res_msg_linkfilenotexist", AppContext.context), "", null,
					0, AppContext.context);
		}

	}

	public Object jsFunction_getPushAttachment(Object[] args) {
		// Lists the attachment file names of a push. On bad arguments or a missing record or
		// folder it shows an alert and returns "".
		String[] strs;
		Object result = "";
		if (args == null || args.length < 2) {
			ViewUtils.showAlert(DialogType.ALERT_INFO,
					ResourceUtil.getString("exmobi_res_msg_tip", AppContext.context),
					ResourceUtil.getString("exmobi_jsutil_requestparamfail", AppContext.context), "", null,
					0, AppContext.context);
		} else {
			final String pushId = getParamString(args, 0);
			String[] pushInfo = PushManager.instance.getPushInfo(ViewUtils.parseIntOr(
					pushId, -1));
			if (pushInfo != null) {
				String fileDirectory = ViewUtils.getDataPath()
						+ "newpushfile/" + pushId;
				File fileDirectorFile = new File(fileDirectory);
				// The folder must exist and be a directory; names come in listFiles order.
				if (fileDirectorFile.exists() && fileDirectorFile.isDirectory()) {
					File[] files = fileDirectorFile.listFiles();
					if (files.length > 0) {
						strs = new String[files.length];
					} else {
						strs = null;
					}
					for (int i = 0; i < files.length; i++) {
						strs[i] = files[i].getName();
					}
					result = new NativeArray(strs);
				} else {
					ViewUtils.showAlert(DialogType.ALERT_INFO,
							ResourceUtil.getString("exmobi_res_msg_tip", AppContext.context),
							ResourceUtil.getString("exmobi_res_msg_linkfilenotexist", AppContext.context),
							"", null, 0, AppContext.context);
				}
			} else {
				ViewUtils.showAlert(DialogType.ALERT_INFO,
						ResourceUtil.getString("exmobi_res_msg_tip", AppContext.context),
						ResourceUtil.getString("exmobi_res_msg_linkfilenotexist", AppContext.context), "", null, 0,
						AppContext.context);
			}
		}
		// Scripts must tell "" apart from an array result.
		return result;

	}

	public Object jsFunction_getCellIdInfo() {
		// Returns the first cell with a non-negative cell id; with none, or on failure, the info
		// object stays empty.
		JSCellIdInfo cellIdInfo = new JSCellIdInfo();
		try {
			ArrayList<CellId> cellIds = CellIdManager.getInstance().getCellIds(AppContext.getCurrentContext());
			if (cellIds != null && cellIds.size() > 0) {
				int count = cellIds.size();
				for(int i = 0; i < count; i++) {
					// Negative ids are skipped.
					if(cellIds.get(i).cellId >= 0){
						cellIdInfo.setCellIdInfo(cellIds.get(i));
						break;
					}
				}
			}
		} catch (Exception e) {
			Log.e(tag, "jsFunction_getCellIdInfo() " + e.getMessage());
		}

		return cellIdInfo;
	}

	public String jsFunction_getClipboardContent(){
		// Returns "" when the clipboard is empty.
		String content = "";
		ClipboardManager cm = (ClipboardManager) AppContext.context.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		CharSequence text = cm.getText();
		if (text != null && text.length() > 0) {
			content = text.toString();
		}
		return content;
	}

	public String jsFunction_setNewVcard(Object[] args) {
		// Updates an existing contact by id with the script's values and returns the id from
		// VcardManager. With an empty id, or when the update path throws, it adds the script
		// contact as new instead.
		String contactId = getParamString(args, 0);
		JSVcardValue JsBook = (JSVcardValue) args[1];

		String vcardId = "";

		// args[1] must be a JSVcardValue; it is cast before this check.
		if (contactId != null && contactId.length() > 0) {
			Vcard book = null;
			try {
				Vcard bbook = null;
				String name = JsBook.jsGet_name();
				String mobile = JsBook.jsGet_mobile();
				String phone = JsBook.jsGet_phone();
				String address = JsBook.jsGet_address();
				String email = JsBook.jsGet_email();
				String birthday = JsBook.jsGet_birthday();

				// The stored contact is copied field by field into a new Vcard, so group fields
				// are not carried over. An id not found leaves bbook null, the copy throws, and a
				// new contact is added.
				bbook = VcardManager.getVcardById(contactId);
				book = new Vcard();
				book.name = bbook.name;
				book.phone = bbook.phone;
				book.mobile = bbook.mobile;
				book.otherPhone = bbook.otherPhone;
				book.workPhone = bbook.workPhone;
				book.workFax = bbook.workFax;
				book.homeFax = bbook.homeFax;
				book.customPhone = bbook.customPhone;
				book.pager = bbook.pager;
				book.email = bbook.email;
				book.workEmail = bbook.workEmail;
				book.otherEmail = bbook.otherEmail;
				book.customEmail = bbook.customEmail;
				book.address = bbook.address;
				book.birthday = bbook.birthday;
				book.company = bbook.company;

				// Scalar script values override the copy only when non-empty.
				if (name != null && name.length() > 0) {
					book.name = name;
				}
				if (phone != null && phone.length() > 0) {
					book.phone = phone;
				}
				if (mobile != null && mobile.length() > 0) {
					book.mobile = mobile;
				}
				if (address != null && address.length() > 0) {
					book.address = address;
				}

				if (email != null && email.length() > 0) {
					book.email = email;
				}

				if(birthday != null && birthday.length() > 0){
					book.birthday = birthday;
				}

				// Typed list entries are applied after the scalar fields and override them. For
				// example, mobile "111" with a type "2" phone entry of "222" stores 222.
				if (JsBook.phones != null && JsBook.phones.size() > 0) {

					for (int i = 0; i < JsBook.phones.size(); i++) {
						String type_pac = JsBook.phones.get(i).jsGet_type();

						if (type_pac != null && type_pac.length() > 0) {
							if (type_pac.equals("1")) {
								book.phone = JsBook.phones.get(i).jsGet_value();
							} else if (type_pac.equals("2")) {
								book.mobile = JsBook.phones.get(i).jsGet_value();
							} else if (type_pac.equals("3")) {
								book.workPhone = JsBook.phones.get(i).jsGet_value();
							} else if (type_pac.equals("4")) {
								book.workFax = JsBook.phones.get(i).jsGet_value();
							} else if (type_pac.equals("5")) {
								book.homeFax = JsBook.phones.get(i).jsGet_value();
							} else if (type_pac.equals("6")) {
								book.pager = JsBook.phones.get(i).jsGet_value();
							} else if (type_pac.equals("7")) {
								book.otherPhone = JsBook.phones.get(i).jsGet_value();
							} else if (type_pac.equals("0")) {
								book.customPhone = JsBook.phones.get(i).jsGet_value();
							}
						}
					}
				}
				if (JsBook.emails != null && JsBook.emails.size() > 0) {
					for (int i = 0; i < JsBook.emails.size(); i++) {
						String type_pac = JsBook.emails.get(i).jsGet_type();

						if (type_pac != null && type_pac.length() > 0) {
							if (type_pac.equals("1")) {
								book.email = JsBook.emails.get(i).jsGet_value();
							} else if (type_pac.equals("2")) {
								book.workEmail = JsBook.emails.get(i).jsGet_value();
							} else if (type_pac.equals("3")) {
								book.otherEmail = JsBook.emails.get(i).jsGet_value();
							} else if (type_pac.equals("0")) {
								book.customEmail = JsBook.emails.get(i).jsGet_value();
							}
						}
					}
				}
				// The contact id is parsed to int; non-numeric text passes -1 to updateVcard.
				vcardId = VcardManager.updateVcard(book, ViewUtils.parseIntOr(
						contactId, -1));

			} catch (Exception e) {
				// Any exception on the update path falls back to adding a new contact with an
				// empty classification.
				vcardId = JsBook != null ? jsFunction_addNewVcard(new Object[] { JsBook, "" }) : "";
			}
		} else {
			// Without an id the contact is always added as new.
			vcardId = JsBook != null ? jsFunction_addNewVcard(new Object[] { JsBook, "" }) : "";
		}
		return vcardId;

	}

}
