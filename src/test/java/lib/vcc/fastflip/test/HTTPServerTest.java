/*
 * Checks HTTPServer.getResponse against live local servers. A page's body comes back whole, and an
 * unreachable address gives an empty string. The client also closes its socket once the body is
 * read, even when the server keeps the connection open.
 */
package lib.vcc.fastflip.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;

import org.junit.Test;

import backend.BackendServer;

public class HTTPServerTest {

	@Test
	public void getResponseReturnsThePageBodyAndEmptyForADeadAddress() throws Exception {
		BackendServer server = BackendServer.start(0);
		try {
			String page = new HTTPServer().getResponse(server.getBaseUrl() + "deal/101.html", false, "session=abc");
			assertTrue(page, page.startsWith("<!DOCTYPE html>"));
			assertTrue(page, page.contains("<h3>Buffet lẩu nấm Ashima cho 2 người</h3>"));
		} finally {
			server.stop();
		}
		int closedPort;
		// Binding port 0 and closing at once yields a port that is almost surely unused, so the
		// request there is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		assertEquals("", new HTTPServer().getResponse("http://127.0.0.1:" + closedPort + "/", false, null));
	}

	@Test
	public void getResponseClosesItsConnectionOnceTheBodyIsRead() throws Exception {
		try (ServerSocket listen = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// a keep-alive server: true when the client closes the connection after the answer
			FutureTask<Boolean> closed = new FutureTask<Boolean>(() -> {
				try (Socket c = listen.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
					// Reads the request headers up to the blank line that ends them before
					// answering.
					while (!in.readLine().isEmpty()) {
					}
					OutputStream out = c.getOutputStream();
					out.write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes(StandardCharsets.UTF_8));
					out.flush();
					// After answering, the server waits up to 3 s: read returns -1 only once the
					// client has closed its side, and a timeout means the client kept the
					// connection.
					c.setSoTimeout(3000);
					try {
						return in.read() == -1;
					} catch (SocketTimeoutException e) {
						return false;
					}
				}
			});
			new Thread(closed).start();
			// The expected "ok\n" shows that getResponse appends a newline after the body line it
			// read.
			assertEquals("ok\n", new HTTPServer().getResponse("http://127.0.0.1:" + listen.getLocalPort() + "/", false, null));
			assertTrue(closed.get());
		}
	}
}
