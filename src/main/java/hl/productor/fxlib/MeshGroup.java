/*
 * Pairs an id, -1 until assigned, with a list of MeshBuffers.
 */
package hl.productor.fxlib;

import java.util.Vector;

public class MeshGroup {
	public int id = -1;
	public Vector<MeshBuffers> meshes = new Vector<MeshBuffers>();
}
