package com.obsavel.videoeditor.gsonentity;

/** event 24: how many items of My Studio were selected for deleting (type 0 videos, 1 drafts) */
public class MyStudioBatchDeleteInfo {
	private int type;
	/**
	 * The count of selected items, not a size in bytes.
	 */
	private int size;

	public void setType(int type) {
		this.type = type;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getType() {
		return type;
	}

	public int getSize() {
		return size;
	}
}
