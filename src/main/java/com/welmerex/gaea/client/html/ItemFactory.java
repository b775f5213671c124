package com.welmerex.gaea.client.html;

import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.view.AlbumView;
import com.welmerex.gaea.client.html.view.BaiduMapElement;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.CarouselView;
import com.welmerex.gaea.client.html.view.DivView;
import com.welmerex.gaea.client.html.view.DivView2;
import com.welmerex.gaea.client.html.view.EDivView;
import com.welmerex.gaea.client.html.view.FloatingPanelView;
import com.welmerex.gaea.client.html.view.FormView;
import com.welmerex.gaea.client.html.view.HandSignView;
import com.welmerex.gaea.client.html.view.HeadAttrView;
import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.html.view.HtmlView;
import com.welmerex.gaea.client.html.view.ImageElement;
import com.welmerex.gaea.client.html.view.ImageView2;
import com.welmerex.gaea.client.html.view.LineItemView;
import com.welmerex.gaea.client.html.view.LinkElement;
import com.welmerex.gaea.client.html.view.NativeComponentView;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.html.view.PhotoUploadView;
import com.welmerex.gaea.client.html.view.PhotoUploadView2;
import com.welmerex.gaea.client.html.view.PullRefreshView;
import com.welmerex.gaea.client.html.view.RelativeView;
import com.welmerex.gaea.client.html.view.ScrollableView;
import com.welmerex.gaea.client.html.view.SlidePageView;
import com.welmerex.gaea.client.html.view.SwitchView;
import com.welmerex.gaea.client.html.view.TableLayout;
import com.welmerex.gaea.client.html.view.attribute.PullListView;

/**
 * Builds the element for a markup node by its tag number (HtmlTagUtil names them).
 */
public class ItemFactory {

	/**
	 * The element for node, not yet attached; null for a node no element is made for (script,
	 * style, meta, unknown tags) and for tags whose element class is still to come (table 8,
	 * title spacer 35, input 51, select 55/56, textarea 57, pop menu 76, tab bar 124 ...: add a
	 * case when the class exists). A tag built as a BlockView must be in HtmlTagUtil's blocks.
	 */
	public static HtmlElement create(HtmlNode node) {
		if (node == null) {
			return null;
		}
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
			return new BlockView(node);
		case 2:
			return new HeadAttrView(node);
		case 3:
			return new PullRefreshView(node);
		case 4:
		case 5:
			return new DivView(node);
		case 7:
		case 12:
			return new DivView2(node);
		case 11:
			return new TableLayout(node);
		case 13:
			return new FormView(node);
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
		case 37: // font
		case 44: // a
		case 45: // text
			return new LinkElement(node);
		case 60:
			return new ImageElement(node);
		case 68:
			return new HandSignView(node);
		case 103:
			return new HtmlView(node);
		case 104:
			return new AlbumView(node);
		case 112:
			return new PullListView(node);
		case 117:
			return new LineItemView(node);
		case 120:
			return new SwitchView(node);
		case 129:
			return new ImageView2(node);
		case 131:
			return new BaiduMapElement(node);
		case 140:
			return new NativeComponentView(node);
		default:
			return null;
		}
	}
}
