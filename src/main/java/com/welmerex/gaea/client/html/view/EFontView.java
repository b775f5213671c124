package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.parser.HtmlParser;

import java.util.ArrayList;

/**
 * The efont element (tag 143): text drawn like a font element, made of plain runs and named sub
 * runs (sub elements) whose text scripts replace one by one (setSubFontText) or as markup
 * (setInnerHtml).
 */
public class EFontView extends LinkElement {

	// the runs of the text in order: a String for plain text, a SubFontView for a sub element
	private final ArrayList parts = new ArrayList();

	public EFontView(HtmlNode node) {
		super(node);
		readParts();
	}

	private void readParts() {
		parts.clear();
		// The runs are read again from scratch, so runs of earlier content never remain.
		collect(source, null);
		showText();
	}

	// the text drawn: the runs joined
	private void showText() {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < parts.size(); i++) {
			Object part = parts.get(i);
			text.append(part instanceof SubFontView ? ((SubFontView) part).text : (String) part);
		}
		// The joined text of all runs goes through setUrl; a sub run with empty text adds nothing.
		setUrl(text.toString());
	}

	// the text nodes under node; those inside a sub element make up its run
	private void collect(HtmlNode node, StringBuffer sub) {
		for (int i = 0; i < node.getChildCount(); i++) {
			HtmlNode child = node.getChild(i);
			// Tag 45 is taken as text: attribute 201 holds what it adds, "" when missing.
			if (child.getTagType() == 45) {
				String text = child.getAttributes().getString(201, "");
				if (sub != null) {
					sub.append(text);
				} else {
					parts.add(text);
				}
			} else if (sub == null && "sub".equalsIgnoreCase(child.getTagName())) {
				StringBuffer run = new StringBuffer();
				collect(child, run);
				// The run's name is attribute 200, else 228; it may stay empty.
				String name = child.getAttributes().getString(200, "");
				if (name.length() == 0) {
					name = child.getAttributes().getString(228, "");
				}
				parts.add(new SubFontView(name, run.toString()));
			} else {
				collect(child, sub);
			}
		}
	}

	/** The first sub run of that name; null when there is none. */
	public SubFontView findSubFont(String name) {
		for (int i = 0; i < parts.size(); i++) {
			Object part = parts.get(i);
			// Names match case-sensitively; with duplicate names only the first is found.
			if (part instanceof SubFontView && ((SubFontView) part).name.equals(name)) {
				return (SubFontView) part;
			}
		}
		return null;
	}

	public void setSubFontText(SubFontView sub, String text) {
		// Null becomes empty; the whole text is rebuilt before the relayout.
		sub.text = text == null ? "" : text;
		showText();
		relayout();
	}

	/** The markup inside the element. */
	public String getInnerHtml() {
		StringBuffer html = new StringBuffer();
		for (int i = 0; i < source.getChildCount(); i++) {
			html.append(source.getChild(i).getText());
		}
		return html.toString();
	}

	/** Replaces the content by html, its runs and sub runs read again. */
	public void setInnerHtml(String html) {
		HtmlParser parser = new HtmlParser(getPage());
		// Wrapped in an efont so the parser gives one root whose children become the content.
		parser.parse("<efont>" + (html == null ? "" : html) + "</efont>");
		HtmlNode root = parser.getRoot();
		// The old children go before the new ones are moved in; a null root leaves the element
		// empty.
		source.children.clear();
		if (root != null) {
			for (int i = 0; i < root.getChildCount(); i++) {
				HtmlNode child = root.getChild(i);
				// Reparented so the moved nodes point at this element's source, not at the
				// parser's root.
				child.parent = source;
				source.children.add(child);
			}
		}
		readParts();
		relayout();
	}

	private void relayout() {
		RedrawRequest evt = new RedrawRequest();
		evt.relayout = true;
		evt.repaint = true;
		handleEvent2(evt);
	}
}
