package com.welmerex.gaea.client.core.callback;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.DialogType;
import com.welmerex.gaea.client.core.a.PageCommand;
import com.welmerex.gaea.client.core.event.AlertMessage;
import com.welmerex.gaea.client.core.event.BackKeyEvent;
import com.welmerex.gaea.client.core.event.ClosePageEvent;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.event.EventData;
import com.welmerex.gaea.client.core.event.MenuEvent;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.event.PageContextEvent;
import com.welmerex.gaea.client.core.event.ParentPageEvent;
import com.welmerex.gaea.client.core.event.PopPageMessage;
import com.welmerex.gaea.client.core.message.EventTarget;
import com.welmerex.gaea.client.core.message.FormResponseMessage;
import com.welmerex.gaea.client.core.message.HtmlMessage;
import com.welmerex.gaea.client.core.message.NoticeMessage;
import com.welmerex.gaea.client.core.message.RepaintRequest;
import com.welmerex.gaea.client.core.message.Request;
import com.welmerex.gaea.client.core.message.TimerMessage;
import com.welmerex.gaea.client.core.message.ViewState;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.ConfirmDialog;
import com.welmerex.gaea.client.html.activity.GMapActivity;
import com.welmerex.gaea.client.html.activity.GaodeMapActivity;
import com.welmerex.gaea.client.html.js.JsCallBack;
import com.welmerex.gaea.client.html.view.CarouselView;
import com.welmerex.gaea.client.html.view.ExmobiViewHost;
import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.html.view.NativeComponentView;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.view.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Module 0, the window: one PageStack per open app, the current app in front. It opens the pages
 * sent to it (HtmlMessage) in their app's stack and popups (PopPageMessage) in the current one,
 * shows alerts, hands form replies to the element that asked, has elements repaint
 * (RepaintRequest), runs timers, and hands every other request to the current page. It keeps the
 * native, web and map views of the pages, and the waiting view (viewHost) the network managers
 * show their progress in. It works on the main thread: a request that reaches it on another thread is
 * posted there.
 */
public class CoreWindow extends EventTarget {

	/** Told the version of an app package whose download stops part way (ConnectManager). */
	public interface VersionCallback {
		void show(Context ctx, String version);
	}

	// the waiting view the network and app managers show their progress in
	public ExmobiViewHost viewHost = new ExmobiViewHost();
	public ViewState viewState;
	public VersionCallback callback;

	// the window's own dialogs in the order they came: the first is shown (activeDialog 0), the
	// others wait until it closes; activeDialog is -1 while none is shown
	public ArrayList dialogs = new ArrayList();
	public int activeDialog = -1;

	// the ScreenViews of the window when it shows pages on more than one
	public ArrayList screens = new ArrayList();
	// ViewHolders of the pages' native, web and map views
	public ArrayList nativeViews = new ArrayList();
	public ArrayList htmlViews = new ArrayList();
	/**
	 * The same list object as htmlViews, not a copy, so a change through either name shows in
	 * both.
	 */
	public ArrayList webViews = htmlViews;
	public ArrayList mapViews = new ArrayList();
	/**
	 * The same list object as mapViews.
	 */
	public ArrayList elements = mapViews;
	// the items of the window's query, menu and tool bars
	public ArrayList queryItems = new ArrayList();
	public ArrayList menuItems = new ArrayList();
	public ArrayList toolItems = new ArrayList();

	private final ArrayList stacks = new ArrayList();
	private PageStack currentStack;
	private final HashMap<Integer, Runnable> timers = new HashMap<Integer, Runnable>();
	/**
	 * Bound to the main looper, so posted events, timers and repaints run on the UI thread
	 * whichever thread made the window.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public short getModuleId() {
		return 0;
	}

	@Override
	public boolean handleEvent(final Request msg, final Context ctx) {
		// A posted event returns true at once, so a caller on another thread always sees the event
		// as handled.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			handler.post(new Runnable() {
				public void run() {
					handleEvent(msg, ctx);
				}
			});
			return true;
		}
		if (msg instanceof HtmlMessage) {
			return openPage((HtmlMessage) msg, ctx);
		}
		if (msg instanceof AlertMessage) {
			AlertMessage alert = (AlertMessage) msg;
			// The alert's target gets it first; the window shows it only when the target declines.
			if (alert.target != null && alert.target.handleEvent(alert, ctx)) {
				return true;
			}
			if (!alert.modal) {
				Toast.makeText(ctx != null ? ctx : AppContext.getContext(), alert.message,
						Toast.LENGTH_SHORT).show();
			} else {
				showAlert(alert, ctx, false, null);
			}
			return true;
		}
		if (msg instanceof FormResponseMessage) {
			FormResponseMessage reply = (FormResponseMessage) msg;
			// The element that asked comes before its page. When neither is set, the current page
			// gets the reply.
			EventTarget asker = reply.element != null ? reply.element : reply.page;
			return asker != null ? asker.handleEvent(reply, ctx) : toPage(reply);
		}
		if (msg instanceof NoticeMessage) {
			// the server answered with an error, which is shown next: the waiting view goes
			viewHost.cancelWaiting();
			return true;
		}
		if (msg instanceof TimerMessage) {
			startTimer((TimerMessage) msg, ctx);
			return true;
		}
		if (msg instanceof PageCommand) {
			PageCommand command = (PageCommand) msg;
			if (command.back) {
				return back();
			}
			MenuEvent redraw = new MenuEvent();
			redraw.page = command.page;
			AppContext.getViewManager().dispatch(redraw);
			return true;
		}
		if (msg instanceof ClosePageEvent) {
			return currentStack != null && currentStack.removeRequestedPage((ClosePageEvent) msg);
		}
		if (msg instanceof BackKeyEvent) {
			return currentStack != null && currentStack.onGesture((BackKeyEvent) msg, ctx);
		}
		if (msg instanceof OpenPageEvent) {
			// an element's popup page (a pop menu): its markup at the place the element gave, over
			// the current page (type 1), the element its opener
			OpenPageEvent open = (OpenPageEvent) msg;
			PopPageMessage pop = new PopPageMessage();
			pop.content = open.html;
			pop.rect = open.pageAttributes;
			// A null menu style becomes "", so the popup's style is never null.
			pop.popStyle = open.menuStyle != null ? open.menuStyle : "";
			pop.target = open.sourceView;
			pop.openMode = open.type;
			// Sent back through handleEvent so the popup takes the PopPageMessage branch below.
			return handleEvent(pop, ctx);
		}
		if (msg instanceof PopPageMessage) {
			// pushPageRequest returns 0 on success; any other value reports the message as not
			// handled.
			return currentStack != null && currentStack.pushPageRequest((PopPageMessage) msg, ctx) == 0;
		}
		if (msg instanceof PageContextEvent) {
			return currentStack != null && currentStack.onPageEvent((PageContextEvent) msg, ctx);
		}
		if (msg instanceof ParentPageEvent) {
			return currentStack != null && currentStack.popTopPage((ParentPageEvent) msg);
		}
		if (msg instanceof RepaintRequest) {
			// Posted even though this already runs on the main thread, so the repaint runs after
			// the current event returns.
			handler.post(new RepaintTask(this, (RepaintRequest) msg));
			return true;
		}
		if (msg instanceof EventData) {
			// a photo deleted with its delete button (ImageView2.handleDelete) leaves its strip
			((CarouselView) ((EventData) msg).parent).removeItem(((EventData) msg).child);
			return true;
		}
		if (msg instanceof Runnable) {
			// work an element schedules to run on the window's thread (ScrollEndTask)
			((Runnable) msg).run();
			return true;
		}
		// With no app open, the message is not handled and false is returned.
		return toPage(msg);
	}

	private boolean toPage(Request msg) {
		return currentStack != null && currentStack.dispatchMessage(msg);
	}

	/**
	 * Pushes the page onto its app's stack, made when the app has none, and that stack becomes the
	 * current one. The page source is the message's content, else the file at pagePath; a page
	 * without an app goes to the current app (the home app when there is none). A page that fails
	 * to load leaves the window as it was; a page that comes while no page host is in front brings
	 * the host up, which shows it.
	 */
	private boolean openPage(HtmlMessage msg, Context ctx) {
		// content comes before pagePath: the file is read only when no content was given.
		if (msg.content == null && msg.pagePath != null) {
			msg.content = FileUtils.readText(msg.pagePath, ctx);
		}
		if (msg.content == null) {
			// Without a source, nothing changes, not even the current stack.
			return false;
		}
		if (msg.appId == null || msg.appId.length() == 0) {
			// An empty appId is treated like a null one.
			msg.appId = currentStack != null ? currentStack.appId : AppConfig.homeAppId;
		}
		// the client's own pages (a window method given) open over the page in front, which back
		// returns to
		if (msg.windowMethod >= 0) {
			msg.openMode = 1;
		}
		PageStack previous = currentStack;
		PageStack stack = findStack(msg.appId);
		boolean created = stack == null;
		if (created) {
			// The home app is matched by id, ignoring case.
			stack = new PageStack(msg.appId, AppConfig.homeAppId.equalsIgnoreCase(msg.appId));
			stacks.add(stack);
		}
		// The current stack changes before the push. If the push fails, it is set back to previous
		// below.
		currentStack = stack;
		if (AppContext.getPageHost().getMainView() == null || AppContext.getPageHost().getMainView().detached) {
			// no page host is up (none yet, or the last one has gone): the page is laid out on
			// views of the application's until the host comes up and shows it on its own
			AppContext.getPageHost().prepareViews(ctx.getApplicationContext());
		}
		if (stack.pushPage(msg, ctx) < 0) {
			// Only a stack made for this page is dropped; an existing app's stack stays.
			if (created) {
				stacks.remove(stack);
			}
			currentStack = previous;
			return false;
		}
		// the app left behind takes its map view off the screen, and the next app's page (on the
		// main view) comes over the views of that app's later pages
		if (previous != null && previous != stack) {
			AppContext.getInstance().setMapViewShown(false, previous.getCurrentPage());
			AppContext.getViewManager().showPage(0, null);
		}
		// a page with its own activity (a map's) is shown there, which the stack has started
		if (stack.getPageCount() > 0 && !isActive() && stack.getCurrentPage().activityClass == null) {
			activate();
		}
		return true;
	}

	private PageStack findStack(String appId) {
		// A null appId finds nothing. Ids match ignoring case.
		for (int i = 0; appId != null && i < stacks.size(); i++) {
			PageStack stack = (PageStack) stacks.get(i);
			if (appId.equalsIgnoreCase(stack.appId)) {
				return stack;
			}
		}
		return null;
	}

	/** Goes back one page in the current app; from the app's first page the app closes. */
	private boolean back() {
		if (currentStack == null) {
			return false;
		}
		// With more than one page, the top page closes. With one page or none, the whole app
		// closes.
		if (currentStack.getPageCount() > 1) {
			return currentStack.removeRequestedPage(new ClosePageEvent());
		}
		closeApp(null);
		return true;
	}

	/**
	 * Closes the app appId (the current one when null or not open): its stack is released, and
	 * when it was in front, the app opened before it comes back.
	 */
	public void closeApp(String appId) {
		// A null or unknown appId falls back to the current stack.
		PageStack stack = findStack(appId);
		if (stack == null) {
			stack = currentStack;
		}
		if (stack == null) {
			return;
		}
		// Read before release, so leaveScreen gets the page that was showing.
		HtmlPage closed = stack.getCurrentPage();
		// release leaves the page host when this is the last stack, so it runs before the removal
		stack.release(false);
		stacks.remove(stack);
		if (stack == currentStack) {
			// The stack added last among those left comes forward; null when none is left.
			currentStack = stacks.isEmpty() ? null : (PageStack) stacks.get(stacks.size() - 1);
			if (currentStack != null) {
				PageStack.leaveScreen(closed, currentStack.getCurrentPage());
				AppConfig.getInstance().currentAppId = currentStack.appId;
				currentStack.resumeCurrentPage();
				// the pages beneath it on this screen back on their views, in their order (the
				// first on the main view, which the closed app's page took), then the page itself
				for (int i = 0; i < currentStack.currentIndex; i++) {
					AppContext.getViewManager().showPageOnThisScreen((HtmlPage) currentStack.pages.get(i));
				}
				AppContext.getViewManager().showPage(0, null);
			}
		}
	}

	public PageStack getCurrentStack() {
		return currentStack;
	}

	public PageStack getPageStack() {
		return currentStack;
	}

	public PageStack getCurrentApp() {
		return currentStack;
	}

	public ArrayList getStacks() {
		return stacks;
	}

	public ArrayList getAppStacks() {
		return stacks;
	}

	public int getStackCount() {
		return stacks.size();
	}

	public String getTitle() {
		// Never null: an app without a title, or no app, gives "".
		return currentStack != null && currentStack.title != null ? currentStack.title : "";
	}

	public VersionCallback getCallback() {
		return callback;
	}

	/** Whether a page host (GaeaAndroid, or a map page activity) is in front. */
	public boolean isActive() {
		Activity front = AppContext.currentActivity;
		// An activity that is finishing does not count as in front.
		return (front instanceof GaeaAndroid || front instanceof GMapActivity
				|| front instanceof GaodeMapActivity) && !front.isFinishing();
	}

	/** Brings the page host, which shows the current page, over the activity in front. */
	public void activate() {
		Activity front = AppContext.getCurrentActivity();
		Context from = front != null ? front : AppContext.getContext();
		Intent intent = new Intent(from, GaeaAndroid.class);
		// pages that come one after the other while the host starts bring up one host
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (front == null) {
			// Starting an activity from a non-activity context requires NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		from.startActivity(intent);
	}

	/** While the waiting view shows, back cancels it when it may be cancelled, and goes no further. */
	public boolean isBackHandled() {
		if (!viewHost.waiting) {
			return false;
		}
		if (viewHost.cancelable) {
			viewHost.cancelWaiting();
		}
		// Returns true even when the wait cannot be cancelled, so back does nothing while that
		// wait shows.
		return true;
	}

	/**
	 * Shows an alert in the stack of appId (the current one when that app has none): on its page,
	 * or, while the app shows no page, as the window's own dialog, whose OK sends url to the action
	 * module. action runs when the alert is not confirmed.
	 */
	public void showAlert(final DialogType type, final String title, final String message,
			final String url, final JsCallBack callback, final String action, final Context ctx,
			final boolean isCustom, final String appId) {
		showAlert(new AlertMessage(type, title, message, url, action, callback), ctx, isCustom, appId);
	}

	private void showAlert(final AlertMessage alert, final Context ctx, final boolean isCustom,
			final String appId) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			handler.post(new Runnable() {
				public void run() {
					showAlert(alert, ctx, isCustom, appId);
				}
			});
			return;
		}
		PageStack stack = findStack(appId);
		if (stack == null) {
			stack = currentStack;
		}
		// A stack that has a page shows the alert itself. The window dialog is used only when no
		// page is there.
		if (stack != null && stack.getCurrentPage() != null) {
			stack.showAlert(alert.type, alert.title, alert.message, alert.okUrl, alert.callback,
					alert.cancelUrl, ctx, isCustom);
			return;
		}
		// on the client's screen in front, or on the host's context when none of its screens is up
		Context on = AppContext.getCurrentActivity() != null ? AppContext.getCurrentActivity() : ctx;
		// The dialog is tied to the stack's app when there is one, else to the appId given.
		final ConfirmDialog dialog = new ConfirmDialog(on, stack != null ? stack.appId : appId);
		dialog.dialogType = alert.type;
		dialog.title = alert.title;
		dialog.message = alert.message;
		dialog.callback = alert.callback;
		// An empty cancelUrl is treated like none.
		if (alert.cancelUrl != null && alert.cancelUrl.length() > 0) {
			dialog.action = alert.cancelUrl;
		}
		dialog.prepare();
		dialog.setConfirmListener(new AlertClickListener(this, dialog, alert));
		dialog.setCancelable(alert.cancelable);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				// A dismissed dialog leaves the queue, and the one now at index 0 is shown.
				dialogs.remove(dialog);
				showNextDialog();
			}
		});
		dialogs.add(dialog);
		// Shown only when no dialog is showing; otherwise it waits in the queue.
		if (activeDialog < 0) {
			showNextDialog();
		}
	}

	private void showNextDialog() {
		// Dismissed dialogs are removed from the list, so the one to show is always at index 0.
		activeDialog = dialogs.isEmpty() ? -1 : 0;
		if (activeDialog == 0) {
			((ConfirmDialog) dialogs.get(0)).show();
		}
	}

	/** Window dialogs waiting for the one shown to close. */
	public int getPendingCount() {
		// For example, 3 queued with one showing gives 2; 2 queued with none showing gives 2.
		return Math.max(0, activeDialog < 0 ? dialogs.size() : dialogs.size() - 1);
	}

	/** Shows an alert later, on the main thread, as an AlertMessage sent to this window. */
	public void showDialog(DialogType type, String title, String message, String okUrl,
			JsCallBack callback, String cancelUrl, Context ctx, boolean cancelable, String extraData) {
		// Posted even on the main thread, so this returns before the alert shows.
		handler.post(new AlertTask(this, type, title, message, okUrl, cancelUrl, callback,
				cancelable, extraData, ctx));
	}

	/** Runs the timer; each firing goes to the data module, the one that starts window timers. */
	private void startTimer(final TimerMessage timer, final Context ctx) {
		// Starting a timer with an id already in use cancels the earlier one first.
		stopTimer(timer.timerId);
		Runnable tick = new Runnable() {
			public void run() {
				if (timer.repeat) {
					// The next firing is posted before dispatch, so it is scheduled even if
					// dispatch throws. The delay counts from this firing.
					handler.postDelayed(this, timer.delay);
				} else {
					// A one-shot timer removes itself, so a later stopTimer for it does nothing.
					timers.remove(Integer.valueOf(timer.timerId));
				}
				CoreManager.getInstance().dispatch(1, timer, ctx);
			}
		};
		timers.put(Integer.valueOf(timer.timerId), tick);
		handler.postDelayed(tick, timer.delay);
	}

	@Override
	public void stopTimer(int id) {
		Runnable tick = timers.remove(Integer.valueOf(id));
		if (tick != null) {
			handler.removeCallbacks(tick);
		}
	}

	/**
	 * Hands an activity result to the native components of the current page, which start the
	 * activities of their own; true when the page has one.
	 */
	public boolean handleResult(int requestCode, Intent data) {
		HtmlPage page = currentStack != null ? currentStack.getCurrentPage() : null;
		boolean handled = false;
		for (int i = 0; page != null && i < nativeViews.size(); i++) {
			ViewHolder holder = (ViewHolder) nativeViews.get(i);
			// Pages are compared by identity. Every component of the page gets the result, not
			// only the one that started the activity.
			if (holder.page == page) {
				((NativeComponentView) holder.view).onComponentResult(requestCode, data);
				handled = true;
			}
		}
		return handled;
	}

	/** The native components of page start with it. */
	public void notifyPageActivated(HtmlPage page) {
		for (int i = 0; i < nativeViews.size(); i++) {
			ViewHolder holder = (ViewHolder) nativeViews.get(i);
			if (holder.page == page) {
				((NativeComponentView) holder.view).startComponent();
			}
		}
	}

	/** The native components of page stop with it. */
	public void notifyPageDeactivated(HtmlPage page) {
		for (int i = 0; i < nativeViews.size(); i++) {
			ViewHolder holder = (ViewHolder) nativeViews.get(i);
			if (holder.page == page) {
				((NativeComponentView) holder.view).stopComponent();
			}
		}
	}

	public void addNativeView(HtmlElement view) {
		add(nativeViews, view);
	}

	public void removeNativeView(HtmlElement view) {
		remove(nativeViews, view);
	}

	public void attachView(HtmlElement view) {
		add(htmlViews, view);
	}

	public void detachView(HtmlElement view) {
		remove(htmlViews, view);
	}

	public void addMapElement(HtmlElement element) {
		add(mapViews, element);
	}

	public void removeMapElement(HtmlElement element) {
		remove(mapViews, element);
	}

	public void unregisterNativeViews(HtmlPage page) {
		removePage(nativeViews, page);
	}

	public void unregisterHtmlViews(HtmlPage page) {
		removePage(htmlViews, page);
	}

	public void unregisterMapViews(HtmlPage page) {
		removePage(mapViews, page);
	}

	// a view is listed once, with the page it belongs to when it is added
	private static void add(ArrayList list, HtmlElement view) {
		// A view already listed is ignored. Its page is taken when it is added and is not updated
		// afterwards.
		if (indexOf(list, view) < 0) {
			list.add(new ViewHolder(view, view.getPage()));
		}
	}

	private static void remove(ArrayList list, Object view) {
		int i = indexOf(list, view);
		if (i >= 0) {
			list.remove(i);
		}
	}

	private static int indexOf(ArrayList list, Object view) {
		for (int i = 0; i < list.size(); i++) {
			// Views are compared by identity, not equals.
			if (((ViewHolder) list.get(i)).view == view) {
				return i;
			}
		}
		return -1;
	}

	private static void removePage(ArrayList list, HtmlPage page) {
		// Runs backwards so that a removal does not skip the next entry.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (((ViewHolder) list.get(i)).page == page) {
				list.remove(i);
			}
		}
	}
}
