package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;

/**
 * A JSON object text as a script object: its members are the object's members (JSON.parse),
 * nested objects and arrays included. Text that is no JSON object gives an empty object.
 */
public class NativeJson extends NativeObject {

	private static final long serialVersionUID = -2707932426745911502L;

	public NativeJson(String json) {
		Object value = json == null ? null : RhinoHelper.parseJson(json);
		// Only an object at the top level is copied. An array, any other value, or null text
		// leaves this object empty.
		if (value instanceof Scriptable && !(value instanceof org.mozilla.javascript.NativeArray)) {
			Scriptable obj = (Scriptable) value;
			for (Object id : obj.getIds()) {
				if (id instanceof Integer) {
					// Integer ids are put as indexes so that keys like "0" stay indexes.
					put((Integer) id, this, obj.get((Integer) id, obj));
				} else {
					put(id.toString(), this, obj.get(id.toString(), obj));
				}
			}
		}
	}
}
