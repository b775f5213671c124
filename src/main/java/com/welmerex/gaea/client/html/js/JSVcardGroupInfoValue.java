/*
 * Holds a contact group's id, name and isSystem flag as plain fields that scripts read and set
 * without any checks. JSVcardValue carries one of these as its groupInfo.
 */
package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/** A contact group: its id, title (name) and whether the system keeps it (isSystem). */
public class JSVcardGroupInfoValue extends ScriptableObject {

	private static final long serialVersionUID = 1937406121840335592L;

	private String id;
	private String name;
	/**
	 * False until it is set, because that is the default for a boolean field.
	 */
	private boolean isSystem;

	@Override
	public String getClassName() {
		return "JSVcardGroupInfoValue";
	}

	public String jsGet_id() {
		return id;
	}

	public void jsSet_id(String id) {
		this.id = id;
	}

	public String jsGet_name() {
		return name;
	}

	public void jsSet_name(String name) {
		this.name = name;
	}

	public boolean jsGet_isSystem() {
		return isSystem;
	}

	public void jsSet_isSystem(boolean isSystem) {
		this.isSystem = isSystem;
	}
}
