package com.welmerex.xpush.service;

import com.welmerex.gaea.client.global.xml.XmlNode;
import com.welmerex.gaea.client.global.xml.XmlParser;
import com.welmerex.xpush.model.ChannelInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads a GETCHANNELLIST reply: &lt;result&gt;&lt;resultcode&gt;0&lt;/resultcode&gt;&lt;channellist&gt;
 * &lt;channel id name&gt;&lt;param key name/&gt;...&lt;/channel&gt;...&lt;/channellist&gt;&lt;/result&gt;,
 * or the channel elements right under the root.
 */
public class ChannelListParser {

	/** The channels of the reply, in its order; an exception when the reply is not XML. */
	public static List parse(byte[] xml) throws Exception {
		// Decoded as UTF-8 whatever the XML declaration says.
		XmlNode root = XmlParser.parse(new String(xml, "UTF-8"));
		// Thrown so a reply that is not XML is not mistaken for a list without channels.
		if (root == null) {
			throw new IllegalArgumentException("channel list is not XML");
		}
		List channels = new ArrayList();
		XmlNode list = root.getChild("channellist");
		// When channellist exists, only the channel elements inside it are read; any right under
		// the root are ignored.
		ArrayList nodes = (list != null ? list : root).getChildren("channel");
		for (int i = 0; i < nodes.size(); i++) {
			XmlNode node = (XmlNode) nodes.get(i);
			ChannelInfo channel = new ChannelInfo();
			channel.id = node.getAttribute("id");
			channel.name = node.getAttribute("name");
			ArrayList params = node.getChildren("param");
			for (int j = 0; j < params.size(); j++) {
				XmlNode param = (XmlNode) params.get(j);
				// LinkedHashMap keeps "key" before "name" when the map is iterated.
				LinkedHashMap map = new LinkedHashMap();
				map.put("key", param.getAttribute("key"));
				map.put("name", param.getAttribute("name"));
				channel.params.add(map);
			}
			channels.add(channel);
		}
		return channels;
	}
}
