package com.welmerex.xpush.subscribe;

import static org.junit.Assert.assertEquals;

import com.welmerex.xpush.model.ChannelSubscription;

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

	@Test
	public void theSetSentIsTheSubscribedChannelsWithTheChangeApplied() {
		Map settings = new LinkedHashMap();
		settings.put("news", "true");
		settings.put("sport", "false");
		settings.put("mail", "true");
		assertEquals(Arrays.asList("news", "mail", "sport"),
				SubscriptionClient.subscribedAfter(settings, channels("sport", "news"), true));
		assertEquals(Arrays.asList("mail"), SubscriptionClient.subscribedAfter(settings, channels("news"), false));
	}
}
