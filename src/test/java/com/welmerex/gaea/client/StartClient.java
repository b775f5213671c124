package com.welmerex.gaea.client;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlEvent;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The client's start, with Robolectric as its host (ClientHarness): the gateway stand-in serves
 * stubs/gateway/apps on 127.0.0.1, the client's own setting (data/sys/setting.xml) points at it, the
 * launcher starts and each screen the client opens is brought up in turn. -Dapp (and -Dpage) open a
 * light app as ExMobiEngine.openApp does. The last screen is saved to target/start.png and what it
 * shows is printed. Not a test: run it by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartClient {

	@Test
	public void start() throws Exception {
		try (ClientHarness client = new ClientHarness()) {
			// With no -Dapp, nothing is opened and the screen in front is the launcher's.
			String app = System.getProperty("app", "");
			if (app.length() > 0) {
				client.open(app, "");
				String page = System.getProperty("page", "");
				if (page.length() > 0) {
					// as a link of the app's page to another of its pages
					ClientHarness.currentPage().openLink(new HtmlEvent("res:" + page, (short) 1, app), null, false,
							client.screen);
					// Follows the screens the link brings up.
					client.follow(10);
				}
			}
			show(client.screen);
		}
	}

	private static void show(Activity screen) throws Exception {
		View root = screen.getWindow().getDecorView();
		int width = screen.getResources().getDisplayMetrics().widthPixels;
		int height = screen.getResources().getDisplayMetrics().heightPixels;
		// The decor view is never laid out by a window here. Without measure and layout its size
		// would be 0, and createBitmap rejects a 0 width.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("start: screen " + screen.getClass().getSimpleName() + " saved to target/start.png");
		print(root);
	}

	/** What a screen shows: its texts, and for a page canvas the elements the page built, with their text. */
	private static void print(View view) {
		// Hidden or gone views are skipped, with all of their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof GaeaCanvas) {
			// the main canvas and the one beneath it show the same page: it is printed once
			HtmlPage page = ClientHarness.currentPage();
			// printed is static and holds only the last page printed, so the same page on two
			// canvases is printed once.
			if (page != printed) {
				printed = page;
				System.out.println("start: page " + new File(page.pageUrl).getName() + " of app " + page.appId);
				// a group page shows its main part
				print(page.mainPage != null ? page.mainPage.rootElement : page.rootElement, "  ");
			}
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Only a text view with text prints. Other views that are not groups print nothing.
			System.out.println("start: text \"" + ((TextView) view).getText() + "\"");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static HtmlPage printed;


	private static void print(HtmlElement element, String indent) {
		// a text run (45) shows its text; another element its name, if it has one
		String text = element.getType() == 45 ? "\"" + element.getDisplayText().trim() + "\"" : element.getElementName();
		// Where the name is null or empty, only the tag is printed.
		System.out.println("start: " + indent + element.getTagName() + (text != null && text.length() > 0 ? " " + text : ""));
		if (element instanceof BlockView) {
			// Only block views are descended into; any other element is printed as a leaf.
			for (Object child : ((BlockView) element).childViews) {
				print((HtmlElement) child, indent + "  ");
			}
		}
	}
}
