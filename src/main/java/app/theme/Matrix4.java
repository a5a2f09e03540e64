/*
 * Wraps a 4x4 float matrix in the column-major layout that android.opengl.Matrix expects. The
 * instance methods change values in place, each post-multiplying the existing matrix. transpose,
 * ortho, multiply and transform return new objects instead. setRotation does not multiply: it
 * overwrites the upper 3x3 block from a quaternion.
 */
package app.theme;

import android.opengl.Matrix;

public class Matrix4 {

	/**
	 * Sixteen floats in column-major order, so elements 12 to 14 hold the translation.
	 */
	public float[] values = null;

	public Matrix4 ()
	{
		values = new float[16];
		android.opengl.Matrix.setIdentityM (values, 0);
	}

	public void setIdentity ()
	{
		android.opengl.Matrix.setIdentityM (values, 0);

	}

	public void translate (Vector3 vector)
	{
		android.opengl.Matrix.translateM (values, 0, vector.x, vector.y, vector.z);
	}
	
	public void scale (Vector3 vector) {
		
		android.opengl.Matrix.scaleM (values, 0, vector.x, vector.y, vector.z);
		
	}
	
	public void scale (Vector2 scale) {
		
		// The z scale stays 1, so depth is left unchanged.
		android.opengl.Matrix.scaleM (values, 0, scale.x, scale.y, 1);
		
	}
	
	public void translate (Vector2 vector) {
		
		android.opengl.Matrix.translateM (values, 0, vector.x, vector.y, 0);
		
	}
	
	public void rotate (Vector3 vector, float degrees)
	{
		Matrix.rotateM (values, 0, degrees, vector.x, vector.y, vector.z);
	}	


	// Writes the rotation part of a quaternion (a, b, c, d as x, y, z, w) into the upper 3x3.
	public void setRotation (Color2 r)
	{
		float xx, xy, xz, xw, yy, yz, yw, zz, zw;

		xx = r.a * r.a;
		xy = r.a * r.b;
		xz = r.a * r.c;
		xw = r.a * r.d;
		yy = r.b * r.b;
		yz = r.b * r.c;
		yw = r.b * r.d;
		zz = r.c * r.c;
		zw = r.c * r.d;

		// In column-major order, elements 0, 4 and 8 form the first row. Only the upper 3x3 is
		// written, so the translation survives but any earlier rotation or scale is replaced. The
		// formula assumes a unit quaternion; for (0, 0, 0, 1) every off-diagonal term is zero and
		// the block becomes the identity.
		values[0] = 1 - 2 * (yy + zz);
		values[4] = 2 * (xy - zw);
		values[8] = 2 * (xz + yw);

		values[1] = 2 * (xy + zw);
		values[5] = 1 - 2 * (xx + zz);
		values[9] = 2 * (yz - xw);

		values[2] = 2 * (xz - yw);
		values[6] = 2 * (yz + xw);
		values[10] = 1 - 2 * (xx + yy);
	}
		
	public Matrix4 transpose () {
		
		Matrix4 transposed = new Matrix4 ();
		Matrix.transposeM (transposed.values, 0, values, 0);
		
		return transposed;
		
	}
	
	/**
	 * The parameters arrive as top then bottom, but orthoM takes bottom before top, hence the
	 * order below. The top value maps to +1 in clip space. Near and far are passed as 1000 and
	 * -1000.
	 */
	public static Matrix4 ortho (float left, float right, float top, float bottom) {
        float[] matrix = new float[16];
        
        Matrix.orthoM(matrix, 0,
                left, right,
                bottom, top,
                1000, -1000);
        
        return new Matrix4 (matrix);
		
	}
	
	/**
	 * Keeps the given array itself, not a copy, so later writes to it show in this matrix.
	 */
	public Matrix4 (float[] values) {

		this.values = values;
		
	}

	/**
	 * Returns a times b in a new matrix; applied to a vector, b acts first, then a.
	 */
	public static Matrix4 multiply (Matrix4 a, Matrix4 b) {
		
		float[] result=new float[16];
		Matrix.multiplyMM (result, 0, a.values, 0, b.values, 0);
		return new Matrix4 (result);
		
	}
	
	/**
	 * Treats b's four components as a column vector and returns a times it as a new Color2.
	 */
	public static Color2 transform (Matrix4 a, Color2 b) {
		
		float[] temp = new float[4];
		float[] result=new float[4];
		temp[0] = b.a;
		temp[1] = b.b;
		temp[2] = b.c;
		temp[3] = b.d;
		
		Matrix.multiplyMV (result, 0, a.values, 0, temp, 0);
		
		return new Color2 (result[0], result[1], result[2], result[3]);
		
	}
}
