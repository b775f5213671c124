package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.parser.HtmlParser;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RadioElementTest {

	private static RadioElement toggle(String attrs) {
		HtmlParser parser = new HtmlParser(new HtmlPage("test", "", ""));
		parser.parse("<toggle " + attrs + "/>");
		HtmlNode root = parser.getRoot();
		return new RadioElement(root.getTagType() == 127 ? root : root.getChild(0));
	}

	@Test
	public void choosingOneOfAGroupTurnsOffTheOthersButNotLockedOnes() {
		RadioElement a = toggle("name=\"g\" checked=\"true\"");
		RadioElement b = toggle("name=\"G\"");
		RadioElement locked = toggle("name=\"g\" checked=\"true\" disabled=\"true\"");
		RadioElement other = toggle("name=\"h\" checked=\"true\"");
		ArrayList all = new ArrayList();
		all.add(a);
		all.add(b);
		all.add(locked);
		all.add(other);

		RadioElement.choose(b, all);
		assertTrue(b.checked);
		assertFalse(a.checked);
		assertTrue(locked.checked);
		assertTrue(other.checked);

		RadioElement alone = toggle("");
		RadioElement.choose(alone, all);
		assertTrue(alone.checked);
		RadioElement.choose(alone, all);
		assertFalse(alone.checked);
	}
}
