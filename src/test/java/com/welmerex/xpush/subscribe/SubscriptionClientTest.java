package com.welmerex.xpush.subscribe;

import static org.junit.Assert.assertEquals;

import com.welmerex.xpush.model.ChannelSubscription;
import com.welmerex.xpush.service.ChannelListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionClientTest {

	private static List<ChannelSubscription> channels(String... ids) {
		List<ChannelSubscription> list = new ArrayList<ChannelSubscription>();
		for (String id : ids) {
			ChannelSubscription sub = new ChannelSubscription();
			sub.channel = id;
			list.add(sub);
		}
		return list;
	}

	// the app's channels as the gateway lists them (GETCHANNELLIST)
	private static List own(String... ids) throws Exception {
		StringBuilder xml = new StringBuilder("<result><channellist>");
		for (String id : ids) {
			xml.append("<channel id=\"").append(id).append("\"/>");
		}
		return ChannelListParser.parse(xml.append("</channellist></result>").toString().getBytes("UTF-8"));
	}

	@Test
	public void theSetSentIsTheSubscribedChannelsWithTheChangeApplied() throws Exception {
		Map settings = new LinkedHashMap();
		settings.put("news", "true");
		settings.put("sport", "false");
		settings.put("mail", "true");
		assertEquals(Arrays.asList("news", "mail", "sport"),
				SubscriptionClient.subscribedAfter(settings, own("news", "sport", "mail"), channels("sport", "news"), true));
		assertEquals(Arrays.asList("mail"),
				SubscriptionClient.subscribedAfter(settings, own("news", "sport", "mail"), channels("news"), false));
		// another app's channels are not the app's, though the client is on them
		assertEquals(Arrays.asList("sport"), SubscriptionClient.subscribedAfter(settings, own("sport"), channels("sport"), true));
	}
}
