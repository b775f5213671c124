package com.welmerex.gaea.client.core.plugin;

import android.content.Intent;
import android.view.View;

import com.welmerex.gaea.client.html.dom.HtmlAttributes;

/**
 * A native component: Android code of the client that a page shows in place of a
 * nativecomponent element (NativeComponentView). An app declares the components it uses in its
 * config.xml (PluginManager); an implementation has a public constructor
 * (Context, NativeComponentView), the element it serves.
 *
 * The element hands it the element's attributes (set) and child elements (addChildElement), then
 * calls init and shows getView. Scripts read and write its attributes and call its methods.
 */
public interface Component {

	/** Name of the app (its folder under apps/) of the page the component is on. */
	void setProjectName(String name);

	/**
	 * An attribute of the element, given before init or written by a script later; get answers it
	 * back.
	 */
	void set(String name, String value);

	/** The value of attribute name; "" when it has none. */
	String get(String name);

	/** A child element of the markup, with its attributes. */
	void addChildElement(String tagName, HtmlAttributes attributes);

	/** Called once the attributes and child elements are set. */
	void init();

	/** The view the page shows; made by init. */
	View getView();

	/** A method call from a script: the method's name and its arguments; what it answers. */
	String call(String[] args);

	/** The result of an activity the component started. */
	void onActivityResult(int requestCode, Intent data);

	/** The page is shown again. */
	void onStart();

	/** The page is no longer shown. */
	void onStop();

	/** The element is gone: the component lets its resources go. */
	void release();
}
