/*
 * Callback for a share list row that is chosen or cancelled, identified by position.
 */
package com.obsavel.videoeditor.tool;

public interface OnShareItemListener {
	void onItemSelected(int position);
	void onItemCancelled(int position);
}
