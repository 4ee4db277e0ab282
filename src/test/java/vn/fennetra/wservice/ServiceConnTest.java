/*
 * Runs ServiceConn.getServerData and getDataResend against a local JDK HttpServer that answers
 * fixed bodies by path. The "fennetra.server" system property points the calls at it. @Before
 * starts the server on a free port and @After stops it and clears the property, so each test gets
 * a fresh server. One test checks mapping of a root object and of an array under a key, plus the
 * paging values stored in GlobalVariable. The other checks that a server error, a non-JSON body
 * and a refused connection each give null, or an empty string.
 */
package vn.fennetra.wservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import vn.fennetra.dto.HistoryItem;
import vn.fennetra.dto.LoginItem;
import vn.fennetra.dto.OrderItem;
import vn.fennetra.dto.ServiceInputProperty;
import vn.fennetra.utils.GlobalVariable;

@RunWith(RobolectricTestRunner.class)
public class ServiceConnTest {

	private HttpServer server;

	/**
	 * Fixed bodies by path.
	 */
	@Before
	public void startServer() throws Exception {
		// Port 0 takes a free port, and backlog 0 leaves the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			int status = 200;
			String body;
			if (path.equals("/login.json")) {
				body = "{\"success\":\"1\",\"sessionId\":\"s1\",\"gold\":\"150000\"}";
			} else if (path.equals("/order.json")) {
				body = "{\"orders\":[{\"order_code\":\"A1\"},{\"order_code\":\"A2\"}],"
						+ "\"page\":{\"totalPage\":\"3\",\"currentPage\":\"1\",\"totalOrder\":\"40\"}}";
			} else if (path.equals("/bad.json")) {
				body = "<html>not json</html>";
			} else {
				// Every other path answers 500, which failedCallsGiveNull relies on.
				status = 500;
				body = "{}";
			}
			// The length is sent from the encoded bytes, not the string length, so non-ASCII
			// bodies are framed correctly.
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		System.setProperty("fennetra.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	@After
	public void stopServer() {
		server.stop(0);
		System.clearProperty("fennetra.server");
	}

	private static ServiceInputProperty url(String url) {
		ServiceInputProperty params = new ServiceInputProperty();
		params.setUrl(url);
		return params;
	}

	@Test
	public void mapsRootObjectKeyedArrayAndMissingKey() {
		// A null key maps the whole root object as the one item of the list.
		ArrayList<LoginItem> login = ServiceConn.getServerData(null, url("login.json?client_id=c"), LoginItem.class);
		assertEquals(1, login.size());
		assertEquals("s1", login.get(0).sessionId);
		assertEquals("150000", login.get(0).gold);
		assertNull(login.get(0).error);

		// page_no is reset first, so the assertion below sees only what this call wrote.
		GlobalVariable.page_no = "";
		ArrayList<OrderItem> orders = ServiceConn.getServerData("orders", url("order.json?page_no=1"), OrderItem.class);
		assertEquals(2, orders.size());
		assertEquals("A2", orders.get(1).order_code);
		// paging: 3 pages, page 1 read, so the "more" button asks for page 2
		assertEquals(3, GlobalVariable.totalPageOrder);
		assertEquals("2", GlobalVariable.page_no);

		// The body has no "golds" array, so the list is empty. Its page object still sets
		// totalPage, a different field from the orders' totalPageOrder.
		ArrayList<HistoryItem> golds = ServiceConn.getServerData("golds", url("order.json"), HistoryItem.class);
		assertTrue(golds.isEmpty());
		assertEquals(3, GlobalVariable.totalPage);
	}

	@Test
	public void failedCallsGiveNull() throws Exception {
		// A 500 answer and a body that is not JSON both give null, and getDataResend gives an
		// empty string on the 500.
		assertNull(ServiceConn.getServerData(null, url("missing.json"), LoginItem.class));
		assertNull(ServiceConn.getServerData("deals", url("bad.json"), LoginItem.class));
		assertEquals("", ServiceConn.getDataResend(url("missing.json")));

		// The port is bound and then released, so nothing listens on it and the connection is
		// refused.
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		System.setProperty("fennetra.server", "http://127.0.0.1:" + closedPort + "/");
		assertNull(ServiceConn.getServerData(null, url("login.json"), LoginItem.class));
	}
}
