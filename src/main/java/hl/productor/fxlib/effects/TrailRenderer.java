/*
 * Draws registered mesh strips, each one static or keyframed, with a user-supplied fragment shader
 * over two input layers. With no strips it draws a full quad instead. Strips are registered
 * through addStrip, which also records the largest vertex count. allocBuffers must then run before
 * render, to size the shared position and texture-coordinate buffers. For each strip, render fills
 * those buffers for the current normalized time and draws them as triangles with the strip's
 * object id set.
 */
package hl.productor.fxlib.effects;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

import hl.productor.fxlib.FxLayer;
import hl.productor.fxlib.MeshBuffers;
import hl.productor.fxlib.MeshGroup;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

public class TrailRenderer extends FxLayer {
	String shaderSource = "";
	Vector<MeshGroup> strips = new Vector<MeshGroup>();
	QuadMesh quad = new QuadMesh(2, 2);
	ShaderProgram shader = new ShaderProgram();
	FloatBuffer positionBuffer = null;
	FloatBuffer texCoordBuffer = null;
	/**
	 * Largest vertex count among the first meshes of added strips; it sets the capacity of the
	 * shared buffers.
	 */
	int maxVertexCount = 0;

	public TrailRenderer() {
	}

	/**
	 * The source is stored and passed straight to the shader as its fragment stage.
	 */
	public void setShaderSource(String shaderSource) {
		this.shaderSource = shaderSource;
		shader.setFragmentSource(this.shaderSource);
	}

	/**
	 * Writes by absolute index, so the buffers' position never moves and can be handed to
	 * glVertexAttribPointer as is.
	 */
	void fillBuffers(float position, MeshGroup strip) {
		int i = 0;
		// A single mesh is copied unchanged: 3 position floats and 2 texture floats per vertex.
		if (strip.meshes.size() == 1) {
			// static
			MeshBuffers buffers = strip.meshes.get(0);
			int count = buffers.vertexCount;
			for (i = 0; i < count; ++i) {
				positionBuffer.put(i * 3, buffers.positionBuffer.get(i * 3));
				positionBuffer
						.put(i * 3 + 1, buffers.positionBuffer.get(i * 3 + 1));
				positionBuffer
						.put(i * 3 + 2, buffers.positionBuffer.get(i * 3 + 2));
				texCoordBuffer.put(i * 2, buffers.texCoordBuffer.get(i * 2));
				texCoordBuffer.put(i * 2 + 1,
						buffers.texCoordBuffer.get(i * 2 + 1));
			}
		} else {
			// Finds the first keyframe at or after position and blends it with the one before it;
			// for timestamps 0 and 1 at position 0.25, s = 0.25 and each value is 0.75 × old +
			// 0.25 × new.
			for (i = 1; i < strip.meshes.size(); ++i) {
				MeshBuffers mbs = strip.meshes.get(i);
				if (mbs.timestamp < position) {
					continue;
				}
				// interpolate linearly between the previous and this keyframe
				MeshBuffers mb0 = strip.meshes.get(i - 1);
				int count = mb0.vertexCount;
				float s = (float) (position - mb0.timestamp)
						/ (mbs.timestamp - mb0.timestamp);
				for (i = 0; i < count; ++i) {
					positionBuffer.put(i * 3 + 0, mb0.positionBuffer
							.get(i * 3 + 0)
							* (1 - s)
							+ mbs.positionBuffer.get(i * 3 + 0) * s);
					positionBuffer.put(i * 3 + 1, mb0.positionBuffer
							.get(i * 3 + 1)
							* (1 - s)
							+ mbs.positionBuffer.get(i * 3 + 1) * s);
					positionBuffer.put(i * 3 + 2, mb0.positionBuffer
							.get(i * 3 + 2)
							* (1 - s)
							+ mbs.positionBuffer.get(i * 3 + 2) * s);
					texCoordBuffer.put(i * 2 + 0,
							mb0.texCoordBuffer.get(i * 2 + 0) * (1 - s)
									+ mbs.texCoordBuffer.get(i * 2 + 0) * s);
					texCoordBuffer.put(i * 2 + 1,
							mb0.texCoordBuffer.get(i * 2 + 1) * (1 - s)
									+ mbs.texCoordBuffer.get(i * 2 + 1) * s);
				}
				break;
			}
		}
	}

	/**
	 * Rejects strips with no meshes by returning -1; otherwise it returns the new strip count,
	 * which is the strip's 1-based index.
	 */
	public int addStrip(MeshGroup strip) {
		if (strip.meshes.size() <= 0)
			return -1;
		strips.add(strip);
		maxVertexCount = Math
				.max(maxVertexCount, strip.meshes.get(0).vertexCount);
		return strips.size();
	}

	/**
	 * Four bytes per float in native byte order, as direct buffers that GL can read; 100 vertices
	 * need 1200 and 800 bytes.
	 */
	public void allocBuffers() {
		positionBuffer = ByteBuffer.allocateDirect(maxVertexCount * 3 * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		texCoordBuffer = ByteBuffer.allocateDirect(maxVertexCount * 2 * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	void drawStrip(float position, MeshGroup strip) {
		fillBuffers(position, strip);
		// enable vertex arrays
		GLES20.glEnableVertexAttribArray(1);
		GLES20.glEnableVertexAttribArray(2);
		// vertices
		GLES20.glVertexAttribPointer(1, 3, GLES20.GL_FLOAT, false, 0,
				positionBuffer);
		// uvs
		GLES20.glVertexAttribPointer(2, 2, GLES20.GL_FLOAT, false, 0,
				texCoordBuffer);
		// Draws vertices as independent triangles, using the first mesh's vertex count, so the
		// count is expected to be a multiple of 3.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0,
				strip.meshes.get(0).vertexCount);
	}

	@Override
	protected void render(float position) {
		// Keyframe timestamps are compared with the fraction of the effect's duration; position 2
		// of a time of 8 gives 0.25.
		float scaledTime = position / time;
		shader.applyUniforms();
		shader.setDuration(time);
		shader.setTime(position);
		shader.bindTexture(0, layers[0]);
		shader.bindTexture(1, layers[1]);
		if (strips.size() <= 0) {
			quad.draw();
		} else {
			for (int i = 0; i < strips.size(); ++i) {
				MeshGroup strip = strips.get(i);
				// Each strip's id is set before its draw so that the shader can tell strips apart.
				shader.setObjectId(strip.id);
				drawStrip(scaledTime, strip);
			}
		}
		shader.unbind();
	}

	@Override
	public void bindSource(String source, String name) {

	}
}
