/*
 * One mutable field with plain accessors, null until setUrl is called.
 */
package vn.fennetra.dto;

/**
 * Input of one service call: the URL relative to the server base, query string included.
 */
public class ServiceInputProperty {
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
