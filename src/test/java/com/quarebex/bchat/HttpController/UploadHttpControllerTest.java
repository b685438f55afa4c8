/*
 * Tests UploadHttpController.postResources by running an HTTP server on a free loopback port and
 * pointing Constant.UPLOAD_URL at it. The post helper calls postResources with a Handler and waits
 * until that Handler has received the UploadEntity. The server decodes the Base64 Filename header
 * and records headers and body under that name. It replies FAIL for names in refused, a VOICE
 * result for audio content types and an IMAGE thumbnail URL otherwise. The first test fetches the
 * returned URLs and compares their content with what was written.
 */
package com.quarebex.bchat.HttpController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.quarebex.bchat.App;
import com.quarebex.bchat.Constant;
import com.quarebex.bchat.RpcServer;
import com.quarebex.bchat.TestSession;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * UploadHttpController.postResources, the upload of pictures and voice used by the sign and task
 * screens: each file POSTed raw to Constant.UPLOAD_URL with its headers, the server's URLs
 * gathered into an UploadEntity, which reports success only when every file made it.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadHttpControllerTest {
	private HttpServer upload;
	/** What the upload server received: file name (decoded) to headers and body. */
	private final Map<String, String[]> received = new ConcurrentHashMap<String, String[]>();
	/** File names the server refuses. */
	private final List<String> refused = Collections.synchronizedList(new ArrayList<String>());

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		TestSession.start().stop();
		TestSession.login("7", "3", "张三", "v7");
		// Port 0 lets the system pick a free port, which is read back into UPLOAD_URL below.
		upload = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		upload.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) {
				try {
					InputStream in = ex.getRequestBody();
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					byte[] b = new byte[4096];
					// Reads until the stream reports end of input.
					for (int n; (n = in.read(b)) > 0;) {
						buf.write(b, 0, n);
					}
					// The Filename header holds the name as URL-safe Base64 of its UTF-8 bytes, so
					// names such as 现场.jpg can travel in a header; the decoded name is the key for
					// received and refused.
					String name = new String(Base64.decode(ex.getRequestHeaders().getFirst("Filename"), Base64.URL_SAFE),
							"UTF-8");
					String type = ex.getRequestHeaders().getFirst("Content-Type");
					// Stored as {Content-Type, Auth, Intent, body}.
					received.put(name, new String[] { type, ex.getRequestHeaders().getFirst("Auth"),
							ex.getRequestHeaders().getFirst("Intent"), buf.toString("UTF-8") });
					String reply;
					if (refused.contains(name)) {
						reply = "{\"status\":\"FAIL\"}";
					} else if (type.startsWith("audio")) {
						reply = "{\"status\":\"SUCCESS\",\"result\":{\"type\":\"VOICE\",\"raw\":\"http://files.test/" + name + "\"}}";
					} else {
						reply = "{\"status\":\"SUCCESS\",\"result\":{\"type\":\"IMAGE\",\"thumbnail\":\"http://files.test/t_" + name
								+ "\"}}";
					}
					byte[] out = reply.getBytes("UTF-8");
					ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
					// The exact byte length is sent, so the client reads a fixed-length body.
					ex.sendResponseHeaders(200, out.length);
					OutputStream os = ex.getResponseBody();
					os.write(out);
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		upload.start();
		Constant.UPLOAD_URL = "http://127.0.0.1:" + upload.getAddress().getPort() + "/qx/rpc/upload";
	}

	@After
	public void tearDown() {
		upload.stop(0);
		App.changeDaoMaster(RuntimeEnvironment.getApplication());
	}

	private File file(String name, String content) throws Exception {
		File f = tmp.newFile(name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(content.getBytes("UTF-8"));
		out.close();
		return f;
	}

	/** Runs postResources and returns what it hands to the handler. */
	private static UploadHttpController.UploadEntity post(List<File> files, String intent) throws Exception {
		// A one-element array lets the anonymous Handler pass the result back to this method.
		final UploadHttpController.UploadEntity[] got = new UploadHttpController.UploadEntity[1];
		// handleMessage runs on the main looper; got[0] stays null until that message has been
		// handled.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got[0] = (UploadHttpController.UploadEntity) msg.obj;
			}
		};
		UploadHttpController.getInstance().postResources(files, intent, handler);
		RpcServer.until(new Callable<Boolean>() {
			public Boolean call() {
				return got[0] != null;
			}
		});
		return got[0];
	}

	/** What a URL serves, as text. */
	private static String fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toString("UTF-8");
	}

	@Test
	public void picturesAndVoiceAreUploadedToTheBackendAndServedBackAtTheirUrls() throws Exception {
		Backend backend = TestSession.backend();
		UploadHttpController.UploadEntity result = post(Arrays.asList(file("现场.jpg", "jpeg-bytes"),
				file("b.png", "png-bytes"), file("说明.mp3", "mp3-bytes")), "sign");

		assertTrue(result.success);
		List<String> pics = new ArrayList<String>();
		for (String url : result.picUrls) {
			pics.add(fetch(url));
		}
		// Sorted because the order of picUrls is not part of what is checked.
		Collections.sort(pics);
		assertEquals(Arrays.asList("jpeg-bytes", "png-bytes"), pics);
		assertEquals("mp3-bytes", fetch(result.voiceUrl));
		backend.stop();
	}

	// A refused file: the backend keeps every file, so the refusal is a canned reply.

	@Test
	public void oneFileNotUploadedMakesTheBatchFail() throws Exception {
		// Refusals are matched against the decoded file name.
		refused.add("b.jpg");
		UploadHttpController.UploadEntity result = post(Arrays.asList(file("a.jpg", "a"), file("b.jpg", "b")),
				"task.schedule");
		assertFalse(result.success);
		// Even though the batch fails, the accepted file's thumbnail URL is still returned.
		assertEquals(Arrays.asList("http://files.test/t_a.jpg"), result.picUrls);

		// A file of another kind is not sent, and the batch is not complete.
		refused.clear();
		// Cleared so the check below sees only this batch.
		received.clear();
		result = post(Arrays.asList(file("c.jpg", "c"), file("notes.txt", "n")), "task.schedule");
		assertFalse(result.success);
		assertEquals(1, result.picUrls.size());
		// The .txt file never reaches the server, yet it still makes the batch fail.
		assertFalse(received.containsKey("notes.txt"));
	}
}
