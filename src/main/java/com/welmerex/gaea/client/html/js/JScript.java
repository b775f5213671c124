package com.welmerex.gaea.client.html.js;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welmerex.gaea.client.html.HtmlPage;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Constructable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.LambdaConstructor;
import org.mozilla.javascript.LambdaFunction;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * The script engine of a page: the page's window (JSWindowValue) is the top scope in which the
 * page's scripts are evaluated and from which the page calls its script functions. Host objects
 * (ScriptableObject subclasses of this package, made with new) are bound when they first reach a
 * script: their jsGet_x/jsSet_x methods become the property x, their jsFunction_x methods the
 * function x.
 */
public class JScript {

	private static final String TAG = "JScript";
	// A function named by a plain or dotted name ("done", "app.onLoad") rather than by code.
	private static final Pattern NAME = Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");

	// the host classes scripts make with new, under their class names (getClassName)
	private static final Map<String, Class<?>> CONSTRUCTIBLE = new LinkedHashMap<String, Class<?>>();
	static {
		// types and names are parallel arrays: the i-th name is the constructor scripts use for
		// the i-th class. A class added to one array needs its name at the same place in the
		// other.
		Class<?>[] types = { JSAjaxValue.class, JSTableRowValue.class, JSTableCellValue.class, JSDownloadInfo.class,
				JSUtil.class, JSAlipayUtil.class, JSDirectAjaxValue.class, JSDirectDownloadValue.class,
				JSDirectFormSubmitValue.class, JSParameterInfo.class, JSVcardValue.class, JSVcardPhoneInfoValue.class,
				JSVcardEmailInfoValue.class, JSMapMark.class };
		String[] names = { "Ajax", "TableRow", "TableCell", "DownloadInfo", "JSUtil", "JSAlipayUtil", "DirectAjax",
				"DirectDownload", "DirectFormSubmit", "JSParameterInfo", "JSVcardValue", "JSVcardPhoneInfoValue",
				"JSVcardEmailInfoValue", "JSMapMark" };
		for (int i = 0; i < types.length; i++) {
			CONSTRUCTIBLE.put(names[i], types[i]);
		}
	}

	private HtmlPage page;
	private Scriptable scope;
	private JSWindowValue window;
	public JsContext js_context_ = new JsContext();

	public JScript(HtmlPage page) {
		this.page = page;
		window = new JSWindowValue(page);
		Context cx = enter();
		try {
			// The window itself becomes the global object, so the standard objects (Object, Array,
			// JSON) are defined on it.
			scope = cx.initStandardObjects(window);
			// This must come after scope is set, because the functions bind makes take scope as
			// their parent.
			bind(window);
			// the page's document, and the host objects scripts make with new, by class name
			ScriptableObject.putProperty(scope, "document", toJs(new JSDocumentValue(window, page.parser)));
			for (Map.Entry<String, Class<?>> type : CONSTRUCTIBLE.entrySet()) {
				defineConstructor(window, type.getKey(), type.getValue());
			}
		} finally {
			// Every enter is paired with one exit in a finally block, so a failed setup does not
			// leave the context entered on this thread.
			Context.exit();
		}
	}

	public JsContext getContext() {
		return js_context_;
	}

	/** The page's window: the global object of its scripts. */
	public JSWindowValue getWindow() {
		return window;
	}

	/**
	 * Evaluates script text in the page's scope; true when it ran. A file that could not be read
	 * comes as null and is skipped. Every caller passes false as flag.
	 */
	public boolean parseScript(String source, boolean flag) {
		if (source == null || source.length() == 0 || scope == null) {
			return false;
		}
		Context cx = enter();
		try {
			cx.evaluateString(scope, source, page.appId, 1, null);
			return true;
		} catch (RhinoException e) {
			Log.e(TAG, page.appId + ": " + e.getMessage());
			return false;
		} finally {
			Context.exit();
		}
	}

	/** Runs an event script of the page: a function name (called) or script code. */
	public void callJSFunction(String script) {
		callJSFunction(script, new Object[0]);
	}

	/** Calls the script function a name gives with args; text that is no name runs as code. */
	public void callJSFunction(String name, Object[] args) {
		if (name == null || name.trim().length() == 0 || scope == null) {
			return;
		}
		name = name.trim();
		Context cx = enter();
		try {
			// The text is always evaluated, so code given here runs even though nothing is called.
			Object fn = cx.evaluateString(scope, name, page.appId, 1, null);
			// A call happens only when the text is a plain or dotted name that yields a function.
			// Code that merely returns a function is not called, and a name that yields no
			// function is only looked up.
			if (fn instanceof Function && NAME.matcher(name).matches()) {
				call(cx, (Function) fn, args);
			}
		} catch (RhinoException e) {
			Log.e(TAG, page.appId + ": " + name + ": " + e.getMessage());
		} finally {
			Context.exit();
		}
	}

	/** Calls a function a script handed over (a callback) with args. */
	public void callJSFunction(Function fn, Object[] args) {
		if (fn == null || scope == null) {
			return;
		}
		Context cx = enter();
		try {
			call(cx, fn, args);
		} catch (RhinoException e) {
			Log.e(TAG, page.appId + ": " + e.getMessage());
		} finally {
			Context.exit();
		}
	}

	/** callJSFunction(script) on the UI thread: at once there, else posted to it. */
	public void callUIJSFunction(final String script) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			callJSFunction(script);
		} else {
			// A posted call runs later. If onDestroyed has run by then, scope is null and the call
			// does nothing.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					callJSFunction(script);
				}
			});
		}
	}

	/** The page is gone: its scope is dropped and later calls do nothing. */
	public void onDestroyed() {
		// Only the scope is dropped; the window and page stay referenced.
		scope = null;
	}

	private static Context enter() {
		Context cx = Context.enter();
		// Android runs no generated bytecode: scripts are interpreted.
		cx.setOptimizationLevel(-1);
		return cx;
	}

	private void call(Context cx, Function fn, Object[] args) {
		// Null args mean no arguments.
		Object[] jsArgs = new Object[args == null ? 0 : args.length];
		for (int i = 0; i < jsArgs.length; i++) {
			jsArgs[i] = toJs(args[i]);
		}
		// The function runs with its own top-level scope as both scope and this.
		Scriptable top = ScriptableObject.getTopLevelScope(fn);
		fn.call(cx, top, top, jsArgs);
	}

	/**
	 * A Java value as scripts see it. A host object or an array made in Java has no parent scope
	 * yet: it is bound to this scope on its way in (an array's elements with it).
	 */
	private Object toJs(Object value) {
		// Only objects with no parent scope are bound; bound ones pass through unchanged. Setting
		// the parent before walking an array's elements lets an array that holds itself end the
		// walk.
		if (value instanceof ScriptableObject && ((ScriptableObject) value).getParentScope() == null) {
			ScriptableObject obj = (ScriptableObject) value;
			obj.setParentScope(scope);
			if (obj instanceof NativeArray) {
				obj.setPrototype(ScriptableObject.getArrayPrototype(scope));
				for (Object id : obj.getIds()) {
					if (id instanceof Integer) {
						toJs(obj.get((Integer) id, obj));
					}
				}
			} else {
				obj.setPrototype(ScriptableObject.getObjectPrototype(scope));
				// glob_ is filled only when unset, so an object made for another window keeps that
				// window.
				if (obj instanceof JSCtrlValue && ((JSCtrlValue) obj).glob_ == null) {
					((JSCtrlValue) obj).glob_ = window;
				}
				bind(obj);
			}
			return obj;
		}
		// A char reaches scripts as a one-character string.
		if (value instanceof Character) {
			return value.toString();
		}
		return value == null || value instanceof Scriptable ? value : Context.javaToJS(value, scope);
	}

	/** Defines the host object's jsGet_/jsSet_ properties and jsFunction_ functions on it. */
	private void bind(ScriptableObject host) {
		Method[] methods = host.getClass().getMethods();
		for (Method m : methods) {
			String name = m.getName();
			// Bridge methods are skipped so a covariant override does not define the same member
			// twice.
			if (m.isBridge()) {
				continue;
			}
			if (name.startsWith("jsFunction_")) {
				name = name.substring(11);
				Member fn = new Member(host, m, null);
				// DONTENUM keeps host functions out of for-in loops. The arity is the Java
				// parameter count, so an Object[] method has length 1.
				host.defineProperty(name, new LambdaFunction(scope, name, m.getParameterTypes().length, fn),
						ScriptableObject.DONTENUM);
			} else if (name.startsWith("jsGet_") && m.getParameterTypes().length == 0) {
				name = name.substring(6);
				Method setter = find(methods, "jsSet_" + name, 1);
				Member prop = new Member(host, m, setter);
				// A getter with no one-argument jsSet_ partner gives a read-only property.
				host.defineProperty(name, prop, setter == null ? null : prop, 0);
			} else if (name.startsWith("jsSet_") && find(methods, "jsGet_" + name.substring(6), 0) == null) {
				Member prop = new Member(host, null, m);
				host.defineProperty(name.substring(6), null, prop, 0);
			}
		}
	}

	/** Scripts' new X(...), X being the name the class's getClassName() gives: the object made and bound. */
	private void defineConstructor(final JSWindowValue window, String name, Class<?> type) {
		try {
			// Only classes with a public (JSWindowValue, Object[]) constructor get a constructor.
			// Others are logged and stay unknown to scripts.
			final Constructor<?> make = type.getConstructor(JSWindowValue.class, Object[].class);
			LambdaConstructor ctor = new LambdaConstructor(scope, name, 0, new Constructable() {
				public Scriptable construct(Context cx, Scriptable s, Object[] args) {
					Object[] values = new Object[args.length];
					for (int i = 0; i < args.length; i++) {
						values[i] = args[i] instanceof CharSequence ? args[i].toString() : args[i];
					}
					try {
						// The object is bound before the script gets it, so its members exist at
						// once.
						return (Scriptable) toJs(make.newInstance(window, values));
					} catch (InvocationTargetException e) {
						// The exception the constructor threw reaches the script as a script
						// error, without the reflection wrapper.
						throw Context.throwAsScriptRuntimeEx(e.getCause());
					} catch (ReflectiveOperationException e) {
						throw Context.throwAsScriptRuntimeEx(e);
					}
				}
			});
			ScriptableObject.putProperty(scope, name, ctor);
		} catch (NoSuchMethodException e) {
			Log.e(TAG, name + ": " + e);
		}
	}

	private static Method find(Method[] methods, String name, int params) {
		for (Method m : methods) {
			if (m.getName().equals(name) && m.getParameterTypes().length == params && !m.isBridge()) {
				return m;
			}
		}
		return null;
	}

	/**
	 * A bound member of a host object: a property (getter, setter) or a function. A function
	 * taking Object[] gets the script's arguments as they are; one with other parameters gets
	 * each argument converted to its parameter's type.
	 */
	private class Member implements Supplier<Object>, Consumer<Object>, Callable {
		private final Object host;
		private final Method method;
		private final Method setter;

		Member(Object host, Method method, Method setter) {
			this.host = host;
			this.method = method;
			this.setter = setter;
		}

		public Object get() {
			return toJs(invoke(method, new Object[0]));
		}

		public void accept(Object value) {
			// The assigned value is converted to the setter's parameter type.
			invoke(setter, new Object[] { Context.jsToJava(value, setter.getParameterTypes()[0]) });
		}

		public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
			Class<?>[] types = method.getParameterTypes();
			Object[] params;
			if (types.length == 1 && types[0] == Object[].class) {
				// Joined strings reach Java as ConsString; the host methods expect String.
				Object[] values = new Object[args.length];
				for (int i = 0; i < args.length; i++) {
					values[i] = args[i] instanceof CharSequence ? args[i].toString() : args[i];
				}
				params = new Object[] { values };
			} else {
				params = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					// A missing argument is converted as undefined.
					params[i] = Context.jsToJava(i < args.length ? args[i] : Undefined.instance, types[i]);
				}
			}
			Object result = invoke(method, params);
			// A void method gives undefined to the script.
			return method.getReturnType() == Void.TYPE ? Undefined.instance : toJs(result);
		}

		private Object invoke(Method m, Object[] params) {
			try {
				return m.invoke(host, params);
			} catch (InvocationTargetException e) {
				throw Context.throwAsScriptRuntimeEx(e.getCause());
			} catch (IllegalAccessException e) {
				throw Context.throwAsScriptRuntimeEx(e);
			}
		}
	}

	/** The page's script context as HtmlPage and JSUtil use it. */
	public class JsContext {
		/** Evaluates code and returns its value (null for none), as scripts see it. */
		public Object callFunction(String code) {
			if (code == null || scope == null) {
				return null;
			}
			Context cx = enter();
			try {
				Object result = cx.evaluateString(scope, code, page.appId, 1, null);
				// A result of undefined comes back as null, as does a failed evaluation.
				return result instanceof Undefined ? null : result;
			} catch (RhinoException e) {
				Log.e(TAG, page.appId + ": " + e.getMessage());
				return null;
			} finally {
				Context.exit();
			}
		}
	}
}
