package com.welmerex.gaea.client.html;

import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.view.AlbumView;
import com.welmerex.gaea.client.html.view.AmapElement;
import com.welmerex.gaea.client.html.view.AnimationMenuView;
import com.welmerex.gaea.client.html.view.AppItemView;
import com.welmerex.gaea.client.html.view.BaiduMapElement;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.CameraView;
import com.welmerex.gaea.client.html.view.CarouselView;
import com.welmerex.gaea.client.html.view.CellListView;
import com.welmerex.gaea.client.html.view.CheckBoxView;
import com.welmerex.gaea.client.html.view.ChildRefresher;
import com.welmerex.gaea.client.html.view.DivView2;
import com.welmerex.gaea.client.html.view.DivView;
import com.welmerex.gaea.client.html.view.EDivView;
import com.welmerex.gaea.client.html.view.EFontView;
import com.welmerex.gaea.client.html.view.ExmobiWebView;
import com.welmerex.gaea.client.html.view.FloatingPanelView;
import com.welmerex.gaea.client.html.view.FormView;
import com.welmerex.gaea.client.html.view.HandSignView;
import com.welmerex.gaea.client.html.view.HeadAttrView;
import com.welmerex.gaea.client.html.view.HiddenFieldView;
import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.html.view.HtmlView;
import com.welmerex.gaea.client.html.view.ImageBlock;
import com.welmerex.gaea.client.html.view.ImageElement;
import com.welmerex.gaea.client.html.view.ImageView2;
import com.welmerex.gaea.client.html.view.IndexedListView;
import com.welmerex.gaea.client.html.view.InputBarItemView;
import com.welmerex.gaea.client.html.view.InputButtonView;
import com.welmerex.gaea.client.html.view.ItemListView;
import com.welmerex.gaea.client.html.view.LineItemView;
import com.welmerex.gaea.client.html.view.LinkElement;
import com.welmerex.gaea.client.html.view.ListLayout;
import com.welmerex.gaea.client.html.view.MenuItemView;
import com.welmerex.gaea.client.html.view.NativeComponentView;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.html.view.PhotoUploadView2;
import com.welmerex.gaea.client.html.view.PhotoUploadView;
import com.welmerex.gaea.client.html.view.PopMenuView;
import com.welmerex.gaea.client.html.view.PositionView;
import com.welmerex.gaea.client.html.view.PullHeader;
import com.welmerex.gaea.client.html.view.PullRefreshView;
import com.welmerex.gaea.client.html.view.PushChannelView;
import com.welmerex.gaea.client.html.view.RadioElement;
import com.welmerex.gaea.client.html.view.RefreshHeader;
import com.welmerex.gaea.client.html.view.RelativeView;
import com.welmerex.gaea.client.html.view.ScrollableView;
import com.welmerex.gaea.client.html.view.SearchItemView;
import com.welmerex.gaea.client.html.view.SlidePageView;
import com.welmerex.gaea.client.html.view.SpacerBlock;
import com.welmerex.gaea.client.html.view.SwitchView;
import com.welmerex.gaea.client.html.view.TabbarView;
import com.welmerex.gaea.client.html.view.TableLayout;
import com.welmerex.gaea.client.html.view.TableView;
import com.welmerex.gaea.client.html.view.TextInputView;
import com.welmerex.gaea.client.html.view.attribute.PullListView;

/**
 * Builds the element for a markup node by its tag number (HtmlTagUtil names them).
 */
public class ItemFactory {

	/**
	 * The element for node, not yet attached; null for a node no element is made for (script,
	 * style, meta, unknown tags) and for tags whose element class is still to come (input
	 * 51 of type radio, select 55/56 ...: add a
	 * case when the class exists). A tag built as a BlockView must be in HtmlTagUtil's blocks.
	 */
	public static HtmlElement create(HtmlNode node) {
		// A null node gets no element.
		if (node == null) {
			return null;
		}
		// Tags that are not listed here fall to default and get no element.
		switch (node.getTagType()) {
		case 1: // html: the page root
		case 6:
		case 9:
		case 10:
		case 14: // header
		case 15: // footer
		case 19:
		case 21: // p
		case 28: // toolbar
		case 30: // float
		case 95: // titlebar, a popup page's poppagetitlebar
			// All these tags share BlockView, so each must also be in HtmlTagUtil's blocks.
			return new BlockView(node);
		case 2: // head: HeadAttrView hands its base link and target to the page; it is no element
			// of the tree, which takes tags below 35 for containers (HtmlPage.collectElements)
			new HeadAttrView(node);
			return null;
		case 3:
			return new PullRefreshView(node);
		case 4:
			return new DivView(node);
		case 5: // pull pane of a body
			return new PullHeader(node);
		case 7:
		case 12:
			return new DivView2(node);
		case 8:
			return new TableView(node);
		case 11:
			return new TableLayout(node);
		case 13: // a form whose fields subscribe to push channels is a push channel form
			// The whole subtree is searched twice, nested forms included, so a large form costs a
			// full walk for each name.
			return hasField(node, "push_channel") || hasField(node, "unpush_channel")
					? new PushChannelView(node) : new FormView(node);
		case 17: // area: an invisible spacer
			return new PositionView(node);
		case 16:
			return new PageView(node);
		case 18: // scroll
		case 22: // leftcontainer
		case 23: // rightcontainer
			return new ScrollableView(node);
		case 25:
			return new CarouselView(node);
		case 26:
			return new PhotoUploadView(node);
		case 27:
			return new PhotoUploadView2(node);
		case 29:
			return new RelativeView(node);
		case 31:
			return new FloatingPanelView(node);
		case 32:
			return new SlidePageView(node);
		case 33:
			return new EDivView(node);
		case 35: // the page's title bar
			return new SpacerBlock(node);
		case 37: // font
		case 44: // a
		case 45: // text
			return new LinkElement(node);
		// The element depends on the input's type; an unhandled type gives null and the input
		// shows nothing.
		case 51: // input: by its type
			return createInput(node);
		case 57: // textarea: a text field of more than one line
			// A textarea shares the view of a one-line text input.
			return new TextInputView(node);
		case 60:
			return new ImageElement(node);
		case 63:
			return new ChildRefresher(node);
		case 80: // button: an image block that keeps its touches
			return new ImageBlock(node);
		// Tags 68 and 133 make the same view.
		case 68:
		case 133: // handwriting: a hand signature edited on a screen of its own
			return new HandSignView(node);
		case 76:
			return new PopMenuView(node);
		case 100:
			return new InputBarItemView(node);
		case 101:
			return new SearchItemView(node);
		case 103:
			return new HtmlView(node);
		case 104:
			return new AlbumView(node);
		case 109: // listblock: one column
			return new ListLayout(node);
		case 112:
			return new PullListView(node);
		case 117:
			return new LineItemView(node);
		case 120:
			return new SwitchView(node);
		case 123: // grid of cells
			return new CellListView(node);
		case 124:
			return new TabbarView(node);
		case 125:
			return new AnimationMenuView(node);
		case 127:
			return new RadioElement(node);
		case 129:
			return new ImageView2(node);
		case 131:
			return new BaiduMapElement(node);
		case 132:
			return new AmapElement(node);
		case 134:
			return new RefreshHeader(node);
		case 140:
			return new NativeComponentView(node);
		case 143:
			return new EFontView(node);
		case 144: // slider: a row scrolled sideways
			return new ItemListView(node);
		case 146: // indexbar: a list found by name
			return new IndexedListView(node);
		case 147:
			return new ExmobiWebView(node);
		case 148:
			return new AppItemView(node);
		case 149:
			return new MenuItemView(node);
		// No element for this tag, so the node is left out of the tree.
		default:
			return null;
		}
	}

	// true when an input named name stands anywhere under node
	private static boolean hasField(HtmlNode node, String name) {
		// Depth first; the walk stops at the first match.
		for (int i = 0; i < node.getChildCount(); i++) {
			HtmlNode child = node.getChild(i);
			// Only inputs (tag 51) count. The value compares exactly, case included, and a missing
			// value is "", which no non-empty name matches.
			if ((child.getTagType() == 51 && name.equals(child.getAttributes().getString(200, "")))
					|| hasField(child, name)) {
				return true;
			}
		}
		return false;
	}

	// an input of type checkbox, hidden, button, submit, reset, text, password or camera; null for
	// the other types
	private static HtmlElement createInput(HtmlNode node) {
		// A missing type counts as text. The value is trimmed and lower-cased, so " Checkbox "
		// makes a check box.
		String type = node.getAttributes().getString(204, "text").trim().toLowerCase();
		if (type.equals("checkbox")) {
			return new CheckBoxView(node);
		}
		if (type.equals("hidden")) {
			return new HiddenFieldView(node);
		}
		// Button, submit and reset share one view.
		if (type.equals("button") || type.equals("submit") || type.equals("reset")) {
			return new InputButtonView(node);
		}
		// A password field is a text input too.
		if (type.equals("text") || type.equals("password")) {
			return new TextInputView(node);
		}
		if (type.equals("camera")) {
			return new CameraView(node);
		}
		// Any other type, radio included, gives no element.
		return null;
	}
}
