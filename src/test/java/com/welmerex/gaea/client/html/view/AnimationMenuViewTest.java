/*
 * Checks where AnimationMenuView sends its three items on relocate. While the menu is collapsed,
 * the targets spread over a quarter circle of radius 110 dp from the button's centre. Once it is
 * expanded, they gather back under the button. AppConfig is loaded before the view is built from
 * markup parsed by TabbarViewTest.parse.
 */
package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.util.ViewUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnimationMenuViewTest {

	@Test
	public void itemsEndSpreadOverAQuarterCircleOrGatheredUnderTheButton() {
		AppConfig.getInstance().loadConfig(RuntimeEnvironment.getApplication());
		AnimationMenuView menu = new AnimationMenuView(TabbarViewTest.parse(
				"<animationmenu><item/><item/><item/></animationmenu>"));
		menu.onLayoutChanged(0, 0, 0, 0, null);
		// a menu at the top left of the screen has its button in that corner
		int centre = ViewUtils.dp(48) / 2;
		int half = ViewUtils.dp(40) / 2;
		int radius = ViewUtils.dp(110);
		Rect2 first = ((ElementStyle) menu.items.get(0)).extras;
		Rect2 last = ((ElementStyle) menu.items.get(2)).extras;

		// gathered now: the animation ends with the items spread right and down
		menu.relocate(0, 0);
		// The first item ends one radius right of the centre and the last one radius below it;
		// offsetsX and offsetsY hold those displacements.
		assertEquals(centre + radius - half, first.x);
		assertEquals(centre - half, first.y);
		assertEquals(centre - half, last.x);
		assertEquals(centre + radius - half, last.y);
		assertEquals(radius, menu.offsetsX[0]);
		assertEquals(radius, menu.offsetsY[2]);

		menu.expanded = true;
		menu.relocate(0, 0);
		// Expanded, relocate brings the items back to the button's centre.
		assertEquals(centre - half, first.x);
		assertEquals(centre - half, last.y);
	}
}
