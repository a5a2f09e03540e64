/*
 * A clip's transition: index and transId stay -1 until one is set, and duration is in seconds.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;

public class FxTransEntityNew implements Serializable {
	private static final long serialVersionUID = 1L;
	public int index = -1;
	public int transId = -1;
	public float duration = 1.0f;
	public String effectPath = null;
	public int effectMode = 0;
}
