package com.welmerex.gaea.client.core.plugin;

import android.content.Context;
import android.util.Log;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.message.EventTarget;
import com.welmerex.gaea.client.global.xml.XmlNode;
import com.welmerex.gaea.client.global.xml.XmlParser;
import com.welmerex.gaea.client.html.view.NativeComponentView;
import com.welmerex.gaea.client.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Module 4: makes the native components of the pages. An app declares the components it uses in
 * its config.xml, each type by the class that implements it:
 *
 * <pre>
 * &lt;nativecomponents&gt;
 *     &lt;component type="signature" class="com.example.SignatureComponent"/&gt;
 * &lt;/nativecomponents&gt;
 * </pre>
 *
 * The declarations of an app are read when a page of it first asks for a type the module does not
 * know for that app.
 */
public class PluginManager extends EventTarget {

	private static final String TAG = "PluginManager";

	// app id -> (component type -> class name)
	private final HashMap<String, HashMap<String, String>> declared = new HashMap<String, HashMap<String, String>>();

	/**
	 * The id this module is known by among the client's modules; the class comment calls it module
	 * 4.
	 */
	@Override
	public short getModuleId() {
		return 4;
	}

	/** Reads the declarations of app appId unless type is already known for it. */
	public synchronized void loadNativeComponents(String appId, String type) {
		// Only a type unknown for the app rereads config.xml, so a type an updated config adds is
		// found. A type the app never declares rereads the file on every ask.
		HashMap<String, String> types = declared.get(appId);
		if (types != null && types.containsKey(type)) {
			return;
		}
		// A fresh map replaces the app's old one, so dropped declarations go with it.
		types = new HashMap<String, String>();
		// A missing or unreadable config.xml gives a null root, and the app is left with an empty
		// map.
		XmlNode root = XmlParser.parse(ViewUtils.getAppFilePath(appId, "config.xml"), AppContext.getContext());
		XmlNode list = root == null ? null : root.getChild("nativecomponents");
		if (list != null) {
			ArrayList components = list.getChildren("component");
			for (int i = 0; i < components.size(); i++) {
				XmlNode component = (XmlNode) components.get(i);
				// A component without a type is skipped. One without a class is kept as "", which
				// createComponentByType takes as undeclared. Of two with the same type, the later
				// wins.
				if (component.getAttribute("type").length() > 0) {
					types.put(component.getAttribute("type"), component.getAttribute("class"));
				}
			}
		}
		declared.put(appId, types);
	}

	/**
	 * A new component of type for element owner, of the class the owner's app declares; null when
	 * the app declares no such type or the class cannot be made.
	 */
	public synchronized Component createComponentByType(String type, NativeComponentView owner, Context ctx) {
		// Reads only: loadNativeComponents must have run for the owner's app, or this answers
		// null.
		HashMap<String, String> types = declared.get(owner.getPage().appId);
		String className = types == null ? null : types.get(type);
		if (className == null || className.length() == 0) {
			return null;
		}
		try {
			// A class without a public (Context, NativeComponentView) constructor, or one that is
			// not a Component, throws here and so yields null.
			return (Component) Class.forName(className).getConstructor(Context.class, NativeComponentView.class)
					.newInstance(ctx, owner);
		} catch (Exception e) {
			Log.e(TAG, "cannot make component " + type + " (" + className + ")", e);
			return null;
		}
	}
}
