/*
 * Builds a flat rectangle centred on the origin as two triangles of six vertices, with texture
 * coordinates that can be flipped vertically, and uploads them through VertexMesh.uploadBuffers.
 * Both constructors store the size and build at once.
 */
package hl.productor.fxlib;

public class QuadMesh extends VertexMesh {
	float width = 1.0f;
	float height = 1.0f;
	float[] flatVertices; 
	
	public QuadMesh(float width, float height) {
		new Point2f(0.0f, 0.0f);
		flatVertices = new float[12];
		this.width = width;
		this.height = height;
		buildQuad(false);
	}
	
	public QuadMesh(float width, float height, boolean yflip) {
		new Point2f(0.0f, 0.0f);
		flatVertices = new float[12];
		this.width = width;
		this.height = height;

		buildQuad(yflip);
	}
	
	/**
	 * Corners run (x0,y0),(x1,y0),(x1,y1) then (x1,y1),(x0,y1),(x0,y0), so each triangle is
	 * counter-clockwise. For example, a 2 x 1 quad spans x from -1 to 1 and y from -0.5 to 0.5.
	 * With yflip every v becomes 1 - v, so the texture is sampled upside down.
	 */
	protected void buildQuad(boolean yflip) {
		Vertex3 v = null;
		Point2f tc = null;
		positions.clear();
		texCoords.clear();
		
		float x0 = -width * 0.5f;
		float x1 = width * 0.5f;
		float y0 = -height * 0.5f;
		float y1 = height * 0.5f;
		
		v = new Vertex3(x0, y0, 0.0f);
		positions.add(v);
		v = new Vertex3(x1, y0, 0.0f);
		positions.add(v);
		v = new Vertex3(x1, y1, 0.0f);
		positions.add(v);
		
		v = new Vertex3(x1, y1, 0.0f);
		positions.add(v);
		v = new Vertex3(x0, y1, 0.0f);
		positions.add(v);
		v = new Vertex3(x0, y0, 0.0f);
		positions.add(v);
		
		if (yflip) {
			tc = new Point2f(0.0f, 1.0f);
			texCoords.add(tc);
			tc = new Point2f(1.0f, 1.0f);
			texCoords.add(tc);
			tc = new Point2f(1.0f, 0.0f);
			texCoords.add(tc);
			
			tc = new Point2f(1.0f, 0.0f);
			texCoords.add(tc);
			tc = new Point2f(0.0f, 0.0f);
			texCoords.add(tc);
			tc = new Point2f(0.0f, 1.0f);
			texCoords.add(tc);
		}
		else {
			tc = new Point2f(0.0f, 0.0f);
			texCoords.add(tc);
			tc = new Point2f(1.0f, 0.0f);
			texCoords.add(tc);
			tc = new Point2f(1.0f, 1.0f);
			texCoords.add(tc);
			
			tc = new Point2f(1.0f, 1.0f);
			texCoords.add(tc);
			tc = new Point2f(0.0f, 1.0f);
			texCoords.add(tc);
			tc = new Point2f(0.0f, 0.0f);
			texCoords.add(tc);
		}
		
		uploadBuffers();
		// Six vertices of two components each give the 12 texture floats copied out after the
		// upload.
		for (int i = 0; i < 12; ++i) {
			flatVertices[i] = texCoordBuffer.get(i);
		}
	}
}
