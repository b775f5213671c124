package com.welmerex.xpush.service;

import com.welmerex.gaea.client.global.xml.XmlNode;
import com.welmerex.gaea.client.global.xml.XmlParser;
import com.welmerex.xpush.model.PushMessage;
import com.welmerex.xpush.model.ServiceResult;

import java.util.ArrayList;
import java.util.List;

/** Reads the replies of the push commands and of the push service. */
public class XpushParser {

	/**
	 * The result of a reply: &lt;fault&gt;&lt;faultcode/&gt;&lt;faultstring/&gt;&lt;/fault&gt;, or
	 * a root with &lt;resultcode/&gt; and &lt;resultdesc/&gt; children (SUBSCRIBE, GETCHANNELLIST).
	 * The description is null for a success without words (also a reply with no result), "" for
	 * a failure without words (also a reply that is not XML). Never null.
	 */
	public static ServiceResult parseResult(String xml) {
		ServiceResult result = new ServiceResult();
		XmlNode root = XmlParser.parse(xml);
		if (root == null) {
			// -1 with "" marks a reply that is not XML, the same code as one that cannot be read.
			result.resultCode = -1;
			result.resultDesc = "";
			return result;
		}
		// Any root not named fault is read as a result, whatever its name.
		boolean fault = root.getName().equals("fault");
		XmlNode code = root.getChild(fault ? "faultcode" : "resultcode");
		XmlNode desc = root.getChild(fault ? "faultstring" : "resultdesc");
		// No code element leaves resultCode 0, so a reply without a result, such as a list, counts
		// as success.
		if (code != null) {
			result.resultCode = parseCode(code.getText());
		}
		if (desc != null && desc.getText().length() > 0) {
			result.resultDesc = desc.getText();
		} else if (result.resultCode != 0) {
			result.resultDesc = "";
		}
		return result;
	}

	/**
	 * The messages a push service list announces: &lt;pushlist&gt;&lt;push id appid channel
	 * title url keep/&gt;...&lt;/pushlist&gt;, the id a number; those without an id or a url left
	 * out.
	 */
	public static List<PushMessage> parsePushList(String xml) {
		List<PushMessage> list = new ArrayList<PushMessage>();
		XmlNode root = XmlParser.parse(xml);
		if (root == null) {
			return list;
		}
		ArrayList items = root.getChildren("push");
		for (int i = 0; i < items.size(); i++) {
			XmlNode item = (XmlNode) items.get(i);
			PushMessage message = new PushMessage();
			message.pushIdentifier = item.getAttribute("id");
			message.appId = item.getAttribute("appid");
			message.channel = item.getAttribute("channel");
			message.title = item.getAttribute("title");
			message.url = item.getAttribute("url");
			// A missing or other keep value keeps the message.
			message.keep = item.getAttribute("keep").equals("false") ? "false" : "true";
			// The id must fit a long: 1 to 18 digits, the first not 0; "123" passes, "0123" and ""
			// do not. The url must be non-empty.
			if (message.pushIdentifier.matches("[1-9][0-9]{0,17}") && message.url.length() > 0) {
				list.add(message);
			}
		}
		return list;
	}

	private static int parseCode(String text) {
		try {
			// Trimmed, so " 0 " reads as 0; anything not a number gives -1.
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
