package gateway;

import static gateway.GatewayServer.escape;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the push side of the gateway (the real push service is not to be had), part of
 * GatewayServer: it keeps, for each client (its "esn" header), the channels of each app that
 * the client's last SUBSCRIBE named, and lists the messages waiting for it, from a folder of
 * messages: push/&lt;appid&gt;/&lt;channel&gt;/&lt;id&gt;.xhtml, id a number, the page's
 * &lt;title&gt; the message's title.
 *
 * - GETPUSHPARAMS: &lt;pushparams&gt; with this server's push list as the push service
 *   (pushserviceurl, pushservicesslurl) and whether the client is on any channel (subscribed).
 * - GET /pns: the push list, &lt;pushlist&gt;&lt;push id appid channel title url/&gt;...
 *   &lt;/pushlist&gt;, every message of the channels the client is on; url is the message's
 *   address on this server, which URLREQ serves (file()).
 */
class PushService {

	private static final Pattern CHANNEL = Pattern.compile("<channel>([^<]*)</channel>");
	private static final Pattern TITLE = Pattern.compile("(?s)<title>(.*?)</title>");

	private final File folder;
	// client -> app id -> channels
	private final Map<String, Map<String, Set<String>>> subscriptions = new LinkedHashMap<String, Map<String, Set<String>>>();

	PushService(File folder) {
		this.folder = folder;
	}

	/** Takes the channels a SUBSCRIBE body names as the client's channels of the app. */
	synchronized void subscribe(String client, String appId, String body) {
		Set<String> channels = new LinkedHashSet<String>();
		Matcher m = CHANNEL.matcher(body);
		while (m.find()) {
			channels.add(m.group(1).trim());
		}
		Map<String, Set<String>> apps = subscriptions.get(client);
		if (apps == null) {
			apps = new LinkedHashMap<String, Set<String>>();
			subscriptions.put(client, apps);
		}
		apps.put(appId.toLowerCase(), channels);
	}

	synchronized String params(String client, String base) {
		boolean subscribed = false;
		Map<String, Set<String>> apps = subscriptions.get(client);
		for (Set<String> channels : apps == null ? new ArrayList<Set<String>>() : apps.values()) {
			subscribed |= !channels.isEmpty();
		}
		return "<pushparams><param key=\"pushserviceurl\">" + base + "/pns</param><param key=\"pushservicesslurl\">"
				+ base + "/pns</param><param key=\"subscribed\">" + subscribed + "</param></pushparams>";
	}

	synchronized String list(String client, String base) throws IOException {
		StringBuilder xml = new StringBuilder("<pushlist>");
		Map<String, Set<String>> apps = subscriptions.get(client);
		if (apps != null) {
			for (Map.Entry<String, Set<String>> app : apps.entrySet()) {
				for (String channel : app.getValue()) {
					File dir = new File(new File(folder, app.getKey()), channel);
					File[] files = inside(dir) ? dir.listFiles() : null;
					if (files == null) {
						continue;
					}
					Arrays.sort(files);
					for (File file : files) {
						String name = file.getName();
						if (!name.matches("[1-9][0-9]*\\.xhtml")) {
							continue;
						}
						Matcher title = TITLE.matcher(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
						xml.append("<push id=\"").append(name.substring(0, name.indexOf('.'))).append("\" appid=\"")
								.append(escape(app.getKey())).append("\" channel=\"").append(escape(channel))
								.append("\" title=\"").append(escape(title.find() ? title.group(1).trim() : name))
								.append("\" url=\"").append(escape(base + "/push/" + app.getKey() + "/" + channel + "/" + name))
								.append("\"/>");
					}
				}
			}
		}
		return xml.append("</pushlist>").toString();
	}

	/** The message file a "/push/&lt;appid&gt;/&lt;channel&gt;/&lt;id&gt;.xhtml" path names, or null. */
	File file(String path) throws IOException {
		File file = new File(folder, path.substring("/push/".length()));
		return file.isFile() && inside(file) ? file : null;
	}

	private boolean inside(File file) throws IOException {
		return file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
	}
}
