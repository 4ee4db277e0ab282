// Stand-in for the Facebook SDK 3 com.facebook.Response: what comes back with a request's result.
package com.facebook;

/**
 * Holds nothing, unlike the SDK's Response, which carries an error and a graph object.
 */
public class Response {
	Response() {
	}
}
