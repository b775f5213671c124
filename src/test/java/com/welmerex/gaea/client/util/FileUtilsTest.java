/*
 * Points AppConfig.appRoot at a JUnit temporary folder and makes "demo" the current app. The test
 * then checks how FileUtils resolves path forms and reads and writes text. It also covers filling
 * templates, naming cached copies, unzipping, and copying, clearing and deleting folders. setUp
 * runs before each test because the resolvers read those static values.
 */
package com.welmerex.gaea.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welmerex.gaea.client.common.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String root;

	@Before
	public void setUp() throws Exception {
		root = tmp.getRoot().getPath() + "/";
		// The root ends with a slash, and every expected path below is built on it.
		AppConfig.appRoot = root;
		AppConfig.getInstance().currentAppId = "demo";
	}

	@Test
	public void pathFormsResolveUnderTheRootOrTheCurrentApp() {
		// sys: resolves under the root, and backslashes become slashes.
		assertEquals(root + "data/tmp/a.png", FileUtils.getFullPath("sys:data\\tmp\\a.png"));
		// res: resolves under apps/ plus the current app id.
		assertEquals(root + "apps/demo/img/pin.png", FileUtils.getFullPath("res:img/pin.png"));
		assertEquals(root + "data/sys/x.js", FileUtils.getFullPath("data/sys/x.js"));
		// A file URL loses its scheme, and an absolute path is kept as it is.
		assertEquals("/sdcard/p.jpg", FileUtils.getFullPath("file:///sdcard/p.jpg"));
		assertEquals("/sdcard/p.jpg", FileUtils.getFullPath("/sdcard/p.jpg"));
		// getResourcePath drops the query and the fragment.
		assertEquals(root + "apps/demo/form.xhtml", FileUtils.getResourcePath("res:form.xhtml?a=1#top", null));
	}

	@Test
	public void textIsWrittenAndReadBackThroughEveryPathForm() {
		// The text is written with a leading U+FEFF, which does not come back when read.
		assertTrue(FileUtils.writeFile(root + "data/sys/welcome-page.xhtml", "\uFEFF<page>\u9875</page>"));
		assertEquals("<page>\u9875</page>", FileUtils.readText("data/sys/welcome-page.xhtml", null));
		// an absolute path that is not there is taken under the root
		assertEquals("<page>\u9875</page>", FileUtils.readFile("/data/sys/welcome-page.xhtml", null));
		StringBuffer buf = new StringBuffer("x");
		// readInto appends to what the buffer already holds.
		FileUtils.readInto("sys:data/sys/welcome-page.xhtml", buf);
		assertEquals("x<page>\u9875</page>", buf.toString());
		// A file that is not there reads as null.
		assertEquals(null, FileUtils.readText("data/sys/none.js", null));
	}

	@Test
	public void templateKeysAreReplaced() {
		// Every occurrence of a key in the map is replaced, and a key missing from the map stays
		// as written.
		FileUtils.writeFile(root + "data/sys/srvmng.uixml", "<body>${appsinfo}|${appsinfo}|${other}</body>");
		HashMap map = new HashMap();
		map.put("appsinfo", "<div/>");
		assertEquals("<body><div/>|<div/>|${other}</body>",
				FileUtils.fillTemplate(root + "data/sys/srvmng.uixml", map, null));
	}

	@Test
	public void cachedCopyIsFoundUnderItsCacheName() {
		String dir = root + "cache/";
		FileUtils.writeFile(dir + "get.jsp_id_5", "x");
		// The file name keeps its query; the cached copy found is the one whose ? and = are _, as
		// in get.jsp_id_5.
		assertEquals("get.jsp?id=5", FileUtils.getFileName("http://h/img/get.jsp?id=5"));
		assertTrue(FileUtils.isCached("http://h/img/get.jsp?id=5", dir));
		assertFalse(FileUtils.isCached("http://h/img/get.jsp?id=6", dir));
	}

	@Test
	public void unzipExtractsAndRefusesEntriesOutsideTheFolder() throws Exception {
		// Each entry holds its own name as content, so the read-back text equals the entry name.
		// The backslash in that name becomes a subfolder.
		File zip = zip("pkg.zip", new String[] { "config.xml", "page\\index.xhtml" });
		// 0 means every entry was extracted.
		assertEquals(0, FileUtils.unzip(zip.getPath(), root + "apps/demo/"));
		assertEquals("page\\index.xhtml", FileUtils.readText(root + "apps/demo/page/index.xhtml", null));
		// An entry whose path climbs out of the target folder gives -2, and nothing lands outside
		// that folder.
		assertEquals(-2, FileUtils.unzip(zip("bad.zip", new String[] { "../evil.txt" }).getPath(), root + "apps/x/"));
		assertFalse(new File(root + "apps/evil.txt").exists());
		// A zip file that does not exist gives -1.
		assertEquals(-1, FileUtils.unzip(root + "none.zip", root + "apps/y/"));
	}

	@Test
	public void copyDirCopiesTheTreeAndDeleteFileRemovesIt() {
		FileUtils.writeFile(root + "src/a.txt", "a");
		FileUtils.writeFile(root + "src/sub/b.txt", "b");
		assertTrue(FileUtils.copyDir(root + "src", root + "dst", null));
		assertEquals("b", FileUtils.readText(root + "dst/sub/b.txt", null));
		// clearDir empties the folder but keeps the folder itself.
		assertTrue(FileUtils.clearDir(root + "dst"));
		assertTrue(new File(root + "dst").isDirectory());
		assertEquals(0, new File(root + "dst").list().length);
		// deleteFile removes a folder that still has files and subfolders in it.
		assertTrue(FileUtils.deleteFile(new File(root + "src")));
		assertFalse(new File(root + "src").exists());
	}

	/**
	 * Writes each entry's name as its content, which the unzip test reads back.
	 */
	private File zip(String name, String[] entries) throws Exception {
		File file = new File(root, name);
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file));
		for (int i = 0; i < entries.length; i++) {
			zos.putNextEntry(new ZipEntry(entries[i]));
			zos.write(entries[i].getBytes("UTF-8"));
			zos.closeEntry();
		}
		zos.close();
		return file;
	}
}
