/*
 * A serializable transition record: index and transId start at -1, and duration starts at
 * DEFAULT_TRANS_TIME, which is 1. toString prints transId and duration.
 */
package com.obsavel.videoeditor.entity;

import java.io.Serializable;

public class FxTransEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public int index = -1;
	public int transId = -1;
	public final static float DEFAULT_TRANS_TIME = 1;
	public float duration = DEFAULT_TRANS_TIME;

	public String toString() {
		String ret = "FxTransEntity Object Info:\n";
		ret += "transId:" + transId + "\n";
		ret += "duration:" + duration + "\n";
		return ret;
	}
}
