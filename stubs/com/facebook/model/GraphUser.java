// Stand-in for the Facebook SDK 3 com.facebook.model.GraphUser: the /me user, read through its JSON.
package com.facebook.model;

import org.json.JSONObject;

/**
 * Has no getId or getName getters.
 */
public interface GraphUser {
	public Object getProperty(String propertyName);

	public JSONObject getInnerJSONObject();
}
