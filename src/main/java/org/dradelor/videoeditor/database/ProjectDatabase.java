/*
 * Serializable type that declares no fields of its own.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;

public class ProjectDatabase implements Serializable {
	private static final long serialVersionUID = 1L;
}
