/*
 * Keeps vertex positions and texture coordinates as object lists and copies them into direct,
 * native-order float buffers in uploadBuffers. draw renders them as triangles, with position on
 * attribute 1 and texture coordinates on attribute 2. Subclasses fill positions and texCoords,
 * then call uploadBuffers before draw.
 */
package hl.productor.fxlib;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

public class VertexMesh implements Renderable {
	protected FloatBuffer vertexBuffer = null;
	protected FloatBuffer texCoordBuffer = null;
	protected Vector<Vertex3> positions = new Vector<Vertex3>();
	protected Vector<Point2f> texCoords = new Vector<Point2f>();
	protected int vertexCount = 0;
	boolean ready = false;
	
	public boolean isReady() {
		return ready;
	}

	protected void uploadBuffers() {
		if(vertexBuffer != null) vertexBuffer.clear();
		if(texCoordBuffer != null) texCoordBuffer.clear();
		
		// Counts triangles, not vertices: six positions give 2, and draw multiplies back by 3.
		vertexCount = positions.size() / 3;
		vertexBuffer = ByteBuffer.allocateDirect(Vertex3.sizeBytes * positions.size()).
				        order(ByteOrder.nativeOrder()).asFloatBuffer();
		
		for(int i=0;i<positions.size();++i) {
			Vertex3 pt = positions.get(i);
		    vertexBuffer.put(i * 3, pt.x);
		    vertexBuffer.put(i * 3 + 1, pt.y);
		    vertexBuffer.put(i * 3 + 2, pt.z);
		}
		// GL reads from the buffer's current position, so it is set to the start.
		vertexBuffer.position(0);
		
		// Each coordinate pair is written as two floats at absolute indices 2i and 2i+1.
		texCoordBuffer = ByteBuffer.allocateDirect(texCoords.size() * Point2f.poolSize).
                order(ByteOrder.nativeOrder()).asFloatBuffer();
		
		for(int i=0;i<texCoords.size();++i) {
			Point2f pt = texCoords.get(i);
		    texCoordBuffer.put(i * 2, pt.x);
		    texCoordBuffer.put(i * 2 + 1, pt.y);
		}
		texCoordBuffer.position(0);
	}

	/**
	 * Expects a bound program whose position and texture attributes are at locations 1 and 2. Both
	 * arrays are disabled afterwards so later draws don't read these client buffers.
	 */
	public void draw() {
		GLES20.glEnableVertexAttribArray(1);
		GLES20.glEnableVertexAttribArray(2);
		GLES20.glVertexAttribPointer(1, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
		GLES20.glVertexAttribPointer(2, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount * 3);
		
		GLES20.glDisableVertexAttribArray(1);
		GLES20.glDisableVertexAttribArray(2);
	}

	public void render() {

	}
}
