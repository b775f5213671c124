package com.welmerex.gaea.client.core.event;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welmerex.gaea.client.core.message.EventTarget;
import com.welmerex.gaea.client.core.message.Request;

import java.util.HashMap;

/**
 * Routes requests between the modules by number: 0 the window (CoreWindow), 1 the data module
 * (DataManagerModule), 2 the action module (ActionModule), 3 the network module (IdFactory).
 * The send methods hand a request to its module at once, on the caller's thread, and return what
 * the module's handleEvent returns (false when no module has the number); postEvent and schedule
 * hand it over later, on the main thread. The window and the action module move to the main
 * thread themselves when a request reaches them on another one.
 */
public class CoreManager {

	// the modules the script host sends its messages to
	public static final int SCREEN_WINDOW = 0;
	/**
	 * Several names share a number. SCREEN_WINDOW and HTMLMESSAGE are both module 0, and
	 * ACTIONMESSAGE and UPDATEMESSAGE are both module 2.
	 */
	public static final int HTMLMESSAGE = 0;
	public static final int REGISTERMESSAGE = 1;
	public static final int ACTIONMESSAGE = 2;
	public static final int UPDATEMESSAGE = 2;
	public static final int COMMANDMESSAGE = 3;

	/**
	 * Created on the first getInstance call. getInstance is synchronized, so two threads calling
	 * it at once still get the same object.
	 */
	private static CoreManager instance;

	/**
	 * Guarded by its own lock in register and getModule. Modules' handleEvent always runs outside
	 * that lock, so a module can call back into the manager while it handles a request.
	 */
	private final HashMap<Integer, EventTarget> modules = new HashMap<Integer, EventTarget>();
	/**
	 * Bound to the main looper when the manager is created, so schedule reaches the main thread
	 * from any caller's thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized CoreManager getInstance() {
		if (instance == null) {
			instance = new CoreManager();
		}
		return instance;
	}

	/**
	 * Registers module under its getModuleId(), in place of one registered there before, and sends
	 * it the init request (type 1) that the data module needs before any other. AppContext.init
	 * registers the window, the data, the action and the network module, in that order.
	 */
	public void register(EventTarget module, Context ctx) {
		synchronized (modules) {
			// A second module with the same id replaces the first, and the replaced one gets no
			// further requests through the manager.
			modules.put(Integer.valueOf(module.getModuleId()), module);
		}
		// Sent after the put and outside the lock, so getModule already finds the module while it
		// handles its own init request.
		module.handleEvent(new Request(1), ctx);
	}

	/** The module registered under number id; null when there is none. */
	public EventTarget getModule(int id) {
		synchronized (modules) {
			// Null for a number never registered. dispatch turns that into false.
			return modules.get(Integer.valueOf(id));
		}
	}

	/**
	 * getWindow, getWindowAt, getManager, getHandler and getTask all do the same lookup by number.
	 */
	public EventTarget getWindow(int id) {
		return getModule(id);
	}

	public EventTarget getWindowAt(int id) {
		return getModule(id);
	}

	public EventTarget getManager(int id) {
		return getModule(id);
	}

	public EventTarget getHandler(int id) {
		return getModule(id);
	}

	public EventTarget getTask(int id) {
		return getModule(id);
	}

	public boolean dispatch(int module, Request msg, Context ctx) {
		EventTarget target = getModule(module);
		// The short-circuit skips handleEvent when nothing is registered under module, so an
		// unknown number yields false and throws nothing.
		return target != null && target.handleEvent(msg, ctx);
	}

	/**
	 * This and the send methods below are the same synchronous dispatch under other names.
	 */
	public boolean dispatchEvent(int module, Request msg, Context ctx) {
		return dispatch(module, msg, ctx);
	}

	public boolean sendEvent(int module, Request msg, Context ctx) {
		return dispatch(module, msg, ctx);
	}

	public boolean sendMessage(int module, Request msg, Context ctx) {
		return dispatch(module, msg, ctx);
	}

	public boolean sendRequest(int module, Request msg, Context ctx) {
		return dispatch(module, msg, ctx);
	}

	public boolean sendAlert(int module, Request msg, Context ctx) {
		return dispatch(module, msg, ctx);
	}

	public boolean handleEvent(int module, Request msg, Context ctx) {
		return dispatch(module, msg, ctx);
	}

	/** Runs an ActionRequest ("script:" URL) in module, the action module. */
	public boolean executeAction(int module, Request action, Context ctx) {
		return dispatch(module, action, ctx);
	}

	public boolean postEvent(int module, Request msg, Context ctx) {
		return schedule(module, msg, ctx);
	}

	/** Hands msg to module later, on the main thread; false when it could not be queued. */
	public boolean schedule(final int module, final Request msg, final Context ctx) {
		// Handler.post returns false when the main looper is quitting. The module's own
		// handleEvent result is dropped, because it only exists after schedule has returned.
		return mainHandler.post(new Runnable() {
			public void run() {
				// The module is looked up when the task runs, not when it is posted. A module
				// registered under the number in between gets the request.
				dispatch(module, msg, ctx);
			}
		});
	}
}
