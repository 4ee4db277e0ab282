/*
 * Fetches text over HTTP GET and hands it to the JsonProvinceSohaNew parser kept in a field.
 * getResponse opens a fresh client for each call, optionally unzips the body and reads it as UTF-8
 * lines. The two public fetchers build the URL as baseUrl + "?" + paramsUrl and pass the text on.
 * getResponse catches its own failures, so callers get "" rather than an exception when a request
 * fails.
 */
package lib.vcc.fastflip.test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;

public class HTTPServer {

	JsonProvinceSohaNew sohaNewJsonProvince = new JsonProvinceSohaNew();

	public HTTPServer() {

	}

	public String getResponse(String url, boolean gzipEnable, Object cookieAccount) throws Exception {
		InputStream is = null;
		String result = "";
		AndroidHttpClient httpClient = null;

		try {
			HttpContext localContext = null;
			HttpResponse response;

			httpClient = AndroidHttpClient.newInstance("Android",
					ApplicationDatas.DEFAULT_TIMEOUT_DURATION);
			// Sets socket and connect timeouts of 10000 on the client's parameters after creation,
			// alongside the value passed to newInstance.
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);

			HttpGet httpGet = new HttpGet(url);
			// With null no Cookie header is sent; otherwise the object's toString() becomes the
			// header value.
			if (cookieAccount != null) {
				httpGet.setHeader("Cookie", cookieAccount.toString());
			}
			response = httpClient.execute(httpGet, localContext);

			HttpEntity entity = response.getEntity();

			is = entity.getContent();
			// The GZIP wrapper is chosen by the caller's flag, not by response headers, so the
			// flag must match how the server sends the body.
			if (gzipEnable) {
				is = new GZIPInputStream(is);
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(is, ApplicationDatas.ENCODING), 8);
			StringBuilder builder = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine drops line endings, so each line gets "\n" back; a body "a\r\nb" comes
				// out as "a\nb\n".
				builder.append(line + "\n");
			}

			// Assigned only after the whole body is read, so any earlier failure leaves result as
			// "".
			result = builder.toString();
		} catch (IOException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			try {
				if (is != null) {
					is.close();
				}
				// one client per call, closed with its connections
				if (httpClient != null) {
					httpClient.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public ArrayList<CategoryDTO> getNewsestByKey(String baseUrl, String paramsUrl, boolean isGzip, int lastId,
			ArrayList<PartnerDTO> listPartner, String source, String catId) throws Exception {
		try {

			// Whatever getResponse returns, including "" after a failed request, goes straight to
			// the parser along with the fixed "1" argument.
			String result = getResponse(baseUrl + "?" + paramsUrl, isGzip, null);
			return sohaNewJsonProvince.parseDataForCategories(result, lastId, listPartner, "1", source, catId);

		} catch (Exception e) {
			throw e;
		}
	}

	public ArrayList<PartnerDTO> getPartners(String baseUrl, String paramsUrl, boolean isGzip) throws Exception {
		try {
			String result = getResponse(baseUrl + "?" + paramsUrl, isGzip, null);
			return sohaNewJsonProvince.parsePartnersFromServer(result, "");
		} catch (Exception e) {
			throw e;
		}
	}

}
