package gateway;

import static gateway.GatewayServer.escape;
import static gateway.GatewayServer.readFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the gateway's market of native Android apps (part of GatewayServer), worked out
 * from a folder: one sub-folder per category, with a category.properties (name, description)
 * and an icon.png; in it one sub-folder per app (the folder's name is the app id), with an
 * app.properties (name, version, package), an icon.png and, in apk/, the files of its package.
 *
 * - catalog(base): the reply to the command NATIVEAPPLIST,
 *   <nativeapps><category name description icon><app appid name version package icon url/>...
 *   with the addresses of the icons and packages under base.
 * - file(path): GET /nativeapps/<category>/<app>/<file>: an icon, or the package
 *   "<app>-<version>.apk", the app's apk/ folder zipped; null when there is none.
 */
class NativeMarket {

	private final File folder;

	NativeMarket(File folder) {
		this.folder = folder;
	}

	String catalog(String base) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<nativeapps>\n");
		for (File category : dirs(folder)) {
			Properties c = properties(new File(category, "category.properties"));
			String path = base + "/nativeapps/" + category.getName() + "/";
			xml.append("<category name=\"").append(escape(c.getProperty("name", category.getName())))
					.append("\" description=\"").append(escape(c.getProperty("description", "")))
					.append("\" icon=\"").append(icon(category, path)).append("\">\n");
			for (File app : dirs(category)) {
				Properties a = properties(new File(app, "app.properties"));
				String version = a.getProperty("version", "1.0");
				xml.append("<app appid=\"").append(escape(app.getName()))
						.append("\" name=\"").append(escape(a.getProperty("name", app.getName())))
						.append("\" version=\"").append(escape(version))
						.append("\" package=\"").append(escape(a.getProperty("package", "")))
						.append("\" icon=\"").append(icon(app, path + app.getName() + "/"))
						.append("\" url=\"").append(path).append(app.getName()).append('/')
						.append(app.getName()).append('-').append(escape(version)).append(".apk\"/>\n");
			}
			xml.append("</category>\n");
		}
		return xml.append("</nativeapps>").toString();
	}

	byte[] file(String path) throws IOException {
		String[] parts = path.split("/");
		if (parts.length < 2 || parts.length > 3 || Arrays.asList(parts).contains("..")) {
			return null;
		}
		File dir = new File(folder, parts[0] + (parts.length == 3 ? "/" + parts[1] : ""));
		String name = parts[parts.length - 1];
		if (name.equals("icon.png")) {
			File icon = new File(dir, name);
			return icon.isFile() ? readFile(icon) : null;
		}
		File apk = new File(dir, "apk");
		String version = properties(new File(dir, "app.properties")).getProperty("version", "1.0");
		if (parts.length != 3 || !apk.isDirectory() || !name.equals(parts[1] + "-" + version + ".apk")) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip(zip, apk, "");
		zip.close();
		return bytes.toByteArray();
	}

	private static void zip(ZipOutputStream zip, File dir, String prefix) throws IOException {
		for (File file : sorted(dir)) {
			if (file.isDirectory()) {
				zip(zip, file, prefix + file.getName() + "/");
			} else {
				zip.putNextEntry(new ZipEntry(prefix + file.getName()));
				zip.write(readFile(file));
				zip.closeEntry();
			}
		}
	}

	// the address of the folder's icon.png, or "" when it has none
	private static String icon(File dir, String path) {
		return new File(dir, "icon.png").isFile() ? path + "icon.png" : "";
	}

	private static File[] dirs(File dir) {
		File[] all = sorted(dir);
		int n = 0;
		for (int i = 0; i < all.length; i++) {
			if (all[i].isDirectory() && !all[i].getName().equals("apk")) {
				all[n++] = all[i];
			}
		}
		return Arrays.copyOf(all, n);
	}

	private static File[] sorted(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files);
		return files;
	}

	private static Properties properties(File file) throws IOException {
		Properties p = new Properties();
		if (file.isFile()) {
			Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
			try {
				p.load(in);
			} finally {
				in.close();
			}
		}
		return p;
	}
}
