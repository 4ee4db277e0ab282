package lib.vcc.fastflip.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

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
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		assertEquals("", new HTTPServer().getResponse("http://127.0.0.1:" + closedPort + "/", false, null));
	}
}
