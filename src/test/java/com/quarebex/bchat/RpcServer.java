package com.quarebex.bchat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.androidquery.callback.AbstractAjaxCallback;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test support: a JSON-RPC server on the loopback address that answers each method with the
 * reply a test gives it, and keeps every request it received. {@link #pointAppAt()} points the
 * app's server settings (Constant's URLs) at it.
 */
public class RpcServer implements HttpHandler {
	private final HttpServer server;
	private final Map<String, String> replies = new ConcurrentHashMap<String, String>();
	public final List<JSONObject> requests = new CopyOnWriteArrayList<JSONObject>();
	public final List<String> paths = new CopyOnWriteArrayList<String>();

	public RpcServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void pointAppAt() {
		TestSession.pointAppAt(url());
	}

	/** The reply (the whole JSON body) for a method. */
	public RpcServer reply(String method, String json) {
		replies.put(method, json);
		return this;
	}

	/** The params of the last request for a method, or null. */
	public JSONObject params(String method) {
		for (int i = requests.size() - 1; i >= 0; i--) {
			JSONObject r = requests.get(i);
			if (method.equals(r.optString("method"))) {
				return r.optJSONObject("params");
			}
		}
		return null;
	}

	public int count(String method) {
		int n = 0;
		for (JSONObject r : requests) {
			if (method.equals(r.optString("method"))) {
				n++;
			}
		}
		return n;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange ex) {
		try {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			String body = buf.toString("UTF-8");
			paths.add(ex.getRequestURI().getPath());
			String method = "";
			try {
				JSONObject req = new JSONObject(body);
				method = req.optString("method");
				requests.add(req);
			} catch (Exception notJson) {
				requests.add(new JSONObject().put("method", ex.getRequestURI().getPath()).put("body", body));
				method = ex.getRequestURI().getPath();
			}
			String reply = replies.get(method);
			byte[] out = (reply == null ? "{\"error\":{\"code\":-1,\"message\":\"no reply\"}}" : reply)
					.getBytes("UTF-8");
			ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Runs the main looper until the condition holds (replies come back on it), for up to 10 s. */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in 10 s");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Waits until the server has answered n requests of a method and AQuery's network threads have
	 * read the replies, then lets their callbacks run on the main looper.
	 */
	public void await(final String method, final int n) throws Exception {
		Callable<Boolean> answered = new Callable<Boolean>() {
			public Boolean call() {
				return count(method) >= n && AbstractAjaxCallback.getActiveCount() == 0;
			}
		};
		until(answered);
		// Callbacks may send further requests: let those settle too.
		for (int i = 0; i < 5; i++) {
			Thread.sleep(20);
			until(answered);
		}
	}
}
