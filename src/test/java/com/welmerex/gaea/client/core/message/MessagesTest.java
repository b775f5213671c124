package com.welmerex.gaea.client.core.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.welmerex.gaea.client.core.event.AlertMessage;
import com.welmerex.gaea.client.core.event.SubmitRequestMessage;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@Test
	public void aCopiedFormRequestSharesTheFormButKeepsItsOwnRequestId() {
		FormRequestMessage form = new FormRequestMessage();
		form.appId = "demo";
		form.requestId = 7;
		FormRequestMessage copy = new FormRequestMessage(form);
		copy.requestId = 8;

		assertEquals(7, form.requestId);
		assertEquals("demo", copy.appId);
		assertSame(form.params, copy.params);
		assertSame(form.files, copy.files);
		assertSame(form.headers, copy.headers);
	}

	@Test
	public void eachReceiverTellsItsMessagesApartByType() {
		// numbers DataManagerModule.handleEvent switches on
		assertEquals(30, new FormRequestMessage().getType());
		assertEquals(45, new AppTask().getType());
		// the window module (0) and the network module (3) switch on these
		assertDistinct(new HtmlMessage(), new AlertMessage(null, "", "", "", "", null),
				new NoticeMessage(), new TimerMessage(), new FormResponseMessage());
		assertDistinct(new CommandMessage("demo", 6), new FormRequestMessage(),
				new SubmitRequestMessage());
	}

	private static void assertDistinct(Request... messages) {
		Set<Integer> types = new HashSet<Integer>();
		for (Request m : messages)
			types.add(m.getType());
		assertEquals(messages.length, types.size());
	}
}
