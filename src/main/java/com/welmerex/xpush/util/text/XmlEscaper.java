package com.welmerex.xpush.util.text;

/** Escapes text for XML element content and attribute values. */
public class XmlEscaper {

	/** The text with &amp; &lt; &gt; &quot; and &apos; written as entities; "" for null. */
	public static String escape(String text) {
		if (text == null) {
			return "";
		}
		// The 16 spare characters leave room for a few entities before the buffer grows.
		StringBuilder out = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// One pass over the input, so the & of an entity already written is never escaped
			// again: "a&b" becomes "a&amp;b".
			switch (c) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&apos;");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}
}
