package com.welmerex.gaea.client.html.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.welmerex.gaea.client.html.HtmlPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JScriptTest {

	/** A host object in the project's dialect. */
	public static class Host extends ScriptableObject {
		public String value = "a";

		@Override
		public String getClassName() {
			return "Host";
		}

		public String jsGet_value() {
			return value;
		}

		public void jsSet_value(String v) {
			value = v;
		}

		public String jsFunction_join(Object[] args) {
			StringBuilder sb = new StringBuilder();
			for (Object a : args) {
				sb.append(a instanceof String ? "s" : "").append(a).append('|');
			}
			return sb.toString();
		}

		public Host jsFunction_child() {
			Host h = new Host();
			h.value = "child";
			return h;
		}

		public NativeArray jsGet_list() {
			return new NativeArray(new Object[] { jsFunction_child() });
		}
	}

	private HtmlPage page;
	private JScript js;

	@Before
	public void setUp() {
		page = new HtmlPage("app", null, null);
		js = new JScript(page);
	}

	private Object got() {
		return js.getContext().callFunction("got");
	}

	@Test
	public void pageScriptsRunInThePageWindowAndFunctionsAreCalledByNameOrAsCode() {
		assertSame(page, ((JSWindowValue) js.getContext().callFunction("this")).getPageWindow());
		assertFalse(js.parseScript(null, false));
		assertFalse(js.parseScript("function (", false));
		assertTrue(js.parseScript("var got; function f(a, b) { got = a + ':' + b; }", false));

		js.callJSFunction("f", new Object[] { "x", 2 });
		assertEquals("x:2", got());
		js.callJSFunction("f('y', 3)");
		assertEquals("y:3", got());
		js.callJSFunction("f");
		assertEquals("undefined:undefined", got());

		Function fn = (Function) js.getContext().callFunction("(function (n) { got = n * 2; })");
		js.callJSFunction(fn, new Object[] { 21 });
		assertEquals(42.0, ((Number) got()).doubleValue(), 0);

		js.onDestroyed();
		js.callJSFunction("f", new Object[] { "z", 0 });
		assertNull(got());
	}

	@Test
	public void hostObjectsAreBoundByTheirJsMembers() {
		js.parseScript("var got; function use(h) { h.value = 'x' + 1;"
				+ " got = h.value + ' ' + h.join(1, 'a' + h.value, true) + ' ' + h.child().value"
				+ " + ' ' + h.list.concat([1])[0].value; }", false);
		Host host = new Host();
		js.callJSFunction("use", new Object[] { host });
		assertEquals("x1", host.value);
		assertEquals("x1 1.0|sax1|true| child child", got());
	}
}
