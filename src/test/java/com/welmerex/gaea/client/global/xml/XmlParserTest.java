/*
 * Parses an XML string and an XML file into XmlNode trees. The string covers a leading byte order
 * mark, an XML declaration, attributes, text with its whitespace trimmed, CDATA, entity decoding
 * and a prefixed element found by its full name. A missing attribute gives an empty string, a
 * missing child gives null, and mismatched tags give null. The file is written as GBK bytes under
 * a GBK declaration and must read back as the same characters. A path that does not exist gives
 * null.
 */
package com.welmerex.gaea.client.global.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XmlParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void textBuildsNestedElementsWithAttributesAndTrimmedText() {
		XmlNode root = XmlParser.parse("\uFEFF<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<applist><app size=\"12K\"> <appid> demo </appid><name><![CDATA[A & <B>]]></name></app>"
				+ "<app><appid>two &amp; more</appid></app><p:other xmlns:p=\"urn:x\"/></applist>");
		assertEquals("applist", root.getName());
		// Three children: the two app elements and p:other.
		assertEquals(3, root.children.size());
		ArrayList apps = root.getChildren("app");
		assertEquals(2, apps.size());
		XmlNode first = (XmlNode) apps.get(0);
		assertEquals("12K", first.getAttribute("size"));
		assertEquals("", first.getAttribute("missing"));
		assertEquals("demo", first.getChild("appid").getText());
		assertEquals("A & <B>", first.getChild("name").getText());
		// an element's text does not take in its children's text
		assertEquals("", first.getText());
		assertEquals("two & more", ((XmlNode) apps.get(1)).getChild("appid").getText());
		assertEquals("urn:x", root.getChild("p:other").getAttribute("xmlns:p"));
		assertNull(root.getChild("none"));
		// A closing tag that does not match gives null rather than an exception.
		assertNull(XmlParser.parse("<a><b></a>"));
	}

	@Test
	public void fileIsReadInTheEncodingItDeclares() throws Exception {
		File file = tmp.newFile("setting.xml");
		FileOutputStream os = new FileOutputStream(file);
		os.write("<?xml version=\"1.0\" encoding=\"GBK\"?><setting><ip>\u4e2d\u6587</ip></setting>"
				.getBytes("GBK"));
		os.close();
		assertEquals("\u4e2d\u6587", XmlParser.parse(file.getPath(), RuntimeEnvironment.getApplication())
				.getChild("ip").getText());
		assertNull(XmlParser.parse(file.getPath() + ".none", RuntimeEnvironment.getApplication()));
	}
}
