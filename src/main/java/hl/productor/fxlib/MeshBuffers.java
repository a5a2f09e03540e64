/*
 * Holds position and texture-coordinate floats for a mesh in direct, native-order buffers, filled
 * one component at a time by absolute index after allocate.
 */
package hl.productor.fxlib;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class MeshBuffers {
	public FloatBuffer positionBuffer = null;
	public FloatBuffer texCoordBuffer = null;
	public float timestamp = 0.0f;
	public int vertexCount = 0;
	
	public MeshBuffers() {
		
	}
	
	/**
	 * Positions take three floats per vertex and texture coordinates two, so vc = 6 gives 72 and
	 * 48 bytes. Must run before the setters, which otherwise write to null buffers.
	 */
	public void allocate(int vc) {
		// 4 bytes per float
		positionBuffer = ByteBuffer.allocateDirect(vc * 3 * 4).
			        order(ByteOrder.nativeOrder()).asFloatBuffer();
		
		texCoordBuffer = ByteBuffer.allocateDirect(vc * 2 * 4).
		        order(ByteOrder.nativeOrder()).asFloatBuffer();
		
		vertexCount = vc;
	}
	
	/**
	 * idx counts components, not vertices: vertex i's y is at 3*i+1.
	 */
	public void setPositionComponent(int idx,float v) {
		positionBuffer.put(idx,v);
	}
	
	public void setTexCoordComponent(int idx,float v) {
		texCoordBuffer.put(idx,v);
	}
}
