/*
 * Stand-in for the vendor's JSON-RPC servers (Constant's URL, BASE_URL, TASK_URL, COM_URL, Sign_URL,
 * UPLOAD_URL, APP_URL, FTP_URL and FORCEUP_URL), which can't be had: one small server in this JVM
 * on the loopback address (JDK com.sun.net.httpserver), its data in memory, loaded at start from
 * seed.json beside this file. Every path answers the same methods; each area's methods are
 * registered by the classes named in the constructor, written from the app's callers.
 *
 * Requests: a JSON-RPC envelope {method, params, auth} as the body; a multipart form whose field
 * "jsonrpc" holds the envelope and whose file parts are kept (FTP_URL); or a raw file body with the
 * headers Filename (base64) and Auth (UPLOAD_URL). Kept files are served back by GET at
 * /files/<name>. Replies: {"jsonrpc":"2.0","id":..,"result":..} or {..,"error":{code,message}}.
 */
package backend;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Backend implements HttpHandler {

	/** One method of the servers. */
	public interface Method {
		/** The reply's result (a JSONObject, JSONArray, String, number or null). */
		Object call(Call call) throws Exception;
	}

	/** An error reply: {"error":{"code":code,"message":message}}. */
	public static class RpcError extends RuntimeException {
		public final int code;

		public RpcError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** One request, with the session its auth token names (if any). */
	public class Call {
		public final String method;
		public final JSONObject params;
		public final String auth;
		/**
		 * The files of a multipart request, by field name ("name#2", "name#3"... for more under
		 * one name), each as its served URL.
		 */
		public final Map<String, String> files;

		Call(String method, JSONObject params, String auth, Map<String, String> files) {
			this.method = method;
			this.params = params == null ? new JSONObject() : params;
			this.auth = auth;
			this.files = files;
		}

		/** The session of the auth token; an unknown token gets error -10000 (log in again). */
		public JSONObject session() {
			JSONObject s = auth == null ? null : find("sessions", "token", auth);
			if (s == null) {
				throw new RpcError(-10000, "登录已失效，请重新登录");
			}
			return s;
		}

		/** The user of the session. */
		public JSONObject user() {
			return find("users", "userId", session().optLong("userId"));
		}

		public long userId() {
			return session().optLong("userId");
		}

		/** The company the session is in (0 before one is chosen). */
		public long companyId() {
			return session().optLong("companyId");
		}

		public Backend backend() {
			return Backend.this;
		}
	}

	private final HttpServer server;
	private final Map<String, Method> methods = new HashMap<String, Method>();
	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private long nextId = 1000;

	/** Starts the servers on a free loopback port, with the seed data loaded. */
	public static Backend start() throws Exception {
		return new Backend();
	}

	private Backend() throws Exception {
		load(read(Backend.class.getResourceAsStream("seed.json")));
		LoginMethods.register(this);
		ContactMethods.register(this);
		TaskMethods.register(this);
		ScheduleMethods.register(this);
		SignMethods.register(this);
		CircleMethods.register(this);
		on("dynamics.work", new Method() {
			public Object call(Call c) throws Exception {
				JSONObject result = new JSONObject().put("todayCountResult", new JSONObject());
				ContactMethods.work(c, result);
				TaskMethods.work(c, result);
				ScheduleMethods.work(c, result);
				SignMethods.work(c, result);
				CircleMethods.work(c, result);
				return result;
			}
		});
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	/** http://127.0.0.1:port */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void on(String method, Method m) {
		methods.put(method, m);
	}

	/** A table of records (created empty on first use). */
	public synchronized List<JSONObject> table(String name) {
		List<JSONObject> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<JSONObject>();
			tables.put(name, t);
		}
		return t;
	}

	/** The first record of a table whose key equals the value (numbers compared as longs), or null. */
	public JSONObject find(String table, String key, Object value) {
		List<JSONObject> all = select(table, key, value);
		return all.isEmpty() ? null : all.get(0);
	}

	/** The records of a table whose key equals the value (numbers compared as longs). */
	public List<JSONObject> select(String table, String key, Object value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject r : table(table)) {
			if (same(r.opt(key), value)) {
				found.add(r);
			}
		}
		return found;
	}

	static boolean same(Object a, Object b) {
		if (a == null || b == null) {
			return a == b;
		}
		if (a instanceof Number || b instanceof Number) {
			try {
				return Long.parseLong(a.toString()) == Long.parseLong(b.toString());
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return a.toString().equals(b.toString());
	}

	/** A new id, unique across all tables. */
	public synchronized long newId() {
		return ++nextId;
	}

	/** Opens a session {token, userId, companyId} for a user in a company; returns its token. */
	public synchronized String openSession(long userId, long companyId) {
		String token = UUID.randomUUID().toString().replace("-", "");
		try {
			table("sessions").add(new JSONObject().put("token", token).put("userId", userId).put("companyId", companyId));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return token;
	}

	/** Keeps a file and returns the URL it is served at. */
	public synchronized String keepFile(String name, byte[] data) {
		String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : "";
		String key = newId() + ext;
		files.put(key, data);
		return url() + "/files/" + key;
	}

	private void load(String json) throws Exception {
		JSONObject seed = new JSONObject(json);
		Iterator<String> names = seed.keys();
		while (names.hasNext()) {
			String name = names.next();
			JSONArray rows = seed.getJSONArray(name);
			for (int i = 0; i < rows.length(); i++) {
				table(name).add(rows.getJSONObject(i));
			}
		}
	}

	@Override
	public void handle(HttpExchange ex) {
		byte[] out;
		String type = "application/json; charset=utf-8";
		int code = 200;
		try {
			byte[] body = readBytes(ex.getRequestBody());
			if ("GET".equals(ex.getRequestMethod())) {
				String path = ex.getRequestURI().getPath();
				byte[] file = null;
				synchronized (this) {
					if (path.startsWith("/files/")) {
						file = files.get(path.substring(7));
						// The large picture of an upload (name_big.ext) is the upload itself.
						if (file == null && path.contains("_big.")) {
							file = files.get(path.substring(7).replace("_big.", "."));
						}
					}
				}
				if (file == null) {
					code = 404;
					out = new byte[0];
				} else {
					out = file;
					type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
							: "application/octet-stream";
				}
			} else {
				out = answer(ex, body).getBytes("UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = new byte[0];
		}
		try {
			ex.getResponseHeaders().add("Content-Type", type);
			ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String answer(HttpExchange ex, byte[] body) throws Exception {
		String contentType = ex.getRequestHeaders().getFirst("Content-Type");
		String fileName = ex.getRequestHeaders().getFirst("Filename");
		if (fileName != null) {
			return upload(new String(Base64.decode(fileName, Base64.URL_SAFE), "UTF-8"), contentType, body);
		}
		Map<String, String> kept = new LinkedHashMap<String, String>();
		String envelope;
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			Map<String, String> fields = new HashMap<String, String>();
			multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), fields, kept);
			envelope = fields.get("jsonrpc");
		} else {
			envelope = new String(body, "UTF-8");
		}
		JSONObject req = new JSONObject(envelope);
		JSONObject reply = new JSONObject().put("jsonrpc", "2.0").put("id", req.opt("id"));
		synchronized (this) {
			Method m = methods.get(req.optString("method"));
			try {
				if (m == null) {
					throw new RpcError(-32601, "method not found: " + req.optString("method"));
				}
				Call call = new Call(req.optString("method"), req.optJSONObject("params"),
						req.optString("auth", null), kept);
				reply.put("result", result(m.call(call)));
			} catch (RpcError e) {
				reply.put("error", new JSONObject().put("code", e.code).put("message", e.getMessage()));
			}
		}
		return reply.toString();
	}

	private static Object result(Object r) {
		return r == null ? JSONObject.NULL : r;
	}

	/** A raw upload (UploadHttpController): kept, answered with its URL as its type's field. */
	private String upload(String name, String contentType, byte[] body) throws Exception {
		String url = keepFile(name, body);
		boolean voice = contentType != null && contentType.startsWith("audio");
		JSONObject result = new JSONObject().put("type", voice ? "VOICE" : "IMAGE").put("raw", url)
				.put("thumbnail", url);
		return new JSONObject().put("status", "SUCCESS").put("result", result).toString();
	}

	/** Splits a multipart body into its text fields and its files (kept, by field name). */
	private void multipart(byte[] body, String boundary, Map<String, String> fields, Map<String, String> kept)
			throws Exception {
		String text = new String(body, "ISO-8859-1");
		String delimiter = "--" + boundary;
		int at = text.indexOf(delimiter);
		while (at >= 0) {
			int start = at + delimiter.length();
			if (text.startsWith("--", start)) {
				break;
			}
			int headersEnd = text.indexOf("\r\n\r\n", start);
			int next = text.indexOf("\r\n" + delimiter, headersEnd);
			if (headersEnd < 0 || next < 0) {
				break;
			}
			String headers = text.substring(start, headersEnd);
			String name = attribute(headers, "name");
			String file = attribute(headers, "filename");
			String content = text.substring(headersEnd + 4, next);
			if (file != null) {
				// Several files under one field name: "file", "file#2", "file#3"...
				String key = name;
				for (int n = 2; kept.containsKey(key); n++) {
					key = name + "#" + n;
				}
				kept.put(key, keepFile(file, content.getBytes("ISO-8859-1")));
			} else if (name != null) {
				fields.put(name, new String(content.getBytes("ISO-8859-1"), "UTF-8"));
			}
			at = next + 2;
		}
	}

	private static String attribute(String headers, String name) {
		int i = headers.indexOf(" " + name + "=\"");
		if (i < 0) {
			i = headers.indexOf(";" + name + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int from = i + name.length() + 3;
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static byte[] readBytes(InputStream in) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}

	private static String read(InputStream in) throws Exception {
		return new String(readBytes(in), "UTF-8");
	}
}
