/*
 * Exercises the app's HTTP layer against a StandInHttpServer started on port 17801 for each test
 * and stopped after it. HttpRequest sends asynchronously and hands one TaskResult per request to
 * the shared listener, tagged with the caller's "what" number, so results are only checked after
 * TestSupport.drain(). Other tests cover the connectivity check, the multipart body built by
 * HttpPostParamsUtil, image scaling in ImageUtil, URL helpers in UrlUtil, and the blocking
 * SimpleHttpRequest calls.
 */
package com.game.count.platform.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.game.count.platform.TestSupport;
import com.game.count.platform.task.TaskListener;
import com.game.count.platform.task.TaskResult;
import com.game.count.platform.utils.ImageUtil;
import com.game.count.platform.utils.UrlUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInHttpServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
	private StandInHttpServer server;
	private Context context;
	private final List<TaskResult> results = new ArrayList<TaskResult>();
	/**
	 * Keeps the base behaviour and records every result in arrival order.
	 */
	private final TaskListener listener = new TaskListener() {
		@Override
		public void onPostExecute(TaskResult result) {
			super.onPostExecute(result);
			results.add(result);
		}
	};

	@Before
	public void setUp() throws Exception {
		server = new StandInHttpServer().start();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * A space and a null value test the encoding: the space becomes "+" in a form body and null
	 * becomes an empty value.
	 */
	private HttpRequestParamManager params() {
		HttpRequestParamManager manager = new HttpRequestParamManager();
		manager.add("name", "a b");
		manager.add("empty", null);
		return manager;
	}

	@Test
	public void getAndPostReachTheServerWithTheirParameters() throws Exception {
		// The "what" numbers 3 and 4 tag each result with its request.
		new HttpRequest("http://localhost:17801/get?x=1", params(), listener).sendGetRequest(context, 3);
		new HttpRequest("http://localhost:17801/post", params(), listener).sendPostRequest(context, 4);
		TestSupport.drain();
		assertEquals(2, results.size());
		assertEquals(0, results.get(0).code);
		assertEquals("ok", results.get(0).obj);
		assertEquals(3, results.get(0).what);
		assertEquals(4, results.get(1).what);
		StandInHttpServer.Request get = server.received.get(0);
		assertEquals("GET", get.method);
		// The GET keeps the x=1 already in the URL and appends the manager's parameters after it.
		assertEquals("{x=1, name=a b, empty=}", get.params.toString());
		StandInHttpServer.Request post = server.received.get(1);
		assertEquals("POST", post.method);
		assertEquals("name=a+b&empty=", post.body);
	}

	@Test
	public void networkCheckReportsCodesFiveAndSix() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the GET reports code 5, and with the connected Wi-Fi info the
		// POST reports code 6; in neither case does a request reach the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		new HttpRequest("http://localhost:17801/a", params(), listener).sendGetRequest(context, 1);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.CONNECTED));
		new HttpRequest("http://localhost:17801/a", params(), listener).sendPostRequest(context, 2);
		TestSupport.drain();
		assertEquals(5, results.get(0).code);
		assertEquals(1, results.get(0).what);
		assertEquals(6, results.get(1).code);
		assertEquals(2, results.get(1).what);
		assertTrue(server.received.isEmpty());
	}

	@Test
	public void fileParametersAreUploadedAsMultipart() throws Exception {
		// 1000x500 is larger than the 800x800 bound, so the upload has to scale it.
		File image = png("big.png", 1000, 500);
		HttpRequestParamManager manager = new HttpRequestParamManager();
		manager.add("title", "hi");
		manager.add("raw", "a.bin", "application/octet-stream", new byte[] { 'X', 'Y' });
		manager.add("pic", "big.png", "image/png", image.getPath());
		new HttpRequest("http://localhost:17801/upload", manager, listener).sendPostRequest(context);
		TestSupport.drain();
		assertEquals(0, results.get(0).code);
		String body = server.received.get(0).body;
		String boundary = HttpPostParamsUtil.MP_BOUNDARY;
		// The plain text part comes first, with a lower-case header, while file parts use
		// "Content-Disposition" and carry a Content-Type line.
		assertTrue(body, body.startsWith(boundary + "\r\ncontent-disposition: form-data; name=\"title\"\r\n\r\nhi\r\n"));
		assertTrue(body, body.contains(boundary + "\r\nContent-Disposition: form-data; name=\"raw\"; filename=\"a.bin\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\nXY\r\n"));
		assertTrue(body, body.contains("name=\"pic\"; filename=\"big.png\"\r\nContent-Type: image/png\r\n\r\n"));
		assertTrue(body, body.endsWith(HttpPostParamsUtil.END_MP_BOUNDARY));
		// The image part holds the picture scaled to fit 800x800.
		byte[] png = manager.getParam("pic").getFileByte();
		Bitmap sent = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(800, sent.getWidth());
		assertEquals(400, sent.getHeight());
	}

	@Test
	public void multipartBodySkipsANullManagerAndEmptyKeys() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A null manager writes nothing at all, and a parameter with an empty key is skipped,
		// leaving only the closing boundary.
		HttpPostParamsUtil.paramsToUpload(out, null);
		assertEquals(0, out.size());
		HttpRequestParamManager manager = new HttpRequestParamManager();
		manager.add("", "dropped");
		HttpPostParamsUtil.paramsToUpload(out, manager);
		assertEquals(HttpPostParamsUtil.END_MP_BOUNDARY, out.toString());
	}

	@Test
	public void sizedBitmapKeepsAspectAndSmallImages() throws Exception {
		File image = png("small.png", 300, 900);
		// Height is the tighter side: 900 to 600 is a factor of 2/3, which takes the width from
		// 300 to 200.
		Bitmap tall = ImageUtil.getSizedBitmap(600, 600, image.getPath());
		assertEquals(200, tall.getWidth());
		assertEquals(600, tall.getHeight());
		// An image already inside the box keeps its size; it is not enlarged.
		Bitmap same = ImageUtil.getSizedBitmap(1000, 1000, image.getPath());
		assertEquals(300, same.getWidth());
	}

	@Test
	public void urlUtilBuildsAndReadsUrls() {
		// constructUrl joins with "&" when the URL already has a query, with "?" otherwise, and
		// leaves the URL unchanged for an empty parameter string.
		assertEquals("http://a/b?x=1&y=2", UrlUtil.constructUrl("http://a/b?x=1", "y=2"));
		assertEquals("http://a/b?y=2", UrlUtil.constructUrl("http://a/b", "y=2"));
		assertEquals("http://a/b", UrlUtil.constructUrl("http://a/b", ""));
		// formatRequestURL drops the query and the default port 80 and lower-cases the host, but
		// keeps a non-default port such as 8443.
		assertEquals("http://www.example.com/test", UrlUtil.formatRequestURL("http://www.example.com:80/test?q=1"));
		assertEquals("https://h.example:8443/t", UrlUtil.formatRequestURL("https://H.example:8443/t"));
		assertEquals("http://h.example", UrlUtil.formatRequestURL("http://H.example:80?q=1"));
		// The value ends at the next "=", so "t=a=b" yields "a"; a missing key yields null.
		assertEquals("a", UrlUtil.getParameter("s=1&t=a=b", "t"));
		assertEquals(null, UrlUtil.getParameter("s=1", "t"));
		assertEquals("name=a+b&empty=", UrlUtil.parameters2String(params()));
		assertEquals("", UrlUtil.parameters2String(new HttpRequestParamManager()));
		HttpRequestParamManager json = new HttpRequestParamManager();
		json.add("k", "say \"hi\" \\");
		// Quotes and backslashes in a value are escaped in the JSON output.
		assertEquals("{\"k\":\"say \\\"hi\\\" \\\\\"}", UrlUtil.parametersTojson(json));
	}

	@Test
	public void simpleRequestsReturnTheBody() throws Exception {
		// Both helpers return the response body as a stream, and the server sees the query
		// parameters for GET and for POST alike.
		assertEquals("ok", read(SimpleHttpRequest.get("http://localhost:17801/simple?a=1")));
		assertEquals("ok", read(SimpleHttpRequest.post("http://localhost:17801/simple?b=2")));
		assertEquals("GET", server.received.get(0).method);
		assertEquals("1", server.received.get(0).params.get("a"));
		assertEquals("POST", server.received.get(1).method);
		assertEquals("2", server.received.get(1).params.get("b"));
	}

	@Test
	public void simpleRequestsReportAnUnreachableServer() {
		// Nothing listens on 17802, so both methods must throw HttpException with the IO error
		// code.
		for (boolean get : new boolean[] { true, false }) {
			try {
				InputStream in = get ? SimpleHttpRequest.get("http://localhost:17802/x")
						: SimpleHttpRequest.post("http://localhost:17802/x");
				fail("no error, got " + in);
			} catch (HttpException e) {
				assertEquals(HttpException.HTTP_REQUEST_EXCEPTION_IO_ERROR, e.getCode());
			}
		}
	}

	/**
	 * Writes a blank ARGB bitmap of the given size as a PNG into the app's files directory.
	 */
	private File png(String name, int width, int height) throws Exception {
		File image = new File(context.getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(image);
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return image;
	}

	/**
	 * Reads the whole stream as UTF-8.
	 */
	private static String read(InputStream in) throws Exception {
		assertNotNull(in);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString("UTF-8");
	}
}
