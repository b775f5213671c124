package com.welmerex.gaea.client.common.http;

import com.welmerex.gaea.client.appmanager.RequestInfo;
import com.welmerex.gaea.client.common.GestureEvent;
import com.welmerex.gaea.client.core.message.EventTarget;
import com.welmerex.gaea.client.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * One HTTP exchange through Apache HttpClient: a gateway command (a POST of the "key:value\0"
 * body the queues build, with the command's values as headers) or a page's request to a URL of
 * its own. execute() sends it and keeps the reply: the status, the headers (names lower-cased)
 * and the body, in memory or in the file setSaveFile names. Records added with addRecord are
 * sent after the body.
 */
public class HttpRequest {

	// the queued request this sends; told of the progress of the reply's body
	public RequestInfo requestInfo;

	/**
	 * This has to be set before execute, which calls it without a check.
	 */
	private HttpClient client;
	private String url;
	/**
	 * Any value other than "GET", in any letter case, is sent as a POST.
	 */
	private String method = "POST";
	private HttpEntity entity;
	private final GestureEvent headers = new GestureEvent();
	/**
	 * Kept across calls to execute, so each call sends all records added so far.
	 */
	private final ByteArrayOutputStream records = new ByteArrayOutputStream();
	// read timeout in ms; 0 for the client's
	private int timeout;
	private int mode;
	private EventTarget callback;
	private String saveFile;
	private boolean append;

	/**
	 * Volatile because abort, close and isStalled may run on another thread than execute.
	 */
	private volatile HttpRequestBase running;
	/**
	 * Never reset: once set, every later execute fails at once.
	 */
	private volatile boolean aborted;
	// time of the last sign of life of a started exchange; 0 before it starts and after it ends
	private volatile long lastActive;

	// the reply: status -1 when none came
	public int statusCode = -1;
	public GestureEvent responseHeaders = new GestureEvent();
	public byte[] data;

	public void setHttpClient(HttpClient client) {
		this.client = client;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	/** "GET" or "POST" (the default). */
	public void setMethod(String method) {
		this.method = method;
	}

	public void setEntity(HttpEntity entity) {
		this.entity = entity;
	}

	public HttpEntity getEntity() {
		return entity;
	}

	/** The read timeout, in ms. */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getTimeout() {
		return timeout;
	}

	/** The mode of the queue that sends it (ConnectManager.mode). */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	/** The target that gets the reply in place of the module the request type names. */
	public void setCallback(EventTarget callback) {
		this.callback = callback;
	}

	public EventTarget getCallback() {
		return callback;
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	/** A "key:value\0" record sent after the body. */
	public void addRecord(String key, byte[] value) {
		try {
			records.write(key.getBytes("UTF-8"));
			records.write(':');
			records.write(value);
			records.write(0);
		} catch (IOException e) {
			// a ByteArrayOutputStream does not fail
		}
	}

	/** The body goes to path (appended to what the file holds when append is set), not to data. */
	public void setSaveFile(String path, boolean append) {
		this.saveFile = path;
		this.append = append;
	}

	public String getSaveFile() {
		return saveFile;
	}

	/** Sends the request and reads the whole reply; an IOException when no reply came. */
	public void execute() throws IOException {
		HttpRequestBase request;
		// A GET carries no body, so the entity and the records are not sent.
		if ("GET".equalsIgnoreCase(method)) {
			request = new HttpGet(url);
		} else {
			HttpPost post = new HttpPost(url);
			post.setEntity(body());
			request = post;
		}
		for (int i = 0; i < headers.size(); i++) {
			request.addHeader(headers.getKey(i), headers.getValue(i));
		}
		if (timeout > 0) {
			HttpConnectionParams.setSoTimeout(request.getParams(), timeout);
		}
		// Cleared first, so a failed exchange shows status -1 and no data rather than the previous
		// reply.
		statusCode = -1;
		responseHeaders = new GestureEvent();
		data = null;
		// Set before the aborted check: an abort that comes in here is either seen by the check or
		// finds running to break off.
		running = request;
		lastActive = System.currentTimeMillis();
		try {
			if (aborted) {
				throw new IOException("aborted");
			}
			HttpResponse response = client.execute(request);
			statusCode = response.getStatusLine().getStatusCode();
			Header[] all = response.getAllHeaders();
			for (int i = 0; i < all.length; i++) {
				// Lower-cased with Locale.US, so lookups such as "content-encoding" match whatever
				// case the server used, whatever the device locale.
				responseHeaders.put(all[i].getName().toLowerCase(Locale.US), all[i].getValue());
			}
			HttpEntity reply = response.getEntity();
			if (reply != null) {
				read(reply);
			}
		} finally {
			// Runs on failure too; putting lastActive back to 0 keeps isStalled false once the
			// exchange is over.
			request.releaseConnection();
			running = null;
			lastActive = 0;
		}
	}

	// the entity with the added records after it
	private HttpEntity body() throws IOException {
		if (records.size() == 0) {
			return entity;
		}
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		if (entity != null) {
			// With records added, the whole body is first copied into memory.
			entity.writeTo(all);
		}
		records.writeTo(all);
		return new ByteArrayEntity(all.toByteArray());
	}

	private void read(HttpEntity reply) throws IOException {
		long total = reply.getContentLength();
		InputStream in = reply.getContent();
		if ("gzip".equalsIgnoreCase(responseHeaders.get("content-encoding"))) {
			in = new GZIPInputStream(in);
			// The content length counts compressed bytes, so the unpacked total is unknown.
			total = -1;
		}
		OutputStream out = saveFile != null ? new FileOutputStream(FileUtils.getFile(saveFile), append)
				: new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[8192];
			long done = 0;
			for (int n = in.read(buf); n >= 0; n = in.read(buf)) {
				out.write(buf, 0, n);
				done += n;
				// Each block read counts as a sign of life, so a slow but moving transfer is not
				// taken as stalled.
				lastActive = System.currentTimeMillis();
				if (requestInfo != null) {
					requestInfo.onProgress(done, total);
				}
			}
		} finally {
			out.close();
			in.close();
			EntityUtils.consumeQuietly(reply);
		}
		// data stays null when the body went to a file.
		if (out instanceof ByteArrayOutputStream) {
			data = ((ByteArrayOutputStream) out).toByteArray();
		}
	}

	/** Whether a started exchange has shown no sign of life for longer than its timeout. */
	public boolean isStalled() {
		long since = lastActive;
		// Allows 15 s of grace past the timeout: with 30000 ms, the exchange is stalled after 45 s
		// without a block. Until the reply's body starts, the start time is the last sign of life.
		return since > 0 && timeout > 0 && System.currentTimeMillis() - since > timeout + 15000;
	}

	/** Breaks off the exchange, or keeps it from starting. */
	public void abort() {
		// The flag is set first, so an abort that comes before running is set is still caught by
		// the check in execute.
		aborted = true;
		HttpRequestBase request = running;
		if (request != null) {
			request.abort();
		}
	}

	public void stop() {
		abort();
	}

	public void cancel() {
		abort();
	}

	/** Lets go of the connection of a running exchange. */
	public void close() {
		// Unlike abort, this leaves aborted unset, so a later execute still runs.
		HttpRequestBase request = running;
		if (request != null) {
			request.releaseConnection();
		}
	}

	public void release() {
		close();
	}
}
