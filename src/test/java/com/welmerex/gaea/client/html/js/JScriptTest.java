/*
 * Checks JScript on a bare HtmlPage. parseScript returns false for null or malformed source and
 * true for valid code. callJSFunction runs a function by name with arguments, a whole call
 * expression, or a bare name. After onDestroyed, the context gives back null. got() reads the
 * script's global got after each step.
 */
package com.welmerex.gaea.client.html.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welmerex.gaea.client.html.HtmlPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JScriptTest {

	private JScript js;

	@Before
	public void setUp() {
		js = new JScript(new HtmlPage("app", null, null));
	}

	private Object got() {
		return js.getContext().callFunction("got");
	}

	@Test
	public void aNameIsCalledCodeIsRunAndNothingRunsOnceThePageIsGone() {
		assertFalse(js.parseScript(null, false));
		assertFalse(js.parseScript("function (", false));
		assertTrue(js.parseScript("var got; function f(a, b) { got = a + ':' + b; }", false));

		js.callJSFunction("f", new Object[] { "x", 2 });
		assertEquals("x:2", got());
		js.callJSFunction("f('y', 3)");
		assertEquals("y:3", got());
		// A bare name calls the function with no arguments, so both parameters print as undefined.
		js.callJSFunction("f");
		assertEquals("undefined:undefined", got());

		js.onDestroyed();
		js.callJSFunction("f", new Object[] { "z", 0 });
		assertNull(got());
	}
}
