/*
 * Callback contract for an update task that reports either a frame total or an error title.
 */
package com.zentalix.android.flipfragment.opengl;

public interface UpdateData {
	
	public interface OnListenerUpdateData{
		public void compleateUpdateData(int totalFrame);
		public void errorUpdateData(String title);
	}
	
	public void update(OnListenerUpdateData onListenerUpdateData);

}
